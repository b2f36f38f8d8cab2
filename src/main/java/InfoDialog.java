import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Component that is only constituted of one control: the InfoDialog
 * An InfoDialog is : an image (optional), some text, a frame and softkeys
 *
 */
public final class InfoDialog extends Widget {

    public Vector textLines;
    public int padding;
    public int lineCount;
    public TextFormatter layout;
    public Image icon;
    public int lineHeight;
    public int headerHeight;

    /** Constructor
     */
    public InfoDialog(InputManager preIm, TextFormatter preLayout, int preX, int preY, int preWidth, int preHeight) {
        super(preIm);
        type = 11;
        bounds.x = preX;
        bounds.y = preY;
        bounds.width = preWidth;
        bounds.height = preHeight;
        layout = preLayout;
        textLines = null;
        // The title strip is one font line plus 2 pixels.
        headerHeight = preIm.font.getHeight() + 2;
        setLeftCommand(preIm.renderer.getLabel(0), 1);
    }

    public final void setText(String preText) {
        int h = 0;
        System.out.println("SLD_InfoDialog.setText()");
        layout.setFont(context.font);

        // The wrap width is what remains after the frame, the inset and padding on both sides,
        // less the icon and its gap. With w 176, border 2, padding 4 and a 16-pixel icon, that is
        // 176 - 5 - 2 - 8 - 20 = 141.
        int width = bounds.width - 5 - border - (2 * padding);

        if (icon != null) {
            width -= icon.getWidth() + padding;
        }

        // The shared formatter buffers are cleared before every wrap.
        TextFormatter.clearBuffers();

        textLines = layout.wrap(preText, width);
        lineHeight = context.font.getHeight();

        lineCount = textLines.size();
        // Two entries of the wrapped Vector are left out of the line count.
        lineCount -= 2;
        System.out.println("iNbOfLines = " + lineCount);
        // The needed height is computed like this: with lineHeight 12, 3 lines, padding 4 and
        // header 14, it comes to 36 + 8 + 14 + 10 = 68. The dialog only ever grows to fit and
        // never shrinks.
        h = (lineHeight * lineCount) + (2 * padding) + headerHeight + 10;
        if (h > bounds.height) {
            bounds.height = h;
        }
        System.out.println("vecTextLines = " + textLines);
    }

    /**
     * Set the label
     */
    public final void setLabel(String preLabel) {
        label = preLabel;
        checkText();
    }

    /**
     * Set the position
     */
    public final void setPosition(int preX, int preY) {
        super.setPosition(preX, preY);
        checkText();
    }

    private void checkText() {
        boolean hasNewText = false;
        if (label != null && label.compareTo("") != 0) {
            hasNewText = true;
        }

    }

    /**
     * paint the message dialog
     */
    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (!ready) {
            return;
        }

        int drawAreaY;
        int finalX;
        int displayWidth;
        int totalHeight;
        drawAreaY = offsetY + bounds.y;
        finalX = offsetX + bounds.x;
        displayWidth = bounds.width;
        totalHeight = bounds.height;

        context.renderer.paintWidget(g, this, InputManager.STYLE_FRAME, finalX, drawAreaY, bounds.width, bounds.height, (selected ? 1 : 0));


        boolean isLabel = (label != null && label.compareTo("") != 0);
        if (isLabel) {
            context.renderer.paintWidget(g, this, InputManager.STYLE_LABEL, finalX, drawAreaY, bounds.width, headerHeight, 0);
            drawAreaY += headerHeight;
            totalHeight -= headerHeight;
        }

        // Start and width of the text area
        int textStart = finalX + border;
        int textSize = displayWidth - border;
        // Until setText has run, only the frame and label are drawn, and the icon is skipped as
        // well.
        if (textLines == null) {
            return;
        }

        int textX = textStart;

        // if there is an image to display, display it
        if (icon != null) {
            // The icon sits at the top left of the body, inside the padding, and the text frame
            // moves right by its width plus padding.
            g.drawImage(icon, textStart + padding, drawAreaY + padding, Graphics.LEFT | Graphics.TOP);
            textX += icon.getWidth() + padding;
            textSize -= icon.getWidth() + padding;
        }

        if (textLines.size() != 0) {
            context.renderer.paintWidget(g, this, 19, textX + padding, drawAreaY + padding, textSize - (2 * padding), totalHeight - (2 * padding), 0);
        }
    }
}
