import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CodeUtils {

	private static int selectedIndex = -1;
	private static int savedIndex = -1;
	private static int currentIndex = -1;
	private static int lastIndex = -1;

	public static int defaultIndex = -1;

	public static int[] pixelBuffer;

	public static char[] codeAlphabet = { '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	public static char[] digitAlphabet = { '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '0' };

	/**
	 * Encodes a decimal number string into a shorter string using a base-33
	 * conversion. The string's characters are selected from codeAlphabet
	 * (digits and A to Z except capital 'I' and 'O' to get rid of confusion
	 * with numerals 1 and 0) by index.
	 * 
	 * @param orgin
	 *            Decimal number as a string.
	 * @return The encoded string.
	 */
	public static String encode(String orgin) {
		// Base-33 conversion; each digit value v is written as codeAlphabet[v], so value 0 shows
		// as '1'. For example, 100 gives remainder 1 ('2') and then 3 ('4'), which is "24"
		// reversed to "42". A negative number yields a negative pos, and the array access then
		// throws.
		long lon = Long.parseLong(orgin);

		System.out.println("codeList:" + codeAlphabet.length + " lon=" + lon);
		int gap = codeAlphabet.length;

		String str = new String();
		// Digits come out least significant first and are reversed below.
		while (lon >= gap) {
			int pos = (int) (lon % gap);
			str = str + codeAlphabet[pos];
			lon = lon / gap;
			System.out.println("col pos=" + pos + " lon=" + lon);
		}

		int pos = Integer.parseInt(String.valueOf(lon));
		str = str + codeAlphabet[pos];
		System.out.println("str=" + str);

		String output = new String();
		for (int i = 0; i < str.length(); i++) {
			output += str.charAt(str.length() - 1 - i);
		}

		System.out.println("output=" + output);

		// The result is only printed; the returned string comes from output alone.
		decode(output);

		return output;
	}

	/**
	 * Inverse of encode: "42" gives 3*33+1 = 100. Input is reversed and then read from its end, so
	 * characters are consumed most significant first. Empty input throws on charAt(-1).
	 */
	public static String decode(String input) {
		System.out.println("strin=" + input);
		String str = new String();
		for (int i = 0; i < input.length(); i++) {
			str += input.charAt(input.length() - 1 - i);
		}
		input = str;
		System.out.println("input=" + input);
		int len = codeAlphabet.length;
		System.out.println("len=" + len);
		long lon;

		int last = input.length();

		lon = indexOfCode(input.charAt(last - 1));
		for (int i = 1; i < last; i++) {
			int num = indexOfCode(input.charAt(last - 1 - i));
			// Values beyond the long range wrap silently.
			lon = lon * len + num;

			System.out.println("num=" + num + " lon=" + lon);
		}

		System.out.println("output=" + lon);
		return String.valueOf(lon);
	}

	/**
	 * get index of char in codeAlphabet
	 * 
	 * @param code
	 * @return index of the char, or -1 if not found
	 */
	public static int indexOfCode(char code) {
		for (int i = 0; i < codeAlphabet.length; i++) {
			if (code == codeAlphabet[i]) {

				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws coloured text with system font according to x, y offsets using
	 * given graphics context.
	 * 
	 * @param g
	 *            The graphics of application
	 * @param s
	 *            Text for drawing.
	 * @param x
	 *            x-coordinate of the drawing point.
	 * @param y
	 *            y-coordinate of the drawing point.
	 * @param color
	 *            Availability to choose the color s of text
	 */
	public static void drawColoredText(Graphics g, String s, int x, int y,
			int color) {
		g.setColor(color);
		drawText(g, s, x, y);
	}

	/**
	 * Draws text with system font according to x, y offsets using given
	 * graphics context.
	 * 
	 * @param g
	 *            The graphics of application
	 * @param s
	 *            Text for drawing.
	 * @param x
	 *            x-coordinate of the drawing point.
	 * @param y
	 *            y-coordinate of the drawing point.
	 */
	public static void drawText(Graphics g, String s, int x, int y) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		// The clip is left at the text bounds, so later drawing on g is limited to it. Anchor 0
		// draws from the top-left corner.
		g.setClip(x, y, g.getFont().stringWidth(s), g.getFont().getHeight());
		g.drawString(s, x, y, 0);
	}

	/**
	 * Draws clipped area of image according to x, y offsets using given
	 * graphics context.
	 * 
	 * @param g
	 *            The graphics of application
	 * @param s
	 *            Image for drawing.
	 * @param x1
	 *            x-coordinate of the drawing point.
	 * @param y1
	 *            y-coordinate of the drawing point.
	 * @param x
	 *            x-coordinate of the clipping point.
	 * @param y
	 *            y-coordinate of the clipping point.
	 * @param width
	 *            The Width of clipping area.
	 * @param height
	 *            The Height of clipping area.
	 */
	public static void drawImageClipped(Graphics g, Image s, int x1, int y1,
			int x, int y, int width, int height) {
		g.setClip(x1, y1, width, height);
		// Shifts the image so that its point (x, y) lands on (x1, y1); the clip shows only width x
		// height there.
		g.drawImage(s, x1 - x, y1 - y, 0);
	}

	/**
	 * Draws coloured left, right, up and down arrows according to x, y offsets
	 * using given graphics context.
	 * 
	 * @param g
	 *            The graphics of application
	 * @param x1
	 *            x-coordinate of the drawing point.
	 * @param y1
	 *            y-coordinate of the drawing point.
	 * @param dir
	 *            The availability of direction with 0 = left, 1 = right, 2 =
	 *            up, 3 = down.
	 * @param color
	 *            Availability to choose the color of arrow
	 */
	public static void drawArrow(Graphics g, int x1, int y1, int dir, int color) {
		g.setColor(color);
		g.setClip(x1, y1, 9, 9);
		switch (dir) {
		// Column i spans rows 4-i..4+i, so the tip is at x1 and the base at x1+4.
		case 0:
			for (int i = 0; i < 5; i++)
				g.drawLine(x1 + i, y1 + 4 - i, x1 + i, y1 + 4 + i);
			break;
		case 1:
			for (int i = 0; i < 5; i++)
				g.drawLine(x1 + i, y1 + i, x1 + i, y1 + 8 - i);
			break;
		case 2:
			for (int i = 0; i < 5; i++)
				g.drawLine(x1 + 4 - i, y1 + i, x1 + 4 + i, y1 + i);
			// The up and down arrows get a fixed-colour outline over the fill.
			g.setColor(0x000000);
			g.drawLine(x1 + 4, y1, x1 + 0, y1 + 4);
			g.drawLine(x1 + 4, y1, x1 + 8, y1 + 4);
			g.drawLine(x1 + 0, y1 + 4, x1 + 8, y1 + 4);
			break;
		case 3:
			for (int i = 0; i < 5; i++)
				g.drawLine(x1 + i, y1 + i, x1 + 8 - i, y1 + i);
			g.setColor(0xFF6600);
			g.drawLine(x1 + 0, y1 + 0, x1 + 4, y1 + 4);
			g.drawLine(x1 + 8, y1 + 0, x1 + 4, y1 + 4);
			g.drawLine(x1 + 0, y1 + 0, x1 + 8, y1 + 0);
			break;
		}
	}

	/**
	 * Draws a number using digit images. Using given graphics context,
	 * according to x, y offsets. Where x,y is coordinate value of drawing
	 * point and number is the value that will be drawn.
	 * 
	 * @param g
	 *            The graphics of application
	 * @param s
	 *            Image for drawing.
	 * @param number
	 *            Number for drawing.
	 * @param x
	 *            x-coordinate of the drawing point.
	 * @param y
	 *            y-coordinate of the drawing point.
	 * @param x1
	 *            x-coordinate of the clipping point.
	 * @param y1
	 *            y-coordinate of the clipping point.
	 * @param width
	 *            The Width of clipping area.
	 * @param height
	 *            The Height of clipping area.
	 */
	public static void drawNumber(Graphics g, Image s, int number, int x,
			int y, int x1, int y1, int width, int height) {
		if (number < 0)
			number = 0;

		String numbers = "" + number;
		g.setClip(x, y, width * numbers.length(), height);
		for (int c = 0; c < numbers.length(); c++) {
			// Digit d is taken from x1 + d*width of a horizontal strip and placed with a one-pixel
			// gap. For example, 42 with width 5 takes '4' from x1+20 at x and '2' from x1+10 at
			// x+6. drawImageClipped replaces the clip per digit.
			drawImageClipped(g, s, x + c * (width + 1), y, x1
					+ Character.digit(numbers.charAt(c), 10) * width, y1,
					width, height);
		}
	}

	/**
	 * It assists in fill the pixel buffer with a translucent color.
	 * 
	 * @param width
	 *            Availability of width.
	 * @param ADDWidth
	 *            Availability of additive width.
	 * @param color
	 *            Availability of Color
	 * @param alpha
	 *            Opacity of drawing text or image.
	 * @param height
	 *            Availability of Height.
	 */
	public static void fillPixelBuffer(int width, int ADDWidth, int color,
			int alpha, int height) {
		pixelBuffer = new int[width * height];

		for (int c = 0; c < pixelBuffer.length; c++) {
			pixelBuffer[c] = color;
		}

		for (int c = 0; c < pixelBuffer.length; c++) {
			// alpha is expected in 0..255 and becomes the top ARGB byte; any alpha in color is
			// discarded.
			pixelBuffer[c] = (alpha << 24) | (pixelBuffer[c] & 0xFFFFFF);
		}
	}

	/**
	 * It assists in draw the pixel buffer in a graphics context.
	 * 
	 * @param g
	 *            The graphics of application.
	 * @param x
	 *            x-coordinate of the drawing point.
	 * @param y
	 *            y-coordinate of the drawing point.
	 * @param width
	 *            The Width of clipping area.
	 * @param height
	 *            The Height of clipping area.
	 * @param spacePixel
	 *            Availability of pixel spacing.
	 */
	public static void drawPixelBuffer(Graphics g, int x, int y, int width,
			int height, int spacePixel) {
		// pixelBuffer must hold at least width*spacePixel values of the same width used in
		// fillPixelBuffer. A spacePixel of 0 throws on division.
		g.setClip(x, y, width, height);

		// The extra strip covers a remainder. With height 10 and spacePixel 4, three strips cover
		// 10 rows: the last one draws only the two rows left, as the emulator's drawRGB does not
		// clip at the screen's edge.
		for (int c = 0; c < height / spacePixel + 1; c++) {
			g.drawRGB(pixelBuffer, 0, width, x, y + c * spacePixel, width,
					Math.min(spacePixel, height - c * spacePixel), true);
		}
	}

	/**
	 * It measures 1-based index at which point the given text should be split.
	 * 
	 * @param text
	 *            Availability of text.
	 * @param font
	 *            availability of font.
	 * @param maxWidth
	 *            Availability of text's Maximum width
	 * @param splitOnLastSpace
	 *            Availability of last space while splitting
	 * @param vertical
	 *            The availability of vertical orientation. When text starts to
	 *            display from top to bottom then it is called vertical
	 *            orientation.
	 * @return It returns 1-based index at which point the given text should be
	 *         split. If return 0 thus returned string is printable on single
	 *         line.
	 */
	public static int measureLineBreak(String text, Font font, int maxWidth,
			boolean splitOnLastSpace, boolean vertical) {
		// Returns how many leading characters form the first line, or 0 when all of text fits
		// (including empty text). A newline at position c returns c+1, so the newline belongs to
		// the first line. An overflow at character c returns c, except at c == 0 where it returns
		// 1, so a caller always advances.
		int index = 0;
		int passedX = 0;

		for (int c = 0; c < text.length(); c++) {
			if (text.charAt(c) == '\n') {
				if (c != 0) {
					index++;
				}

				index++;
				return index;
			}

			if (vertical) {
				passedX = passedX + font.getHeight();
			} else {
				passedX = passedX + font.charWidth(text.charAt(c));
			}

			if (passedX > maxWidth) {
				if (splitOnLastSpace == true) {
					for (int ix = index; ix >= 0; ix--) {
						// With splitOnLastSpace set, scans back to the last character below '0' or
						// beyond ASCII (space, punctuation) and breaks just after it.
						if ((text.charAt(ix) >= '0' && text.charAt(ix) < 128) == false) {
							index = ix;
							break;
						}
					}
				}

				index++;

				return index;
			}

			index = c;
		}

		return 0;
	}

	/**
	 * It splits the given string into lines that fit the given width.
	 * 
	 * @param inputStr
	 *            Availability of String to be taken as an input.
	 * @param width
	 *            Availability of width.
	 * @param g
	 *            The graphics of application
	 * @param vertical
	 *            The availability of vertical orientation.
	 * @return It returns a string array.
	 */
	public static String[] splitLines(String inputStr, int width, Graphics g,
			boolean vertical) {
		String splitLines[] = null;
		String text = inputStr;
		Vector linesVector = new Vector();

		// set font
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));

		// split text into lines
		do {
			int i = measureLineBreak(text, g.getFont(), width, false,
					vertical);

			// A trailing newline leaves an empty remainder, which becomes a final empty line. The
			// array is never null, since at least one line is always added.
			if (i == 0) {
				linesVector.addElement(text);
				break;
			}

			// The newline is counted in i but dropped from the stored line.
			if (text.charAt(i - 1) == '\n') {
				inputStr = text.substring(0, i - 1);
			} else {
				inputStr = text.substring(0, i);
			}

			linesVector.addElement(inputStr);
			text = text.substring(i, text.length());

		} while (true);

		// create string array
		if (linesVector.size() > 0) {
			splitLines = new String[linesVector.size()];
			for (int i = 0; i < linesVector.size(); i++) {
				splitLines[i] = (String) linesVector.elementAt(i);
			}
		}

		return splitLines;
	}

	/**
	 * It returns current date and time as year, month (1-based), day, hour,
	 * minute and second.
	 */

	public static int[] currentDateTime() {
		int[] time = new int[6];

		Calendar cal = Calendar.getInstance();
		System.out.println("time = " + cal.get(cal.YEAR) + " "
				+ cal.get(cal.MONTH) + " " + cal.get(cal.DAY_OF_MONTH) + " "
				+ cal.get(cal.HOUR_OF_DAY) + " " + cal.get(cal.MINUTE));

		time[0] = cal.get(cal.YEAR);
		// Calendar months start at 0.
		time[1] = cal.get(cal.MONTH) + 1;
		time[2] = cal.get(cal.DAY_OF_MONTH);
		time[3] = cal.get(cal.HOUR_OF_DAY);
		time[4] = cal.get(cal.MINUTE);
		time[5] = cal.get(cal.SECOND);

		return time;
	}
}
