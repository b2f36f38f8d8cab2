import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the MIDlet in MicroEmulator in-process, as the host does, and presses keys
 * on its screen as a user would.
 */
class Emulator
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, CLEAR = -8, STAR = 42;

	/** Starts the MIDlet and waits for the splash screen; records are kept in memory. */
	static void start()
	{
		start("memory");
	}

	/** Starts the MIDlet with records kept in memory or, with "file", in files under user.home. */
	static void start(String rms)
	{
		Headless.main(new String[] {"--rms", rms, "--resizableDevice", "240", "320", "--appclassloader", "system", "MainMIDlet"});
		waitFor(() -> MainMIDlet.screen != null && ShoppingCanvas.manager != null
				&& Display.getDisplay(MainMIDlet.instance).getCurrent() == MainMIDlet.screen);
	}

	/** Starts the MIDlet, skips the splash with fire pressed twice and waits for the list. */
	static void startOnList()
	{
		startOnList("memory");
	}

	static void startOnList(String rms)
	{
		start(rms);
		press(FIRE);
		press(FIRE);
		waitFor(() -> ShoppingCanvas.state == 4);
		waitForFocus(ShoppingCanvas.itemList);
	}

	/** Sends the keys through the emulator's event queue, as its keypad does, and waits for them. */
	static void press(int... keys)
	{
		send(keys);
		onEventThread(() -> { });
	}

	/** Runs the code on the emulator's event thread, after the events already queued. */
	static void onEventThread(Runnable code)
	{
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] thrown = new Throwable[1];
		Display.getDisplay(MainMIDlet.instance).callSerially(() -> {
			try
			{
				code.run();
			}
			catch (Throwable t)
			{
				thrown[0] = t;
			}
			done.countDown();
		});
		try
		{
			if (!done.await(15, TimeUnit.SECONDS))
				fail("event thread busy for 15 s");
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
		if (thrown[0] != null)
			throw new AssertionError(thrown[0]);
	}

	/** Replaces the list with items of the given itemData, as loading a saved list does. */
	static void seed(String... itemData)
	{
		onEventThread(() -> {
			ShoppingCanvas.itemList.clearControls();
			for (String data : itemData)
			{
				ShoppingItem item = new ShoppingItem(ShoppingCanvas.manager, data, false);
				ShoppingCanvas.itemList.appendControl(item);
				item.updateBounds();
			}
			ShoppingCanvas.itemList.focusControlAt(0);
			ShoppingItem.checkedCount = 0;
		});
	}

	/** itemData of each row, top to bottom. */
	static String rows()
	{
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < ShoppingCanvas.itemList.controlCount; i++)
			rows.append(((ShoppingItem) ShoppingCanvas.itemList.getControl(i)).itemData).append(' ');
		return rows.toString().trim();
	}

	/** Opens the toolbar from the list and fires the icon at the index, going right. */
	static void toolbar(int icon)
	{
		press(RIGHT_SOFT);
		waitForFocus(ShoppingCanvas.toolBar);
		for (int i = 0; i < icon; i++)
			press(RIGHT);
		press(FIRE);
	}

	/** Closes whatever is open with left soft until the list has the keys again. */
	static void backToList()
	{
		while (ShoppingCanvas.manager.focusedWidget != ShoppingCanvas.itemList)
		{
			Widget open = ShoppingCanvas.manager.focusedWidget;
			press(LEFT_SOFT);
			waitFor(() -> ShoppingCanvas.manager.focusedWidget != open);
		}
	}

	/** Sends the keys without waiting for them, for a key that ends the MIDlet. */
	static void send(int... keys)
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(MainMIDlet.instance).getDisplayAccess();
		for (int key : keys)
		{
			display.keyPressed(key);
			display.keyReleased(key);
		}
	}

	/** Presses digit keys as single taps, each a new character (more than 500 ms apart). */
	static void tap(char... digits)
	{
		for (char digit : digits)
		{
			pause(600);
			press(digit);
		}
		pause(600);
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				fail("condition not met in 15 s");
			pause(10);
		}
	}

	/** Waits until the widget has the keys and has finished opening. */
	static void waitForFocus(Widget widget)
	{
		waitFor(() -> ShoppingCanvas.manager.focusedWidget == widget && (!widget.active || widget.phase == 1));
	}
}
