/*
 * A menu canvas that draws one screen per frame and feeds that screen the pending key code, so
 * drawing and input handling happen in the same call. paintState dispatches on state. setState
 * switches screens: it resets the cursors, builds the list the new screen needs and resets the
 * dialog choice. The main menu (state -1) is a small page machine driven by cursorY2 and
 * cursorRow. Its entries lead to the status page (state 0), the skill page and the save slots. A
 * two-choice dialog (states 14 and 15) leads into states 6–9. Key codes come in pairs: 1/50, 2/56,
 * 3/52 and 4/54 are directions, 5/53/6 are fire and 7 is back, matching the numeric-keypad codes
 * Canvas reports for keys 2, 8, 4, 6 and 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ResourceLoader extends Canvas implements Runnable {
    /**
     * Chooses the screen paintState draws: -1 is the main menu and 0–15 are the other screens.
     * Change it through setState so the matching list is rebuilt.
     */
    public int state;
    /**
     * Each row holds six ints given to drawRegion as destination x and y offsets, then source x,
     * y, width and height in the tab image. Page 0 reads the row at cursorRow (0–3); pages 1 and 2
     * read fixed rows 2 and 3.
     */
    public static int[][] levelTable;
    /**
     * Same six-int layout as levelTable. Every row is drawn over the tab image on menu pages 0–2.
     */
    public static int[][] buttonRects;
    public static int[][] panelRects;
    public static int[][] iconRects;
    public static int[][] slotRects;
    public static int[][] listRects;
    public static int[][] tabRects;
    public static int[][] markRects;
    /**
     * Row 0 gives the four glyph-source ints that every drawNumber call on the status page uses.
     */
    public int[][] barFrames;
    public int cursorX;
    public int cursorY;
    /**
     * A four-int source rectangle drawn at (80,72) on the status page, just left of the level
     * number.
     */
    public int[] barRect2;
    /**
     * Used as a four-int source rectangle, drawn at (140,58) just left of the gold amount.
     */
    public int[] cellTimers;
    /**
     * paintAll sets column 0 to -1 and column 1 to 0 in every row. clearSelections zeroes only
     * column 1 and keeps column 0.
     */
    public int[][] availableData;
    public int[][] altStockCounts;
    public int blinkPhase;     // cursor (0/1) in the two-choice dialog
    public int cursorY2;       // current menu page
    public int cursorRow;      // cursor within the page
    public int activeAvatar;   // which hero (0/1) the status/item pages show
    public boolean confirmPending;   // a Y/N confirm overlay is collecting input

    /**
     * The rows are reset before every full paint, and the three layers are drawn in order, so the
     * overlay lands on top of the items and the items on top of the background.
     */
    public void paintAll(Graphics g) {
        for (int i = 0; i < availableData.length; i++) {
            availableData[i][0] = -1;
            availableData[i][1] = 0;
        }
        for (int ai = 0; ai < altStockCounts.length; ai++) {
            altStockCounts[ai][0] = -1;
            altStockCounts[ai][1] = 0;
        }
        paintBackground(g);
        paintItems(g);
        paintOverlay(g);
    }

    /**
     * Unlike paintAll, this keeps column 0 of each row and zeroes only column 1.
     */
    public void clearSelections() {
        for (int i = 0; i < availableData.length; i++) {
            availableData[i][1] = 0;
        }
        for (int i = 0; i < altStockCounts.length; i++) {
            altStockCounts[i][1] = 0;
        }
    }

    /**
     * Each painter receives the key code and acts on it after drawing. States 3–5 become slot
     * index 0–2 for the hero chosen by activeAvatar; states 6–10 always use hero 0. Pairs 12/13
     * and 14/15 share one painter with a mode argument. Any state outside -1..15 draws nothing.
     */
    public void paintState(Graphics g, Player2[] heroes, int event) {
        switch (state) {
        case -1: paintPanel(g, event, 2, 2); break;
        case 0: paintBattle2(g, heroes, event); break;
        case 1: paintBattle(g, heroes, event); break;
        case 2: paintDressing(g, heroes, event); break;
        case 3: case 4: case 5: paintSlotDetail(g, heroes[this.activeAvatar], state - 3, event); break;
        case 6: drawShop(g, heroes[0], event, cursorX); break;
        case 7: drawCart(g, heroes[0], event, cursorX); break;
        case 8: drawAltShop(g, heroes[0], event, cursorX); break;
        case 9: paintCart(g, heroes[0], event, cursorX); break;
        case 10: paintItemList(g, heroes[0], event); break;
        case 11: paintSkillPage(g, heroes, event); break;
        case 12: paintSaveSlots(g, heroes, 0, event); break;
        case 13: paintSaveSlots(g, heroes, 1, event); break;
        case 14: {
        	paintDialog(g, 0, event);
        	break;
        }
        case 15: paintDialog(g, 1, event);
        break;
        }
    }

    public void setState(int newStatus, int startRow, int startCursor) {
        this.state = newStatus;
        this.cursorX = startRow;
        this.cursorY = startCursor;
        // The image is loaded only while it is still null, so later state changes reuse it.
        if (Game.pbImage == null) {
            Game.pbImage = Game.loadImage("/pb.png");
        }

        // Rebuilds the list the new screen reads. States 2, -1, 0 and 12–15 need none.
        switch (newStatus) {
        case 1: filterAvailable(); break;
        case 6: loadCategory();    break;
        case 8: loadAltCategory(); break;
        case 7: buildCart();       break;
        case 9: rebuildCart();     break;
        case 11: filterBySkillType(activeAvatar);  break;
        // For example, setState(4, …) calls filterByCategory(1). This matches paintState, which
        // passes state - 3 as the slot index.
        case 3: case 4: case 5: filterByCategory(newStatus - 3); break;
        case 10: buildOwnedList(); break;
        case 2: 
        default: break;
        }
        // Reset last, so every dialog opened through setState starts on its first option.
        blinkPhase = 0;
    }

    // Draws the main menu pages and handles their keys.
    public void paintPanel(Graphics g, int key, int x, int y) {
        // Pages use disjoint cursorRow ranges: page 0 uses rows 0–3, page 1 rows 4–5, page 2 rows
        // 6–8 (6–9 when GameData.music is on), and page 3 is the intro text.
        switch (cursorY2) {
            case 0: //选项卡1
                GraphicsUtil.drawRegion(g, Game.tabImage, x, y, 0, 0, 81, 81);
                // The highlight follows cursorRow, so cursorRow must stay within 0–3 on this page
                // to index levelTable.
                GraphicsUtil.drawRegion(g, Game.tabImage, x + ResourceLoader.levelTable[cursorRow][0], y + ResourceLoader.levelTable[cursorRow][1], ResourceLoader.levelTable[cursorRow][2], ResourceLoader.levelTable[cursorRow][3], ResourceLoader.levelTable[cursorRow][4], ResourceLoader.levelTable[cursorRow][5]);
                for (int i = 0; i < ResourceLoader.buttonRects.length; i++) {
                	GraphicsUtil.drawRegion(g, Game.tabImage, x + ResourceLoader.buttonRects[i][0], y + ResourceLoader.buttonRects[i][1], ResourceLoader.buttonRects[i][2], ResourceLoader.buttonRects[i][3], ResourceLoader.buttonRects[i][4], ResourceLoader.buttonRects[i][5]);
                }
                break;
            case 1: //选项卡2
                GraphicsUtil.drawRegion(g, Game.tabImage, x, y, 0, 0, 81, 81);
                // The highlight is fixed on row 2, the entry that opened this page from page 0.
                GraphicsUtil.drawRegion(g, Game.tabImage, x + ResourceLoader.levelTable[2][0], y + ResourceLoader.levelTable[2][1], ResourceLoader.levelTable[2][2], ResourceLoader.levelTable[2][3], ResourceLoader.levelTable[2][4], ResourceLoader.levelTable[2][5]);
                for (int i = 0; i < ResourceLoader.buttonRects.length; i++) {
                	GraphicsUtil.drawRegion(g, Game.tabImage, x + ResourceLoader.buttonRects[i][0], y + ResourceLoader.buttonRects[i][1], ResourceLoader.buttonRects[i][2], ResourceLoader.buttonRects[i][3], ResourceLoader.buttonRects[i][4], ResourceLoader.buttonRects[i][5]);
                }
                
                drawPanel(g, 0, x + 70, y + 78, 97, 70, 0);
                drawPanel(g, 3, x + 66, y + 44, 106, 0, 0);
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 54, 48, 0, 48, 23);
                for (int i = 0; i < 3; i++) {
                	 GraphicsUtil.drawRegion(g, Game.uiImage, x + 88 + i * 20, y + 108, 96, 78, 20, 5);
                }
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 86, 48, 0, 48, 23);
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 115, 96, 0, 48, 23);
                // The arrow sits 26 pixels lower per row: row 4 at y+92, row 5 at y+118.
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 81, y + 92 + (this.cursorRow - 4) * 26, 226, 46, 9, 10);
                break;
            case 2: //选项卡3
            	GraphicsUtil.drawRegion(g, Game.tabImage, x, y, 0, 0, 81, 81);
            	
                // The highlight is fixed on row 3, the entry that opened this page from page 0.
                GraphicsUtil.drawRegion(g, Game.tabImage, x + ResourceLoader.levelTable[3][0], y + ResourceLoader.levelTable[3][1], ResourceLoader.levelTable[3][2], ResourceLoader.levelTable[3][3], ResourceLoader.levelTable[3][4], ResourceLoader.levelTable[3][5]);
                for (int i = 0; i < ResourceLoader.buttonRects.length; i++) {
                	GraphicsUtil.drawRegion(g, Game.tabImage, x + ResourceLoader.buttonRects[i][0], y + ResourceLoader.buttonRects[i][1], ResourceLoader.buttonRects[i][2], ResourceLoader.buttonRects[i][3], ResourceLoader.buttonRects[i][4], ResourceLoader.buttonRects[i][5]);
                }
            	
                drawPanel(g, 3, x + 66, y + 44, 106, 0, 0); 
                drawPanel(g, 0, x + 70, y + 78, 97, 105, 0);
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 95, y + 54, 0, 23, 48, 23);
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 91, 158, 86 , 47, 11);
                for (int i = 0; i < 3; i++) {
                	 GraphicsUtil.drawRegion(g, Game.uiImage, x + 88 + i * 20, y + 105, 96, 78, 20, 5);
                }
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 91+22, 158, 86 + 11, 47, 11);
                for (int i = 0; i < 3; i++) {
                	 GraphicsUtil.drawRegion(g, Game.uiImage, x + 88 + (i * 20), y + 105 + 22, 96, 78, 20, 5);
                }
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 91+44, 158, 86 + 33, 47, 11);
                for (int i = 0; i < 3; i++) {
                	 GraphicsUtil.drawRegion(g, Game.uiImage, x + 88 + (i * 20), y + 105 + 44, 96, 78, 20, 5);
                }
                // The fourth entry appears only while music is on, which matches the key wraps
                // below that allow row 9 only then.
                if(GameData.music){
                	 GraphicsUtil.drawRegion(g, Game.uiImage, x + 94, y + 91+66, 158, 86 + 22, 47, 11);
                }
                // Rows are 22 pixels apart here: row 6 puts the arrow at y+92 and row 9 at y+158.
                GraphicsUtil.drawRegion(g, Game.uiImage, x + 81, y + 92 + (this.cursorRow - 6) * 22, 226, 46, 9, 10);
                // While the overlay is open, showConfirm gets the key. A result of 1 runs command
                // 3 and closes the overlay, 2 closes it, and 0 keeps waiting.
                if (this.confirmPending) {
                    switch (Game.showConfirm(g, Game.texts[24], key)) {
                        case 1: 
                        	Game.executeCommand(3);
	                    	confirmPending = false;
                        	break; 
                        case 2: confirmPending = false; break; 
                        case 0: break;
                    }
                    // No case below handles 999, so the key the overlay consumed cannot also move
                    // the menu cursor.
                    key = 999;
                }
            	break;
            case 3://介绍页
            	Game.introPage.paint(g);
            	break;
        }
        
        // Keys are handled after drawing, so any cursor or page change shows on the next paint.
        switch (key) {
            case 1: case 50:
            	switch (cursorY2) {
                    case 0: cursorRow = 0; break;
                    // Up wraps from the first row (4) to the last row (5).
                    case 1: cursorRow--; if (cursorRow < 4) cursorRow = 5; break;
                    case 2: 
                    	cursorRow--;
                    	// Up from row 6 wraps to the last visible row: 8, or 9 when music is on.
                    	if (cursorRow < 6) {
                    		cursorRow = 8;
                    		if(GameData.music) {
                    			cursorRow = 9;
                    		}
                        }
                    	break;
                    case 3:
                    	Game.introPage.scroll(0);
                    break;
                }
                break;

            case 2: case 56: // DOWN
            	switch (cursorY2) {
                    // On page 0 each direction picks an entry directly (up 0, left 1, right 2,
                    // down 3), with no wrapping.
                    case 0: cursorRow = 3; break;
                    case 1: cursorRow++; if (cursorRow > 5) cursorRow = 4; break;
                    case 2: 
                    	cursorRow++;
                    	if(GameData.music) {
                    		// Down wraps back to row 6 past row 9 with music on, or past row 8
                    		// without it.
                    		if (cursorRow > 9) cursorRow = 6;
                    	} else {
                    		if (cursorRow > 8) cursorRow = 6;
                    	}
                    	break;
                    case 3:
                    	Game.introPage.scroll(1); 
                    	break;
                }
                break;

            case 3: case 52: // LEFT
            	switch (cursorY2) {
                    case 0: cursorRow = 1; break;
                    case 3:
                    	Game.introPage.scroll(0); 
                    	break;
                }
                break;
            case 4: case 54: // RIGHT
            	switch (cursorY2) {
                    case 0: cursorRow = 2; break;
                    case 3: 
                    	Game.introPage.scroll(1);
                    	break;
                }
                break;
            case 5: case 53: case 6:  // FIRE
            	// On page 0, rows 0 and 1 leave the menu for states 0 and 11. Rows 2 and 3 open
            	// pages 1 and 2 with the cursor on their first row. setState keeps cursorY and
            	// resets cursorX to 0.
            	switch (cursorY2) {
                    case 0:
                        switch (cursorRow) {
                            case 0: setState(0, 0, cursorY);  break;
                            case 1: setState(11, 0, cursorY); break;
                            case 2: cursorY2 = 1; this.cursorRow = 4; break;
                            case 3: cursorY2 = 2; this.cursorRow = 6; break;
                        }
                        break;
                    case 1:
                        switch (cursorRow) {
                            case 4: setState(1, 0, cursorY); break;
                            case 5: setState(2, 0, cursorY); break;
                        }
                        break;
                    case 2:
                        switch (cursorRow) {
                            case 6: setState(12, 0, cursorY); break;
                            case 7: setState(13, 0, cursorY); break;
                            // Only raises the flag; the overlay is drawn and answered at the top
                            // of the next paint.
                            case 8: confirmPending = true; break;
                            // The intro image is loaded before the page switch, so page 3 can
                            // paint it on the next call.
                            case 9: Game.introImage = Game.loadImage("/zhong.png"); cursorY2 = 3; break;
                        }
                        break;
                    case 3:
                    	// Fire leaves the intro page for row 9 of page 2 and sets the intro image
                    	// to null.
                    	cursorY2 = 2; this.cursorRow = 9;
                    	Game.introImage = null;
                    break;
                }
            	
                break;
            // Back from page 0 calls changeScreen(4). Back from pages 1 and 2 returns to page 0
            // with the cursor on the entry that opened them.
            case 7:
            	switch (cursorY2) {
                    case 0: Game.changeScreen(4); break;
                    case 1: cursorY2 = 0; this.cursorRow = 2;  break;
                    case 2: cursorY2 = 0; this.cursorRow = 3; break;
                    case 3: cursorY2 = 2; this.cursorRow = 9; break;
                }
                break;
        }
    }
    
    /**
     * Draws a two-line choice box. Types 0 and 1 differ only in their texts and in which pair of
     * states fire leads to.
     */
    public void paintDialog(Graphics g, int type, int key) {
        switch (type) {
        case 0:
			// The box is centred vertically with height 2*spacing+25. For example, with
			// screenHeight 320 and spacing 20, it starts at y=125 and is 65 high.
			drawPanel(g, 0, 0, (GameData.screenHeight - GameData.spacing * 2 - 30) / 2, GameData.screenWidth, GameData.spacing * 2 + 25, 0xEEE69C);
		
			// The arrow is centred on the chosen line. With screenHeight 320 and spacing 20, phase
			// 0 gives 160-20-5+5=140, and phase 1 adds 30 to give 170.
			GraphicsUtil.drawRegion(g,Game.uiImage,  15, GameData.screenHeight/2 - GameData.spacing -5 + (GameData.spacing-10)/2 + (GameData.spacing+10) * blinkPhase, 226, 46, 9, 10);
				
			GraphicsUtil.drawText(g, Game.texts[15]  , 30, GameData.screenHeight/2 - GameData.spacing-5, 0);
			GraphicsUtil.drawText(g, Game.texts[16]  , 30, GameData.screenHeight/2 + 5, 0);
        	break;
        case 1:
			drawPanel(g, 0, 0, (GameData.screenHeight - GameData.spacing * 2 - 30) / 2, GameData.screenWidth, GameData.spacing * 2 + 25, 0xEEE69C);
			
			GraphicsUtil.drawRegion(g,Game.uiImage,  15, GameData.screenHeight/2 - GameData.spacing -5 + (GameData.spacing-10)/2 + ((GameData.spacing+10) * blinkPhase), 226, 46, 9, 10);
			
			GraphicsUtil.drawText(g, Game.texts[17], 30, GameData.screenHeight/2 - GameData.spacing-5, 0);
			GraphicsUtil.drawText(g, Game.texts[18], 30, GameData.screenHeight/2 + 5, 0);
        	break;
        }
        switch (key) {
            case 1: case 50:  // up
            case 2: case 56:  // Down
            case 3: case 52: //左
            case 4: case 54: //右
            	// With only two options, any direction just flips blinkPhase between 0 and 1.
            	blinkPhase = 1 - blinkPhase;
            	break;
            // Type 0 opens state 6 or 7 and type 1 opens state 8 or 9, depending on the
            // highlighted line. Both pass cursorX 1.
            case 6: case 53: case 5: 
            	switch (type) {
                case 0:
                	if(blinkPhase == 0) {
                		setState(6, 1, cursorY);
                	} else {
                		setState(7, 1, cursorY);
                	}
                	break;
                case 1:
                	if(blinkPhase == 0) {
                		setState(8, 1, cursorY);
                	} else {
                		setState(9, 1, cursorY);
                	}
                	break;
                }
            	break;
            // Back calls changeScreen(4) instead of returning to the main menu.
            case 7:
            	Game.changeScreen(4);
            	break;
        }
    }

    public void paintBattle2(Graphics g, Player2[] heroes, int key) {
        drawIcon(g, 0);
        // The switch arrow is drawn only when a second hero is active, at x 48 for hero 0 and x 2
        // for hero 1.
        if (heroes[1].active) {
            if (this.activeAvatar == 0) {
            	GraphicsUtil.drawRegion(g, Game.uiImage, 48, 56, 226, 46, 9, 10);
            } else {
            	GraphicsUtil.drawRegion(g, Game.uiImage, 2, 56, 226, 46, 9, 10);
            }
        }
        drawPanel(g, 1, 11, 42, 38, 38, 0xFF9900);
        // The avatar frame is 32×32 at source x = playerType*128; for example, type 2 reads from
        // x=256.
        GraphicsUtil.drawRegion(g, Game.avatarImage, 14, 45, heroes[this.activeAvatar].playerType * 4 * 32, 0, 32, 32);
        
        GraphicsUtil.drawRegion(g, Game.uiImage, 80, 55, 24, 106, 24, 12);
        GraphicsUtil.drawRegion(g, Game.uiImage, 80, 72, this.barRect2[0], this.barRect2[1], this.barRect2[2], this.barRect2[3]);
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].level, 108, 73, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        
        GraphicsUtil.drawRegion(g, Game.uiImage, 140, 58, this.cellTimers[0], this.cellTimers[1], this.cellTimers[2], this.cellTimers[3]);
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[0].gold, 155, 59, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        // Drawing screenWidth/20+1 tiles of width 20 covers the full width even when it is not a
        // multiple of 20. For example, a width of 176 gives 9 tiles, or 180 pixels.
        for (int i = 0; i < GameData.screenWidth / 20 + 1; i++) {
        	GraphicsUtil.drawRegion(g, Game.uiImage, 0 + i * 20, 92, 96, 78, 20, 5);
        }
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].hp, 150, 106, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        GraphicsUtil.drawRegion(g, Game.uiImage, 171, 105, 116, 61, 6, 11);
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].maxHp, 180, 106, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        drawProgressBar(g, 0, 36, 115, 168, heroes[this.activeAvatar].hp, heroes[this.activeAvatar].maxHp);
        
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].mp, 150, 141, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        GraphicsUtil.drawRegion(g, Game.uiImage, 171, 140, 116, 61, 6, 11);
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].maxMp, 180, 141, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        drawProgressBar(g, 1, 36, 150, 168, heroes[this.activeAvatar].mp, heroes[this.activeAvatar].maxMp);
        
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].attack, 150, 176, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        // Attack and defense bars are scaled against a fixed 999 rather than a per-hero maximum.
        drawProgressBar(g, 2, 36, 185, 168, heroes[this.activeAvatar].attack, 999);
        
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].defense, 150, 211, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        drawProgressBar(g, 3, 36, 220, 168, heroes[this.activeAvatar].defense, 999);
        
        GraphicsUtil.drawNumber(g, Game.uiImage, heroes[this.activeAvatar].exp, 150, 246, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
        // The experience bar fills as exp approaches nextExp.
        drawProgressBar(g, 4, 36, 255, 168, heroes[this.activeAvatar].exp, heroes[this.activeAvatar].nextExp);
        // Fire and back both return to the main menu (state -1). Left and right swap heroes only
        // when the second hero is active.
        switch (key) {
            case 5: case 53:
            case 6:
            	setState(-1, 0, cursorY);
            break;
            case 4: case 54: 
            case 3: case 52:
            	if (heroes[1].active) this.activeAvatar = 1 - this.activeAvatar;
            	break;
            case 7:
            	setState(-1, 0, cursorY);
        }
    }
}
