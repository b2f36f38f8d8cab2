import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Multi-tap editor. Repeating a digit key within 500 ms cycles through that key's characters;
 * otherwise a new character is inserted at the cursor. activeChars and lastKeyTime are static, so
 * all instances share them.
 */
public class TextEditControl extends Widget
{
	// string editing state variables
	public static final int EDITMODE_TEXT = 0;
	public static final int EDITMODE_NUMBERS = 1;
    
    public StringBuffer 	text = new StringBuffer();
	
	//The character set of the last pressed key
    private static String   activeChars = "";

    //A temp variable for the time of last key pressed
    private static long     lastKeyTime = 0;
    
    //The caret position (number of letters from the left beginning side of the control)
	public int              cursorPos;

   	// Index of the active character within activeChars
	public int 				charOffset;
    public int editMode;
    public boolean readOnly;
    
	//Number of maximum characters in the control
	public int maxLength;
    
    // misc
	private static String previewText;
    
    // -----------------------------------------------------------------
    // -- Public Methods ---------------------------------------------
    // -----------------------------------------------------------------
    
    public TextEditControl(InputManager inputManager, String label, String text)
    {
        super(inputManager);
        
        // text edit widget
        type = 5;

        focusable = true;
		// Inserting stops once the cursor reaches maxLength. After that, keys overwrite the
		// character before the cursor.
		maxLength = 15;
        
        // label
        setLabel(label);

        // dimensions and positions
        int iFontHeight = inputManager.font.getHeight();
        bounds.height = iFontHeight+ 2;
            
        // initial text
        readOnly = false;
        
        // setText runs last, so the cursor starts at the end of the initial text.
        setText(text);
	}

    // ---------------------------------------------------------------------
    
    public final void setText(String text)
	{
    	// setText always returns to text mode. With null text the buffer is emptied and the cursor
    	// goes to its start.
    	editMode = EDITMODE_TEXT;
    	this.text.setLength(0);
    	cursorPos = 0;
    	if (text != null)
    	{
	        this.text.append(text);
	        cursorPos = text.length();
    	}
	}

    // ---------------------------------------------------------------------

	/***********************************************
	Selects the character set of the given key code
	for text input
	************************************************/
    private static boolean selectCharSet(int keyCode)
    {
        System.out.println("setCharNum() - in");
		boolean bKeyCodeValid = true;
        String sEditorChars = activeChars;
        
        switch (keyCode)
        {
	        case Canvas.KEY_NUM0:
	            // The 0 key cycles between '0' and a space.
	            activeChars = "0 ";
	            break;
	            
	        case Canvas.KEY_NUM1:
	            activeChars = "1";
	            break;
	
	        case Canvas.KEY_NUM2:
	            activeChars = "ABC2";
	            break;
	
	        case Canvas.KEY_NUM3:
	            activeChars = "DEF3";
	            break;
	
	        case Canvas.KEY_NUM4:
	            activeChars = "GHI4";
	            break;
	
	        case Canvas.KEY_NUM5:
	            activeChars = "JKL5";
	            break;
	
	        case Canvas.KEY_NUM6:
	            activeChars = "MNO6";
	            break;
	
	        case Canvas.KEY_NUM7:
	            activeChars = "PQRS7";
	            break;
	
	        case Canvas.KEY_NUM8:
	            activeChars = "TUV8";
	            break;
	
	        case Canvas.KEY_NUM9:
	            activeChars = "WXYZ9";
	            break;
            
	        default:
				// For a key with no set, activeChars keeps its old value. lastKeyTime is zeroed so
				// the next digit starts a new character.
				bKeyCodeValid = false;
	            lastKeyTime = 0;
        }
		
		// A different key ends the cycle, so its first character is inserted instead of replacing
		// the previous one.
		if( !sEditorChars.equals(activeChars)) 
			lastKeyTime = 0;
        
        System.out.println("setCharNum() - out");
        
        return bKeyCodeValid;
    }

    // ---------------------------------------------------------------------

    private static boolean selectNumber(int keyCode)
    {
        System.out.println("setNum() - in");
		boolean bKeyCodeValid = true;
        String sEditorChars = activeChars;

        switch (keyCode)
        {
	        case Canvas.KEY_NUM0:
	            activeChars = "0";
	            break;
	            
	        case Canvas.KEY_NUM1:
	            activeChars = "1";
	            break;
	
	        case Canvas.KEY_NUM2:
	            activeChars = "2";
	            break;
	
	        case Canvas.KEY_NUM3:
	            activeChars = "3";
	            break;
	
	        case Canvas.KEY_NUM4:
	            activeChars = "4";
	            break;
	
	        case Canvas.KEY_NUM5:
	            activeChars = "5";
	            break;
	
	        case Canvas.KEY_NUM6:
	            activeChars = "6";
	            break;
	
	        case Canvas.KEY_NUM7:
	            activeChars = "7";
	            break;
	
	        case Canvas.KEY_NUM8:
	            activeChars = "8";
	            break;
	
	        case Canvas.KEY_NUM9:
	            activeChars = "9";
	            break;
	            
			// '*' selects "-", which setCharToEditor treats as a sign toggle rather than a
			// character.
			case '*':
	            activeChars = "-";
	            break;
	
	        default:
				bKeyCodeValid = false;
	            lastKeyTime = 0;
        }

		if( !sEditorChars.equals(activeChars)) 
			lastKeyTime = 0;
        
        System.out.println("setNum() - out");
        
        return bKeyCodeValid;
    }

    // -----------------------------------------------------------------
    /***********************************************
    Sets the active character at the cursor position
    ************************************************/
    private void setCharToEditor(boolean newCharAdded)
    {
        System.out.println("sEditorChars = " + activeChars);
        System.out.println("iActiveCharacterIndex = " + cursorPos);
        System.out.println("iCharOffsetIndex = " + charOffset);

    	// This timestamp opens the 500 ms window for cycling.
    	lastKeyTime = System.currentTimeMillis();
    	// a new key starts at the first character of its set
    	if (newCharAdded) charOffset = 0;
    	// Immer AN DER CURSORPOS einfuegen, oder an 1. Pos
        boolean insert = true;
        // The character before the cursor is replaced only while cycling. An empty buffer always
        // inserts.
        if (!newCharAdded && (text.length()!=0)) insert=false;
        
        // if numbers have been selected, set the sign
        if(activeChars.charAt(0) == '-')
		{
        	if (text.length()>0)
        	{
        		// The sign toggles at index 0 whatever the cursor position, and the cursor shifts
        		// so it stays after the same digit. Example: "12" with cursor 2 becomes "-12" with
        		// cursor 3.
        		if (text.charAt(0) == '-')
				{
					text.delete(0, 1);
					if (cursorPos > 0) cursorPos--;
				}
				else
				{
					text.insert(0, "-");
					cursorPos++;
				}
			}
			else
			{
				text.append("-");
				cursorPos++;
				
			}        	        
			
			return;
        }

        // check if we need to move to the next position
        if(insert && (cursorPos < maxLength))
        {
            cursorPos++;
            charOffset = 0;
        }
        else
        {
        	insert = false;
        }
        
        System.out.println("sbData = " + text.toString());
        System.out.println("CHAR = " + activeChars.charAt(charOffset));
        System.out.println("sbData.length() = " + text.length());

        if (insert)
    	{
            String oldText = text.toString();
            text.setLength(0);
	        System.out.println("iActiveCharacterIndex = " + cursorPos);
	        System.out.println("STR1 = " + oldText.substring(0, cursorPos-1));
	        System.out.println("STR2 = " + oldText.substring(cursorPos-1, oldText.length()));
	        // The cursor has already moved forward. Example: "AB" with cursor 1 becomes cursor 2
	        // and "A" + char + "B".
	        text.append(oldText.substring(0, cursorPos-1)).
	        		append(activeChars.charAt(charOffset)).
	            	append(oldText.substring(cursorPos-1, oldText.length()));
    	}
    	else 
    	{
    		// This overwrites the character inserted by the previous press. It requires cursorPos
    		// of at least 1.
    		text.setCharAt(cursorPos-1, activeChars.charAt(charOffset));
    	}
        
        System.out.println("setCharToEditor() - out");
    }

    // -----------------------------------------------------------------
    
    private void deleteChar()
    {
        if (cursorPos>0)
        {
        	cursorPos--;
            // This deletes the character before the cursor.
            text.deleteCharAt(cursorPos);	
        }
    }

    // -----------------------------------------------------------------

    public boolean handleKeypress(int keyEvent)
    {
        System.out.println("CtrlTextEdit.handleKeypress() - in");
        
		// handle common characteristics
        if(super.handleKeypress(keyEvent))
        {
            return true;
        }
        
        // The cursor stays within 0..text.length().
        if (InputManager.leftPressed && (cursorPos > 0))
        {
            // Move cursor left
            cursorPos--;
            
            return true;
        }
        else if (InputManager.rightPressed && (cursorPos < text.length()))
        {
            // Move cursor right
            cursorPos++;            
            return true;
        }
        else if (!readOnly)
        {
        	boolean bIsValidInput = false;
                        
            // set character to editor
            if (editMode == EDITMODE_TEXT) bIsValidInput = selectCharSet(keyEvent);
            // set number to editor
            if (editMode == EDITMODE_NUMBERS) bIsValidInput = selectNumber(keyEvent);

            //In den ersten 500 ms: Buchstabenwechsel; a set of one character has nothing to cycle
            if(lastKeyTime + 500 < System.currentTimeMillis() || activeChars.length() == 1)
            {
            	if (bIsValidInput)
            	{
                	setCharToEditor(true);
                	
                	return true;
            	}
            	else if (keyEvent == -8)
                {
                    // delete key
                    deleteChar();
                    
                    return true;
                }
                System.out.println("CtrlTextEdit.handleKeypress() - out");
                return false;
            }
            else // Innerhalb von den ersten 500ms wird der Buchstabe gewechselt
            {
                // Within the timeout, cycle to the next character of the set
                
                charOffset++;

                // Wrap to first character in set if necessary
                if (charOffset == activeChars.length())
                {
                    charOffset = 0;
                }
	            setCharToEditor(false);
				    
	            return true;
            }
        }
        
        return false;
	}
    
    // ---------------------------------------------------------------------
 	
 	// Paint the control
    public void paint(Graphics graphics, int x, int y)
    {
        // Check clipping region
        
        x += bounds.x;
        y += bounds.y;
        
        // Painting is skipped when the field lies wholly above the clip.
        if (y + bounds.height < graphics.getClipY())
        {
            return;
        }
    
        // draw the text field
        int iFontHeight = context.font.getHeight();
        context.renderer.paintWidget(graphics, this, InputManager.STYLE_TEXT, 
                x, y, bounds.width, bounds.height, selected ? 1:0);

		// Paint the cursor after the text in front of the caret
		if (selected && !readOnly)
		{
            previewText = text.toString();
            // The cursor x position is the pixel width of the text before the caret.
            previewText = previewText.substring(0, cursorPos);
            int stringWidth = context.font.stringWidth(previewText);     
            context.renderer.paintWidget(graphics, this, InputManager.STYLE_EDIT_CURSOR, 
                    x+stringWidth, y, context.getCharWidth(), iFontHeight+2, selected ? 1:0);

		}
    }
}
