import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * itemData is comma-separated with a comma after every field: quantity, an unnamed field, item
 * name, color code and a 0/1 checked flag, as in "2,a,Milk,C7C9C9,1,".
 */
public final class ShoppingItem extends Widget
{
	public String itemData;
	public static int checkOffset;
	public int colorIndex;

	private StringBuffer textBuffer = new StringBuffer();
	public boolean checked;
	/**
	 * Shared by all items; only fire-key toggles and deleting a checked item change it, not items
	 * built or loaded as checked.
	 */
	public static int checkedCount;
	
	public ShoppingItem(InputManager context, String value, boolean checked)
	{
		super(context);
		
		focusable = true;

		int fontHeight = context.font.getHeight();

		bounds.height = (fontHeight + 5);

		itemData = value;

		this.checked = checked;

	}


	public final boolean handleKeypress(int keyCode)
	{
		System.out.println("CtrlShoppingList.handleKeypress() - in");
		if (super.handleKeypress(keyCode))
			return true;
		
		if (keyCode == -8)
		{
			context.screen.handleCommand(100, -1);
			return true;
		}

		// handle toggle selection
		if (InputManager.firePressed)
		{
			// The toggle rebuilds itemData from fields 0 to 3 plus the new flag, dropping anything
			// after field 4.
			textBuffer.setLength(0);
			if (!checked)
			{
				checked = true;
				checkedCount++;
				// select
				textBuffer.append(getField(itemData, 0)).append(",") // quantity
				.append(getField(itemData, 1)).append(",")
				.append(getField(itemData, 2)).append(",") // item name
				.append(getField(itemData, 3)).append(",") // color
				.append("1").append(",");
			}
			else
			{
				checked = false;
				checkedCount--;
				// deselect
				textBuffer.append(getField(itemData, 0)).append(",") // quantity
				.append(getField(itemData, 1)).append(",")
				.append(getField(itemData, 2)).append(",") // item name
				.append(getField(itemData, 3)).append(",") // color
				.append("0").append(",");
			}
			itemData = textBuffer.toString();
			return true;
		}
		System.out.println("CtrlShoppingList.handleKeypress() - out");

		return false;
	}
	
	public final void paint(Graphics g, int offsetX, int offsetY)
	{
        int drawX = offsetX + bounds.x + 2;
        int drawY = offsetY + bounds.y;
		
        int originalClipY = g.getClipY();
		if ((drawY + bounds.height) < originalClipY) return;

		int fontHeight;

		// Get the height of a character in this font
		fontHeight = context.font.getHeight();

		// determine if item is checked
		if (Integer.parseInt(getField(itemData, 4)) == 0)
		{
			checked = false;
		}
		else
		{
			checked = true;
		}

		String pickedColor = getField(itemData, 3);

		// determine color
		if (pickedColor.compareTo("8B7397") == 0)
		{
			colorIndex = 0;
		}
		if (pickedColor.compareTo("C7C9C9") == 0)
		{
			colorIndex = 1;
		}
		if (pickedColor.compareTo("FDB9BC") == 0)
		{
			colorIndex = 2;
		}
		if (pickedColor.compareTo("5B535F") == 0)
		{
			colorIndex = 3;
		}
		if (pickedColor.compareTo("FA8E03") == 0)
		{
			colorIndex = 4;
		}
		if (pickedColor.compareTo("5E893D") == 0)
		{
			colorIndex = 5;
		}
		if (pickedColor.compareTo("65A8A6") == 0)
		{
			colorIndex = 6;
		}
		if (pickedColor.compareTo("E65540") == 0)
		{
			colorIndex = 7;
		}

		// focused?
        ControlList list = parent;
        // Needs a parent list; it is dereferenced without a check.
        if (list.focusedControl == this)
        {
			// render background for focus
			g.setColor(0xffeb69);
			g.fillRect(drawX, drawY, bounds.width, bounds.height);
        }
			g.setColor(0xa9dcd7);

			// draw the separator line under the item
			g.fillRect(drawX, drawY + bounds.height - 1, bounds.width, 2);

		// With bounds.height = fontHeight + 5 this gives (5 - 2) / 2 = 1, so text starts 3 pixels
		// below the top.
		int fontOffset = (bounds.height - 2 - fontHeight) / 2;
		int textY = drawY + 2 + fontOffset;

		if (checked)
		{
			g.setColor(0xc2d6d2);
		}
		else
		{
			g.setColor(0x5da398);
		}
        g.drawString(getField(itemData, 2), drawX + checkOffset + 4, textY, Graphics.TOP | Graphics.LEFT);
        
        // Right-aligns the quantity to end fontHeight + 9 pixels before the width; this x is not
        // offset by drawX.
        g.drawString(getField(itemData, 0), (bounds.width - 5) - fontHeight - 4 - measureWidth(getField(itemData, 0)), textY, Graphics.TOP | Graphics.LEFT);
		// Draw the menu item icon
        context.renderer.paintWidget(g, this, 100, 4, textY, 0, 0, colorIndex);
	}


	
	/**
	 * Returns the numbered field from the provided comma separated string.
	 *
	 * @param input String to parse for fields.
	 * @param field The 0-based index of the field to retrieve.
	 */
	public static String getField(String input, int field)
	{
		// A field counts only if a comma follows it: getField("2,a,Milk,", 2) gives "Milk", while
		// asking past the last comma makes substring throw on index -1.
		String toReturn = "";
		int currentIndex = 0;
		int currentSearchIndex = 0;

		for (int i = 0; i <= field; i++)
		{
			currentIndex = input.indexOf(",", currentSearchIndex);
			toReturn = input.substring(currentSearchIndex, currentIndex);
			currentSearchIndex = currentIndex + 1;
		}
		return toReturn;
	}
	
	private int measureWidth(String s)
	{
		return context.font.stringWidth(s);
	}
	
	public final void save(DataOutputStream outs)
	{
		// Errors are swallowed; a failed load leaves itemData unchanged.
		try
		{
			outs.writeUTF(itemData);
		}
		catch (Exception e) { }
	}
	
	public final void load(DataInputStream ins)
	{
		try
		{
			itemData = ins.readUTF();
		}
		catch (Exception e) { }
	}

}
