/*
 * Base for list controls: holds bounds, the parent list, soft-key command bindings and a
 * grow-and-shrink step counter driven by tick. The base handleKeypress turns a soft-key press into
 * a screen command when that side has a key code bound, -1 meaning none. tick moves step up toward
 * maxSteps in phase 0 and back to 0 in phase 2, calling the screen on each move, and ending the
 * shrink removes the widget from its context.
 */
import javax.microedition.lcdui.Graphics;

public class Widget
{
	public final static int CONTROL_TEXT = 1;
	public final static int CONTROL_PICKLIST = 7;
	public final static int CONTROL_LABEL = 4;
	
	public InputManager context;
	public int  type = CONTROL_TEXT;
	public ControlList parent;

	public int  scrollY;
	public int  border = 0;
	public Bounds bounds;
	public int  anchor = Graphics.TOP | Graphics.LEFT;
	public int  listIndex = -1;
	
	public String label;
	
	public boolean visible = true;
	public boolean selected = false;
	public boolean focusable = false;
	public boolean scrolling = false;
	
	public int leftKey;
	public String leftLabel;
	public int rightKey;
	public String rightLabel;
	
	// widget ready?
	public boolean ready;
	
	// used by tick()
    public boolean active = false;
	public int phase = -1;
	public int maxSteps = 3;
	public int step = 0;
	
    public Widget(InputManager context)
    {
    	this.bounds = new Bounds();
    	this.anchor = Graphics.TOP | Graphics.LEFT;
    	this.border = 0;

    	this.context = context;
    	
    	this.active = false;
    	this.phase = -1;
    	this.maxSteps = 3;
    	this.step = 0;
    	this.rightKey = -1;
    	this.leftKey = -1;

    }

	public final void setLeftCommand(String label, int keyCode)
	{
		leftLabel = label;
		leftKey = keyCode;
	}
	
	public final void setRightCommand(String label, int keyCode)
	{
		rightLabel = label;
		rightKey = keyCode;
	}
	
	public void setPosition(int x, int y)
	{
		bounds.x = x;
		bounds.y = y;
	}
	
	/**
	 * Fits width to the parent's inner area, less 5 px when its scroll bar shows: 240 wide with
	 * border 2 gives 240 − 4 − 5 = 231. Height is untouched; without a parent nothing changes.
	 */
	public final void updateBounds()
	{
		if (parent != null)
		{
			bounds.x = parent.border;
			bounds.width = parent.bounds.width - (parent.border * 2) - (parent.scrollVisible ? 5 : 0);
		}
	}
	
	public void setLabel(String label){
		this.label = label;
	}
	
	public void reset(){
	}
	
	public boolean handleKeypress(int keyCode) 
	{
		// Left is checked first, so with both flags set only the left command runs.
		if (InputManager.softLeftPressed && leftKey != -1)
		{
			context.screen.handleCommand(leftKey, -1);
			return true;
		}
		if (InputManager.softRightPressed && rightKey != -1)
		{
			context.screen.handleCommand(rightKey, -1);
			return true;
		}

		return false;
	}
	
	public void tick()
	{
        if (!active) return;
        
        if (phase == -1) return;

        if (phase == 1 || phase == 3) return;

        if (phase == 0)
        {
            // With maxSteps 3 and step 0, four ticks raise step to 1, 2, 3 and then set phase 1.
            if (step < maxSteps)
            {
                step++;
            }
            else
            {
                phase = 1; // done growing
            }

            context.screen.handleCommand(0, 0);
        }

        if (phase == 2) // shrink
        {
            if (step > 0)
            {
                step--;
            }
            else
            {
                // Phase 3 is set before removal so any later tick returns early.
                phase = 3;

            	// remove this control
                context.removeWidget(this);
            }

            context.screen.handleCommand(0, 0);
        }

	}

	public void paint(Graphics g, int offsetX, int offsetY)
	{		
	}

}
