/*
 * A text edit control whose text is picked from a list of string options. Fire opens the list when
 * it has options, up and down move a highlighted index while it is open, and fire again commits
 * that option through select and closes it. Keys are read from static InputManager flags, not from
 * keyCode. paint keeps scrollOffset adjusted so the highlighted row stays inside the open list.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PickListItem extends TextEditControl
{
        private boolean expanded;
        /**
         * Pixel shift added to every row's y; paint changes it only enough to bring the
         * highlighted row into view, so it stays zero or negative.
         */
        private int scrollOffset;
        public int visibleRows;
        public Vector options;
        /**
         * While the list is open this is only the highlighted row; the edit text changes only when
         * fire commits it.
         */
        public int selection;

        public PickListItem(InputManager context, String labelText, String editText)
        {
            super(context, labelText, editText);

            type = CONTROL_PICKLIST;

            expanded = false;
            visibleRows = 5;
            scrollOffset = 0;
            options = new Vector();
        }
        
        public final void reset()
        {
        	expanded = false;
        	// A read-only list resets to the first option, which needs at least one option added.
        	if (readOnly)
        	{
        		select(0);
        	}
        	else
        	{
        		super.reset();
        	}
        }

        public final void addOption(String option)
        {
            options.addElement(option);
        }

        private void select(int selection)
        {
            this.selection = selection;
            setText((String) options.elementAt(this.selection));
        }

        public final boolean handleKeypress(int keyCode)
        {
        	System.out.println("CtrlPickEdit.handleKeypress() - in");
        	
            // Checked before super, so the left soft key closes an open list without committing
            // and without firing the widget's left command.
            if (InputManager.softLeftPressed && expanded)
            {
                expanded = false;
                return true;
            }
            
            if (super.handleKeypress(keyCode))
            	return true;
            
            // Up and down clamp to 0..size-1; with the list closed they fall through and return
            // false.
            if (InputManager.upPressed && expanded)
            {
                if (this.selection > 0)
                    this.selection--;

                return true;
            }

            if (InputManager.downPressed && expanded)
            {
                if (this.selection < (options.size() - 1))
                    this.selection++;

                return true;
            }

            // Fire is always consumed, even when an empty list stays closed.
            if (InputManager.firePressed)
            {
                if (expanded)
                {
                    select(this.selection);
                    expanded = false;
                }
                else
                {
                    if (options.size() > 0)
                        expanded = true;
                }
                
                // all done with the keypress
                return true;
            }

            System.out.println("CtrlPickEdit.handleKeypress() - out");

            return false;
        }

        public final void paint(Graphics g, int offsetX, int offsetY)
        {
        	super.paint(g, offsetX, offsetY);
        	
            int drawX = offsetX + bounds.x;
            int drawY = offsetY + bounds.y;
            int fontHeight = context.font.getHeight();
            int fillHeight = (fontHeight + 1);
            
            if (expanded)
            {
                // With fontHeight 12 and 5 rows the list is 65 px; at drawY 260 with softKeyHeight
                // 20, 260 + 66 > 287, so the list moves up by 52 to 208.
                fillHeight = (visibleRows * (fontHeight + 1));
                
                // open upwards when the list would run below the soft key bar
                if ((drawY + (fillHeight+1)) > (307 - InputManager.softKeyHeight))
                	drawY = drawY - (fillHeight - (fontHeight + 1));
                
                context.renderer.paintWidget(g, this, 12, drawX, drawY, bounds.width, fillHeight + 1, 0);

                int fixedItemHeight = fontHeight + 1;
                int listHeight = fillHeight;
                int count = options.size();
                int itemOffset = drawY + 2;

                int index = 0;
                int currentY = drawY + 2;
                int bottomDrawingEdge = drawY + 2 + fillHeight;

                // adjust scroll to show as much of the selected item as possible
                int selectedItemY = (drawY + 2) + (fixedItemHeight * selection) + scrollOffset;

                // With 13 px rows, a 65 px list, selection 6 and offset 0, the row ends at top+91,
                // past the edge at top+65, so offset becomes -26.
                if (selectedItemY < (drawY + 2))
                {
                    scrollOffset += (currentY - selectedItemY);
                }
                
                if ((selectedItemY + fixedItemHeight) > bottomDrawingEdge)
                {
                    scrollOffset += (bottomDrawingEdge - (selectedItemY + fixedItemHeight));
                }

                // Clips to the list box so rows scrolled outside it are cut, then restores the
                // caller's clip.
                int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
                g.setClip(drawX, drawY, bounds.width, fillHeight);

                // draw the list contents
                while (index < count)
                {
                    // Every option is drawn on each paint; rows outside the box are hidden only by
                    // the clip.
                    context.renderer.paintWidget(g, this, 13, drawX, (itemOffset + scrollOffset) - 1, bounds.width, bounds.height, index);
                    itemOffset += fixedItemHeight;
                    index++;
                }
                
                context.renderer.paintScrollBar(g, this, drawX, drawY, bounds.width, listHeight, count, selection);
                
                g.setClip(clipX, clipY, clipWidth, clipHeight);

            }
            else
            {
                context.renderer.paintWidget(g, this, 14, drawX, drawY, bounds.width, bounds.height, 0);
            }
        }

}
