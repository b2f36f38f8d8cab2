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
	public void multiTapCyclesWithinHalfASecondOverwritesAtMaxLengthClearsAndTogglesTheSign()
	{
		toolbar(0);
		waitForFocus(ShoppingCanvas.mainMenu);
		press('2', '2', '2', '2', '2');
		assertEquals("A", ShoppingCanvas.quantityField.text.toString());
		tap('3');
		assertEquals("AD", ShoppingCanvas.quantityField.text.toString());
		press(CLEAR);
		assertEquals("A", ShoppingCanvas.quantityField.text.toString());
		press(DOWN, STAR);
		assertEquals("-", ShoppingCanvas.nameField.text.toString());
		press(CLEAR);
		tap('1', '2', '3', '4', '5');
		assertEquals("1235", ShoppingCanvas.nameField.text.toString());
		press(STAR);
		assertEquals("-1235", ShoppingCanvas.nameField.text.toString());
		press(STAR);
		assertEquals("1235", ShoppingCanvas.nameField.text.toString());
	}

	@Test
	public void formFocusWrapsAroundPastTheLabels()
	{
		toolbar(0);
		waitForFocus(ShoppingCanvas.mainMenu);
		assertSame(ShoppingCanvas.quantityField, ShoppingCanvas.mainMenu.focusedControl);
		press(UP);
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
		assertEquals("", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 1));
		assertEquals("Milk", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 2));
		assertEquals("1", ShoppingItem.getField("2,,Milk,C7C9C9,1,", 4));
	}

	@Test
	public void checkRewritesItemDataWithTheFirstFourFieldsAndTheFlag()
	{
		seed("2,a,Milk,C7C9C9,0,note,");
		press(FIRE);
		assertEquals("2,a,Milk,C7C9C9,1,", rows());
	}

	@Test
	public void wrapLeavesTagsOutOfTheWidthAndBreaksAtNewlinesAndJustifyWidensTheGaps()
	{
		TextFormatter formatter = MainMIDlet.screen.textRenderer;
		onEventThread(() -> {
			int width = formatter.textWidth("bold one two ");
			TextFormatter.clearBuffers();
			Vector lines = formatter.wrap("~bbold~d one two three\n\nfour five", width);
			assertEquals("[~bbold~d one two , three, , four five,  2 0 0 1,  " + formatter.textWidth("~b~d") + " 0 0 0]", lines.toString());
			Vector justified = formatter.justifyLines(lines, width + 3 * formatter.textWidth(" "));
			assertEquals("[~bbold~d   one  two , three, , four     five, 0, 0]", justified.toString());
		});
	}
}
