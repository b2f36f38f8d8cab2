import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of text items. Fire or a digit key sends the chosen item's entry from itemValues
 * to the screen, so itemValues must run parallel to items.
 */
public final class MenuListControl extends Widget
{
    // -----------------------------------------------------------------
    // -- Variables --------------------------------------------
    // -----------------------------------------------------------------
    
    // items
    public int itemCount;
    public int selectedIndex;

    // dimensions
    public int itemHeight;
    public int labelHeight;

    // array containing all available values
    public int[] itemValues;
    
    // array of labels
	public Vector items;

    // vertical scroll offset in pixels
    public int yScroll;
    
    // -----------------------------------------------------------------
    // -- Public Methods ---------------------------------------------
    // -----------------------------------------------------------------
        
    public MenuListControl(InputManager inputManager, int x, int y)
    {
        super(inputManager);

		focusable = true;
		items = new Vector();

        bounds.x = x;
        bounds.y = y;

        // border width in pixels
        this.border = 3;

        // one row per item, and the title strip as high as a row
        itemHeight = inputManager.font.getHeight() + 2;
        labelHeight = itemHeight;

        // default commands
        setLeftCommand(inputManager.renderer.getLabel(0), 1);
    }

    // ---------------------------------------------------------------------

    public final void setLabel(String label)
    {        
		this.label = label;
        
        autoSize();     
    }
    
    // ---------------------------------------------------------------------
    
    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        
        autoSize();
    }
    
    // ---------------------------------------------------------------------
    
    //Compute the Size of the Control bases on Label and Items
    private void autoSize()
    {
        // check if we've got a title
        boolean bHasTitle = false;
        
        int itemWidth;
		if( label != null && label.compareTo("") != 0)
			bHasTitle = true;
        
        for(int i = 0; i < itemCount; i++)
        {
            // The width is the text width plus both borders plus the width of the "[0] " prefix.
            // bounds.width only grows and never shrinks.
            itemWidth = context.font.stringWidth((String)items.elementAt(i)) + 2 *
                    border + context.font.stringWidth("[0] ");
            
            if(bounds.width < itemWidth)
            {
                bounds.width = itemWidth;
            }
        }
        
        // Example: 4 items, itemHeight 20, border 3 gives 86, plus labelHeight when there is a
        // title.
        bounds.height = itemCount * itemHeight + 2 * border;
        
        if(bHasTitle)
        {
            bounds.height += labelHeight;
        }
    }

    // ---------------------------------------------------------------------

    public final void reset()
    {        
		this.selectedIndex = 0;
    }

    // ---------------------------------------------------------------------
    
	private void selectItem(int item)
    {
        // Indexes past the list are ignored, so digit keys beyond itemCount do nothing.
        if (item >= itemCount)
        {
            return;
        }
        this.selectedIndex = item;
        
        // send select command to the canvas
        context.screen.handleCommand(10, itemValues[item]);
        context.screen.handleCommand(0, -1);
    }

    // ---------------------------------------------------------------------
    
	public final boolean handleKeypress(int keyEvent)
    {
        // First, handle common stuff
        if (super.handleKeypress(keyEvent))
        {
            return true;
        }

        // Exit if we have no buttons
        if (itemCount == 0)
        {
            return false;
        }
        
        // UP KEY
        if (InputManager.upPressed)
        {
            // Select the previous button
            if (selectedIndex > 0)
            {
                selectedIndex--;
            }
            else
            {
                selectedIndex = itemCount-1;
            }
            return true;
        }
        // DOWN KEY
        else if (InputManager.downPressed)
        {
            // Select the next button
            if (selectedIndex < itemCount-1)
            {
                selectedIndex++;
            }
            else
            {
                selectedIndex = 0;
            }
            return true;
        }

        // LEFT SOFTKEY
        if (InputManager.softLeftPressed)
        {
            context.removeWidget(this);
            return true;
        }
        
        // FIRE KEY
        else if (InputManager.firePressed)
        {
            selectItem(selectedIndex);
            return true;
        }

        // EDIT MODE: NUMBER KEYS
        if (InputManager.key1Pressed)
        {
            // Key 1 selects the first item and key 0 the tenth. updateKeyState sets at most one
            // digit flag per key.
            selectItem(0);
        }
        if (InputManager.key2Pressed)
        {
            selectItem(1);
        }
        if (InputManager.key3Pressed)
        {
            selectItem(2);
        }
        if (InputManager.key4Pressed)
        {
            selectItem(3);
        }
        if (InputManager.key5Pressed)
        {
            selectItem(4); 
        }
        if (InputManager.key6Pressed)
        {
            selectItem(5); 
        }
        if (InputManager.key7Pressed)
        {
            selectItem(6); 
        }
        if (InputManager.key8Pressed)
        {
            selectItem(7);
        }
        if (InputManager.key9Pressed)
        {
            selectItem(8);
        }
        if (InputManager.key0Pressed)
        {
            selectItem(9); 
        }
               
        // Digit selections still return false.
        return false;
    }
    
    // ---------------------------------------------------------------------
    
    public final void paint(Graphics g, int x, int y)
    {
		int y2, height;
		boolean bHasTitle;
		// Do nothing if not ready
        if (!ready)
        {
            return;
        }
        
        /*** PAINT WIDGET ***/
        y += bounds.y;
        x += bounds.x;

        y2 = y;
        height = bounds.height;

        // Paint the background of the list box        
        context.renderer.paintWidget(g, this, InputManager.STYLE_LIST_BG, x, y, 
                bounds.width, bounds.height, selected ? 1:0);
            
		bHasTitle = false;
		if( label != null && label.compareTo("") != 0)
			bHasTitle = true;
        // paint the title (if it exists)
        if( bHasTitle )
        {
            context.renderer.paintWidget(g, this, InputManager.STYLE_LABEL, x, y, 
                bounds.width, labelHeight, 0);
                
			y2 += labelHeight;
			height -= labelHeight;
        }
    
        // Exit if there are no items to paint
        if (itemCount == 0)
        {
            return;
        }
        
        // Paint all items that are visible in the current window
        boolean bBorderCrossed = false;
        int itemY;
        for (int i = 0; (i < itemCount) && !bBorderCrossed; i++)
        {
            // Paint only the visible items
            itemY = i * itemHeight + border;
            
            // Painting stops at the first item whose bottom would pass the area. Example: height
            // 100, itemHeight 20, border 3, yScroll 0 paints items 0 to 3, because item 4 would end
            // at 103.
            bBorderCrossed = (y2 + itemY + itemHeight + yScroll > (y2 + height));
            itemY += y2 + yScroll;
            if (!bBorderCrossed)
            {
                context.renderer.paintWidget(g, this, InputManager.STYLE_LIST_ITEM, x, itemY, 
                    bounds.width, itemHeight, i);
            }
        }
        // The clip is reset to the full 240x307 screen.
        g.setClip(0, 0, 240, 307);
    }
}
