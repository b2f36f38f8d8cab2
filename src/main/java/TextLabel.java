/*
 * Shows one line of text as a widget that takes no keys. setLabel sizes bounds to the font height
 * and the string's pixel width, and paint skips the label when it ends above the clip's top,
 * otherwise handing it to the renderer.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget
{
	public TextLabel(InputManager context, String label)
	{
		super(context);
		
		type = CONTROL_LABEL;

		setLabel(label);
	}

	public final void setLabel(String value)
	{
		label = value;
		bounds.height = context.font.getHeight();
		bounds.width = context.font.stringWidth(value);
	}

    public final boolean handleKeypress(int keyCode)
    {
    	// labels can't be selected
    	return false;
    }

    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        int originalClipY = g.getClipY();
        int drawX = offsetX + bounds.x;
        int drawY = offsetY + bounds.y;

        if ((drawY + bounds.height) < originalClipY)
            return;
        
        context.renderer.paintWidget(g, this, 5, drawX, drawY, bounds.width, bounds.height, 0);
	}



}
