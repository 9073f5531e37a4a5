/*
 * Draws a full-screen menu of strings with a triangular cursor beside the selected row, and maps
 * the selection to a byte from a parallel array. paint calls measure first, so row height comes
 * from the current font. selectPrevious and selectNext wrap around the ends.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListPanel {
	public int gap = 3;
	public String[] items;
	public byte[] itemValues;

	public int selectedIndex;
	public int originX, originY;

	public int borderColor = 0xFFFFFF;
	public int fillColor = 0x0250A6;

	public int maxItemWidth = 0;
	public int itemHeight = 0;

	/**
	 * itemArg must be at least as long as itemNames for getSelectedValue to work. The colours set
	 * here replace the field defaults.
	 */
	public ListPanel(int x, int y, String[] itemNames, byte[] itemArg) {

		originX = x;
		originY = y;

		items = itemNames;
		itemValues = itemArg;

				borderColor = 0xFFC585;
		fillColor = 0xFFFFFF;

	}

	public void paint(Graphics g) {
		measure(g);

		int sx = originX;
		int sy = originY;

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		g.setColor(borderColor);
		g.fillRect(1	, 1	, GameConfig.screenWidth - 2, GameConfig.screenHeight - 2);
		g.setColor(fillColor);
		g.fillRect(4	, 4	, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7);

		g.setColor(0x080808);
		g.drawRect(0	, 0	, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1);
		g.drawRect(3	, 3	, GameConfig.screenWidth - 7, GameConfig.screenHeight - 7);

		int sx1 = sx - 5 - gap;
		// Rows are itemHeight + gap apart and the 9-px cursor is centred on its row. With
		// itemHeight 15, gap 3 and selectedIndex 2, the cursor sits 36 + 3 = 39 px below originY.
		int sy1 = sy + (itemHeight + gap) * selectedIndex + (itemHeight - 9) / 2;
		// Five vertical lines, each 2 px shorter than the last, form a triangle pointing at the
		// text.
		for (int i = 0; i < 5; ++i) {
			g.drawLine(sx1 + i, sy1 + i, sx1 + i, sy1 + 8 - i);
		}

		for (int i = 0; i < items.length; ++i) {

			g.drawString(items[i], sx, sy + (itemHeight + gap) * i, 0);
		}
	}

	public void selectPrevious() {
		if (selectedIndex == 0) {
			selectedIndex = items.length - 1;
		} else {
			--selectedIndex;
		}
	}

	public void selectNext() {
		if (selectedIndex == items.length - 1) {
			selectedIndex = 0;
		} else {
			++selectedIndex;
		}
	}

	/**
	 * The byte is sign-extended, so stored values above 127 come back negative.
	 */
	public int getSelectedValue() {
		return itemValues[selectedIndex];
	}

	/**
	 * maxItemWidth and itemHeight only ever grow, so a later list of shorter items keeps the old
	 * sizes.
	 */
	public void measure(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
		Font.SIZE_SMALL));
		System.out.println("title"+items);
		for (int i = 0; i < items.length; ++i) {
			int w = g.getFont().stringWidth(items[i]);
			if (maxItemWidth < w) {
				maxItemWidth = w;
			}
			w = g.getFont().getHeight();
			if (itemHeight < w) {
				itemHeight = w;
			}
		}
	}
}
