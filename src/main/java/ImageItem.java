/*
 * Shows an Image as a widget whose bounds take the image's size. Painting is skipped when the
 * widget ends above the clip's top edge, and is otherwise handed to the renderer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget
{
    public Image image;
    public int imageWidth;
    public int imageHeight;

    public ImageItem(InputManager context, Image image)
    {
        super(context);

        setImage(image);
    }

    /**
     * A null image is stored but leaves bounds and the cached sizes as they were.
     */
    private void setImage(Image image)
    {
        this.image = image;

        if (this.image != null)
        {
            this.imageWidth = this.image.getWidth();
            this.imageHeight = this.image.getHeight();

            this.bounds.height = this.imageHeight;
            this.bounds.width = this.imageWidth;
        }
    }

    /**
     * Does not call Widget.handleKeypress, so soft-key commands set on this widget are never
     * dispatched.
     */
    public final boolean handleKeypress(int keyCode)
    {
        // image can't be selected
        return false;
    }

    public final void paint(Graphics g, int offsetX, int offsetY)
    {
        int originalClipY = g.getClipY();
        int drawX = offsetX + bounds.x;
        int drawY = offsetY + bounds.y;

        // Only content wholly above the clip is culled: drawY 10 with height 20 against clip top
        // 40 gives 30 < 40 and returns.
        if ((drawY + bounds.height) < originalClipY)
            return;
        
        context.renderer.paintWidget(g, this, 18, drawX, drawY, bounds.width, bounds.height, 0);

	}
}
