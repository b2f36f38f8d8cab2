/*
 * Shows a grid of images inside a bordered box with an optional label strip, and lets the keypad
 * move a selection through it. Callers add images with addImage, and autoSize sizes the box;
 * setLabel and setPosition both run autoSize. The widest and tallest image set one cell size for
 * the whole grid. handleKeypress moves selectedIndex with wraparound and reports a fire press to
 * the screen through selectIndex. paint draws the background, the label and each cell through the
 * shared renderer, using the columns, rows and cell sizes that autoSize left behind.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageListControl extends Widget
{
    // -----------------------------------------------------------------
    // -- Variables --------------------------------------------
    // -----------------------------------------------------------------
    
    // items
    public int imageCount;
    /**
     * Index into images of the highlighted cell; reset sets it back to 0, and the arrow keys wrap
     * it around the ends of the list.
     */
    public int selectedIndex;

    // item sizes
    public int maxImageWidth;
    /**
     * Largest width and height seen across the images; autoSize only ever raises them, and every
     * cell is painted at this size.
     */
    public int maxImageHeight;
    /**
     * Height of the label strip; it starts at 0 here, so a label adds no height to the box until a
     * caller sets it.
     */
    public int labelHeight;
    /**
     * Gap in pixels left before every cell, and once more after the last column and the last row.
     */
    public int imageSpacing;
        
    // array of Images
	public Vector images;
    /**
     * Grid shape read by autoSize for the bounds and by paint to lay out cells; columns is also
     * the step the up and down keys take through selectedIndex.
     */
    public int columns;
    public int rows;
    
    // -----------------------------------------------------------------
    // -- Public Methods ---------------------------------------------
    // -----------------------------------------------------------------
    

    public ImageListControl(InputManager inputManager, int x, int y)
    {
        super(inputManager);

		focusable = true;
		labelHeight = 0;
		
		images = new Vector();
		
		columns = 5;
		columns = 1;
		
        bounds.x = x;
        bounds.y = y;
        
        // border width in pixels; autoSize and paint add it on each side
        this.border = 3;
        
		imageSpacing = 2;
        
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
    public final void autoSize()
    {
		int i;
		int width;
		int height;
		
		
		System.out.println("SLD_ImageList.autoSize() - in");

		boolean bShowLabel = false;
		if( label != null && label.compareTo("") != 0)
			bShowLabel = true;
        
        
        // Scans every image for the largest size, so all cells share one size whatever image they
        // hold.
        for (i = 0; i < imageCount; i++)
	    {
	    	System.out.println("i = " + i);
			width = ((Image) images.elementAt(i)).getWidth();
			height = ((Image) images.elementAt(i)).getHeight();
        
			if (maxImageWidth < width) maxImageWidth = width;
			if (maxImageHeight < height) maxImageHeight = height;
		}
		
		// Example: columns 1, maxImageWidth 40, imageSpacing 2 and border 3 give 1*(40+2) + 6 + 2 = 50.
		bounds.width = columns * (maxImageWidth + imageSpacing) + 2 * border + imageSpacing;
		// Same formula vertically: rows 2, maxImageHeight 30, imageSpacing 2 and border 3 give
		// 2*(30+2) + 6 + 2 = 72, before the label strip is added.
		bounds.height = rows * (maxImageHeight + imageSpacing) + 2 * border + imageSpacing;
		if (bShowLabel)
		{
			bounds.height += labelHeight;
		}
		System.out.println("SLD_ImageList.autoSize() - out");
	}

    // ---------------------------------------------------------------------

    public final int addImage(Image image)
    {
        System.out.println("CtrlMenu.addImage() - in");
        
		// The image is appended, so its index is the old count, which is what the return value
		// gives back.
		images.addElement(image);
		imageCount = images.size();

		// autoSize runs here only when scrolling is set; otherwise the bounds keep their size
		// until setLabel or setPosition runs autoSize.
		if( scrolling)
				autoSize();
		System.out.println("CtrlMenu.addImage() - out");
		return imageCount - 1;
    }
    
    // ---------------------------------------------------------------------

    public final void reset()
    {        
		this.selectedIndex = 0;
    }

    // ---------------------------------------------------------------------
    
	private void selectIndex(int index)
    {
        // Ignores indices past the last image, so no command goes out for a cell that does not
        // exist.
        if (index >= imageCount)
        {
            return;
        }
        this.selectedIndex = index;
        // Reports the chosen index to the screen first, then sends command 0 with -1, the same
        // closing pair MenuListControl sends after its selection.
        context.screen.handleCommand(11, index);
        context.screen.handleCommand(0, -1);
    }

    // ---------------------------------------------------------------------
    
	public final boolean handleKeypress(int keyEvent)
    {
        // First, handle common stuff
        if (super.handleKeypress(keyEvent))
        {
            // When the base class consumes the key, it goes no further and the grid navigation
            // below is skipped.
            return true;
        }

        // Exit if we have no images
        if (imageCount == 0)
        {
            return false;
        }

        /*** HANDLE UP/DOWN KEYS ***/
        
        // UP KEY
        if (InputManager.upPressed || InputManager.key2Pressed)
        {            
             selectedIndex -= columns;
            // Wrap selection if necessary
            if (selectedIndex < 0)
            {
                // Moving up from the top row wraps toward the end: imageCount 7, columns 3 and
                // selectedIndex 1 give -2, then 7 + -2 = 5.
                selectedIndex = imageCount + selectedIndex;
            }
            
            return true;
        }
        // DOWN KEY
        else if( InputManager.downPressed || InputManager.key8Pressed)
        {
            selectedIndex += columns;

            // Wrap selection if necessary
            if( selectedIndex > imageCount-1)
            {
                // Moving down past the end wraps toward the start: imageCount 7, columns 3 and
                // selectedIndex 5 give 8, then 8 - 7 = 1.
                selectedIndex -= imageCount;
            }
            
            return true;
        }
        
        // LEFT KEY
        else if(InputManager.leftPressed || InputManager.key4Pressed)
        {
             // Left from index 0 gives -1, which the wrap turns into imageCount-1, the last image.
             selectedIndex--;
            // Wrap selection if necessary
            if (selectedIndex < 0)
            {
                selectedIndex = imageCount + selectedIndex;
            }
            return true;
        }
        
        // RIGHT KEY
        else if(InputManager.rightPressed || InputManager.key6Pressed)
        {
             selectedIndex++;
            // Wrap selection if necessary
            if( selectedIndex > imageCount-1)
            {
                selectedIndex -= imageCount;
            }
            return true;
        }
        

        else if(InputManager.softLeftPressed)
        {
            // The left soft key closes the grid; an active widget is first moved into its closing
            // phase by removeWidget rather than dropped at once.
            context.removeWidget(this);
            return true;
        }

        else if(InputManager.firePressed || InputManager.key5Pressed )
        {
            selectIndex(selectedIndex);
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
        
        /*** PAINT WIDGET ***/
        int xOffset = x + bounds.x;
        int yOffset = y + bounds.y;
        
        // Paint the background of the list box        
        context.renderer.paintWidget(g, this, InputManager.STYLE_LIST_BG, xOffset, yOffset, 
                bounds.width, bounds.height, selected ? 1:0);
            
        // Paint the label
        boolean bShowLabel = false;
        if( label != null && label.compareTo("") != 0)
			bShowLabel = true;
            
        // paint the title (if it exists)
        if(bShowLabel)
        {
            context.renderer.paintWidget(g, this, InputManager.STYLE_LABEL, xOffset, yOffset, 
                bounds.width, labelHeight, 0);
                
            // Images start below the label strip, so the label height is added before the grid
            // origin is computed.
            yOffset += labelHeight;
        }
    
        // Exit if there are no items to paint
        if (imageCount == 0)
        {
            return;
        }
        
        // Paint the images row by row
        int iCurrentImage = 0;
        // The first cell sits inside the border plus one spacing gap, matching the leading
        // imageSpacing counted in autoSize.
        xOffset += border + imageSpacing;
        yOffset += border + imageSpacing;
        // Remembered so each new row starts again at the left edge.
        int xOffsetOld = xOffset;
        
        for( int iRow = 0; iRow<rows; iRow++)
		{	
			// Both loops stop once every image has been drawn, so a grid with more cells than
			// images leaves the trailing cells empty; the last paintWidget argument tells the
			// renderer which image to draw.
			if( iCurrentImage >= imageCount)
				break;
				
			for( int iColumn = 0; iColumn<columns; iColumn++)
			{
				if( iCurrentImage >= imageCount)
					break;

				context.renderer.paintWidget(g, this, InputManager.STYLE_IMAGE, xOffset, yOffset, 
							maxImageWidth, maxImageHeight, iCurrentImage++);
				xOffset += maxImageWidth+imageSpacing;	
				
			}
			xOffset = xOffsetOld;
			yOffset += maxImageHeight +imageSpacing;
        }
        
        // Resets the clip to the full 240 by 307 area that InputManager also uses to place its
        // soft key bar.
        g.setClip(0, 0, 240, 307);
    }
}
