/*
 * Draws two menu pages for a pair of player characters on a MIDP Canvas, a skill list and a 5 by 3
 * item grid, and turns key codes into selections. Both pages share cart, the filtered list being
 * shown, and blinkPhase, the selected index into it. filterBySkillType or filterAvailable must
 * rebuild cart before painting, and each resets blinkPhase to 0. Each paint method draws the
 * selected player's hp and mp, the list and the selected entry's description, then passes the key
 * to handleKey or handleInputState and returns what they report. Using an item goes through
 * canUpgrade and applyUpgrade, which change player stats and lower the item's count in
 * availableData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ResourceLoader extends Canvas implements Runnable {

	public int menuState;

	public static int[][] iconRects;

	public static int[][] panelRects;

	public static int[][] buttonRects;

	public static int[][] arrowRects;

	// 消耗图标的位置: x, y, 宽, 高
	public static int[] barRect;

	/**
	 * Sprite rectangles in Game.panelImage; row 1 supplies the small mark drawn before the cost
	 * number on the skill page.
	 */
	public int[][] barIcons;

	// 数字图片的位置: x, y, 宽, 高
	public int[][] barFrames;

	/**
	 * Sub-mode of the current page. On the skill page, 0 lets confirm spend mp and 1 only reports
	 * the pick. On the item page, 0 and 2 browse the grid, while 1 and 3 show the player picker.
	 */
	public int cursorX;

	/**
	 * Only ever compared with 1. Above 1, left and right may switch players, and confirming on the
	 * item page opens the player picker first.
	 */
	public int cursorY;

	// 描述信息的起始坐标
	public int[] cellSpans;

	/**
	 * Item definitions indexed by item id; each has effects rows of type and amount, infoLines and
	 * a paint method.
	 */
	public Item[] clothes;

	// 每行: 物品编号, 数量
	public int[][] availableData;

	/**
	 * List being shown: on the skill page each row holds one skill index, on the item page each
	 * row holds item id and count. It is null when nothing matched, and the paint and key methods
	 * check for that before indexing it.
	 */
	public int[][] cart;

	/**
	 * Index of the selected row in cart, kept between 0 and cart.length - 1 by the key handlers.
	 */
	public int blinkPhase;

	/**
	 * Index into the players arrays of the player whose stats are shown and changed; toggled as 1
	 * - value, so it stays 0 or 1.
	 */
	public int selectPlyIdx;

	/**
	 * Skill names indexed by skill index.
	 */
	public String[] messages;

	/**
	 * Description lines indexed by skill index.
	 */
	public String[][] descriptions;

	// 每行: 技能类型, 消耗魔法值, ..., 攻击方式, 回复值
	public int[][] levelTable;

	/**
	 * Per skill index; only entries above 0 enter the skill list and can be confirmed.
	 */
	public int[] counts;

	/**
	 * Returns the same value as handleKey: a skill index, -1 or -2. Each row's cart[i][0] indexes
	 * levelTable, messages, descriptions and counts, and picks the 24 pixel column in the
	 * Game.itemImage strip.
	 */
	public int paintSkillPage(Graphics g, Player2[] players, int keyCode) {
		drawIcon(g, 3);
		drawPanel(g, 1, 11, 42, 38, 38, 0xff9900);
		GraphicsUtil.drawSprite(g, Game.iconImage, 14, 45, players[selectPlyIdx].playerType * 32, 0, 32, 32);
		// The 9 by 10 marker beside the portrait shows only when the second player is active; it
		// sits right of the portrait for player 0 and left of it for player 1.
		if (players[1].active == true) {
			if (selectPlyIdx == 0) {
				GraphicsUtil.drawSprite(g, Game.panelImage, 48, 56, 226, 46, 9, 10);
			} else {
				GraphicsUtil.drawSprite(g, Game.panelImage, 2, 56, 226, 46, 9, 10);
			}
		}
		GraphicsUtil.drawSprite(g, Game.panelImage, 20, 92, 24, 106, 24, 12);
		// hp
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].hp, 170, 52, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		GraphicsUtil.drawSprite(g, Game.panelImage, 191, 51, 116, 61, 6, 11);
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].maxHp, 200, 52, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		// Hp bar from current and max hp; the mp bar below uses the same layout 32 pixels lower.
		drawProgressBar(g, 0, 65, 62, 168, (int) (players[selectPlyIdx].hp), (int) (players[selectPlyIdx].maxHp));
		// mp
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].mp, 170, 84, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		GraphicsUtil.drawSprite(g, Game.panelImage, 191, 84, 116, 61, 6, 11);
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].maxMp, 200, 84, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		drawProgressBar(g, 1, 65, 94, 168, (int) (players[selectPlyIdx].mp), (int) (players[selectPlyIdx].maxMp));
		// 画出line
		for (int i = 0; i < GameUtilities.screenWidth / 20 + 1; i++) {
			GraphicsUtil.drawSprite(g, Game.panelImage, 0 + i * 20, 116, 96, 78, 20, 5);
		}

		// With no usable skill the list is empty, and only the keys are handled.
		if (cart == null) {
			return handleKey(keyCode, players);
		}
		// The scroll bar appears only when the list has more than the three visible rows.
		if (cart.length > 3) {
			drawScrollBar(g, 212, 128, 14, 110, cart.length, blinkPhase);
		}
		// Shows three rows and keeps the selection on the last row once it passes row 2. Example:
		// blinkPhase 4 gives index 2, rows 2 to 4, and the highlight at y 136 + 2 * 40 = 216.
		// Since blinkPhase is at most cart.length - 1, index + num never passes cart.length.
		int index = Math.max(0, blinkPhase - 2);
		int num = Math.min(cart.length, 3);
		drawPanel(g, 1, 35, 136 + (blinkPhase - index) * 40, 170, 35, 0xff9900);
		int SKILL2 = 0;
		for (int i = index; i < index + num; i++) {
			GraphicsUtil.drawSprite(g, Game.itemImage, 40, 140 + (i - index) * 40, cart[i][0] * 24, 0, 24, 24);
			// Cost is column 1 of levelTable, except skill 0, which costs an eighth of max mp by
			// integer division, so maxMp 100 costs 12. Names of skills the player cannot afford
			// are drawn gray.
			int csMp = levelTable[cart[i][0]][1];
			if (cart[i][0] == 0) {
				csMp = players[selectPlyIdx].maxMp / 8;
			}
			g.setColor(0xffffff);
			if (players[selectPlyIdx].mp >= csMp) {
				GraphicsUtil.drawString(g, messages[cart[i][0]], 79, 140 + (i - index) * 40, 0xffffff);
			} else {
				GraphicsUtil.drawString(g, messages[cart[i][0]], 79, 140 + (i - index) * 40, 0x999999);
			}
		}
		// Cost of the selected skill, worked out the same way, for the strip below.
		int csMp = levelTable[cart[blinkPhase][0]][1];
		if (cart[blinkPhase][0] == 0) {
			csMp = players[selectPlyIdx].maxMp / 8;
		}

		// 画出消耗的魔法值背景
		int x = 57;
		int y = 109;
		drawPanel(g, 1, x, y, 136, 20, 0);
		// The strip is laid out left to right by moving x past each piece: the cost icon, the
		// barIcons[1] mark, the number with room for three digits plus 8, then two attack-mode
		// icons.
		x += 6;
		int y2 = 4;
		GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, barRect[0], barRect[1] + 12,
				barRect[2], barRect[3]);
		//消耗numer
		x += (barRect[2] + 2);
		GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2 + 4, barIcons[1][0], barIcons[1][1],
				barIcons[1][2], barIcons[1][3]);
		x += (barIcons[1][2] + 1);
		GraphicsUtil.drawNumber(g, Game.panelImage, csMp, x, y + y2 + 2, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		x += (3 * barFrames[0][2] + 8);
		System.out.println("skil=" + (blinkPhase));
		System.out.println("skil1=" + levelTable[cart[blinkPhase][0]][4]);
		// 按攻击方式画出两个图标
		switch (levelTable[cart[blinkPhase][0]][4]) {
		case 0:
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 132, 94, barRect[2], barRect[3]);
			x += (barRect[2]);
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 132, 106, barRect[2], barRect[3]);
			break;
		case 1:
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 216, 118, barRect[2], barRect[3]);
			x += (barRect[2]);
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 132, 106, barRect[2], barRect[3]);
			break;
		case 2:
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 132, 94, barRect[2], barRect[3]);
			x += (barRect[2]);
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 0, 70, barRect[2], barRect[3]);
			break;
		case 3:
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 216, 118, barRect[2], barRect[3]);
			x += (barRect[2]);
			GraphicsUtil.drawSprite(g, Game.panelImage, x, y + y2, 0, 70, barRect[2], barRect[3]);
			break;
		default:
			break;
		}
		//画出描述信息
		drawPanel(g, 1, cellSpans[0] - 4, cellSpans[1] - 4, 215, 65, 0);
		// One line per description string, spaced GameUtilities.spacing apart from the origin in
		// cellSpans.
		for (int i = 0; i < descriptions[cart[blinkPhase][0]].length; i++) {
			g.setColor(0xffffff);
			EntityHolder.drawText(g, descriptions[cart[blinkPhase][0]][i], cellSpans[0],
					cellSpans[1] + i * GameUtilities.spacing,
					g.getFont().stringWidth(descriptions[cart[blinkPhase][0]][i]), GameUtilities.spacing);
		}
		return handleKey(keyCode, players);
	}

	// 筛选指定类型中可以使用的技能
	public void filterBySkillType(int skillType) {
		// Counts matches first to size cart exactly, then fills it with the same test. With no
		// match, the fill loop never touches the null cart.
		int index = 0;
		for (int i = 0; i < levelTable.length; i++) {
			if (levelTable[i][0] == skillType && counts[i] > 0) {
				index++;
			}
		}
		if (index > 0) {
			cart = new int[index][1];
		} else {
			cart = null;
		}

		int k = 0;
		for (int i = 0; i < levelTable.length; i++) {
			if (levelTable[i][0] == skillType && counts[i] > 0) {
				cart[k][0] = i;
				k++;
			}
		}
		// Reset so the selection never points past the end of a shorter list.
		this.blinkPhase = 0;
	}

	// 技能页的按键处理, 返回选中的技能, -1 为未选, -2 为返回
	public int handleKey(int keyCode, Player2[] players) {
		int skillIndex = -1;
		switch (keyCode) {
		case 1:
		case 50:
			// Keys 50 and 56 are the Canvas KEY_NUM2 and KEY_NUM8 codes. Up and down move one row
			// and clamp at the ends.
			blinkPhase = Math.max(0, blinkPhase - 1);
			break;
		case 2:
		case 56:
			if (cart != null)
				blinkPhase = Math.min(cart.length - 1, blinkPhase + 1);
			break;
		case 3:
		case 4:
		case 52:
		case 54:
			// Switching player also rebuilds the list, using the player index as the skill type.
			if (cursorY > 1 && cursorX == 0) {
				selectPlyIdx = 1 - selectPlyIdx;
				filterBySkillType(selectPlyIdx);
			}
			break;
		case 5:
		case 6:
		case 53:
			switch (cursorX) {
			case 0:
				if (cart != null && counts[cart[blinkPhase][0]] > 0) {
					int csMp = levelTable[cart[blinkPhase][0]][1];
					if (cart[blinkPhase][0] == 0) {
						csMp = players[selectPlyIdx].maxMp / 8;
					}
					// When mp is below the cost, nothing is chosen and -1 is returned.
					if (players[selectPlyIdx].mp >= csMp) {
						skillIndex = cart[blinkPhase][0];
						// Only attack modes 0 and 1 take mp and add hp here. Other modes just
						// return the skill index. The mp taken is the cost checked above.
						switch (levelTable[cart[blinkPhase][0]][4]) {
						case 0:
							players[selectPlyIdx].addMp(-csMp);
							players[selectPlyIdx].addHp(levelTable[cart[blinkPhase][0]][5]);
							break;
						case 1:
							players[selectPlyIdx].addMp(-csMp);
							players[selectPlyIdx].addHp(levelTable[cart[blinkPhase][0]][5]);
							break;
						default:
							break;
						}
					}
				}
				break;
			// In mode 1 the pick is only reported; no mp is spent here.
			case 1:
				if (cart != null && counts[cart[blinkPhase][0]] > 0) {
					int csMp = levelTable[cart[blinkPhase][0]][1];
					if (cart[blinkPhase][0] == 0) {
						csMp = players[selectPlyIdx].maxMp / 8;
					}
					if (players[selectPlyIdx].mp >= csMp) {
						skillIndex = cart[blinkPhase][0];
					}
				}
				break;
			default:
				break;
			}
			break;
		// For the back key, mode 0 calls setState with cursorY, and mode 1 returns -2 at once.
		case 7:
			switch (cursorX) {
			case 0:
				setState(-1, 0, cursorY);
				break;
			case 1:
				return -2;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return skillIndex;
	}

	/**
	 * Keeps only the availableData rows whose count is above 0, copying id and count into cart in
	 * the same order; an empty result leaves cart null.
	 */
	public void filterAvailable() {
		int index = 0;
		for (int i = 0; i < availableData.length; i++) {
			if (availableData[i][1] > 0) {
				index++;
			}
		}
		if (index > 0) {
			cart = new int[index][2];
			int k = 0;
			for (int i = 0; i < availableData.length; i++) {
				if (availableData[i][1] > 0) {
					cart[k][0] = availableData[i][0];
					cart[k][1] = availableData[i][1];
					k++;
				}
			}
		} else {
			cart = null;
		}
		this.blinkPhase = 0;
	}

	/**
	 * Returns the pair from handleInputState: the player index, then an item id, -1 or -2.
	 */
	public int[] paintUpgradePage(Graphics g, Player2[] players, int keyCode) {
		drawIcon(g, 1);
		drawPanel(g, 1, 11, 42, 38, 38, 0xff9900);
		GraphicsUtil.drawSprite(g, Game.iconImage, 14, 45, players[selectPlyIdx].playerType * 4 * 32, 0, 32, 32);
		GraphicsUtil.drawSprite(g, Game.panelImage, 20, 92, 24, 106, 24, 12);
		// hp
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].hp, 170, 52, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		GraphicsUtil.drawSprite(g, Game.panelImage, 191, 51, 116, 61, 6, 11);
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].maxHp, 200, 52, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		drawProgressBar(g, 0, 65, 62, 168, players[selectPlyIdx].hp, players[selectPlyIdx].maxHp);
		// mp
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].mp, 170, 84, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		GraphicsUtil.drawSprite(g, Game.panelImage, 191, 84, 116, 61, 6, 11);
		GraphicsUtil.drawNumber(g, Game.panelImage, players[selectPlyIdx].maxMp, 200, 84, barFrames[0][0], barFrames[0][1],
				barFrames[0][2], barFrames[0][3]);
		drawProgressBar(g, 1, 65, 94, 168, players[selectPlyIdx].mp, players[selectPlyIdx].maxMp);
		// 画出line
		for (int i = 0; i < GameUtilities.screenWidth / 20 + 1; i++) {
			GraphicsUtil.drawSprite(g, Game.panelImage, 0 + i * 20, 116, 96, 78, 20, 5);
		}
		// 画出 5 x 3 的格子和选中框
		for (int i = 0; i < 15; i++) {
			drawPanel(g, 2, 20 + i % 5 * 38, 136 + i / 5 * 39, 24, 24, 0);
		}
		// The grid shows pages of 15; blinkPhase % 5 is the column and blinkPhase % 15 / 5 is the
		// row. Example: blinkPhase 17 is on the second page at column 2, row 0, so the box sits at
		// (93, 133).
		drawPanel(g, 1, 17 + blinkPhase % 5 * 38, 133 + blinkPhase % 15 / 5 * 39, 30, 30, 0);
		if (cart != null && cart.length > 0) {
			if (cart.length > 15) {
				drawScrollBar(g, 212, 128, 14, 110, cart.length, blinkPhase);
			}
			for (int i = 0; i < 15; i++) {
				// blinkPhase / 15 * 15 is the first cart index of the current page, so blinkPhase
				// 17 shows cart rows 15 to 29 where they exist.
				if (blinkPhase / 15 * 15 + i < cart.length) {
					clothes[cart[blinkPhase / 15 * 15 + i][0]].paint(g, 20 + i % 5 * 38, 136 + i / 5 * 39);
					drawPanel(g, 2, 24 + i % 5 * 38, 162 + i / 5 * 39, 15, 10, 0);
					// 两位数的数量向左移
					if (cart[blinkPhase / 15 * 15 + i][1] > 9) {
						GraphicsUtil.drawNumber(g, Game.panelImage, cart[blinkPhase / 15 * 15 + i][1], 27 + i % 5 * 38,
								165 + i / 5 * 39, barFrames[2][0], barFrames[2][1], barFrames[2][2], barFrames[2][3]);
					} else {
						GraphicsUtil.drawNumber(g, Game.panelImage, cart[blinkPhase / 15 * 15 + i][1], 30 + i % 5 * 38,
								165 + i / 5 * 39, barFrames[2][0], barFrames[2][1], barFrames[2][2], barFrames[2][3]);
					}
				}
			}
			// The stats and description follow the selected row, not the start of the page.
			drawItemStats(g, cart[blinkPhase][0], 57, 109);
			//画出描述信息
			drawPanel(g, 1, cellSpans[0] - 4, cellSpans[1] - 4, 215, 65, 0);
			for (int i = 0; i < clothes[cart[blinkPhase][0]].infoLines.length; i++) {
				g.setColor(0xffffff);
				EntityHolder.drawText(g, clothes[cart[blinkPhase][0]].infoLines[i], cellSpans[0],
						cellSpans[1] + i * GameUtilities.spacing,
						g.getFont().stringWidth(clothes[cart[blinkPhase][0]].infoLines[i]), GameUtilities.spacing);
			}
		}
		// 选择使用物品的角色
		switch (cursorX) {
		case 1:
		case 3:
			// The picker is a 128 by 80 box centered on the screen with both portraits; the
			// highlight sits on the left portrait for player 0.
			drawPanel(g, 0, (GameUtilities.screenWidth - 128) / 2, (GameUtilities.screenHeight - 80) / 2, 128, 80, 0);
			if (selectPlyIdx == 0) {
				drawPanel(g, 1, (GameUtilities.screenWidth - 128) / 2 + 12, (GameUtilities.screenHeight - 32) / 2 - 3, 38,
						38, 0);
			} else {
				drawPanel(g, 1, (GameUtilities.screenWidth - 128) / 2 + 128 - 15 - 32 - 3,
						(GameUtilities.screenHeight - 32) / 2 - 3, 38, 38, 0);
			}
			GraphicsUtil.drawSprite(g, Game.iconImage, (GameUtilities.screenWidth - 128) / 2 + 15,
					(GameUtilities.screenHeight - 32) / 2, 0, 0, 32, 32);
			GraphicsUtil.drawSprite(g, Game.iconImage, (GameUtilities.screenWidth - 128) / 2 + 128 - 15 - 32,
					(GameUtilities.screenHeight - 32) / 2, 32, 0, 32, 32);
			break;
		default:
			break;
		}
		return handleInputState(keyCode, players);
	}

	public int[] handleInputState(int keyCode, Player2[] players) {
		// Element 0 is selectPlyIdx as it was on entry. Element 1 stays -1, becomes an item id, or
		// becomes -2 for back from mode 2.
		int plySkillIndex[] = { selectPlyIdx, -1 };
		System.out.println("showState=" + (this.cursorX) + " playerNum=" + (this.cursorY) + "");
		choose: switch (keyCode) {
		case 1:
		case 50:
			// Up and down jump one grid row of five, clamped to the list.
			if (cart != null && cart.length > 0) {
				blinkPhase = Math.max(0, blinkPhase - 5);
			}
			break;
		case 2:
		case 56:
			if (cart != null && cart.length > 0) {
				blinkPhase = Math.min(cart.length - 1, blinkPhase + 5);
			}
			break;
		case 3:
		case 52:
			switch (cursorX) {
			case 0:
			case 2:
				if (cart != null && cart.length > 0) {
					blinkPhase = Math.max(0, blinkPhase - 1);
				}
				break;
			case 1:
			case 3:
				// In picker modes, left and right toggle the player instead of moving the
				// selection.
				selectPlyIdx = 1 - selectPlyIdx;
				break;
			default:
				break;
			}
			break;
		case 4:
		case 54:
			switch (cursorX) {
			case 0:
			case 2:
				if (cart != null && cart.length > 0) {
					blinkPhase = Math.min(cart.length - 1, blinkPhase + 1);
				}
				break;
			case 1:
			case 3:
				selectPlyIdx = 1 - selectPlyIdx;
				break;
			default:
				break;
			}
			break;
		case 5:
		case 6:
		case 53:
			if (cart != null && cart.length > 0) {
				switch (cursorX) {
				case 0:
					// When cursorY is above 1, confirm opens the picker first (mode 0 goes to 1,
					// mode 2 goes to 3). Otherwise mode 0 uses the item at once and mode 2 returns
					// it.
					if (cursorY > 1) {
						cursorX = 1;
						break choose;
					}
					applyUpgrade(cart[blinkPhase][0], players);
					// Rebuilding the list drops items whose count reached 0 and moves the
					// selection back to the first item.
					filterAvailable();
					break choose;
				case 1:
					// Mode 1 only leaves the inner switch, so control reaches the use below and
					// then returns to mode 0.
					break;
				case 2:
					if (cursorY > 1) {
						cursorX = 3;
						break choose;
					}
					plySkillIndex[1] = cart[blinkPhase][0];
					return plySkillIndex;
				case 3:
					plySkillIndex[1] = cart[blinkPhase][0];
					return plySkillIndex;
				default:
					break choose;
				}
				applyUpgrade(cart[blinkPhase][0], players);
				filterAvailable();
				cursorX = 0;
			}
			break;
		case 7:
			switch (cursorX) {
			case 0:
				setState(-1, 0, cursorY);
				break;
			case 1:
			case 3:
				cursorX = 0;
				break;
			// Back from mode 2 reports -2 so the caller can leave the page.
			case 2:
				cursorX = 0;
				plySkillIndex[1] = -2;
				return plySkillIndex;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return plySkillIndex;
	}

	/**
	 * Returns false only when the item has at least one hp, mp, attack, defense or level effect and
	 * every one of those stats is already capped. An item with hp and mp effects where only hp is
	 * full still returns true. Link types 6 and others are not counted.
	 */
	public boolean canUpgrade(int collect, Player2[] players) {
		int length = 0;// 所需属性总和
		int k = 0;// 条件满足的条件个数;
		boolean able;
		// Each effect row is type then amount. Types 1, 2, 3, 4 and 7 add to length, and k counts
		// those whose stat is already at its cap: hp or mp equal to the maximum, attack or defense
		// at 999, level at 99.
		for (int i = 0; i < clothes[collect].effects.length; i++) {
			switch (clothes[collect].effects[i][0]) {
			case 1:
				length++;
				if (players[selectPlyIdx].hp == players[selectPlyIdx].maxHp) {
					k++;
				}
				break;
			case 2:
				length++;
				if (players[selectPlyIdx].mp == players[selectPlyIdx].maxMp) {
					k++;
				}
				break;
			case 3:
				length++;
				if (players[selectPlyIdx].attack == 999) {
					k++;
				}
				break;
			case 4:
				length++;
				if (players[selectPlyIdx].defense == 999) {
					k++;
				}
				break;
			case 7:
				length++;
				if (players[selectPlyIdx].level == 99) {
					k++;
				}
				break;
			default:
				break;
			}
		}

		if (length != 0 && length == k) {
			able = false;
		} else {
			able = true;
		}
		return able;

	}

	/**
	 * Applies each effect of the item to the selected player, then takes one from its count in
	 * availableData whether or not any stat changed. Amounts are read through cart[blinkPhase], so
	 * collect must be the selected row's item id, which both callers pass.
	 */
	public void applyUpgrade(int collect, Player2[] players) {
		// 要是属性已满足则属性不加
		if (canUpgrade(collect, players)) {
			for (int i = 0; i < clothes[collect].effects.length; i++) {
				switch (clothes[collect].effects[i][0]) {
				case 1:
					players[selectPlyIdx].addHp(clothes[cart[blinkPhase][0]].effects[i][1]);
					break;
				case 2:
					players[selectPlyIdx].addMp(clothes[cart[blinkPhase][0]].effects[i][1]);
					break;
				case 3:
					players[selectPlyIdx].addAttack(clothes[cart[blinkPhase][0]].effects[i][1]);
					break;
				case 4:
					players[selectPlyIdx].addDefense(clothes[cart[blinkPhase][0]].effects[i][1]);
					break;
				// Exp effects are applied but do not count in canUpgrade's cap check.
				case 6:
					players[selectPlyIdx].addExp(clothes[cart[blinkPhase][0]].effects[i][1]);
					break;
				case 7:
					players[selectPlyIdx].levelUpTo(players[selectPlyIdx].level + clothes[cart[blinkPhase][0]].effects[i][1]);
					break;
				default:
					break;
				}
			}
		}
		// 将用掉的物品数量减一
		for (int k = 0; k < availableData.length; k++) {
			// Only the first row with this id is lowered, and never below 0.
			if (availableData[k][0] == collect) {
				availableData[k][1] = Math.max(0, availableData[k][1] - 1);
				break;
			}
		}
	}

}
