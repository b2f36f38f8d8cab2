import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text wrapped and justified by setText. Up and down scroll one whole line at a time.
 */
public final class TextAreaControl extends Widget
{
    // -----------------------------------------------------------------
    // -- Variables --------------------------------------------
    // -----------------------------------------------------------------
    
    // dimensions
    public int	rowHeight;
    public int lineHeight;

    // padding size in pixels
    public int padding;

    // specifies if scrollbar is visible
    public boolean showScrollbar;

    // string formatting tool
	public TextFormatter textFormatter;
    
    // number of all lines, index of first visible line, and lines fitting in the viewport
    public int lineCount;
    public int scrollOffset;
    public int visibleLines;
    
	//Contains one string (one line) for each element
	public Vector lines;
    
    // -----------------------------------------------------------------
    // -- Public Methods ---------------------------------------------
    // -----------------------------------------------------------------
    
    // Basic constructor
    public TextAreaControl(InputManager inputManager, TextFormatter newTextFormatter, 
            int x, int y, int width, int height)
    {
        super(inputManager);
        // multi-line text widget
        type = 6;
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;

        showScrollbar = true;
        textFormatter = newTextFormatter;
		lines = null;
        
        // dimensions of each row in pixels
        rowHeight = inputManager.font.getHeight() + 2;
        
        // default commands
        setLeftCommand(inputManager.renderer.getLabel(0), 1);
        
    }
    
    public final void setText(String text)
    {
		
		System.out.println("SLD_TextArea.setText()");
		
		// setText reads context.font, so this widget must already have a context with a font.
		textFormatter.setFont(context.font);
		
		// Example: width 200, border 3, padding 4 gives 200 - 5 - 3 - 8 = 184 pixels for text.
		int iAvailableWidth = bounds.width;
		iAvailableWidth -= 5;
		iAvailableWidth -= border;
        iAvailableWidth -= 2*padding;
		
		// clearBuffers is static, so it clears state shared by every TextFormatter user. It runs
		// before wrap.
		TextFormatter.clearBuffers();								// Arrays, Vektoren, u.s.w freigeben
		
		//Format a complete text block to several lines
		lines = textFormatter.wrap(text, iAvailableWidth);
		lines = textFormatter.justifyLines(lines, iAvailableWidth);
		lineHeight = context.font.getHeight();
		// Two fewer than the justified vector's size. Example: 12 elements give lineCount 10.
		lineCount = lines.size()-2;

		System.out.println("iNbOfLines = " + lineCount);
    }
	
    // ---------------------------------------------------------------------
    
    public final void setLabel(String text)
    {        
		label = text;
        
        updateLabel();
    }
    
    // ---------------------------------------------------------------------
    
    public final void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        
        updateLabel();
    }
    
    // ---------------------------------------------------------------------
    
    private void updateLabel()
    {
		boolean bShowLabel;
        
		bShowLabel = false;
		if( label != null && label.compareTo("") != 0)
			bShowLabel = true;
    }
    
    // ---------------------------------------------------------------------

    public final boolean handleKeypress(int keyEvent)
    {
        // handle common characteristics
        if (super.handleKeypress(keyEvent))
        {
            return true;
        }
        
        // up key
        if (InputManager.upPressed)
        {
            // Scroll up
            if (scrollOffset > 0)
            {
                // visibleLines is set only in paint. Before the first paint it is 0, so down can
                // scroll until scrollOffset reaches lineCount.
                scrollOffset--;
            }
            
            return true;
        }
        // down key
        else if (InputManager.downPressed)
        {
            // Scroll down
            if (scrollOffset+visibleLines < lineCount)
            {
                scrollOffset++;
            }

            return true;
        }  

        return false;
    }
    
    // ---------------------------------------------------------------------
    
    public final void paint(Graphics g, int x, int y)
    {
        // Do nothing if not ready
        if (!ready)
        {
            return;
        }

        // do we have to paint a label as well?
		int x2, width2;
		int y2;
		int height;
		boolean bShowLabel;
		y += bounds.y;
		x += bounds.x;

        x2 = x;
        y2 = y;
        height = bounds.height;
        width2 = bounds.width;
        
        
        
        // Paint the background of the text area
        context.renderer.paintWidget(g, this, InputManager.STYLE_FRAME, x, y, bounds.width, bounds.height, selected ? 1:0);
        
        // Paint the title (if it exists)
        bShowLabel = false;
		if( label != null && label.compareTo("") != 0)
			bShowLabel = true;
        if( bShowLabel )
        {
            context.renderer.paintWidget(g, this, InputManager.STYLE_LABEL, x, y, bounds.width, rowHeight, 0);
                
			y2 += rowHeight;
			height -= rowHeight;
        }

        // the text area content lies inside the border
		x2 += border;
		width2 -= border;

		if( lines == null)
			return;

        // How many lines can we fit into the text area
        int iLineCount = (height - 2 * padding) / lineHeight;
		visibleLines = iLineCount;
        
		if( lines.size() != 0)
		{
			// The text box is drawn only when the vector has elements.
			context.renderer.paintWidget(g, this, InputManager.STYLE_TEXTAREA_TEXT, x2 + padding, y2 + padding, width2 - 2 * padding, height - 2 * padding, 0);
		}
        
        // Paint the scrollbar on the right-hand side
        if (showScrollbar)
        {
            // The range is lineCount - visibleLines, which is negative when all lines fit.
            context.renderer.paintScrollBar(g, this, x2, y2, bounds.width, height, lineCount - visibleLines, scrollOffset);
        }
    }
}
