/*
 * Draws a shop screen for selling clothing from the player's stock, along with the sprite-sheet
 * panel, bar and icon helpers it uses. rebuildCart copies every stock entry with a positive count
 * into cart as an [item id, chosen quantity] row and resets the cursor. Each call to paintCart
 * redraws the screen and the gold total, shows up to four cart rows around the cursor, and runs
 * the sale once confirmPending is set. It then passes the key codes to handleKey2, which moves the
 * cursor, changes quantities or arms the confirmation. Drawing works by copying rectangles out of
 * Game.spriteSheet, and the static rectangle tables must be filled before any draw call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ResourceLoader extends Canvas implements Runnable {

	/**
	 * Item definitions indexed by item id; cart and stock rows hold ids into this array.
	 */
	public Chapter[] clothes;

	/**
	 * Each row of these static tables is a source rectangle on the sheet as {x, y, width, height},
	 * the same order passed to Painter.drawRegion.
	 */
	public static int[][] buttonRects;
	public static int[][] cellOffsets;
	public static int[][] cellSpans;
	public static int[][] altKeyRects;
	public static int[][] cellFrames;
	public static int[][] bannerFrames;
	public static int[][] barFillSprites;

	/**
	 * Single {x, y, width, height} rectangle whose rows are stacked vertically; a type or effect
	 * index picks a row by adding index times height to y.
	 */
	public static int[] barRect;

	/**
	 * Source rectangle for the sprite drawn at (55, 44) beside the gold figure.
	 */
	public int[] cellTimers;

	/**
	 * Text origin of the description box; the box frame is drawn 4 pixels up and left of it.
	 */
	public int[] cellCounts;

	/**
	 * Rows of {item id, quantity chosen to sell}; null when no stock entry has a positive count.
	 */
	public int[][] cart;

	/**
	 * Player stock as rows of {item id, count}; the sale subtracts from the count column.
	 */
	public int[][] altStockCounts;

	/**
	 * Index of the highlighted cart row, clamped by handleKey2 to 0..cart.length-1.
	 */
	public int blinkPhase;
	public int cursorY;
	public int subState;
	/**
	 * Set by the confirm keys; paintCart shows the sell prompt on the next frames while it stays
	 * true.
	 */
	public boolean confirmPending;
	/**
	 * Row 0 is drawn before positive numbers and row 1 before negated negative ones, so their
	 * signs show as sprites.
	 */
	public int[][] barIcons;
	/**
	 * Row 0 is the digit strip given to every Painter.drawNumber call here.
	 */
	public int[][] barFrames;

	/**
	 * Draws one frame of the sell screen and then handles input; sc is the key code passed on to
	 * handleKey2 and to the sell prompt, and sk is handed to handleKey2.
	 */
	public void paintCart(Graphics g, Player2 player2, int sc, int sk) {
		drawIcon(g, 9);
		Painter.drawRegion(g, Game.spriteSheet, 55, 44, cellTimers[0], cellTimers[1], cellTimers[2], cellTimers[3]);
		Painter.drawNumber(g, Game.spriteSheet, player2.gold, 74, 48, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);

		// Tiles a 20-pixel-wide strip across the screen; the extra iteration covers a width that
		// is not a multiple of 20.
		for (int j = 0; j < GameData.screenWidth / 20 + 1; j++) {
			Painter.drawRegion(g, Game.spriteSheet, 0 + j * 20, 39, 96, 78, 20, 5);
		}
		// Sale value is half an item's column value times the chosen quantity, summed over rows;
		// for example column 30 and quantity 2 add 15 * 2 = 30.
		int sum = 0;
		if (cart != null && cart.length > 0) {
			for (int i = 0; i < cart.length; i++) {
				if (cart[i][1] > 0) {
					sum += (clothes[cart[i][0]].column / 2) * cart[i][1];
				}
			}
			Painter.drawRegion(g, Game.spriteSheet, 174, 51, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
			Painter.drawNumber(g, Game.spriteSheet, sum, 182, 49, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);

			// The scroll bar only appears when rows exceed the four that fit on screen.
			if (cart.length > 4) {
				drawScrollBar(g, 222, 70, 14, 140, cart.length, blinkPhase);
			}
			// 列标题
			Painter.drawRegion(g, Game.spriteSheet, 66, 76, 24, 58, 24, 12);
			Painter.drawRegion(g, Game.spriteSheet, 110, 76, 24, 70, 24, 12);
			Painter.drawRegion(g, Game.spriteSheet, 178, 76, 24, 94, 24, 12);

			// The four-row window starts so the cursor sits at most on the fourth row; with
			// blinkPhase 5 and 7 rows, rows 2 to 5 are shown and the cursor is the last one.
			int max = Math.max(0, blinkPhase - 3);
			int min = Math.min(cart.length, 4);
			for (int i = max; i < max + min; i++) {
				Painter.drawNumber(g, Game.spriteSheet, clothes[cart[i][0]].column / 2, 70, 108 + (i - max) * 26, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
				// Looks up how many of this item the player owns; an id missing from stock shows
				// 0.
				int sk2=0;
				for(int j=0;j<altStockCounts.length;j++){
					if(altStockCounts[j][0]==cart[i][0]){
						sk2=altStockCounts[j][1];
						break;
					}
				}
				Painter.drawNumber(g, Game.spriteSheet, sk2, 120, 106 + (i - max) * 26, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
				// The highlighted row gets an orange frame and quantity box with minus and plus
				// arrows; other rows get a plain frame.
				if (blinkPhase == i) {
					drawPanel(g, 1, 15, 93 + (i - max) * 26, 30, 30, 16750848);
					clothes[cart[i][0]].paint(g, 18, 96 + (i - max) * 26);
					drawPanel(g, 4, 171, 106 + (i - max) * 26, 38, 13, 16750848);
					Painter.drawRegion(g, Game.spriteSheet, 173, 108 + (i - max) * 26, 226, 56, 5, 8); // -
					Painter.drawRegion(g, Game.spriteSheet, 201, 108 + (i - max) * 26, 231, 56, 5, 8); // +
					Painter.drawNumber(g, Game.spriteSheet, cart[i][1], 185, 108 + (i - max) * 26, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
				} else {
					drawPanel(g, 2, 18, 96 + (i - max) * 26, 24, 24, 0);
					clothes[cart[i][0]].paint(g, 18, 96 + (i - max) * 26);
					drawPanel(g, 4, 171, 106 + (i - max) * 26, 38, 13, 16182948);
					Painter.drawNumber(g, Game.spriteSheet, cart[i][1], 185, 108 + (i - max) * 26, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
				}

			}
			// The effects strip and description text always describe the cursor row, so blinkPhase
			// must be a valid cart index here.
			drawItemEntry(g, cart[blinkPhase][0], 44, 216);
			drawPanel(g, 1, cellCounts[0] - 4, cellCounts[1] - 4, 215, 65, 0);
			for (int j = 0; j < clothes[cart[blinkPhase][0]].textLines.length; j++) {
				g.setColor(16777215);
				EntityHolder.drawText(g, clothes[cart[blinkPhase][0]].textLines[j], cellCounts[0], cellCounts[1] + j * GameData.spacing, g.getFont().stringWidth(clothes[cart[blinkPhase][0]].textLines[j]), GameData.spacing);
			}
			// With nothing selected the prompt is dropped at once instead of asking to sell zero
			// items.
			if(confirmPending){
				if(sum==0){
					confirmPending=false;
					return;
				}
				switch (Game.showChoice(g, Game.messages[10],sc)) {
				case 1:// 出售
					// Subtracts each row's quantity from every stock entry with the same id, then
					// adds the sum to gold, capped at 99999, and changes scene.
					for(int i=0;i<cart.length;i++){
						for(int j=0;j<altStockCounts.length;j++){
							if(altStockCounts[j][0]==cart[i][0]){
								altStockCounts[j][1]-=cart[i][1];
							}
						}
					}
					player2.gold=Math.min(player2.gold+sum, 99999);
					confirmPending = false;
					Game.changeScene(4);
					break;
				// Cancel only clears the flag; chosen quantities remain for another try.
				case 2:// 取消
					confirmPending = false;
					break;
				default:
					break;
				}
				sc = 999;
			}
		}else{
			// Empty cart: only the message box with Game.messages[11] is drawn.
			drawPanel(g, 1, cellCounts[0] - 4, cellCounts[1] - 4, 215, 65, 0);
			g.setColor(16777215);
			EntityHolder.drawText(g, Game.messages[11], cellCounts[0], cellCounts[1], g.getFont().stringWidth(Game.messages[11]), GameData.spacing);
		}
		// Input is processed after drawing, so cursor and quantity changes appear on the next
		// frame.
		handleKey2(sc, sk);
	}

	/**
	 * Two passes: the first counts stock entries with a positive count to size the array, and the
	 * second copies their ids in stock order with quantity 0; with no such entry cart becomes null
	 * and the copy loop writes nothing.
	 */
	public  void rebuildCart() {
		int counts=0;
		for(int i=0;i<altStockCounts.length;i++){
			if(altStockCounts[i][1]>0){
				counts++;
			}
		}
		if(counts>0){
			cart = new int[counts][2];
		}else{
			cart=null;
		}
		int c=0;
		for(int i=0;i<altStockCounts.length;i++){
			if(altStockCounts[i][1]>0){
				cart[c][0]=altStockCounts[i][0];
				cart[c][1]=0;
				c++;
			}
		}
		// Resetting the cursor keeps it within the new, possibly shorter, cart.
		blinkPhase=0;
	}

	/**
	 * Codes 1 to 6 and the numeric-pad keys both work; every case except 7 first checks that cart
	 * is non-empty, because paintCart then indexes cart[blinkPhase].
	 */
	public void handleKey2(int sc, int sk) {
		switch (sc) {
		case 1:
		case KEY_NUM2:
			if(cart != null && cart.length>0){blinkPhase = Math.max(0, blinkPhase - 1);}
			break;
		// Moving down stops at the last row rather than wrapping.
		case 2:
		case KEY_NUM8:
			if (cart != null && cart.length>0){ blinkPhase = Math.min(cart.length - 1, blinkPhase + 1);}
			break;
		case 3:
		case KEY_NUM4:
			if (cart != null && cart.length>0) {
				cart[blinkPhase][1] = Math.max(0, cart[blinkPhase][1] - 1);
			}
			break;
		// Increasing is capped at the owned count found by id, so an item with 3 owned stops at 3;
		// an id absent from stock caps at 0.
		case 4:
		case KEY_NUM6:
			if (cart != null && cart.length>0) {
				int sk2=0;
				for(int j=0;j<altStockCounts.length;j++){
					if(altStockCounts[j][0]==cart[blinkPhase][0]){
						sk2=altStockCounts[j][1];
						break;
					}
				}

				cart[blinkPhase][1] = Math.min(sk2, cart[blinkPhase][1] + 1);
			}
			break;
		case 5:
		case 6:
		case KEY_NUM5:
			if (cart != null && cart.length>0) {
				confirmPending = true;
			}
			break;
		// With sk 0 this calls setState(-1, 0, cursorY); any other sk changes to scene 4.
		case 7:
			if (sk == 0) {
				setState(-1, 0, cursorY);
			} else {
				Game.changeScene(4);
			}
			break;
		default:
			break;
		}
		sc = 999;
	}


	/**
	 * Clears to the background image, then draws a 48x23 title tile chosen from a grid five tiles
	 * wide; no 9 gives column 4, row 1, source (192, 23).
	 */
	public void drawIcon(Graphics g, int no) {
		Painter.drawRegion(g, Game.backgroundImage, 0, 0, 0, 0, GameData.screenWidth, GameData.screenHeight);
		Painter.drawRegion(g, Game.spriteSheet, 6, 10, (no % 5) * 48, (no / 5) * 23, 48, 23);
	}

	/**
	 * Frames the track and places a 16x15 knob at k times the integer step h / n; with h 140 and n
	 * 7 the step is 20, so k 2 sits at 40 and the last row is pinned to h - 15 = 125 so the knob
	 * ends flush with the bottom.
	 */
	public void drawScrollBar(Graphics g, int x, int y, int w, int h, int n, int k) {
		if (n > 0) {
			drawPanel(g, 1, x, y, w, h, 0);
			int b = 0;
			int c = 0;
			int tmp = k * (h / n);
			if (k == n - 1) {
				tmp = h - 15;
			}
			System.out.println("tmp:" + tmp);
			Painter.drawRegion(g, Game.spriteSheet, x - 1, y + 1 + tmp, 56, 98, 16, 15);
		}
	}

	/**
	 * Lays out one entry per effect from left to right: the effect sprite chosen by effect type
	 * (1-based), a sign sprite, then the magnitude, with dx moving past each piece plus room for
	 * three digits.
	 */
	public void drawItemEntry(Graphics g, int cloType, int x, int y) {
		drawPanel(g, 1, x, y, 140, 20, 0);
		int dx = 0 + 6;
		int dy = 0 + 4;
		for (int i = 0; i < clothes[cloType].effects.length; i++) {
			Painter.drawRegion(g, Game.spriteSheet, x + dx, y + dy, barRect[0], barRect[1] + (clothes[cloType].effects[i][0] - 1) * barRect[3], barRect[2], barRect[3]);
			dx += barRect[2] + 2;
			if (clothes[cloType].effects[i][1] > 0) {
				Painter.drawRegion(g, Game.spriteSheet, x + dx, y + dy + 4, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
				dx += barIcons[0][2] + 1;
				Painter.drawNumber(g, Game.spriteSheet, clothes[cloType].effects[i][1], x + dx, y + dy + 2, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
			} else {
				Painter.drawRegion(g, Game.spriteSheet, x + dx, y + dy + 4, barIcons[1][0], barIcons[1][1], barIcons[1][2], barIcons[1][3]);
				dx += barIcons[1][2] + 1;
				Painter.drawNumber(g, Game.spriteSheet, -clothes[cloType].effects[i][1], x + dx, y + dy + 2, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
			}
			dx += 6 + barFrames[0][2] * 3;
		}
	}

	/**
	 * Draws a labelled bar: an icon chosen by type above the frame, a frame made of a left cap,
	 * tiled middle and right cap, then a fill in proportion to c2 / c1; c1 is the divisor, so it
	 * must be non-zero.
	 */
	public static void drawProgressBar(Graphics g, int type, int x, int y, int w, int c2, int c1) {
		Painter.drawRegion(g, Game.spriteSheet, x + 15, y - 10, barRect[0], barRect[1] + type * barRect[3], barRect[2], barRect[3]);
		Painter.drawRegion(g, Game.spriteSheet, x, y, bannerFrames[0][0], bannerFrames[0][1], bannerFrames[0][2], bannerFrames[0][3]);
		Painter.drawRegion(g, Game.spriteSheet, x + w - bannerFrames[2][2], y + 3, bannerFrames[2][0], bannerFrames[2][1], bannerFrames[2][2], bannerFrames[2][3]);
		// The middle tile is drawn once more against the right cap so leftover width from the
		// integer division is covered.
		for (int i = 0; i < (w - bannerFrames[2][2] - bannerFrames[0][2]) / bannerFrames[1][2]; i++) {
			Painter.drawRegion(g, Game.spriteSheet, x + bannerFrames[0][2] + i * bannerFrames[1][2], y + 3, bannerFrames[1][0], bannerFrames[1][1], bannerFrames[1][2], bannerFrames[1][3]);
		}
		Painter.drawRegion(g, Game.spriteSheet, x + w - bannerFrames[2][2] - bannerFrames[1][2], y + 3, bannerFrames[1][0], bannerFrames[1][1], bannerFrames[1][2], bannerFrames[1][3]);
		Painter.drawRegion(g, Game.spriteSheet, x + 3, y + 4, barFillSprites[0][0], barFillSprites[0][1] + type * barFillSprites[0][3], barFillSprites[0][2], barFillSprites[0][3]);
		// Fill width in pixels; for example c2 50, c1 100, w 100 and a left cap 10 wide give 45.
		int width = c2 * (w - bannerFrames[0][2]) / c1;
		// Whole fill segments advance by segment width plus 1; the last call draws the remainder
		// width % (segment + 1) so the fill ends at the exact width.
		for (int i = 0; i < width / (barFillSprites[1][2] + 1); i++) {
			Painter.drawRegion(g, Game.spriteSheet, x + bannerFrames[0][2] - 3 + i * (barFillSprites[1][2] + 1), y + 7, barFillSprites[1][0], barFillSprites[1][1] + type * barFillSprites[1][3], barFillSprites[1][2], barFillSprites[1][3]);
		}
		Painter.drawRegion(g, Game.spriteSheet, x + bannerFrames[0][2] - 3 + (width / (barFillSprites[1][2] + 1)) * (barFillSprites[1][2] + 1), y + 7, barFillSprites[1][0], barFillSprites[1][1] + type * barFillSprites[1][3], width % (barFillSprites[1][2] + 1), barFillSprites[1][3]);
	}

	/**
	 * Draws one of five box styles at (x, y, w, h); styles 0 to 2 are nine-slice frames with the
	 * same layout taken from different tables, and each resets the clip to the full screen first.
	 */
	public static void drawPanel(Graphics g, int type, int x, int y, int w, int h, int color) {
		switch (type) {
		// Table rows 0 to 3 are the corners, 4 and 6 the top and bottom edges, and 5 and 7 the
		// left and right edges.
		case 0:
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(0xF2EDE9);
			g.fillRect(x + 6, y + 6, w - 12, h - 12);
			Painter.drawRegion(g, Game.spriteSheet, x, y, cellOffsets[0][0], cellOffsets[0][1], cellOffsets[0][2], cellOffsets[0][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellOffsets[1][2], y, cellOffsets[1][0], cellOffsets[1][1], cellOffsets[1][2], cellOffsets[1][3]);
			Painter.drawRegion(g, Game.spriteSheet, x, y + h - cellOffsets[2][3], cellOffsets[2][0], cellOffsets[2][1], cellOffsets[2][2], cellOffsets[2][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellOffsets[3][2], y + h - cellOffsets[3][3], cellOffsets[3][0], cellOffsets[3][1], cellOffsets[3][2], cellOffsets[3][3]);
			// Edges repeat in whole tiles from after the left corner; one more tile placed against
			// the right corner covers any leftover gap, overlapping if needed.
			for (int i = 0; i < (w - cellOffsets[0][2] * 2) / cellOffsets[4][2]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x + cellOffsets[0][2] + i * cellOffsets[4][2], y, cellOffsets[4][0], cellOffsets[4][1], cellOffsets[4][2], cellOffsets[4][3]);
				Painter.drawRegion(g, Game.spriteSheet, x + cellOffsets[0][2] + i * cellOffsets[4][2], y + h - cellOffsets[2][3], cellOffsets[6][0], cellOffsets[6][1], cellOffsets[6][2], cellOffsets[6][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellOffsets[1][2] - cellOffsets[4][2], y, cellOffsets[4][0], cellOffsets[4][1], cellOffsets[4][2], cellOffsets[4][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellOffsets[1][2] - cellOffsets[4][2], y + h - cellOffsets[2][3], cellOffsets[6][0], cellOffsets[6][1], cellOffsets[6][2], cellOffsets[6][3]);
			for (int i = 0; i < (h - cellOffsets[0][3] * 2) / cellOffsets[5][3]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x, y + cellOffsets[0][3] + i * cellOffsets[5][3], cellOffsets[5][0], cellOffsets[5][1], cellOffsets[5][2], cellOffsets[5][3]);
				Painter.drawRegion(g, Game.spriteSheet, x + w - cellOffsets[7][2], y + cellOffsets[1][3] + i * cellOffsets[7][3], cellOffsets[7][0], cellOffsets[7][1], cellOffsets[7][2], cellOffsets[7][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x, y + h - cellOffsets[2][3] - cellOffsets[5][3], cellOffsets[5][0], cellOffsets[5][1], cellOffsets[5][2], cellOffsets[5][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellOffsets[7][2], y + h - cellOffsets[2][3] - cellOffsets[5][3], cellOffsets[7][0], cellOffsets[7][1], cellOffsets[7][2], cellOffsets[7][3]);
			break;
		// Same layout as style 0, but with a black fill 2 pixels in from the frame.
		case 1:
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(0x000000);
			g.fillRect(x + 2, y + 2, w - 4, h - 4);
			Painter.drawRegion(g, Game.spriteSheet, x, y, cellSpans[0][0], cellSpans[0][1], cellSpans[0][2], cellSpans[0][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellSpans[1][2], y, cellSpans[1][0], cellSpans[1][1], cellSpans[1][2], cellSpans[1][3]);
			Painter.drawRegion(g, Game.spriteSheet, x, y + h - cellSpans[2][3], cellSpans[2][0], cellSpans[2][1], cellSpans[2][2], cellSpans[2][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellSpans[3][2], y + h - cellSpans[3][3], cellSpans[3][0], cellSpans[3][1], cellSpans[3][2], cellSpans[3][3]);
			for (int i = 0; i < (w - cellSpans[0][2] * 2) / cellSpans[4][2]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x + cellSpans[0][2] + i * cellSpans[4][2], y, cellSpans[4][0], cellSpans[4][1], cellSpans[4][2], cellSpans[4][3]);
				Painter.drawRegion(g, Game.spriteSheet, x + cellSpans[0][2] + i * cellSpans[4][2], y + h - cellSpans[2][3], cellSpans[6][0], cellSpans[6][1], cellSpans[6][2], cellSpans[6][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellSpans[1][2] - cellSpans[4][2], y, cellSpans[4][0], cellSpans[4][1], cellSpans[4][2], cellSpans[4][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellSpans[1][2] - cellSpans[4][2], y + h - cellSpans[2][3], cellSpans[6][0], cellSpans[6][1], cellSpans[6][2], cellSpans[6][3]);
			for (int i = 0; i < (h - cellSpans[0][3] * 2) / cellSpans[5][3]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x, y + cellSpans[0][3] + i * cellSpans[5][3], cellSpans[5][0], cellSpans[5][1], cellSpans[5][2], cellSpans[5][3]);
				Painter.drawRegion(g, Game.spriteSheet, x + w - cellSpans[7][2], y + cellSpans[1][3] + i * cellSpans[7][3], cellSpans[7][0], cellSpans[7][1], cellSpans[7][2], cellSpans[7][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x, y + h - cellSpans[2][3] - cellSpans[5][3], cellSpans[5][0], cellSpans[5][1], cellSpans[5][2], cellSpans[5][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellSpans[7][2], y + h - cellSpans[2][3] - cellSpans[5][3], cellSpans[7][0], cellSpans[7][1], cellSpans[7][2], cellSpans[7][3]);
			break;
		// Same layout with no fill, so whatever is drawn below shows through the frame.
		case 2:
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			Painter.drawRegion(g, Game.spriteSheet, x, y, altKeyRects[0][0], altKeyRects[0][1], altKeyRects[0][2], altKeyRects[0][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - altKeyRects[1][2], y, altKeyRects[1][0], altKeyRects[1][1], altKeyRects[1][2], altKeyRects[1][3]);
			Painter.drawRegion(g, Game.spriteSheet, x, y + h - altKeyRects[2][3], altKeyRects[2][0], altKeyRects[2][1], altKeyRects[2][2], altKeyRects[2][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - altKeyRects[3][2], y + h - altKeyRects[3][3], altKeyRects[3][0], altKeyRects[3][1], altKeyRects[3][2], altKeyRects[3][3]);
			for (int i = 0; i < (w - altKeyRects[0][2] * 2) / altKeyRects[4][2]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x + altKeyRects[0][2] + i * altKeyRects[4][2], y, altKeyRects[4][0], altKeyRects[4][1], altKeyRects[4][2], altKeyRects[4][3]);
				Painter.drawRegion(g, Game.spriteSheet, x + altKeyRects[0][2] + i * altKeyRects[4][2], y + h - altKeyRects[2][3], altKeyRects[6][0], altKeyRects[6][1], altKeyRects[6][2], altKeyRects[6][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x + w - altKeyRects[1][2] - altKeyRects[4][2], y, altKeyRects[4][0], altKeyRects[4][1], altKeyRects[4][2], altKeyRects[4][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - altKeyRects[1][2] - altKeyRects[4][2], y + h - altKeyRects[2][3], altKeyRects[6][0], altKeyRects[6][1], altKeyRects[6][2], altKeyRects[6][3]);
			for (int i = 0; i < (h - altKeyRects[0][3] * 2) / altKeyRects[5][3]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x, y + altKeyRects[0][3] + i * altKeyRects[5][3], altKeyRects[5][0], altKeyRects[5][1], altKeyRects[5][2], altKeyRects[5][3]);
				Painter.drawRegion(g, Game.spriteSheet, x + w - altKeyRects[7][2], y + altKeyRects[1][3] + i * altKeyRects[7][3], altKeyRects[7][0], altKeyRects[7][1], altKeyRects[7][2], altKeyRects[7][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x, y + h - altKeyRects[2][3] - altKeyRects[5][3], altKeyRects[5][0], altKeyRects[5][1], altKeyRects[5][2], altKeyRects[5][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - altKeyRects[7][2], y + h - altKeyRects[2][3] - altKeyRects[5][3], altKeyRects[7][0], altKeyRects[7][1], altKeyRects[7][2], altKeyRects[7][3]);
			break;
		// Single-row strip with end caps and a tiled middle; the right cap sits 5 pixels lower and
		// the clip is left as it is.
		case 3:
			Painter.drawRegion(g, Game.spriteSheet, x, y, cellFrames[0][0], cellFrames[0][1], cellFrames[0][2], cellFrames[0][3]);
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellFrames[1][2], y + 5, cellFrames[1][0], cellFrames[1][1], cellFrames[1][2], cellFrames[1][3]);
			for (int i = 0; i < (w - cellFrames[0][2] * 2) / cellFrames[2][2]; i++) {
				Painter.drawRegion(g, Game.spriteSheet, x + cellFrames[0][2] + i * cellFrames[2][2], y, cellFrames[2][0], cellFrames[2][1], cellFrames[2][2], cellFrames[2][3]);
			}
			Painter.drawRegion(g, Game.spriteSheet, x + w - cellFrames[1][2] - cellFrames[2][2], y, cellFrames[2][0], cellFrames[2][1], cellFrames[2][2], cellFrames[2][3]);
			break;
		// Solid box: a white rectangle with the given colour filled 1 pixel inside it, giving a
		// white border.
		case 4:
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, w, h);
			g.setColor(color);
			g.fillRect(x + 1, y + 1, w - 2, h - 2);
			break;
		default:
			break;
		}
	}
}
