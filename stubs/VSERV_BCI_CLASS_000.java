import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Stand-in for the Vserv ad SDK, an outside ad service that is not part of this project. It shows
 * no ads and calls no network: the start ad is a plain empty screen, then it hands over to the
 * MIDlet as the SDK does; the end ad is a plain empty screen shown for a moment, then it ends the
 * MIDlet.
 */
public class VSERV_BCI_CLASS_000 implements Runnable
{
	private final MainMIDlet midlet;

	public VSERV_BCI_CLASS_000(MainMIDlet midlet, Hashtable config)
	{
		this.midlet = midlet;
	}

	public void showAtStart()
	{
		// placeholder for the start ad, so that a screen is current before the MIDlet's own
		Display.getDisplay(midlet).setCurrent(new Form(""));
		midlet.VSERV_BCI_orgApp_Start_000();
		midlet.VSERV_BCI_orgApp_Start_001();
	}

	public void showAtEnd()
	{
		// placeholder for the end ad; the MIDlet's screen is no longer shown, so a repaint it asked
		// for is served before the MIDlet ends
		Display.getDisplay(midlet).setCurrent(new Form(""));
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
		}
		midlet.notifyDestroyed();
	}
}
