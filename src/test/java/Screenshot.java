import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: the emulator's own graphics on a 240 x 320 image, which also keeps each string
 * drawn and the font it was drawn in.
 */
final class Screenshot extends J2SEDisplayGraphics
{
	final List<String> texts = new ArrayList<String>();
	final List<Font> fonts = new ArrayList<Font>();
	private final J2SEMutableImage image;

	/** Paints the whole screen, on the emulator's event thread as the host paints it. */
	static Screenshot take()
	{
		Screenshot shot = new Screenshot(new J2SEMutableImage(240, 320));
		Emulator.onEventThread(() -> MainMIDlet.screen.paint(shot));
		return shot;
	}

	private Screenshot(J2SEMutableImage image)
	{
		super(clipped(image), image);
		this.image = image;
	}

	private static Graphics2D clipped(J2SEMutableImage image)
	{
		Graphics2D g = (Graphics2D) image.getImage().getGraphics();
		g.setClip(0, 0, 240, 320);
		return g;
	}

	public void drawString(String text, int x, int y, int anchor)
	{
		texts.add(text);
		fonts.add(getFont());
		super.drawString(text, x, y, anchor);
	}

	int pixel(int x, int y)
	{
		return image.getData()[y * 240 + x] & 0xFFFFFF;
	}

	boolean shows(String text)
	{
		for (String drawn : texts)
			if (drawn.contains(text))
				return true;
		return false;
	}

	/** The font of the last string drawn, the topmost, that contains the text. */
	Font fontOf(String text)
	{
		for (int i = texts.size() - 1; i >= 0; i--)
			if (texts.get(i).contains(text))
				return fonts.get(i);
		throw new AssertionError("not drawn: " + text + " in " + texts);
	}
}
