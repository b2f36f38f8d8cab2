/*
 * Runs a MIDP shopping-list screen. A thread started by the constructor ticks every
 * REPAINT_INTERVAL milliseconds: in state 1 it counts down a splash screen, and in state 4 it has
 * the shared InputManager update and repaint its widget stack. paintWidget and paintScrollBar draw
 * each widget part, chosen by a numeric type. handleCommand acts on the command ids given to soft
 * keys and dialogs here: it opens the toolbar, form, dialogs and help, and adds, edits or removes
 * items. Each item is a ShoppingItem in itemList holding a comma-separated record of name, price,
 * quantity, color and checked flag, and the list is regrouped by color after every add or edit.
 * Items are read from record store "end" at start-up and written back there, and also to "last",
 * when the exit icon is chosen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * ShoppingCanvas is the main canvas of the shopping list: splash screen, item list and dialogs.
 */
public final class ShoppingCanvas extends GameCanvas implements Runnable
{
	// constants
	//////////////////////////////////////////////////////
	private final static int REPAINT_INTERVAL = 30;
	/**
	 * Indices of the toolbar icons, in the order the constructor adds their images; handleCommand
	 * compares the activated index with them, and paintWidget picks each tooltip string by them.
	 */
	private static final int ICON_ADD = 0;
	private static final int ICON_EDIT = 1;
	private static final int ICON_DELETE = 2;
	private static final int ICON_HELP = 3;
	private static final int ICON_INFO = 4;
	private static final int ICON_EXIT = 5;
	/**
	 * Toolbar grid of 3 columns by 2 rows, which holds the six icons.
	 */
	private static final int DEFAULT_ROWS = 2;
	private static final int DEFAULT_COLS = 3;

	//
	public static final StringBuffer textBuffer;

	/**
	 * Shared line renderer, handed to the dialog and the help panel and used in paintWidget to
	 * draw their lines and to measure the item count text.
	 */
	public final TextFormatter textRenderer = new TextFormatter();

	//
	static 
	{
			// One buffer serves two uses. loadHelpText leaves the decoded help text in it, and
			// paintWidget type 8 rebuilds each menu row in it, so the help text has to be copied
			// out with toString before any row is painted.
			textBuffer = new StringBuffer();
	}

	// variables
	//////////////////////////////////////////////////////
	//

	public Hashtable stringCache = new Hashtable();

	/**
	 * Screen phase. 1 shows the splash and counts it down, and 4 runs the widgets; run, paint and
	 * keyPressed switch on it and ignore other values.
	 */
	public static int state;
	/**
	 * Milliseconds left on the splash; run takes REPAINT_INTERVAL off per tick, so 3000 lasts 100
	 * ticks.
	 */
	public static int splashTimer = 3000;
	/**
	 * Time of the last loop tick; run skips iterations until REPAINT_INTERVAL has passed since it.
	 */
	private static long lastFrameTime = 0;
	public static volatile boolean exited = false;
	/**
	 * Set by loadItems and by the edit command; rebuildItemList and remove-all clear it, and
	 * rebuildItemList also enters its grouping pass while it is set.
	 */
	public boolean needsReload = false;	
	/**
	 * Store handle shared by loadItems and saveItems, each of which opens and closes it within one
	 * call.
	 */
	public static RecordStore recordStore = null;

	// flags
	public static boolean skipRequested;

	// keyboard + states
	private int lastGameAction = InputManager.KEY_MAX;
	private int lastValue = 0;
	/**
	 * Set by keyPressed; checkSkipKey only requests a skip while it is true.
	 */
	private boolean keyDown = false;

	// dialogs + menus
	public static InputManager manager;
	/**
	 * The controls are static so the static helpers saveItems, clearInputs and
	 * getSelectedColorIndex can reach them.
	 */
	public static ImageListControl toolBar;
	public static TextAreaControl helpPanel;
	public static PickListItem colorPicker;
	public static ControlList itemList;
	public static ControlList mainMenu;
	public static ControlList tipMenu;
	public static ControlList aboutMenu;
	/**
	 * Confirmation dialog reused for single and full deletes; handleCommand sets its right command
	 * to 101 or 102 just before showing it.
	 */
	public static InfoDialog inputDialog;

	// input controls
	public static TextEditControl nameField;
	public static TextEditControl quantityField;
	public static TextEditControl priceField;

	//
	public static ShoppingItem newItem;

	// icon sprite
	public Sprite iconSprite;
	/**
	 * Frame size of iconSprite; a Sprite reports the size of one frame, not of the whole strip.
	 */
	public int iconWidth;
	public int iconHeight;

	// checkbox sprite
	public Sprite checkboxSprite; 
	/**
	 * Checkbox frame width, also handed to ShoppingItem as its check offset.
	 */
	public int checkboxWidth;

	// imported images
	public Image checkImage;
	/**
	 * Used to right-align the check mark inside an item row.
	 */
	public int checkImageWidth;
	public Image addIcon;
	public Image editIcon;
	public Image deleteIcon;
	public Image helpIcon;
	public Image infoIcon;
	public Image exitIcon;
	public Image selectionIcon;
	public Image confirmIcon;

	//
	public Vector savedItems;

	//
	public static Vector recordBuffers = new Vector();
	public static Vector recordSizes = new Vector();
	public static Vector recordNames = new Vector();

	//
	public static StringBuffer itemBuffer = new StringBuffer();


	//
	public RecordStore tempRecordStore;

	// private implementation
	///////////////////////////////////////////////////////////
	//



	private String findString(String stringId)
	{                
		// Scans /s.b from the start on every call. The resource holds an int count, then that many
		// pairs of UTF strings (id, value), and the trimmed value of the first pair whose id
		// matches is returned. When the id is absent, the resource is missing or a read fails, the
		// result is null, because every Throwable is swallowed. The constructor calls this
		// directly without caching, and getString adds the cache.
		DataInputStream dis = null;
		InputStream is = null;

		String result = null;

		try
		{
			is = getClass().getResourceAsStream("/s.b");
			dis = new DataInputStream(is);

			// read descs
			int count = dis.readInt();
			for (int i = 0; i < count; i++)
			{
				String strId = dis.readUTF();
				String strValue = dis.readUTF();
				if (strId.equals(stringId))
				{                        
					result = strValue.trim();
					break;
				}
			}
		}
		catch (Throwable e)
		{
			// do nothing
		}
		finally
		{
			// dis only wraps is, so closing is releases the resource.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable t) { }
			}
		}

		return result;
	}

	/**
	 * Returns a string from the resource cache. Creates a cache entry if
	 * the string is not found and reads it from resource.
	 */
	private String getString(String stringId)
	{
		String cachedStr = null;

		// Hashtable holds no null values, so an id that resolved to null is not cached and is
		// looked up again on the next call.
		if (stringCache.containsKey(stringId))
		{
			// use cached string copy
			cachedStr = (String)stringCache.get(stringId);
		}
		else
		{
			// get from resource (slow)
			cachedStr = findString(stringId);

			// cache only what was found
			if (cachedStr != null)
				stringCache.put(stringId, cachedStr);
		}

		return cachedStr;
	}

	/**
	 * Main loop: counts down the splash screen and updates the widgets.
	 */
	public final void run()
	{
		//
		while (exited == false)
		{
			// The loop spins without sleeping until 30 ms have passed. While another Displayable
			// is current it also skips the timestamp update.
			if (System.currentTimeMillis() - lastFrameTime < REPAINT_INTERVAL)
				continue;

			Display display = Display.getDisplay(MainMIDlet.instance);
			if (display.getCurrent() != this) // that is, the game is paused
				continue;

			// process based on state
			switch (state)
			{
				case 1:
				{
					// Counts down by the tick length. keyPressed can zero the timer, which ends
					// the splash on the next tick.
					if (splashTimer > 0)
					{
						splashTimer -= REPAINT_INTERVAL;
					}
					else
					{
						// Switching to 4 hands the screen to the widgets, and the synchronous
						// repaint draws the first widget frame at once.
						ShoppingCanvas.state = 4;
						flushRepaint();
					}
					break;
				}
				case 4:
				{  
					// Widget animations advance once per tick, then the frame is painted before
					// the next tick starts.
					manager.updateWidgets();
			
					flushRepaint();
					break;
				}

				default:
				{
					break;
				}
			}

			// update time
			lastFrameTime = System.currentTimeMillis();
		}
	}

	// key handling
	/////////////////////////////////////////////////////
	//  
	private void resetKey()
	{
		// Recomputes skipRequested for the reset action after a skip has been taken.
		lastGameAction = InputManager.KEY_MAX;
		checkSkipKey(lastGameAction);
	}

	/**
	 * The last assignment decides the outcome: a skip needs keyDown and a lastGameAction of
	 * KEY_FIRE. lastGameAction is written only in keyReleased, so it holds the game action of the
	 * most recently released key.
	 */
	private void checkSkipKey(final int gameAction)
	{
		// soft keys
		if (keyDown)
		{
			if (Math.abs(gameAction) == Math.abs(InputManager.KEY_LEFT))
			{
				skipRequested = true;
			}
		}
		if (keyDown)
		{
			if (Math.abs(gameAction) == Math.abs(InputManager.KEY_RIGHT))
			{
				skipRequested = true;
			}
		}
		
		// only the fire action skips the splash screen
		skipRequested = keyDown && (lastGameAction == InputManager.KEY_FIRE);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int keyCode)
	{
		// key pressed
		keyDown = true;

		// process based on state
		switch (state)
		{
			// During the splash every key press is tested for a skip. A skip zeroes the timer, so
			// run switches to state 4 on its next tick.
			case 1:
			{
				// notify animation phase canceled
				checkSkipKey(keyCode);

				// skip the splash screen
				if (skipRequested == true)
				{
					splashTimer = 0;
					resetKey();
					return;
				}

				break;
			}
			case 4:
			{
				// Only keys that the manager consumes cause a repaint; other keys are ignored in
				// state 4.
				if (manager.handleKey(keyCode))
				{
					repaint();
					return;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	public final void keyReleased(int keyCode)
	{
		// key released
		lastGameAction = InputManager.KEY_MAX;

		// soft keys have no game action
		if ( (Math.abs(keyCode) != Math.abs(InputManager.KEY_LEFT)) && (Math.abs(keyCode) != Math.abs(InputManager.KEY_RIGHT))) 
			lastGameAction = getGameAction(keyCode);
	}

	/**
	 * repaint only queues a paint, and serviceRepaints blocks until paint has run, so callers
	 * continue after the new frame is drawn.
	 */
	private void flushRepaint()
	{
		// draw the menu and service events
		repaint();
		serviceRepaints();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g)
	{
		
		//
		g.setFont(manager.font);
		// Both phases fill the same 240 by 307 area before drawing; states other than 1 and 4 draw
		// nothing.
		if (state == 1) 
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 366 - 59);         

			if (splashImage != null) 
			{
				// The splash is centred on the point (120, 153).
				g.drawImage(splashImage, 120, 153, Graphics.HCENTER | Graphics.VCENTER);
			} 
		}

		if (state == 4)
		{
			g.setColor(0x222222);
			g.fillRect(0, 0, 240, 366 - 59);         
			manager.paintWidgets(g);
		}
	}

	/**
	 * Reads the single record that saveItems writes: an int checked count, an int item count, then
	 * that many items, each read by ShoppingItem.load. If the store does not exist,
	 * openRecordStore throws because create is false, and the list is left as it was. A failure
	 * after clearControls leaves only the items read so far. The checked count is set only after
	 * every item has loaded.
	 */
	private void loadItems(String fileName)
	{
		needsReload = true;
		
		try
		{
			recordStore = RecordStore.openRecordStore(fileName, false);

			RecordEnumeration renum;
			renum = recordStore.enumerateRecords(null, null, false);

			// Only the first enumerated record is read. saveItems deletes the store before
			// writing, so the store holds one record.
			int currentId = renum.nextRecordId();
			byte[] data = recordStore.getRecord(currentId);
			final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			System.out.println("LOADING...");

			// read checked item count
			int checkedCount = dis.readInt();
			int items = dis.readInt();
			itemList.clearControls();
			System.out.println("items = " + items);
			for (int i = 0; i < items; i++)
			{
				// Each item is built with placeholder text and then handed to load to read its
				// fields from the stream.
				ShoppingItem item = new ShoppingItem(manager, " ", false);
				item.load(dis);
				itemList.appendControl(item);
				item.updateBounds();
			}

			itemList.focusControlAt(0);

			ShoppingItem.checkedCount = checkedCount;

			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Exception: " + ex.toString());
			// a short or corrupt record leaves the store open; close it so saveItems can delete it
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception ignored) { }
		}
	}

	/**
	 * Replaces the store with one record in the format loadItems reads: checked count, item count,
	 * then each item's save output. Deleting first keeps the store to that one record. Errors are
	 * printed, and the save is abandoned.
	 */
	private static void saveItems(String fileName)
	{
		// delete old record store first
		deleteStore(fileName);

		try
		{
			recordStore = RecordStore.openRecordStore(fileName, true);

			ByteArrayOutputStream byos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(byos);

			// write checked item count
			dos.writeInt(ShoppingItem.checkedCount);

			// Every control of itemList is cast to ShoppingItem, so the list must hold only items.
			int items = itemList.controlCount;
			dos.writeInt(items);
			for (int i = 0; i < items; i++)
			{
				ShoppingItem item = (ShoppingItem)itemList.getControl(i); 
				item.save(dos);
			}

			recordStore.addRecord(byos.toByteArray(), 0, byos.toByteArray().length);
			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Exception: " + ex.toString());
		}
	}

	private static void deleteStore(String fileName)
	{
		try
		{
			// A missing store throws, and that is swallowed, so deleting does nothing when there
			// is no store.
			RecordStore.deleteRecordStore(fileName);
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * Mirrors the list into a second store after deleting the store's existing records. Each item
	 * becomes one record holding the bytes of its comma-separated itemData. An empty list returns
	 * before the store is touched, so its earlier records stay. Only RecordStoreException is
	 * caught.
	 */
	private void writeItemRecords(String fileName)
	{
		if ( 0 == itemList.controlCount)
			return;
		
		try
		{
			ShoppingItem itemToWrite = null;
			tempRecordStore = RecordStore.openRecordStore(fileName, true);

			int numRecords;
			numRecords = tempRecordStore.getNumRecords();
			if( 0 != numRecords ) // Clear Items in Temp Item Store
			{                         
				// record ids are not reused, so the ids of the last write are enumerated
				RecordEnumeration ids = tempRecordStore.enumerateRecords(null, null, false);
				while (ids.hasNextElement())
				{
					tempRecordStore.deleteRecord(ids.nextRecordId());
				}
			}

			// Write Items to Main Item Store
			for (int i = 0; i < itemList.controlCount; i++)
			{                         
				itemToWrite = (ShoppingItem)itemList.getControl(i);
				byte[] data = itemToWrite.itemData.getBytes();
				tempRecordStore.addRecord(data, 0, data.length);
			}                  

			// Focus returns to the first item after the write.
			itemList.focusControlAt(0);
			tempRecordStore.closeRecordStore();
		}
		catch (RecordStoreException ex)
		{
			System.out.println(ex.toString());
		}
	}

	private static void collectGarbage()
	{
		// collect garbage
		//
		System.gc();
	}

	private static Image loadImage(String resourceName)
	{
		// loads image from bundled resources
		//
		Image img = null;

		// Garbage is collected before and after creating the image. A failed load returns null.
		collectGarbage();

		try
		{
			img = Image.createImage(resourceName);
		}
		catch (Throwable t)
		{
		}

		collectGarbage();

		return img;
	}

	/**
	 * Splits the image into a grid of frames columns by animations rows. For example, a 64 by 16
	 * image with 4 frames and 1 row gives 16 by 16 frames. A missing image makes getWidth throw on
	 * null, which is caught and gives a null sprite.
	 */
	private static Sprite loadSprite(String spriteFile, int frames, int animations)
	{
		// loads a sprite from resources
		//
		Image img = null;
		Sprite sprite = null;
		try
		{
			img = loadImage(spriteFile);

			// create sprite
			int frameWidth = img.getWidth() / frames;
			int frameHeight = img.getHeight() / animations;
			sprite = new Sprite(img, frameWidth, frameHeight);
		}
		catch (Exception ignored)
		{
			sprite = null;
		}

		collectGarbage();

		return sprite;
	}

	/**
	 * Decodes one-, two- and three-byte UTF-8 sequences. A byte below 0x80 is copied, a lead below
	 * 0xE0 takes one continuation byte, and any other lead takes two. Example: C3 A9 gives (3 <<
	 * 6) | 0x29 = 0xE9. The output never has more chars than the input has bytes, so an array of
	 * the input length holds it.
	 */
	private static String decodeUtf8(byte[] sourceData)
	{
		final int length = sourceData.length;
		final char[] decodedData = new char[length];

		// decode
		int where = 0;
		for (int source = 0; source < length; source++)
		{
			int ch = (int)sourceData[source] & 0xff;
			if (ch >= 0x80)
			{
				if (ch < 0xE0)
				{
					ch = (ch & 31) << 6;
					ch = ch | ((int)sourceData[++source] & 0x3F);
				}
				else
				{
					ch = (ch & 15) << (6 + 6);
					ch = ch | ((int)sourceData[++source] & 0x3F) << 6;
					ch = ch | ((int)sourceData[++source] & 0x3F);
				}

				// skip the byte order mark
				if (ch == 0xFEFF)
				{
					continue;
				}
			}

			decodedData[where++] = (char)ch;
		}

		// return decoded string
		return new String(decodedData, 0, where);
	}

	/**
	 * Reads the resource char by char through the platform's default reader into textBuffer, turns
	 * it back into bytes with the default encoding, decodes those bytes as UTF-8 and leaves the
	 * result in textBuffer. Returns true only if reading reached the end. Decoding still runs
	 * after a failure, on whatever was read.
	 */
	private boolean loadHelpText(String fileName)
	{
		// load resource
		InputStream is = null;
		boolean result = false;

		textBuffer.setLength(0);
		try
		{
			is = getClass().getResourceAsStream(fileName);
			InputStreamReader isr = new InputStreamReader(is);

			// read data into the stringbuffer
			int b = isr.read();
			while (b != -1)
			{
				textBuffer.append((char)b);
				b = isr.read();
			}
			isr.close();

			// reading succeeded
			result = true;

			// collect garbage
			collectGarbage();
		}
		catch (Exception ignored)
		{
		}

		// decode data
		String decodedData = decodeUtf8(textBuffer.toString().getBytes());

		textBuffer.setLength(0);
		textBuffer.append(decodedData);

		// collect garbage
		collectGarbage();

		return result;
	}

	// public implementation
	///////////////////////////////////////////////////////////
	//
	public static Image splashImage = null;

	/**
	 * The order of steps matters. The splash image and state 1 are set before the first
	 * flushRepaint, so the splash is drawn while the rest loads. Images and sprites are loaded
	 * before the controls that use them, and the font before every size derived from its height.
	 * The thread starts before loadItems, so the loop can count down the splash while the saved
	 * items load.
	 */
	public ShoppingCanvas()
	{
		
		// initialize the game canvas
		super(false);

		savedItems = new Vector();

		// enable fullscreen
		setFullScreenMode(true);

		// shared data
		splashImage = loadImage("/s.png");

		// hold splash screen (at least to ensure it gets
		// actually painted)
		state = 1;
		splashTimer = 3000;

		// force repaint
		flushRepaint();

		// Four icon frames in one row; paintWidget types 14 and 15 draw frames 1 and 0.
		iconSprite = loadSprite("/icons.png", 4, 1);
		iconWidth = iconSprite.getWidth();
		iconHeight = iconSprite.getHeight();

		//
		addIcon = loadImage("/img_add.png");
		editIcon = loadImage("/img_edit.png");
		deleteIcon = loadImage("/img_delete.png");
		helpIcon = loadImage("/img_help.png");
		infoIcon = loadImage("/img_info.png");
		exitIcon = loadImage("/img_exit.png");

		//
		selectionIcon = loadImage("/img_selection.png");
		confirmIcon = loadImage("/img_confirm.png");
		//
		checkboxSprite = loadSprite("/gulicky.png", 8, 2);
		checkboxWidth = checkboxSprite.getWidth();

		// imported images
		checkImage = loadImage("/ina_fajka.png");
		checkImageWidth = checkImage.getWidth();

		//
		//
		manager = new InputManager(this, this);
		manager.canvas = this;

		manager.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Soft key bar height, the font height plus 8, which the item list and help panel sizes
		// subtract.
		InputManager.softKeyHeight = manager.font.getHeight() + 8;

		// init controls
		mainMenu = new ControlList(manager, 0, 0, 
				230, 307 - manager.font.getHeight());
		mainMenu.rowHeight = manager.font.getHeight() + 8;
		mainMenu.active = true;
		mainMenu.maxSteps = 3;
		mainMenu.border = 6;
		//
		// init input field
		nameField = new TextEditControl(manager, "", "");
		nameField.editMode = 1;
		nameField.maxLength = 4;
		//
		quantityField = new TextEditControl(manager, "", "");
		quantityField.maxLength = 10;
		//
		priceField = new TextEditControl(manager, "", "");
		//
		colorPicker = new PickListItem(manager, "", "");
		colorPicker.readOnly = true;
		// Options are hex RGB strings. paintWidget parses them in base 16 to draw swatches, items
		// store them as their color field, and their order sets the grouping in rebuildItemList
		// and the result of getSelectedColorIndex.
		colorPicker.addOption("8B7397");
		colorPicker.addOption("C7C9C9");
		colorPicker.addOption("FDB9BC");
		colorPicker.addOption("5B535F");
		colorPicker.addOption("FA8E03");
		colorPicker.addOption("5E893D");
		colorPicker.addOption("65A8A6");
		colorPicker.addOption("E65540");
		// The form alternates a label from /s.b with its input field.
		mainMenu.appendControl(new TextLabel(manager, findString("6")));
		mainMenu.appendControl(quantityField);
		//
		mainMenu.appendControl(new TextLabel(manager, findString("7")));
		mainMenu.appendControl(nameField);
		//
		mainMenu.appendControl(new TextLabel(manager, findString("8")));
		mainMenu.appendControl(priceField);
		//
		mainMenu.appendControl(new TextLabel(manager, findString("9")));
		mainMenu.appendControl(colorPicker);
		//
		mainMenu.bounds.x = 5;
		// The height is the stacked content height plus margins. The form is centred in the space
		// above a bar of font height + 4.
		mainMenu.bounds.height = mainMenu.nextY + 10 + manager.font.getHeight() + 2;
		mainMenu.bounds.y = (307 - (manager.font.getHeight() + 4) - mainMenu.bounds.height) / 2;
		// If the form is taller than 307 minus the soft key height, it takes the full width from
		// the top and scrolls; with a 12-pixel font that limit is 287. Each child then updates its
		// bounds to the new layout.
		if ( mainMenu.bounds.height > (307 - (manager.font.getHeight() + 8)) )
		{
			// too tall: use the whole screen and scroll
			mainMenu.scrollVisible = true;
			mainMenu.bounds.x = 0;
			mainMenu.bounds.y = 0;
			mainMenu.bounds.width = 240;
			mainMenu.bounds.height = 307 - (manager.font.getHeight() + 8);
			//
			for (int c = 0; c < mainMenu.controlCount; ++c)
			{
				Widget widget = (Widget)mainMenu.controls.elementAt(c);
				widget.updateBounds();
			}
		}


		//
		aboutMenu = new ControlList(manager, 5, 76, 230, 153);
		aboutMenu.setLabel(findString("15"));
		aboutMenu.rowHeight = manager.font.getHeight() + 8;
		aboutMenu.active = true;
		aboutMenu.maxSteps = 3;
		aboutMenu.border = 6;
		{
			// add image label
			ImageItem item = new ImageItem(manager, infoIcon);
			item.focusable = true;
			aboutMenu.appendControl(item);
			item.bounds.x = 10;
			item.bounds.y = 10;

			// add static text
			TextLabel label = new TextLabel(manager, "Shopping list ");

			aboutMenu.appendControl(label);
			// Labels sit to the right of the icon, with 10 pixels on each side of it, and they
			// stack by their own height plus a gap.
			label.bounds.x = 20 + infoIcon.getWidth();
			label.bounds.y = 10;

			label = new TextLabel(manager, "Sample Studio");
			aboutMenu.appendControl(label);
			label.bounds.x = 20 + infoIcon.getWidth();
			label.bounds.y = 10 + label.bounds.height + 2;

			label = new TextLabel(manager, "www.sample-studio.example");
			aboutMenu.appendControl(label);
			label.bounds.x = 20 + infoIcon.getWidth();
			label.bounds.y = 10 + 2 * label.bounds.height + 4;

			// The dialog height is the last label's bottom edge plus 30, and the dialog is then
			// centred vertically.
			aboutMenu.bounds.height = label.bounds.y + label.bounds.height + 30;
			aboutMenu.bounds.y = (307 - aboutMenu.bounds.height) / 2;
		}

		// create confirmation dialog
		inputDialog = new InfoDialog(manager, textRenderer, 5, 76, 230, 20);
		inputDialog.padding = 6;
		inputDialog.headerHeight = manager.font.getHeight() + 8;
		inputDialog.active = true;
		inputDialog.maxSteps = 3;
		inputDialog.border = 6;
		inputDialog.icon = confirmIcon;
		// Command 1000 is replaced by 101 or 102 each time handleCommand shows this dialog.
		inputDialog.setRightCommand(findString("11"), 1000);
		inputDialog.setLabel(findString("10"));
		inputDialog.setText(findString("12"));
		inputDialog.bounds.y = (307 - inputDialog.bounds.height) / 2;

		// create tips dialog
		tipMenu = new ControlList(manager, 20, 40, 200, 227);
		tipMenu.setLabel(findString("5"));
		// Right command 100 leads to the confirmation for deleting the focused item in
		// handleCommand.
		tipMenu.setRightCommand("test", 100);

		// create item list-box
		itemList = new ControlList(manager, 0, 0, 
				240, 307 - InputManager.softKeyHeight);
		itemList.rowHeight = manager.font.getHeight() + 8;
		itemList.scrollVisible = true;
		itemList.setLabel(findString("0"));
		// Right command 2 opens the toolbar through handleCommand.
		itemList.setRightCommand(findString("4"), 2);
		itemList.setLeftCommand("", -1);

		//
		toolBar = new ImageListControl(manager, 0, 0);
		toolBar.active = true;
		toolBar.maxSteps = 4;
		toolBar.addImage(addIcon);
		toolBar.addImage(editIcon);
		toolBar.addImage(deleteIcon);
		toolBar.addImage(helpIcon);
		toolBar.addImage(infoIcon);
		toolBar.addImage(exitIcon);
		toolBar.columns = DEFAULT_COLS;
		toolBar.rows = DEFAULT_ROWS;
		toolBar.border = 4;
		toolBar.imageSpacing = 3;
		// setPosition uses the size that autoSize produced, placing the toolbar flush right and
		// centred vertically within 307 pixels.
		toolBar.autoSize();
		toolBar.setPosition(240 - toolBar.bounds.width, (307 - toolBar.bounds.height) / 2);

		// create help panel
		helpPanel = new TextAreaControl(manager, textRenderer, 0, 0, 240, 307 - InputManager.softKeyHeight);
		helpPanel.rowHeight = manager.font.getHeight() + 8;
		helpPanel.setLabel(findString("14"));
		helpPanel.border = 2;
		helpPanel.padding = 2;
		// The help text is copied out of textBuffer here, because painting menu rows reuses the
		// buffer.
		loadHelpText("/help.d");
		helpPanel.setText(textBuffer.toString());

		// put items to list
		manager.addWidget(itemList);


 

			// ShoppingItem receives the checkbox frame width as its check offset.
			ShoppingItem.checkOffset = checkboxWidth;

		// create thread
		Thread thread = new Thread(this);
		thread.start();  

		// Items are loaded last, once itemList and manager exist, because loadItems fills itemList
		// and builds its items with manager.
		loadItems("end"); 
	}


	/**
	 * Maps label id 0 to string "1" and id 1 to string "2" through the cache; any other id gives
	 * an empty string.
	 */
	public final String getLabel(int labelId)
	{
		// retrieve label based on media ID
		String label = "";
		switch (labelId)
		{
			case 0:
				label = getString("1");
				break;

			case 1:
				label = getString("2");
				break;
		}

		return label;
	}

	//
	// Color constants.
	//
	private static class RGB
	{
		/**
		 * TABLE colors frame the soft keys and tooltips, and TITLE colors frame dialogs and title
		 * bars, both passed to drawBevelBox.
		 */
		public final static int WHITE = 0xffffff;

		public static final int TABLE_COLOR0 = 6929595;
		public static final int TABLE_COLOR1 = 3038044;
		public static final int TABLE_COLOR2 = 10939371;

		public static final int TITLE_COLOR0 = 0xD74141;
		public static final int TITLE_COLOR1 = 0x8D2927;
		public static final int TITLE_COLOR2 = 0xFEA288;
	}

	/**
	 * Palette lookup by index for paintWidget; an index without a case gives 0. Graphics.setColor
	 * ignores the top byte, so the 0x44 prefix on indices 0 and 1 does not change the drawn color.
	 */
	private static int getColor(int color)
	{
		switch (color)
		{
			case 0:
				return 0x44E9E9E9;
			case 1:
				return 0x44D6D6D6;
			case 7:
				return 0x626865;
			case 8:
				return 0x7C9487;
			case 9:
				return 0xFBFEFE;
			case 10:
				return 0x8AAAAB;
			case 11:
				return 0xAAAAAA;
			case 12:
				return 0xB1AA91;
			case 13:
				return 0x000000;
			case 14:
				return 0x777777;
			case 15:
				return 0x777777;
			case 16:
				return 0xF7AE26;
			case 17:
				return 0xEFCD91;

			case 18:
				return 0xFAEDC3;
			case 19:
				return 0xA8A68C;
			case 20:
				return 0xFFFFFF;
			case 21:
				return 0xF7AE26;
			case 22:
				return 0x000000;
			case 23:
				return 0xFFFFFF;
			case 24:
				return 0xF5DC35;
			case 25:
				return 0x6A6A6A;
			case 26:
				return 0xE65542;

			case 27:
				return 0xE6F6F3;
		}

		return 0;
	}

	/**
	 * Draws a block in the border color, the fill color inset 2 pixels, then 2-pixel shadow lines
	 * along the top and left inset 4 pixels. For x = 0 and w = 100, the fill spans 96 pixels from
	 * 2, and the top shadow spans 92 pixels from 4.
	 */
	private static void drawBevelBox(Graphics g, int clr, int border, int shadow,
			int x, int y, int w, int h)
	{
		//
		g.setColor(border);
		g.fillRect(x, y, w, h);

		//
		g.setColor(clr);
		g.fillRect(x + 2, y + 2, w - (2 << 1), h - (2 << 1));

		//
		g.setColor(shadow);
		g.fillRect(x + (2 << 1), y + (2 << 1), w - (2 << 2), 2);
		g.fillRect(x + (2 << 1), y + (2 << 1), 2, h - (2 << 2));
	}

	/**
	 * Fills w by h, then outlines the same area; drawRect with w - 1 by h - 1 covers exactly w by
	 * h pixels.
	 */
	private static void drawFramedRect(Graphics g, int x, int y, int w, int h, 
			int indexClr, int indexBorder)
	{
		//
		g.setColor(indexClr);
		g.fillRect(x, y, w, h);

		//
		g.setColor(indexBorder);
		g.drawRect(x, y, w - 1, h - 1);
	}

	public final void paintWidget(Graphics g, Widget widget, int type, int x, int y, int w, int h, int i)
	{
		// 
		switch (type)
		{
			case 0:
			{
				// dialog background
				g.setClip(0, 0, 240, 307);

				drawBevelBox(g, RGB.TITLE_COLOR0, RGB.TITLE_COLOR1, RGB.TITLE_COLOR2, x, y, w, h);

				break;
			}
			case 1:
			{
				// left soft key
				if (manager.focusedWidget.leftKey != -1)
				{
					// select icon and position
					drawBevelBox(g, RGB.TABLE_COLOR0, RGB.TABLE_COLOR1, RGB.TABLE_COLOR2, 
							0, 307 - h, 120, h);

					//
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                            
					// The label is lowercased, drawn in bold and centred in the left half at x =
					// 60, and the manager font is restored afterwards.
					g.drawString(manager.focusedWidget.leftLabel.toLowerCase(), 
							60, y + h - manager.font.getHeight() - 2, 
							Graphics.HCENTER | Graphics.TOP);
					g.setFont(manager.font);
				}

				break;
			}
			case 2:
			{
				// right soft key
				if (manager.focusedWidget.rightKey != -1)
				{
					// select icon and position
					drawBevelBox(g, RGB.TABLE_COLOR0, RGB.TABLE_COLOR1, RGB.TABLE_COLOR2, 
							120, 307 - h, 120, h);

					//
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                            
					// Same as the left key, centred in the right half at x = 180.
					g.drawString(manager.focusedWidget.rightLabel.toLowerCase(), 
							180, y + h - manager.font.getHeight() - 2, 
							Graphics.HCENTER | Graphics.TOP);
					g.setFont(manager.font);
				}

				break;
			}
			case 3:
			{	
				// animate?
				if ((widget.active) && (widget.phase != -1))
				{
					// Open animation: this fixed-point form gives step * (w / 2) / maxSteps. With
					// step 1, maxSteps 3 and w 230, 65536 / 768 = 85 and 85 * 29440 >> 16 = 38, so
					// the box is 76 wide and starts 77 pixels in. It grows to full size as step
					// reaches maxSteps.
					int ofs = (((widget.step << 8) << 8) / (widget.maxSteps << 8)) * ((w / 2 << 8)) >> 8 >> 8;
					int ofsy = (((widget.step << 8) << 8) / (widget.maxSteps << 8)) * ((h / 2 << 8)) >> 8 >> 8;
					x += (w / 2) - ofs;
					y += (h / 2) - ofsy;
					w = ofs << 1;
					h = ofsy << 1;
				}

				//
				g.setClip(x, y, w, h);

				//
				if (manager.focusedWidget == widget)
					g.setColor(getColor(0));
				else g.setColor(getColor(1));

				// The item list uses its own background color instead of the focus colors.
				if (widget == itemList)
				{
					g.setColor(getColor(27));
				}
				//
				g.fillRect(x, y, w - 1, h - 1);

				//
				g.setColor(getColor(12));
				g.drawRect(x, y, w - 1, h - 1);
				g.drawRect(x + 1, y + 1, w - 3, h - 3);

				break;
			}
			case 4:
			{
				int ofs;
				int ofsy;

				// animate?
				if ((widget.active) && (widget.phase != -1))
				{
					// Same centred growth as type 3, used here only to set the clip.
					ofs = (((widget.step << 8) << 8) / (widget.maxSteps << 8)) *
					((w / 2 << 8)) >> 8 >> 8;
					ofsy = (((widget.step << 8) << 8) / (widget.maxSteps << 8)) *
					((h / 2 << 8)) >> 8 >> 8;
					x += (w / 2) - ofs;
					y += (h / 2) - ofsy;
					w = ofs << 1;
					h = ofsy << 1;
				}

				//
				g.setClip(x, y, w, h);

				break;
			}
			case 5:
			{
				// label, highlighted when its parent has focus
				if (manager.focusedWidget == widget.parent)
				{
					g.setColor(getColor(7));
				}
				else
				{
					g.setColor(getColor(8));
				}

				g.drawString(widget.label, x, y, Graphics.TOP | Graphics.LEFT);

				break;
			}
			case 6:
			{
				//
				drawBevelBox(g, RGB.TITLE_COLOR0, RGB.TITLE_COLOR1, RGB.TITLE_COLOR2, x, y, w, h);
				g.setColor(getColor(23));

				if (widget == itemList)
				{
					x += 5;
				}

				//
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                            
				g.drawString(widget.label, x + 2 + widget.border + 5, 
						y + 5, 
						Graphics.TOP | Graphics.LEFT);
				g.setFont(manager.font);

				//
				if ((widget == itemList) && (itemList.controlCount > 0))
				{
					// checked / total items
					String ofsText = Integer.toString(ShoppingItem.checkedCount) + " / " + Integer.toString(itemList.controlCount);
					// The count is right-aligned 4 pixels from the 240 edge and measured with
					// textRenderer; 2 checked items of 5 show as "2 / 5".
					g.drawString(ofsText, 240 - textRenderer.textWidth(ofsText) - 4, 
							y + 5, 
							Graphics.TOP | Graphics.LEFT);
				}

				break;
			}
			case 7:
			{
				int ofsx;

				//
				// animate?
				if ((widget.active) && (widget.phase != -1))
				{
					// Slide-in: ofsx = step * w / maxSteps. With the toolbar's maxSteps of 4, step
					// 1 and w 100, 65536 / 1024 = 64 and 64 * 25600 >> 16 = 25, so the panel
					// starts 75 pixels right of its place and arrives at step 4. Only the toolbar
					// moves.
					ofsx = (((widget.step << 8) << 8) / (widget.maxSteps << 8)) *
					((w << 8)) >> 8 >> 8;
					if (widget == toolBar)
					{
						x += w - ofsx;
					}
				}

				// draw background
				g.setColor(getColor(9));
				g.fillRect(x, y, w, h);

				// draw frame
				g.setColor(getColor(10));
				g.drawRect(x, y, w - 1, h - 1);

				break;
			}
			case 8:
			{
				MenuListControl list = (MenuListControl)widget;

				// selected ?
				if (list.selectedIndex == i)
				{
					// focused
					if (manager.focusedWidget == widget)
					{
						//
						g.setColor(0x5F8A3B);
						// The focused selection is a filled bar with a lighter top line and a
						// darker bottom and right edge.
						g.fillRect(x, y - 2, w, h + 1);

						//
						g.setColor(0x94D95C);
						g.fillRect(x, y - 2, w, 1);

						//
						g.setColor(0x335C16);
						g.fillRect(x, y + h - 3, w, 2);
						g.fillRect(x + w - 2, y, 2, h - 1);
					}
					else
					{
						// selected
						g.setColor(getColor(17));
						g.fillRect(x + 1, y - 2, w - 2, h + 2);
					}
				}

				if (manager.focusedWidget == widget)
				{
					g.setColor(getColor(13));
				}
				else 
				{    
					g.setColor(getColor(14));
				}

				// text
				textBuffer.setLength(0);
				// The first ten rows get a 1-based number, so i = 9 shows "[10] "; later rows are
				// indented with spaces instead.
				if (i < 10)
				{    
					// format text
					textBuffer.append("[");
					textBuffer.append(i + 1);
					textBuffer.append("] ");
					textBuffer.append((String)list.items.elementAt(i));
				}
				else
				{
					// format text - no index
					textBuffer.append("     ");
					textBuffer.append((String)list.items.elementAt(i));
				}

				//
				g.drawString(textBuffer.toString(), x + list.border, y, 
						Graphics.TOP | Graphics.LEFT);

				break;
			}
			case 100:
			{
				// Uses frame i of the first sprite row, or the same column of the second row when
				// checked, so i has to stay below 8.
				boolean check = ((ShoppingItem)widget).checked;

				checkboxSprite.setPosition(x, y);
				checkboxSprite.setFrame(i + (check ? 8 : 0));
				checkboxSprite.paint(g);

				if (check)
				{
					// The check mark is placed from the item's width, 6 pixels plus its own width
					// from the right edge, at the row's y.
					g.drawImage(checkImage, ((ShoppingItem)widget).bounds.width - 5 - checkImageWidth - 1, y, 0);
				}

				break;
			}
			case 11:
			{
				g.setColor(getColor(20));
				g.fillRect(x, y + h - 2, w, 2);

				break;
			}
			case 12:
			{
				// draw item
				g.setColor(getColor(0));
				g.fillRect(x, y, w, h - 1);

				// draw frame
				g.setColor(getColor(19));
				g.drawRect(x, y, w - 1, h - 1);

				break;
			}
			case 13:
			{
				PickListItem opt = (PickListItem)widget;

				// draw nice divider
				if (i == opt.selection)
				{
					g.setColor(getColor(16));
					g.fillRect(x + 1, y, w - 2, h);
				}

				// focused
				g.setColor(getColor(13));

				if (widget == colorPicker)
				{
					// get color
					String colorStr = (String)opt.options.elementAt(i);
					// The option text is read as a hex RGB value; "FA8E03" sets color 0xFA8E03,
					// and the row is filled as a swatch ending 5 pixels short on the right.
					int clr = Integer.parseInt(colorStr, 16);
					g.setColor(clr);
					g.fillRect(x + 1, y, w - 5 - 1, h - 1);

					// selection correction
					if (i == opt.selection)
					{
						// draw nice overlay
						g.setColor(getColor(16));
						g.drawRect(x + 1, y, 
								w - 5 - 3, 
								h - 2);
						g.drawRect(x + 2, y + 1, 
								w - 5 - 5, 
								h - 4);
					}
				}
				else
				{
					g.drawString((String)opt.options.elementAt(i), x + (2 << 0), y + 2, 
							Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
			case 10:
			{
				TextEditControl input = (TextEditControl)widget;
				
				// For the color picker, the field's text is a hex color drawn as a swatch; an
				// empty text leaves only the frame.
				if( widget == colorPicker)
				{
					// draw nice divider
					if (input.text.length() > 0)
					{
						// get color
						int clr = Integer.parseInt(input.text.toString(), 16);
						g.setColor(clr);
						g.fillRect(x + 1, y + 1, w - 2, h - 2);
					}

					// draw frame
					g.setColor(getColor(19));

					g.drawRect(x, y, w - 1, h - 1);

					// selection correction
					if (i == 1)
					{
						// draw nice overlay
						g.setColor(getColor(16));
						// When i is 1, a double outline is drawn that stops h pixels short on the
						// right.
						g.drawRect(x + 1, y + 1, 
								w - h - (2 << 0) - 1, 
								h - (2 << 0) - 1);
						g.drawRect(x + (2 << 0), y + (2 << 0), 
								w - h - (2 << 1) - 1, 
								h - (2 << 1) - 1);
					}

				}
				else 
				{

					// Plain fields use a light fill, or the highlight fill when i is 1, with a
					// frame and dark text inset 2 pixels.
					int color = getColor(18);

					// selection correction
					if (i == 1)
						color = getColor(16);

					// draw background
					drawFramedRect(g, x, y, w, h, color, getColor(19));

					// draw text
					g.setColor(0x283234); 
					g.drawString(input.text.toString(), x + (2 << 0), y + (2 << 0), 
							Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
			case 14:
			{
				// draw button
				g.setColor(getColor(18));
				// Both buttons are an h by h square at the right end of the field: 14 draws icon
				// frame 1 and 15 draws frame 0, each centred in the square.
				g.fillRect(x + w - h - 1, y + 1, h, h - 1);

				// draw button frame
				g.setColor(getColor(19));
				g.drawRect(x + w - h - 1, y, h, h - 1);

				// draw  icon
				iconSprite.setFrame(1);
				iconSprite.setPosition(x + w - h + ((h - iconWidth) / 2), 
						y + 1 + ((h - iconHeight) / 2));
				iconSprite.paint(g);

				break;
			}
			case 15:
			{
				// draw button
				g.setColor(getColor(18));
				g.fillRect(x + w - h - 1, y + 1, h, h - 1);

				// draw button frame
				g.setColor(getColor(19));
				g.drawRect(x + w - h - 1, y, h, h - 1);

				// draw  icon
				iconSprite.setFrame(0);
				iconSprite.setPosition(x + w - h + ((h - iconWidth) / 2), 
						y + 1 + ((h - iconHeight) / 2));
				iconSprite.paint(g);

				break;
			}
			case 16:
			{
				TextAreaControl text = (TextAreaControl)widget;

				// draw text lines
				g.setColor(getColor(13));
				// Lines are drawn from the widget's scrollOffset; the help command resets it to 0
				// before showing the panel.
				textRenderer.drawLines(text.lines, text.scrollOffset, 
						x, y,
						w, h,
						g);

				break;
			}
			case 17:
			{
				// animate?
				if ((widget.active) && (widget.phase != -1))
				{
					// The images slide in with the toolbar background drawn in type 7, offset by
					// step * width / maxSteps.
					int ofs = (((widget.step << 8) << 8) / (widget.maxSteps << 8)) * ((widget.bounds.width << 8)) >> 8 >> 8 ;
					if (widget == toolBar)
					{
						x = x + widget.bounds.width - ofs;
					}
				}

				// draw item
				ImageListControl list = (ImageListControl)widget;
				g.drawImage((Image)list.images.elementAt(i), x, y, 
						Graphics.TOP | Graphics.LEFT);

				if (i == list.selectedIndex)
				{
					//

					String tip = "";
					switch (list.selectedIndex)
					{
						case ICON_ADD:
							tip = getString("18");
							break;
						case ICON_EDIT:
							tip = getString("17");
							break;
						case ICON_DELETE:
							tip = getString("16");
							break;
						case ICON_HELP:
							tip = getString("14");
							break;
						case ICON_INFO:
							tip = getString("15");
							break;
						case ICON_EXIT:
							tip = getString("13");
							break;

					}

					// get tip width
					int currW = manager.font.stringWidth(tip) + manager.font.stringWidth("AAAA");

					// draw shadow
					g.drawImage(selectionIcon, 
							x, y, 
							Graphics.TOP | Graphics.LEFT);

					// draw the text
					int tipX = x + w - currW;
					// The tooltip is right-aligned to the icon cell and sits 3 pixels above it.
					// Its width is the text plus the width of "AAAA" as padding, so a 60-pixel tip
					// with a 28-pixel "AAAA" gives a box 88 wide.
					int tipY = y;
					int tipW = currW;
					int tipH = manager.font.getHeight() + 8;
					tipY = y - (tipH + 3);                                                                   
					g.setColor(RGB.WHITE);
					drawBevelBox(g, RGB.TABLE_COLOR0, RGB.TABLE_COLOR1, RGB.TABLE_COLOR2, 
							tipX, tipY, tipW, tipH);
					g.drawString(tip, tipX + (tipW / 2),
							tipY + 6, 
							Graphics.TOP | Graphics.HCENTER);

				}
				break;
			}
			case 18:
			{
				//
				ImageItem item = (ImageItem)widget;

				// draw image
				g.drawImage(item.image, x, y, item.anchor);
				break;
			}
			case 19:
			{
				InfoDialog dialog = (InfoDialog)widget;

				// draw text lines
				g.setColor(getColor(13));
				// Dialog text is drawn from its first line, with no scroll offset.
				textRenderer.drawLines(dialog.textLines, 0, 
						x, y,
						w, h,
						g); 

				break;
			}
		}
	}

	/**
	 * Draws a 5-pixel vertical bar at the right of the widget with a thumb of length h / maxV; (h
	 * << 4) / maxV >> 4 keeps 4 fraction bits during the divide. v over maxV sets the thumb
	 * position. The clip is saved and restored around the drawing, so the widget's own clip stays
	 * in place.
	 */
	public final void paintScrollBar(Graphics g, Widget widget,
			int x, int y, int w, int h, 
			int maxV, int v)
	{
		// nothing to scroll
		if (0 == maxV)
			return;

		// text-box?
		int dx = x + (w - 5);
		// The form's bar sits at the very right edge, and other widgets move it left by their
		// border.
		if (widget != mainMenu)
		{
			dx -= widget.border;
		}

		//
		InputManager.saveClip(g);
		g.setClip(dx, y, w, h);

		//
		g.setColor(getColor(25));
		g.fillRect(dx, y, 5, h);

		//
		int part = (h << 4) / maxV >> 4;
		// Thumb offset is v/maxV of the free track (h - part - border), using the same 16-bit fixed
		// point as the widget animation. With v = 5, maxV = 10, h = 200, part = 20 and border = 0,
		// this gives 128 * 46080 >> 16 = 90, half of the 180-pixel track.
		int ofsStep = (((v << 8) << 8) / (maxV << 8)) * (((h  - part - widget.border) << 8)) >> 8 >> 8;

		// draw
		g.setColor(getColor(20));
		g.fillRect(dx, y + ofsStep, 5, part + 1);
		g.setColor(getColor(19));

		// text-box
		if (widget.type == Widget.CONTROL_PICKLIST)
		{
			// Pick lists get a single outline, and other widgets a double one.
			g.drawRect(dx, y, 5 - 1, h - 1);
		}
		else
		{
			g.drawRect(dx, y, 5 - 1, h - 1);
			g.drawRect(dx + 1, y + 1, 5 - 3, h - 3);
		}

		//
		InputManager.restoreClip(g);
	}

	/**
	 * Dispatches on command ids set in this class: 2 opens the toolbar, 11 acts on the toolbar
	 * index in param, 3 and 5 submit the form, and 100 to 102 handle deletes. Returns false on
	 * every path.
	 */
	public final boolean handleCommand(int command, int param)
	{
		// process based on command
		switch (command)
		{
			case 0:
			{
				flushRepaint();
				break;
			}
			case 1:
			{
				// quit submenu
				manager.removeFocusedWidget();
				break;
			}
			case 2:
			{
				// open the toolbar
				manager.addWidget(toolBar);
				break;
			}   
			case 3:
			{
				// add new item

				// check if fields are ok
				if (quantityField.text.toString().compareTo("") != 0)
				{
					// A new item needs a non-empty quantity. Its record is name, price, quantity,
					// selected color and checked flag "0", each followed by a comma, for example
					// "Milk,1.20,2,8B7397,0,".
					itemBuffer.setLength(0);
					itemBuffer.append(nameField.text.toString());
					itemBuffer.append(",");
					itemBuffer.append(priceField.text.toString());
					itemBuffer.append(",");
					itemBuffer.append(quantityField.text.toString());
					itemBuffer.append(",");
					itemBuffer.append(colorPicker.options.elementAt(colorPicker.selection).toString());
					itemBuffer.append(",");
					itemBuffer.append("0");
					itemBuffer.append(",");

					newItem = new ShoppingItem(manager, itemBuffer.toString(), false);
					itemList.appendControl(newItem);
					// The new item is appended at the end, then moved into its color group by
					// rebuildItemList.
					rebuildItemList();
					manager.removeFocusedWidget(); //add or edit menu
					manager.removeFocusedWidget(); //main menu

					clearInputs();
				}

				break;
			}
			case 5:
			{
				// save edited item
				ShoppingItem item = (ShoppingItem)itemList.getControl(itemList.focusIndex);

				// The checked flag, field 4, is copied from the old record, so editing does not
				// change it; the other fields come from the form.
				itemBuffer.setLength(0);

				itemBuffer.append(nameField.text.toString());
				itemBuffer.append(",");
				itemBuffer.append(priceField.text.toString());
				itemBuffer.append(",");
				itemBuffer.append(quantityField.text.toString());
				itemBuffer.append(",");
				itemBuffer.append(colorPicker.options.elementAt(colorPicker.selection).toString());
				itemBuffer.append(",");
				itemBuffer.append(ShoppingItem.getField(item.itemData, 4));
				itemBuffer.append(",");

				item.itemData = itemBuffer.toString();
				item.colorIndex = getSelectedColorIndex();

				clearBuffers();
				needsReload = true;

				// Regrouping moves the edited item if its color changed.
				rebuildItemList();			
				clearInputs();
				manager.removeFocusedWidget(); //add or edit menu
				manager.removeFocusedWidget(); //main menu

				break;
			}
			case 11:
			{
				// toolbar item activated
				System.out.println("ACTIVATING MENU ITEM " + param);

				if (param == ICON_DELETE)
				{
					// Clearing the whole list asks for confirmation first, routed to command 102;
					// with an empty list nothing is shown.
					if (itemList.controlCount != 0)
					{
						inputDialog.setRightCommand(getString("11"), 102);
						manager.addWidget(inputDialog);
					}
				}                        
				if (param == ICON_ADD)
				{
					// The form serves both add and edit. Add sets its submit command to 3 and
					// clears the fields.
					mainMenu.setLabel(getString("18"));
					mainMenu.setRightCommand(findString("18"), 3);
					nameField.setText("");
					nameField.editMode = 1;
					quantityField.setText("");
					colorPicker.setText("");
					priceField.setText("");
					manager.addWidget(mainMenu);
				}
				if (param == ICON_EDIT)
				{
					if (itemList.controlCount != 0)
					{
						mainMenu.setLabel(getString("17"));
						mainMenu.setRightCommand(findString("17"), 5);
						manager.addWidget(mainMenu);

						// Fills the form from the focused item's fields: 0 name, 2 quantity, 3
						// color and 1 price. The color's position among the options becomes the
						// picker selection.
						ShoppingItem item = (ShoppingItem)itemList.getControl(itemList.focusIndex);

						nameField.setText(ShoppingItem.getField(item.itemData, 0));
						nameField.editMode = 1;

						quantityField.setText(ShoppingItem.getField(item.itemData, 2));
						colorPicker.setText(ShoppingItem.getField(item.itemData, 3));
						colorPicker.selection = colorPicker.options.indexOf(ShoppingItem.getField(item.itemData, 3));
						priceField.setText(ShoppingItem.getField(item.itemData, 1));
					}
				}
				if (param == ICON_INFO)
				{
					manager.addWidget(aboutMenu); 
				}
				if (param == ICON_HELP)
				{
					helpPanel.scrollOffset = 0;
					manager.addWidget(helpPanel); 
				}
				if (param == ICON_EXIT)
				{
					// On exit the list is written twice: as one record per item into "last", and
					// in the single-record format that loadItems reads into "end".
					manager.removeFocusedWidget(); 
					//save items in rms.
					writeItemRecords("last");  
					saveItems("end"); 
					MainMIDlet.showEndAd();
				}

				break;
			}
			case 100:
			{
				// ask before removing the focused item
				if (itemList.controlCount != 0)
				{
					// A single delete is confirmed first and routed to command 101.
					inputDialog.setRightCommand(getString("11"), 101);
					manager.addWidget(inputDialog);
				}
				break;
			}
			case 101:
			{
				// remove the focused item

				int listIndex = itemList.focusedControl.listIndex;
				// a checked item leaves the checked count with it
				if (ShoppingItem.getField(((ShoppingItem)itemList.focusedControl).itemData, 4).equals("1"))
					ShoppingItem.checkedCount--;
				itemList.removeControl(itemList.focusedControl);

				// update all controls
				for (int c = listIndex; c < itemList.controlCount; ++c)
				{
					// Items after the removed one move up one row, and their listIndex drops by
					// one to keep positions contiguous; removing index 2 of 5 moves items 3 and 4
					// to indices 2 and 3.
					Widget widget = (Widget)itemList.controls.elementAt(c);
					widget.bounds.y = widget.bounds.y - widget.bounds.height;
					widget.listIndex = (widget.listIndex - 1);
				}

				manager.removeFocusedWidget();
				break;
			}
			case 102:
			{
				// remove all items
				itemList.clearControls();
				clearBuffers();
				// nextY is reset so the next appended item lays out from the top, and the checked
				// count drops to 0 with the list.
				itemList.nextY = 0;
				needsReload = false;
				ShoppingItem.checkedCount = 0;
				manager.removeFocusedWidget();
				break;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	public final void showNotify()
	{
		// notify UI the canvas is on
		flushRepaint();
		// Repaints as soon as the canvas becomes visible again.
		serviceRepaints();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#hideNotify()
	 */
	public final void hideNotify()
	{
	}

	private static void clearBuffers()
	{
		//
		recordBuffers.setSize(0);
		recordSizes.setSize(0);
		recordNames.setSize(0);
	}

	private static void clearInputs()
	{
		// clearing entries for next go.
		nameField.setText("");
		// colorPicker is left as it is; the add command clears it separately.
		quantityField.setText("");
		priceField.setText("");

	}

	/**
	 * Rebuilds itemList ordered by color. For each option in picker order, every item with that
	 * color field is copied in list order. The list is then cleared, and new ShoppingItems are
	 * built from the copied records. Items A (third option), B (first) and C (third) come out as
	 * B, A, C. An item is kept only if its color field equals one of the options.
	 */
	private void rebuildItemList()
	{
		// regroup the items by color

		//
		int colorsCount = colorPicker.options.size();

		//
		int[] itemFillCount = new int[colorsCount];

		// building working vector
		int ofs = 0;
		int items = itemList.controlCount;
		// savedItems is a scratch vector, emptied at the start of each rebuild.
		savedItems.setSize(0);
		if ((items != 0) || (needsReload == true))
		{
			//
			for (int colorIndex = 0; colorIndex < colorsCount; colorIndex++) 
			{
				for (int rec = 0; rec < items; rec++) 
				{
					ShoppingItem item = (ShoppingItem)itemList.getControl(rec);

					if (ShoppingItem.getField(item.itemData, 3).compareTo((colorPicker.options.elementAt(colorIndex)).toString()) == 0)
					{
						savedItems.addElement(item.itemData);
						itemFillCount[colorIndex] = ofs + savedItems.size();
					}
				}
			}			
		}

		// 
		needsReload = false;

		// reset old items
		int itemsCount = savedItems.size();
		itemList.clearControls();
		// nextY is reset so the rebuilt items lay out again from the top.
		itemList.nextY = 0;

		for (int c = 0; c < itemsCount; c++) 
		{
			newItem = new ShoppingItem(manager, savedItems.elementAt(c).toString(), false);
			itemList.appendControl(newItem);
			newItem.updateBounds();
		}
	}

	//returns index of selected item in option menu
	private static int getSelectedColorIndex()
	{
		// Returns the selected option's position among the eight colors listed in the constructor,
		// or 0 when the text matches none of them.
		int index = 0; //basic color

		String itemColor = colorPicker.options.elementAt(colorPicker.selection).toString();

		if ( (itemColor.compareTo("8B7397")) == 0)
			index = 0;
		if ( (itemColor.compareTo("C7C9C9")) == 0)
			index = 1;
		if ( (itemColor.compareTo("FDB9BC")) == 0)
			index = 2;
		if ( (itemColor.compareTo("5B535F")) == 0)
			index = 3;
		if ( (itemColor.compareTo("FA8E03")) == 0)
			index = 4;
		if ( (itemColor.compareTo("5E893D")) == 0)
			index = 5;
		if ( (itemColor.compareTo("65A8A6")) == 0)
			index = 6;
		if ( (itemColor.compareTo("E65540")) == 0)
			index = 7;

		return index;
	}
}
