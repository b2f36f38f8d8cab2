/*
 * Routes key presses to the top widget and paints the widget stack with a soft key bar beneath it.
 * handleKey turns a raw key code into the static pressed flags that each widget reads inside its
 * handleKeypress, then passes the code to focusedWidget. Widgets sit in a list in insertion order,
 * and the newest one gets focus. Removing the focused one hands focus to the last remaining
 * widget. updateWidgets ticks the widgets and paintWidgets draws them in list order, so later
 * widgets paint over earlier ones. The static saveClip and restoreClip keep a single saved clip
 * rectangle.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputManager
{
	// -----------------------------------------------------------------
    // -- Static Variables ---------------------------------------------
    // -----------------------------------------------------------------
    
    // game action
    public static int gameAction;

    /**
     * Set true by handleKey before the flags are computed; every pressed flag below is ANDed with
     * it, so all of them read false while it is false.
     */
    public static boolean keyHandling = false;
    
    // key states (true if pressed, otherwise false)
    public static boolean softLeftPressed = false;
    public static boolean softRightPressed = false;
    public static boolean firePressed = false;
    public static boolean leftPressed = false;
    public static boolean rightPressed = false;
    public static boolean upPressed = false;
    public static boolean downPressed = false;  
    /**
     * Each number key flag compares the raw code with a different Canvas.KEY_NUM constant, so at
     * most one of them is true after any key.
     */
    public static boolean key0Pressed = false;
    public static boolean key1Pressed = false;
    public static boolean key2Pressed = false;
    public static boolean key3Pressed = false;
    public static boolean key4Pressed = false;
    public static boolean key5Pressed = false;
    public static boolean key6Pressed = false;
    public static boolean key7Pressed = false;
    public static boolean key8Pressed = false;
    public static boolean key9Pressed = false;
    
    /**
     * Value for gameAction that stands for no game action; it is put back before each key is
     * decoded.
     */
    public static final int KEY_MAX = 9999;
    /**
     * Soft key codes; updateKeyState compares absolute values, so -6 and 6 both count as the left
     * soft key, and -7 and 7 both count as the right one.
     */
    public static final int KEY_LEFT = -6;
    public static final int KEY_RIGHT = -7;
    /**
     * These equal the MIDP Canvas game action values UP, LEFT, RIGHT, DOWN and FIRE, so they
     * compare directly with getGameAction results.
     */
    public static final int KEY_UP = 1;
    public static final int KEY_DOWN = 6;
    public static final int KEY_FIRE = 8;
    public static final int KEY_LEFT_ACTION = 2;
    public static final int KEY_RIGHT_ACTION = 5;
    public static final int KEY_RELEASED_ACTION = 20;
    
    // rendering constants
    public static final int STYLE_BACKGROUND = 0;
    /**
     * Style codes passed to the renderer's paintWidget to choose which part of a widget it draws.
     */
    public static final int STYLE_SOFT_LEFT = 1;
    public static final int STYLE_SOFT_RIGHT = 2;
    public static final int STYLE_VALUE = 3;
    public static final int STYLE_LABEL = 6;
    public static final int STYLE_SUBMENU_ARROW = 5;
    public static final int STYLE_LIST = 6;
    public static final int STYLE_LIST_BG = 7;
    public static final int STYLE_LIST_ITEM = 8;
    public static final int STYLE_CHECKBOX = 9;
    public static final int STYLE_TEXT = 10;
    public static final int STYLE_EDIT_CURSOR = 11;
    public static final int STYLE_RADIOBUTTON = 12;
    public static final int STYLE_IMAGE_BUTTON = 13;
    public static final int STYLE_FRAME = 3;
    public static final int STYLE_TEXTAREA_TEXT = 16;
    public static final int STYLE_IMAGE = 17;

    // soft key bar
    public static int softKeyHeight;
    
    // clipping
    private static int clipX;
    /**
     * Single shared slot for saveClip and restoreClip; a second save before a restore overwrites
     * the first.
     */
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    
    // -----------------------------------------------------------------
    // -- Member Variables ---------------------------------------------
    // -----------------------------------------------------------------
    
    // fonts
    public Font font;
    
    // canvas
    public Canvas canvas;
    
    // widgets
    private final Vector widgets = new Vector();
    /**
     * Cached copy of widgets.size(), refreshed after each add and remove; updateWidgets and
     * paintWidgets loop up to it.
     */
    private int widgetCount;
    
    // focused widget (if we send events to popup, for example)
    public Widget focusedWidget;
    
    // helper objects
	public ShoppingCanvas screen;
    /**
     * screen receives widget commands through handleCommand, and renderer draws every widget, the
     * soft key bar and the soft key labels.
     */
    public ShoppingCanvas renderer;

    // -----------------------------------------------------------------
    // -- Public Methods ---------------------------------------------
    // -----------------------------------------------------------------
    
    public InputManager(ShoppingCanvas screen, ShoppingCanvas renderer)
    {
		// initialisations
        gameAction = KEY_MAX;
        // Starts with no pending game action and no focused widget, so handleKey returns false
        // until a widget is added.
        focusedWidget = null;
        
        this.screen = screen;
        this.renderer = renderer;
        
        // soft key bar height
        softKeyHeight = 30;
    }
    
    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------

    public static void saveClip(Graphics g)
    {
        // Copies the current clip rectangle into the shared static slot, so restoreClip can put it
        // back after painting narrows it.
        clipX  = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    public static void restoreClip(Graphics g)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // ---------------------------------------------------------------------
    // ---------------------------------------------------------------------
    
    public final void addWidget(Widget newWidget)
    {
		// if the widget has already been added (to avoid adding twice) do nothing
		int i = widgets.indexOf(newWidget);

		// Adding a widget that is already in the list does nothing, so it keeps its place and
		// focus does not move.
		if( i!=-1)
			return;
		
		// An active widget is put back to phase 0 and step 0, so a widget added again starts over
		// from its idle phase.
		if( newWidget.active)
		{
			// reset the widget to its idle phase
			newWidget.phase = 0;
			newWidget.step = 0;
		}

		// add the widget to the list
		widgets.addElement(newWidget);
		widgetCount = widgets.size();
		
		// The newest widget takes focus and is marked ready before its reset runs.
		focusedWidget = newWidget;
		focusedWidget.ready = true;
		// reset the widget
		newWidget.reset();
	}

    // ---------------------------------------------------------------------

    public final void removeWidget(Widget widget)
    {
        // if the widget is not found, do nothing
        int i = widgets.indexOf(widget);

        if(i == -1)
        {
            return;
        }

        // if the widget is still active, schedule it for deletion
        if(widget.active)
        {
            // phase 2 = closing, phase 3 = closed
            if((widget.phase != 2) &&
               (widget.phase != 3))
            {
                // The first removal request on an active widget only starts closing: it sets phase
                // 2 and sets step to maxSteps, and the widget stays in the list.
                widget.phase = 2;
                widget.step = widget.maxSteps;
                return;
            }
            else
            {
                // While the widget is closing or closed, removal goes through only once step is 1
                // or less; until then each call returns without change.
                if(widget.step > 1)
                {
                    return;
                }
            }
        }
                
        widgets.removeElement(widget);
        widgetCount = widgets.size();
        
        // if the removed widget was the focused widget, transfer focus to
        // the topmost widget, or set the focus to null
        if(focusedWidget == widget)
        {
            if(widgetCount > 0)
            {
                // Focus passes to the last widget in the list, the most recently added one still
                // present, and that widget is marked ready.
                focusedWidget = (Widget)widgets.elementAt(widgetCount - 1);
                focusedWidget.ready = true;
            }
            else
            {
                focusedWidget = null;
            }
        }
    }
    
    // ---------------------------------------------------------------------
    
    public final void removeFocusedWidget()
    {
        if(focusedWidget != null)
        {
            removeWidget(focusedWidget);
        }
    }

    // ---------------------------------------------------------------------
    
    // Update the current state of the buttons
    private void updateKeyState(int iKey)
    {
        gameAction = KEY_MAX;
        // Game actions are looked up only for keys that are neither soft keys nor number keys; for
        // those keys gameAction stays KEY_MAX, so number key 2 sets key2Pressed but never
        // upPressed.
        if( Math.abs(iKey) != Math.abs(KEY_LEFT) && Math.abs(iKey) != Math.abs(KEY_RIGHT) && 
		    iKey != Canvas.KEY_NUM0 && iKey != Canvas.KEY_NUM1  && iKey != Canvas.KEY_NUM2 &&
		    iKey != Canvas.KEY_NUM3 && iKey != Canvas.KEY_NUM4  && iKey != Canvas.KEY_NUM5 &&
		    iKey != Canvas.KEY_NUM6 && iKey != Canvas.KEY_NUM7  && iKey != Canvas.KEY_NUM8 &&
		    iKey != Canvas.KEY_NUM9)
        {
            gameAction = canvas.getGameAction(iKey);
        }
		// Every flag is recomputed on each key, so only flags matching the current key are true;
		// for example iKey -6 gives softLeftPressed true and every other flag false.
		softLeftPressed = (keyHandling && ( Math.abs(iKey) == Math.abs(KEY_LEFT)));
		softRightPressed = (keyHandling && ( Math.abs(iKey) == Math.abs(KEY_RIGHT)));
        firePressed = keyHandling && ( gameAction == KEY_FIRE);
        leftPressed = (keyHandling && ( gameAction == KEY_LEFT_ACTION ));
        rightPressed = (keyHandling && ( gameAction == KEY_RIGHT_ACTION ));
        upPressed = (keyHandling && ( gameAction == KEY_UP ));
        downPressed = (keyHandling && ( gameAction == KEY_DOWN ));
        key0Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM0));
        key1Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM1));
        key2Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM2));
        key3Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM3));
        key4Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM4));
        key5Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM5));
        key6Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM6));
        key7Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM7));
        key8Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM8));
        key9Pressed = (keyHandling && ( iKey == Canvas.KEY_NUM9));
    }

    // ---------------------------------------------------------------------
    
	public final boolean handleKey(int iKey)
    {
        // keyHandling must be set before updateKeyState, because each flag is ANDed with it.
        keyHandling = true;
		updateKeyState(iKey);
        
        // do nothing if there is no focused widget
        if(focusedWidget == null)
        {
            // The flags are already updated at this point, so code reading them sees the last key
            // even when no widget takes it.
            return false;
        }
        
        // Don't handle input for non-visible widgets
        if(!focusedWidget.visible)
        {
            return false;
        }
        
        // send key to focused widget
        return focusedWidget.handleKeypress(iKey);
    }
    
    // ---------------------------------------------------------------------
    
    public final int getCharWidth()
	{
		// Width of one "A" in the current font, used as a single character width, for example for
		// the edit cursor; font must be set before this is called.
		return font.stringWidth("A");
	}
    
    // ---------------------------------------------------------------------
    
    public final void updateWidgets()
    {
        // Ticks every widget once per call, in list order.
        for(int i = 0; i < widgetCount; i++)
        {
			Widget w;
			// get reference to widget
            w = (Widget)widgets.elementAt(i);
	    	w.tick();
        }
        
    }

    // ---------------------------------------------------------------------
	
    public final void paintWidgets(Graphics g)
    {
        // Widgets paint in list order from origin 0,0, so the most recently added widget draws
        // over the others.
        for(int i = 0; i < widgetCount; i++)
        {
			Widget w;

			w = (Widget)widgets.elementAt(i);
	    	// paint the widget
	    	w.paint(g, 0, 0);
        }
        
        // paint the soft key labels
        renderer.paintWidget(g, null, STYLE_BACKGROUND, 0, 307-softKeyHeight, 
                240, softKeyHeight, 0);
		// The soft key bar is drawn after all widgets, so it stays on top; with softKeyHeight 30
		// it spans y 277 to 307 across 240 pixels, and its labels come only from the focused
		// widget.
		if (focusedWidget != null)
		{    
			// A value of -1 means no command, so no label is drawn for that side.
			if( focusedWidget.leftKey != -1)
			{
				renderer.paintWidget(g, focusedWidget, STYLE_SOFT_LEFT, 0, 307 - softKeyHeight, 240, softKeyHeight, 0);
			}
			if( focusedWidget.rightKey != -1)
			{
				renderer.paintWidget(g, focusedWidget, STYLE_SOFT_RIGHT, 0, 307 - softKeyHeight, 240, softKeyHeight, 0);
			}
        }
    }

}
