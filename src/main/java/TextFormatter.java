import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps, justifies and draws text with inline tags: ~b bold, ~u underline, ~l a line at
 * mid-height, ~d back to default, ~c a color. The buffers, colorStack and currentText are static
 * and shared by every instance.
 */
public final class TextFormatter {
	public int lineCount;
	public boolean centered = true;
	public Font plainFont;
	public Font boldFont;
	public boolean justify;
	public int lineGap;
	public int currentColor;
	public int charWidth;
	public Image icon = null;
	public static String currentText;
	public static StringBuffer lineBuffer = new StringBuffer();
	public static StringBuffer spaceCounts = new StringBuffer();
	public static StringBuffer tagWidths = new StringBuffer();
	public static StringBuffer wrapBuffer = new StringBuffer();
	public static StringBuffer scratch;
    
    public static Vector colorStack;
    
    public TextFormatter()
    {
    	// default is centered alignment
    	plainFont = null;
    	centered = true;
        
        // Each new formatter replaces the shared colorStack and scratch for all instances.
        colorStack = new Vector();   	
    	scratch = new StringBuffer();
    }


	public final void setFont(Font font)
	{
		icon = null;
	    this.plainFont= font;
	}

	
/**
 * Without a font, an icon makes every character charWidth wide; with neither, -1.
 */
public final int textWidth (String text)
{
	if (plainFont != null)
		return plainFont.stringWidth(text);
	if (icon != null)
		return text.length()*charWidth;
	else
		return -1;

}


/**
 * wrap appends to spaceCounts and tagWidths without clearing them, and colorStack is read by line
 * number, so call this before wrapping or drawing new text.
 */
public static void clearBuffers()
{
	scratch.setLength(0);
	colorStack.setSize(0);
	lineBuffer.setLength(0);
	spaceCounts.setLength(0);
	tagWidths.setLength(0);
	wrapBuffer.setLength(0);
}



	/**
	*
	*  Returns the numbered integer field from the provided space separated string.
	*
	*	@param input The string to parse the fields from.
	*	@param field The number of the field you want returned.
	*/
	private static int parseIntField(String input, int field)
	{
		int startIndex = 0;
		int endIndex = 0;
		int currentIndex = 0;

		// loop through a desired amount of times looking for the values
		for (int i = 0; i <= field; i++) {
			// get index of the space before the value
			startIndex = input.indexOf(" ", currentIndex);
			// get index of the next space
			endIndex = input.indexOf(" ", startIndex + 1);
			// moves the search position to the next space
			currentIndex = endIndex;
		}

		// once the indexes are made, do substring to get the value
		int result;
		if (endIndex != -1)
		{
			result = Integer.parseInt(input.substring(startIndex + 1, endIndex));
		}
		else
		{
			result = Integer.parseInt(input.substring(startIndex + 1, input.length()));
		}
		return result;
	}


	// replaces the first n occurrences of searchFor with replaceWith - if searchFor doesn't exist, returns original String
	private static String replaceNth(int n, String searchThis, String searchFor, String replaceWith)
	{
		String toReturn = searchThis;
		int replaceLength = replaceWith.length();
		int searchLength = searchFor.length();
		
		int index = searchThis.indexOf(searchFor);

		// skip a leading space
		if((index==0)&&(searchFor==" "))
		index=searchThis.indexOf(searchFor, index+1);
		
		// Clears the shared scratch, so callers must pass its contents as a String, as
		// justifyLines does.
		scratch.setLength(0);
        if(index != -1)
        {
        	for(int i = 0; i < n; i++)
        	{
                String part1 = toReturn.substring(0, index);
                String part2 = toReturn.substring(index + searchLength, toReturn.length());
                toReturn = scratch.append(part1).append(replaceWith).append(part2).toString();
                index = toReturn.indexOf(searchFor, (index + replaceLength));
                
                scratch.setLength(0);
        	}
        }

		// when we are done, return new string
		return toReturn;
	}
 
	/**
	 * divisor divides the font height: 1 draws the line at the text's bottom, 2 through its middle.
	 */
	private void drawUnderlined(String text, int x, int y, int divisor, Graphics g)
	{
		drawText(text, x, y, g);
        g.drawLine(x, y + plainFont.getHeight() / divisor, x + textWidth(text), y + plainFont.getHeight() / divisor);		
	}
	
	private static void drawText(String text, int x, int y, Graphics g)
	{
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}
			
/**
 * Returns the lines, then two strings with one " n" entry per line: its space count and its tag
 * width in pixels. Empty text returns no lines, only these two entries.
 */
public final Vector wrap (String text, int maxLineWidth)
{
	// text contains the string to be wrapped
	int substringStart = 0;
	int substringEnd = 0;
	int previousIndex = 0;	
	int currentIndex = 0;
    int beginTagOffset = 0;
    int endTagOffset = 0;
	int wordCount = 0;
	int lastWord = 0;
    int previousWordCount = 0;
	int previousTagWidth = 0;
	int lastWordWidth = 0;
	int offset = 0;

    // regarding tags

    // this will store the length in pixels of the encoded length 
    // of a styleTag
    int boldLength = textWidth("~b");
    // Tag widths in the current font, subtracted so tags take no room on the line.
    int underlineLength = textWidth("~u");
    int defaultLength = textWidth("~d");
    int strikeLength = textWidth("~l");
    int colorLength = textWidth("~c");

    int totalTagCompensation = 0;
	int newlineCheck = 0, spaceCheck = 0;
	boolean done = false;

	lineBuffer.setLength(0);
	Vector textVector = new Vector();

	//checks for text of zero length and returns a vector without lines
	if (text.length() == 0)
	{
		textVector.addElement(spaceCounts.toString());
		textVector.addElement(tagWidths.toString());
		return textVector; 
	}
	
// check all lengths here
	while (currentIndex < text.length())
	{
        // Takes the next word up to a space or newline, keeping the delimiter; a newline sets done
        // to force a break.
        newlineCheck =  text.indexOf('\n', currentIndex);
        spaceCheck = text.indexOf(' ', currentIndex);
        
        if (newlineCheck == -1 && spaceCheck == -1)
        {
            // accept all
            substringEnd = text.length();
        }
        else if (newlineCheck != -1 && spaceCheck != -1)
        {
            if (newlineCheck < spaceCheck)
            {
                substringEnd = newlineCheck;
                done = true;
            }
            if (newlineCheck > spaceCheck)
            {
                substringEnd = spaceCheck;
                wordCount++;
            }
        }
        if (newlineCheck != -1 && spaceCheck == -1)
        {
            substringEnd = newlineCheck;
            done = true;
        }
        if (newlineCheck == -1 && spaceCheck != -1)
        {
            substringEnd = spaceCheck;
            wordCount++;
        }
		if(newlineCheck == -1 && spaceCheck == -1)
			lineBuffer.append(text.substring(substringStart, substringEnd));
		else		
			lineBuffer.append(text.substring(substringStart, substringEnd + 1));

		{
            // width of the style tags, which are not drawn
            totalTagCompensation = 0;
            int tag = 0;
            int i = 0, j = 0;
            // Every '~' must be followed by l, c, b, u or d. A color tag also discounts the eight
            // characters after "~c".
            while(lineBuffer.toString().indexOf("~", tag) != -1)
            {
				i = lineBuffer.toString().indexOf("~", tag);
				j = lineBuffer.toString().charAt(i + 1);
				if(i != -1)
				{
					switch (j)
					{
					case 'l':
						totalTagCompensation += strikeLength;
						tag = i + 1;
						break;
					case 'c':
						totalTagCompensation += colorLength + textWidth(lineBuffer.toString().substring(i + 2, i + 10));
						tag = i + 1;
						break;
					case 'b':
						totalTagCompensation += boldLength;
						tag = i + 1;
						break;
					case 'u':
						totalTagCompensation += underlineLength;
						tag = i + 1;
						break;
					case 'd':
						totalTagCompensation += defaultLength;
						tag = i +1; 
						break;
					default:
						tag = i + 1;
						break;
					}
				}
            }

		
			// A first word that is already too wide is emitted as its own line rather than split.
			if((textWidth(lineBuffer.toString()) - totalTagCompensation > maxLineWidth) && (wordCount == 0 || wordCount == 1))
			{
			 	if(lineBuffer.toString().charAt(lineBuffer.toString().length() - 1) == ' ')
					wordCount--;

				if(wordCount == 0)
				{
	
					spaceCounts.append(" ").append(Integer.toString(previousWordCount));
					tagWidths.append(" ").append(Integer.toString(previousTagWidth));
					textVector.addElement(lineBuffer.toString());
					lineBuffer.setLength(0);
					wordCount = 0;
					done = false;
				}

			}
		

			// Fits: keep it as the candidate line with its space count and tag width, then move
			// past the delimiter.
			if((textWidth(lineBuffer.toString()) - totalTagCompensation <= maxLineWidth))
			{
				currentText = lineBuffer.toString();
				//counts number of spaces in the string, decrement if ends in space
				previousWordCount = wordCount;
				previousTagWidth = totalTagCompensation;

				//removes leading space
				if((currentText.length() > 1) && (currentText.charAt(0) == ' '))
				{
					currentText = currentText.substring(1, currentText.length());
					previousWordCount--;
				}
				//trailing space is not counted
				if((currentText.length() != 0) && (currentText.charAt(currentText.length() - 1) == ' '))
				{
					previousWordCount--;	
				}
				//adds all text before carriage return
				if(done == true)
				{
					// Drops the trailing newline; a line holding only the newline becomes an empty
					// line.
					if(currentText.length() - 1 == 0)
						currentText = " ";
					currentText = currentText.substring(0, currentText.length() - 1);
					spaceCounts.append(" ").append(Integer.toString(previousWordCount));
					tagWidths.append(" ").append(Integer.toString(previousTagWidth));
					textVector.addElement(currentText);
					currentText = "";
					done = false;
					lineBuffer.setLength(0);
					wordCount = 0;
				}
				substringStart = substringEnd + 1;
				currentIndex = substringEnd + 1;
				lastWord = substringEnd;
			}
			else
			{
				// Does not fit: emit the last candidate and restart after the last fitting word,
				// so the overflowing word begins the next line.
				spaceCounts.append(" ").append(Integer.toString(previousWordCount));
				tagWidths.append(" ").append(Integer.toString(previousTagWidth));
				textVector.addElement(currentText);	
				lineBuffer.setLength(0);
				wordCount = 0;
				substringStart = lastWord + 1;
				currentIndex = lastWord + 1;
			}

		}

	}

	// The remainder takes the space count and tag width of its last word.
	if (currentText.length() > 0)    //checks for non-empty string, takes care of processing remainder of text
	{
		textVector.addElement(currentText);
		// check for trailing space
		if(currentText.length() != 0 && currentText.charAt(currentText.length() - 1) == ' ')
		{
			wordCount--;	
		}
		spaceCounts.append(" ").append(Integer.toString(wordCount));
		tagWidths.append(" ").append(Integer.toString(totalTagCompensation));
		lineBuffer.setLength(0);
	}


	textVector.addElement(spaceCounts.toString());
	textVector.addElement(tagWidths.toString());
	
	return textVector;
}



/**
 * Takes wrap's output and widens gaps toward maxLineWidth. Ends with "0" and "0", so parseIntField
 * on them gives 0 for every line.
 */
public final Vector justifyLines (Vector vect, int maxLineWidth)
{
	int totalVectorLength = (vect.size() - 2);    //accounts for length of storage bin at end of vector
	int spaceDifference = 0;
	int nextSpace = 0;
	int frontSpace = 0;
	int midSpace = 0;
	int spacePixels = textWidth(" ");
	int i;

	String lineSpaceCounts, lineTagWidths;
	Vector temp = new Vector();
	lineSpaceCounts = vect.elementAt(totalVectorLength).toString();
	lineTagWidths = vect.elementAt(totalVectorLength + 1).toString();
		
	
	for(i = 0; i < totalVectorLength; i++)
	{
		currentText = vect.elementAt(i).toString();
		// Spare width in spaces: width 100, text 80 with 10 of tags, spaces 3 pixels wide gives
		// (100 - 70) / 3 = 10. Over 3 gaps that is 3 more per gap and 1 left over, each capped at
		// 4.
		spaceDifference = (maxLineWidth - (textWidth(currentText) - parseIntField(lineTagWidths, i))) / spacePixels;
		nextSpace = parseIntField(lineSpaceCounts, i);
		if(nextSpace == 0)
			temp.addElement(currentText);
		else													
		{
			//does the math for the proper (even) spacing
			frontSpace = (nextSpace >= 0 ? spaceDifference / nextSpace : 0);

			if (frontSpace > 4)
				frontSpace = 4;
												
			midSpace = (nextSpace >= 0 ? spaceDifference % nextSpace : 0);
						
			if (midSpace > 4)
				midSpace = 4;
			
			//fully justified case where left spaces can be added
			scratch.append(" ");
			
			if(frontSpace != 0)
			{
				for(int k = 0; k < frontSpace; k++)
					scratch.append(" ");

				currentText = replaceNth(nextSpace, currentText, " ", scratch.toString());
				currentText = replaceNth(midSpace, currentText, " ", "  ");
				temp.addElement(currentText);
			}
			//check if mid spaces need to be added because left adjusting is done
			if((midSpace != 0) && (frontSpace == 0))
			{
				currentText = replaceNth(midSpace, currentText, " ", "  ");
				temp.addElement(currentText);
			}
			if((frontSpace == 0) && (midSpace == 0))
			{
				temp.addElement(currentText);
			}
			
			scratch.setLength(0);
		
		}		

	}	
	
	temp.addElement("0");
	temp.addElement("0");
	
	return temp;
}


	/**
	 * Draws one line, reading its tags. colorStack keeps, per absolute line number (offset +
	 * index), the color in effect when that line was first drawn, so a ~c still colors
	 * following lines and scrolling back restores it.
	 */
	private void drawFormatted(String text, int x, int y, int lineCnt, int index, int offset, Graphics g)
	{
		String style;
        int indexOfStyleTag = 0,
            indexOfTextWithStyleTag = 0;
        int rgbValue = 0;
        int startWidth = 0;
		int lineNumber = 0;
		int clr = g.getColor();	
		

		currentText = text;

		if(text.length() == 0)
		{
			// An empty line still takes its color slot so later line numbers stay aligned.
			if(colorStack.size() == offset + index)
			{
				colorStack.addElement(Integer.toString(currentColor));
			}
			return;
		}

		indexOfStyleTag = currentText.indexOf("~");
        indexOfTextWithStyleTag = currentText.indexOf("~", indexOfStyleTag + 1);

		lineNumber = offset + index;
		
		if(colorStack.size() == 0)
		{
			//defaultColor
			colorStack.addElement(Integer.toString(clr));
			currentColor = clr;
		}

		if(colorStack.size() == lineNumber)
		{
			colorStack.addElement(Integer.toString(currentColor));
		}
		/*changes start in each next line*/
		if(colorStack.size() >= lineNumber)
		{	
			// restore the color stored for this line
			g.setColor(Integer.parseInt(colorStack.elementAt(lineNumber).toString()));
		}
		if(indexOfStyleTag != -1)
		{
			if(indexOfTextWithStyleTag == -1)
				indexOfTextWithStyleTag = currentText.length();
			
			text = currentText.substring(0, indexOfStyleTag);
			style = currentText.charAt(indexOfStyleTag + 1) + "";
			startWidth = textWidth(text);
			
			drawText(text, x, y, g);
		}
		else
		{
			// Without tags the whole line is drawn and the loop below runs once as a no-op.
			indexOfStyleTag = 0;
			startWidth = 0;
			style = " ";
			drawText(text, x, y, g);
		}

		while(indexOfStyleTag != -1)
		{
			switch(style.charAt(0))
			{
			case 'b':
				text = currentText.substring(indexOfStyleTag + 2, indexOfTextWithStyleTag);
				// Bold is always the small system font and stays set until ~d restores plainFont.
				boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			    g.setFont(boldFont);
				drawText(text, x + startWidth, y, g);
				startWidth += textWidth(text);
				break;
			case 'c':
				
				// The eight characters after "~c" are one character, six hex RGB digits and one
				// more; the text starts ten characters after the '~'.
				String colorCode = currentText.substring(indexOfStyleTag + 2, indexOfTextWithStyleTag);
				colorCode = colorCode.substring(1, 7);
			
				rgbValue = Integer.parseInt(colorCode, 16);

	            text = currentText.substring(indexOfStyleTag + 10, indexOfTextWithStyleTag);
				
				g.setColor(rgbValue);
				drawText(text, x + startWidth, y, g);
				startWidth += textWidth(text);
				currentColor = rgbValue;	
				break;
			case 'd':
				text = currentText.substring(indexOfStyleTag + 2, indexOfTextWithStyleTag);
				// Returns to the color and font the line started with.
				g.setColor(clr);
				g.setFont(plainFont);
				drawText(text, x + startWidth, y, g);
				startWidth += textWidth(text);
				currentColor = clr;
				break;
			case 'l':
				text = currentText.substring(indexOfStyleTag + 2, indexOfTextWithStyleTag);
				drawUnderlined(text, x + startWidth, y, 2, g);
				startWidth += textWidth(text);
				break;
			case 'u':
				text = currentText.substring(indexOfStyleTag + 2, indexOfTextWithStyleTag);
				drawUnderlined(text, x + startWidth, y, 1, g);
				startWidth += textWidth(text);
				break;
			default:
				break;
			}

			indexOfStyleTag = currentText.indexOf("~", indexOfStyleTag + 1);
			style = currentText.charAt(indexOfStyleTag + 1) + "";
			indexOfTextWithStyleTag = currentText.indexOf("~", indexOfStyleTag + 1);
			if(indexOfTextWithStyleTag == -1)
				indexOfTextWithStyleTag = currentText.length();
		}

		/**
		 * resets back to the color at the beginning of the line
		 * **/
		g.setColor(clr);
		
		if(colorStack.size() == lineNumber)
		{
			colorStack.addElement(Integer.toString(currentColor));
		}

	}


	/**
	 * Takes the output of wrap or justifyLines, whose last two entries are not lines. Draws up to
	 * h / (font height + lineGap) lines from offset; font 12, gap 2, h 100 gives 7.
	 */
	public final void drawLines(
			Vector lines,
			int offset, 
			int x, 
			int y, 
			int wid, 
			int h, 
			Graphics g)
	{
		int index = 0;
		int loopCnt = 0;
		int spaceToFill = 0;
		String lineTagWidths;
		int lineHeight = 0;

		lineHeight = plainFont.getHeight() + lineGap;
		lineCount = h / lineHeight;
		loopCnt = lines.size() - 2;
		lineTagWidths = lines.elementAt(lines.size() - 1).toString();
		if(loopCnt >= lineCount)
		{
			for(index = 0; index < lineCount; index++)
			{
				if(index + offset >= (loopCnt))
					break;
					
				// Half the spare pixels shift the line right, centering it; tag widths come from
				// the last entry.
				if(justify)
					spaceToFill = wid - textWidth(lines.elementAt(offset + index).toString()) + parseIntField(lineTagWidths, offset + index);
				else
					spaceToFill = 0;
					
				// Only the centered path reads tags; otherwise tag characters are drawn as text.
				if (centered)
		        {
		        	drawFormatted(lines.elementAt(offset + index).toString(), x + (spaceToFill / 2), y, index - offset, index, offset, g);
			    }
				else if(!centered)
				{
				    drawText(lines.elementAt(offset + index).toString(), x + (spaceToFill / 2), y, g);
				}

				y += lineHeight;
			}

		}
		else
		{
		for(index = 0; index + offset < loopCnt ; index++)
		{
				
				if(justify)
					spaceToFill = wid - textWidth(lines.elementAt(offset + index).toString()) + parseIntField(lineTagWidths, offset + index);
				else
					spaceToFill = 0;

				if (centered)
		        {
		           	drawFormatted(lines.elementAt(offset + index).toString(), x + (spaceToFill / 2), y, index - offset, index, offset , g);
			    }
				else if(!centered)
				{
				    drawText(lines.elementAt(offset + index).toString(), x + (spaceToFill / 2), y, g);
				}

		   	    y += lineHeight;
			}
		
		}
		// A ~b can leave the bold font set, so the plain font is restored.
		g.setFont(plainFont);

	}

}
