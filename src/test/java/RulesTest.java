/*
 * Checks the rules below the jobs on the running MIDlet: multi-tap editing in the add and edit
 * form, the form's focus order, ShoppingItem's comma fields and check flag, and TextFormatter's
 * wrap, justifyLines and drawLines. Formatter calls run on the event thread, and each wrap is
 * preceded by TextFormatter.clearBuffers.
 */
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the jobs rest on: multi-tap input, focus in the form, the item's fields and the text
 * layout of the help.
 */
public class RulesTest extends StartedOnList
{
	@Test
	public void multiTapCyclesLettersRepeatsDigitsOverwritesAtMaxLengthClearsAndTogglesTheSign()
	{
		toolbar(0);
		waitForFocus(ShoppingCanvas.mainMenu);
		// Five quick presses of '2' cycle through the key's set and end back on "A".
		press('2', '2', '2', '2', '2');
		assertEquals("A", ShoppingCanvas.quantityField.text.toString());
		// A key pressed after the 500 ms gap starts a new character, "D".
		tap('3');
		assertEquals("AD", ShoppingCanvas.quantityField.text.toString());
		press(CLEAR);
		assertEquals("A", ShoppingCanvas.quantityField.text.toString());
		// In the number field, star on empty text gives "-".
		press(DOWN, STAR);
		assertEquals("-", ShoppingCanvas.nameField.text.toString());
		press(CLEAR);
		tap('1');
		// Repeated '2' presses here give "22" rather than cycling, because the number field takes
		// digits.
		press('2', '2');
		tap('3', '5');
		assertEquals("1225", ShoppingCanvas.nameField.text.toString());
		press(STAR);
		assertEquals("-1225", ShoppingCanvas.nameField.text.toString());
		press(STAR);
		assertEquals("1225", ShoppingCanvas.nameField.text.toString());
		// The first star makes "-1225". Five lefts move the cursor to 0, and the second star
		// removes the sign there, leaving the cursor at 0.
		press(STAR, LEFT, LEFT, LEFT, LEFT, LEFT, STAR);
		assertEquals("1225", ShoppingCanvas.nameField.text.toString());
		assertEquals(0, ShoppingCanvas.nameField.cursorPos);
	}

	@Test
	public void aNewKeyAtMaxLengthOverwritesWithTheFirstCharacterOfItsSet()
	{
		seed("1,,ABCDEFGHI,C7C9C9,0,");
		toolbar(1);
		waitForFocus(ShoppingCanvas.mainMenu);
		// The first '7' adds "P" as the tenth character, and three more presses cycle it to "S".
		// Ten characters is the field's maximum.
		press('7', '7', '7', '7');
		assertEquals("ABCDEFGHIS", ShoppingCanvas.quantityField.text.toString());
		tap('1');
		// At the maximum, a new key overwrites the last character with the first entry of its set,
		// '1'.
		assertEquals("ABCDEFGHI1", ShoppingCanvas.quantityField.text.toString());
	}

	@Test
	public void formFocusWrapsAroundPastTheLabels()
	{
		toolbar(0);
		waitForFocus(ShoppingCanvas.mainMenu);
		assertSame(ShoppingCanvas.quantityField, ShoppingCanvas.mainMenu.focusedControl);
		press(UP);
		// Up from the first control wraps to the last, the colour picker, skipping the labels.
		assertSame(ShoppingCanvas.colorPicker, ShoppingCanvas.mainMenu.focusedControl);
		press(DOWN);
		assertSame(ShoppingCanvas.quantityField, ShoppingCanvas.mainMenu.focusedControl);
		press(DOWN);
		assertSame(ShoppingCanvas.nameField, ShoppingCanvas.mainMenu.focusedControl);
	}

	@Test
	public void getFieldReadsTheCommaTerminatedFields()
	{
		assertEquals("2", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 0));
		// Each field ends at a comma, so the empty field 1 gives "".
		assertEquals("", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 1));
		assertEquals("Milk", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 2));
		assertEquals("1", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 4));
	}

	@Test
	public void checkRewritesItemDataWithTheFirstFourFieldsAndTheFlag()
	{
		seed("2,a,Milk,C7C9C9,0,note,");
		press(FIRE);
		// Checking the row rebuilds itemData from fields 0 to 3 plus the flag, so the sixth field,
		// "note", is dropped.
		assertEquals("2,a,Milk,C7C9C9,1,", rows());
	}

	@Test
	public void wrapLeavesTagsOutOfTheWidthAndBreaksAtNewlinesAndJustifyWidensTheGaps()
	{
		TextFormatter formatter = MainMIDlet.screen.textRenderer;
		onEventThread(() -> {
			// The width fits "bold one two " exactly, and the first line fills it only because the
			// ~b and ~d tags add no width.
			int width = formatter.textWidth("bold one two ");
			TextFormatter.clearBuffers();
			Vector lines = formatter.wrap("~bbold~d one two three\n\nfour five", width);
			assertEquals("[~bbold~d one two , three, , four five,  2 0 0 1,  " + formatter.textWidth("~b~d") + " 0 0 0]", lines.toString());
			Vector justified = formatter.justifyLines(lines, width + 3 * formatter.textWidth(" "));
			// The three extra space widths go into the first line's gaps as two and one. The lines
			// that end at a newline stay as they were.
			assertEquals("[~bbold~d   one  two , three, , four     five, 0, 0]", justified.toString());
		});
	}

	@Test
	public void wrapAndDrawLinesTakeATrailingNewlineALongWordEmptyTextOtherTildesAndAnOffset()
	{
		TextFormatter formatter = MainMIDlet.screen.textRenderer;
		// The screenshot is taken first because take() waits on the event thread and would block
		// if called from inside it.
		Screenshot shot = Screenshot.take();
		onEventThread(() -> {
			int width = formatter.textWidth("one two");
			TextFormatter.clearBuffers();
			assertEquals("[one two,  1,  0]", formatter.wrap("one two\n", width).toString());
			TextFormatter.clearBuffers();
			// A word wider than the line stays whole on its own line, and the newline after it is
			// kept.
			assertEquals("[onetwothree\n, one,  0 0,  0 0]", formatter.wrap("onetwothree\none", width).toString());
			TextFormatter.clearBuffers();
			assertEquals("[, ]", formatter.wrap("", width).toString());
			TextFormatter.clearBuffers();
			// "~x" is not treated as a tag, so it stays in the text.
			assertEquals("[a~x b,  1,  0]", formatter.wrap("a~x b", width).toString());
			TextFormatter.clearBuffers();
			Vector lines = formatter.wrap("one\ntwo", width);
			shot.texts.clear();
			formatter.drawLines(lines, 1, 0, 0, 240, 300, shot);
			// Offset 1 starts drawing at the second line, so only "two" is drawn after the list
			// was cleared.
			assertEquals("[two]", shot.texts.toString());
		});
	}
}
