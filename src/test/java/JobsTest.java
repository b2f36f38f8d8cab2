/*
 * Drives the user's jobs against a MIDlet that StartedOnList starts once for the class. Each test
 * seeds rows or opens a widget, sends keys through the emulator's event queue, and then checks
 * ShoppingCanvas and ShoppingItem statics, itemData through rows(), or a Screenshot's drawn
 * strings and pixels. The @After hook backs out to the list, so a test may leave any widget open.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * The jobs of ../shared/JOBS.md from the list on, run through MainMIDlet in MicroEmulator with
 * keys as a user presses them.
 */
public class JobsTest extends StartedOnList
{
	@Test
	public void toolbarMovesWithWrapAroundShowsTipsAndCloses()
	{
		press(RIGHT_SOFT);
		waitForFocus(ShoppingCanvas.toolBar);
		assertEquals(0, ShoppingCanvas.toolBar.selectedIndex);
		// The toolbar holds indices 0 to 5, and left from 0 wraps to 5.
		press(LEFT);
		assertEquals(5, ShoppingCanvas.toolBar.selectedIndex);
		// Right wraps 5 to 0, then '6' moves right to 1.
		press(RIGHT, '6');
		assertEquals(1, ShoppingCanvas.toolBar.selectedIndex);
		// Up from 1 lands on 4, so up and down move by three, modulo six.
		press(UP);
		assertEquals(4, ShoppingCanvas.toolBar.selectedIndex);
		// '8' acts as down (1 + 3 = 4 goes to 7, which wraps to 1), and each '4' acts as left: 1
		// to 0, then 0 wraps to 5.
		press('8', '4', '4');
		assertEquals(5, ShoppingCanvas.toolBar.selectedIndex);
		assertTrue(Screenshot.take().texts.contains("Exit"));
		press(DOWN);
		// Down from 5 gives 8, which wraps to 2, and that index shows the Delete all tip.
		assertTrue(Screenshot.take().texts.contains("Delete all"));
		press(LEFT_SOFT);
		waitForFocus(ShoppingCanvas.itemList);
	}

	@Test
	public void addAppendsTheItemAndRegroupsByColour()
	{
		seed("1,,X,FDB9BC,0,", "1,,Y,8B7397,0,");
		toolbar(0);
		waitForFocus(ShoppingCanvas.mainMenu);
		// After the tap has made "A", three quick presses add a new character and cycle it from A
		// to C. The field reads "AC", which becomes the third field of the new row.
		tap('2');
		press('2', '2', '2');
		press(DOWN);
		// The second control's digits, "12", become the row's first field, and the third control's
		// "D" becomes its second field.
		tap('1', '2');
		press(DOWN);
		tap('3');
		press(DOWN, FIRE, DOWN, DOWN, LEFT_SOFT);
		// After left soft the form is still open at phase 1, and the colour is still 8B7397.
		assertEquals(1, ShoppingCanvas.mainMenu.phase);
		assertEquals("8B7397", ShoppingCanvas.colorPicker.text.toString());
		press(FIRE, UP, FIRE);
		assertEquals("C7C9C9", ShoppingCanvas.colorPicker.text.toString());
		press(RIGHT_SOFT);
		// The new C7C9C9 row lands between the two seeded rows rather than at the end, so the list
		// is regrouped by colour after the add.
		assertEquals("1,,Y,8B7397,0, 12,D,AC,C7C9C9,0, 1,,X,FDB9BC,0,", rows());
	}

	@Test
	public void addWithTheItemFieldEmptyAddsNothing()
	{
		seed("1,,X,FDB9BC,0,");
		toolbar(0);
		waitForFocus(ShoppingCanvas.mainMenu);
		// Only the second control gets text; the first control, which fills itemData's third
		// field, stays empty.
		press(DOWN);
		tap('5');
		press(RIGHT_SOFT);
		assertEquals("1,,X,FDB9BC,0,", rows());
		// No row is added and the form stays open.
		assertEquals(1, ShoppingCanvas.mainMenu.phase);
	}

	@Test
	public void editSavesTheFocusedItemAndKeepsWhatWasNotChanged()
	{
		seed("2,p,Milk,C7C9C9,1,", "3,,Tea,8B7397,0,");
		toolbar(1);
		waitForFocus(ShoppingCanvas.mainMenu);
		// The first control shows field 2 of the focused row, here "Milk".
		assertEquals("Milk", ShoppingCanvas.quantityField.text.toString());
		// Clear removes the "2" in the second control so that the tap writes "7" as the row's
		// first field.
		press(DOWN, CLEAR);
		tap('7');
		press(RIGHT_SOFT);
		// The edited row keeps its "p", its colour and its checked flag. It now sorts after Tea.
		assertEquals("3,,Tea,8B7397,0, 7,p,Milk,C7C9C9,1,", rows());
	}

	@Test
	public void editWithAnEmptyListDoesNothing()
	{
		seed();
		toolbar(1);
		// With no rows, Edit leaves the keys with the toolbar and opens nothing.
		assertSame(ShoppingCanvas.toolBar, ShoppingCanvas.manager.focusedWidget);
		assertEquals(0, ShoppingCanvas.itemList.controlCount);
	}

	@Test
	public void fireTogglesTheFocusedItemAndTheHeaderCounts()
	{
		seed("1,,A,8B7397,0,", "1,,B,8B7397,0,");
		press(DOWN, FIRE);
		assertEquals("1,,A,8B7397,0, 1,,B,8B7397,1,", rows());
		// The header shows checked rows over all rows.
		assertTrue(Screenshot.take().texts.contains("1 / 2"));
		press(FIRE);
		assertEquals("1,,A,8B7397,0, 1,,B,8B7397,0,", rows());
		assertEquals(0, ShoppingItem.checkedCount);
	}

	@Test
	public void upAndDownWrapAndALongListScrollsWithItsBar()
	{
		String[] items = new String[20];
		for (int i = 0; i < items.length; i++)
			items[i] = "1,,I" + i + ",8B7397,0,";
		seed(items);
		press(DOWN);
		assertEquals(1, ShoppingCanvas.itemList.focusIndex);
		// Up from 1 goes to 0, then wraps to 19.
		press(UP, UP);
		assertEquals(19, ShoppingCanvas.itemList.focusIndex);
		Screenshot shot = Screenshot.take();
		assertTrue(shot.texts.contains("I19"));
		// Focusing the last row scrolls the view, so I19 is drawn and I0 is not.
		assertFalse(shot.texts.contains("I0"));
		// The scroll bar's grey is drawn near the right edge of the 240 px screen.
		assertEquals(0x6A6A6A, shot.pixel(237, 40));
		press(DOWN);
		shot = Screenshot.take();
		// Down wraps from 19 to 0 and scrolls back to the top.
		assertTrue(shot.texts.contains("I0"));
	}

	@Test
	public void clearAsksAndYesDeletesTheFocusedItem()
	{
		seed("1,,A,8B7397,0,", "1,,B,8B7397,0,");
		// Fire checks A first, so deleting it must lower the checked count from 1 to 0.
		press(FIRE);
		press(CLEAR);
		waitForFocus(ShoppingCanvas.inputDialog);
		// Left soft answers no and keeps both rows.
		press(LEFT_SOFT);
		waitForFocus(ShoppingCanvas.itemList);
		assertEquals(2, ShoppingCanvas.itemList.controlCount);
		press(CLEAR);
		waitForFocus(ShoppingCanvas.inputDialog);
		// Right soft answers yes and deletes the focused row, A.
		press(RIGHT_SOFT);
		waitForFocus(ShoppingCanvas.itemList);
		assertEquals("1,,B,8B7397,0,", rows());
		assertEquals(0, ShoppingItem.checkedCount);
		assertEquals(0, ShoppingCanvas.itemList.focusIndex);
		toolbar(1);
		waitForFocus(ShoppingCanvas.mainMenu);
		// Edit now opens on B, which confirms that focus moved to the row left at index 0.
		assertEquals("B", ShoppingCanvas.quantityField.text.toString());
	}

	@Test
	public void deleteAllEmptiesTheListAndTheCheckedCount()
	{
		seed("1,,A,8B7397,0,", "1,,B,8B7397,0,");
		press(FIRE);
		toolbar(2);
		waitForFocus(ShoppingCanvas.inputDialog);
		press(RIGHT_SOFT);
		assertEquals(0, ShoppingCanvas.itemList.controlCount);
		assertEquals(0, ShoppingItem.checkedCount);
	}

	@Test
	public void helpShowsTheFormattedTextAndScrollsByLines()
	{
		toolbar(3);
		waitForFocus(ShoppingCanvas.helpPanel);
		Screenshot shot = Screenshot.take();
		// The help text marks styles with '~' tags; the tags are drawn as fonts and never as text.
		assertTrue(shot.fontOf("Shopping").isBold());
		assertFalse(shot.fontOf("Keeps").isBold());
		for (String text : shot.texts)
			assertFalse(text, text.contains("~"));
		press(DOWN, DOWN);
		// Each down moves the view one line, so two presses give offset 2 and scroll "Keeps" out
		// of view.
		assertEquals(2, ShoppingCanvas.helpPanel.scrollOffset);
		assertFalse(Screenshot.take().shows("Keeps"));
		press(UP);
		assertEquals(1, ShoppingCanvas.helpPanel.scrollOffset);
	}

	@Test
	public void aboutShowsTheIconAndThreeLines()
	{
		toolbar(4);
		waitForFocus(ShoppingCanvas.aboutMenu);
		Screenshot shot = Screenshot.take();
		assertTrue(shot.texts.contains("Shopping list "));
		assertTrue(shot.texts.contains("Sample Studio"));
		assertTrue(shot.texts.contains("www.sample-studio.example"));
		// The pixel 15 px below the first row at x 20 lies on the icon, which is drawn in 8B7397.
		assertEquals(0x8B7397, shot.pixel(20, ShoppingCanvas.aboutMenu.bounds.y + ShoppingCanvas.aboutMenu.rowHeight + 15));
	}

	@Test
	public void resumeShowsTheSameScreenWithoutAnotherStartAd()
	{
		Object startAd = MainMIDlet.vservConfigHashTable;
		ShoppingCanvas screen = MainMIDlet.screen;
		MIDletAccess host = MIDletBridge.getMIDletAccess(MainMIDlet.instance);
		// The pause and the new Form copy what the host does when another screen, such as a call,
		// takes over.
		host.pauseApp();
		Display.getDisplay(MainMIDlet.instance).setCurrent(new javax.microedition.lcdui.Form("call"));
		waitFor(() -> Display.getDisplay(MainMIDlet.instance).getCurrent() != screen);
		try
		{
			host.startApp();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		waitFor(() -> Display.getDisplay(MainMIDlet.instance).getCurrent() == screen);
		assertSame(screen, MainMIDlet.screen);
		// The same start-ad table object after startApp shows that resuming did not run the start
		// ad again.
		assertSame(startAd, MainMIDlet.vservConfigHashTable);
		press(RIGHT_SOFT);
		// The keys reach the list again after the resume.
		waitForFocus(ShoppingCanvas.toolBar);
	}

	@Test
	public void menuListMovesWithWrapAroundSelectsByDigitAndPaints()
	{
		// The menu is built by hand and added on the event thread, where the manager handles its
		// keys and paints.
		MenuListControl menu = new MenuListControl(ShoppingCanvas.manager, 10, 10);
		menu.items.addElement("Bread");
		menu.items.addElement("Eggs");
		menu.items.addElement("Salt");
		menu.itemValues = new int[] {40, 41, 42};
		menu.itemCount = 3;
		menu.setPosition(10, 10);
		onEventThread(() -> ShoppingCanvas.manager.addWidget(menu));
		assertEquals(0, menu.selectedIndex);
		press(UP);
		// Up from 0 wraps to the last entry, 2.
		assertEquals(2, menu.selectedIndex);
		press(DOWN);
		assertEquals(0, menu.selectedIndex);
		press('2');
		// Digit keys count from 1, so '2' selects index 1, labelled "[2] Eggs".
		assertEquals(1, menu.selectedIndex);
		Screenshot shot = Screenshot.take();
		assertTrue(shot.texts.contains("[1] Bread"));
		assertTrue(shot.texts.contains("[3] Salt"));
		press(LEFT_SOFT);
		waitForFocus(ShoppingCanvas.itemList);
	}
}
