import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Start: the host starts MainMIDlet, the ad stand-in hands over, and the screen shows the splash
 * for 3 s, then the list.
 */
public class StartTest extends Emulator
{
	@Test
	public void startShowsTheSplashThenTheList()
	{
		long started = System.currentTimeMillis();
		start();
		assertEquals(1, ShoppingCanvas.state);
		assertEquals(0x5DA398, Screenshot.take().pixel(120, 153));
		press(FIRE);
		assertTrue(ShoppingCanvas.splashTimer > 0);
		waitFor(() -> ShoppingCanvas.state == 4);
		assertTrue(System.currentTimeMillis() - started >= 3000);
		waitForFocus(ShoppingCanvas.itemList);
		assertTrue(Screenshot.take().texts.contains("Shopping list"));
	}
}
