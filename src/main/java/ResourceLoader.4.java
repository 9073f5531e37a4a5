/*
 * Draws the equipment screens, a full item list and a two-mode slot list on an MIDP Canvas; each
 * paint method draws its screen first and then passes the frame's key to its own input handler.
 * The screens share mutable state: cart holds the rows currently listed, blinkPhase is the cursor
 * into cart, pageCount is the chosen equipment slot and activeAvatar picks which of two entities
 * is shown. The dressing screen opens slot detail by setting state to 3 plus the slot, and the
 * slot detail handler later reads state - 3 as the slot index, so the two must stay in step.
 * filterByCategory fills cart with [itemId, quantity] rows for slot detail, while buildOwnedList
 * fills it with single [itemId] rows for the item list.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ResourceLoader extends Canvas implements Runnable {

    /**
     * Slot detail screens use ids 3 to 5 (pageCount 0..2 plus 3); applyClothing subtracts 3 to
     * recover the slot being edited.
     */
    public int state;                       // current screen id
    public static int[][] buttonRects;
    public static int[][] cellOffsets;
    public static int[][] barFrames;
    /**
     * Read as an x, y, w, h rect; the icon for a stat is found by adding a multiple of the height
     * (h) to y, so effect type 3 uses the row at y + 2h and type 4 the row at y + 3h.
     */
    public static int[] barFillSprites;     // stat icon rect; rows are stacked by stat
    /**
     * Picked by the sign of an effect value: positive values get [0], zero or negative values get
     * [1].
     */
    public int[][] arrowRects;              // [0] = bonus up arrow, [1] = bonus down arrow
    /**
     * Only row [0] is read here, passed to every drawNumber call as the digit sheet rect.
     */
    public int[][] barIcons;                // digit sprite rects
    public int cursorY;
    public int[] barRect2;
    /**
     * The description panel frame is drawn 4 px up and left of this point, and text lines start at
     * the point itself.
     */
    public int[] cellCounts;                // description panel position (x, y)
    /**
     * Indexed by item id; each entry supplies paint, title, effects rows of [type, value],
     * textLines and total, and total is compared with 30 + slot to decide which slot an item fits.
     */
    public Chapter[] clothes;               // wearable catalogue
    /**
     * Quantities go back up by one when an item is unequipped, capped at 99, and down by one when
     * it is equipped, floored at 0.
     */
    public int[][] altStockCounts;          // [itemId, quantity]
    /**
     * Null when a filter finds no rows, so every reader checks for null before indexing it.
     */
    public int[][] cart;                    // filtered rows shown in the current list
    public int blinkPhase;                  // cursor in the current list
    /**
     * Kept in 0..2 by handleKey and used both to place the highlight and to pick the item whose
     * text fills the description panel.
     */
    public int pageCount;                   // selected equipment slot
    public int activeAvatar;                // 0 = main character, 1 = ally
    public String[][] descriptions2;        // item description lines
    public int[] ownedFlags;
    public boolean confirmPending;          // confirmation dialog shown?

    // =========================================================================
    //  SCREEN 2 — Dressing room / equipment menu
    // =========================================================================
    public void paintDressing(Graphics g, Player2[] entities, int key) {
        // The portrait is cut from the sheet at x = playerType * 32, one 32x32 cell per player
        // type.
        drawIcon(g, 2);
        drawPanel(g, 1, 11, 42, 38, 38, 0xFF9900);
        GraphicsUtil.drawRegion(g, Game.portraitSheet, 14, 45, (entities[activeAvatar].playerType * 32), 0, 32, 32);
        // The switch arrow is drawn only when an ally exists; it sits on the right (x 48) while
        // the main character is shown and on the left (x 2) while the ally is shown.
        if (!entities[1].active) {
            // no ally to switch to
        } else if (activeAvatar == 0) {
            GraphicsUtil.drawRegion(g, Game.uiSheet, 48, 56, 226, 46, 9, 10);
        } else {
            GraphicsUtil.drawRegion(g, Game.uiSheet, 2, 56, 226, 46, 9, 10);
        }
        GraphicsUtil.drawRegion(g, Game.uiSheet, 20, 82, 24, 106, 24, 12);
        GraphicsUtil.drawRegion(g, Game.uiSheet, 20, 96, barRect2[0], barRect2[1], barRect2[2], barRect2[3]);
        GraphicsUtil.drawNumber(g, Game.uiSheet, entities[activeAvatar].level, 46, 96, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);

        // Attack bar
        GraphicsUtil.drawNumber(g, Game.uiSheet, entities[activeAvatar].attack, 170, 52, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
        // Bars are scaled against a fixed maximum of 999; bar styles 2 and 3 are used here,
        // whereas the slot detail screen uses 0 and 1.
        drawProgressBar(g, 2, 65, 62, 168, entities[activeAvatar].attack, 999);

        // Defense bar
        GraphicsUtil.drawNumber(g, Game.uiSheet, entities[activeAvatar].defense, 170, 84, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
        drawProgressBar(g, 3, 65, 94, 168, entities[activeAvatar].defense, 999);

        // Divider line
        for (int tx = 0; tx < (GameData.screenWidth / 20) + 1; tx++) {
            GraphicsUtil.drawRegion(g, Game.uiSheet, 0 + (tx * 20), 116, 96, 78, 20, 5);
        }

        // ── Equipment panel ──
        drawPanel(g, 1, 14, 130 + (pageCount * 40), 213, 40, 0xFF9900);
        for (int i = 0; i < 3; i++) {
            // skillLevels[0..2] hold item ids, each used directly as an index into clothes.
            clothes[entities[activeAvatar].skillLevels[i]].paint(g, 24, 138 + (i * 40));
            GraphicsUtil.drawText(g, clothes[entities[activeAvatar].skillLevels[i]].title, 52, 138 + (i * 40), 0xFFFFFF);
            for (int link = 0; link < clothes[entities[activeAvatar].skillLevels[i]].effects.length; link++) {
                // Only effect types 3 and 4 are drawn; type 3 goes on the slot row's top line and
                // type 4 16 px lower, and any other type is skipped.
                switch (clothes[entities[activeAvatar].skillLevels[i]].effects[link][0]) {
                    case 3:
                        GraphicsUtil.drawRegion(g, Game.uiSheet, 166, 135 + (i * 40), barFillSprites[0], barFillSprites[1] + (barFillSprites[3] * 2), barFillSprites[2], barFillSprites[3]);
                        // Positive values show the up arrow; zero or negative values show the down
                        // arrow with the value negated, so -5 is drawn as a down arrow and 5, and
                        // the digit drawer never gets a negative number.
                        if (clothes[entities[activeAvatar].skillLevels[i]].effects[link][1] > 0) {
                            GraphicsUtil.drawRegion(g, Game.uiSheet, 192, 135 + (i * 40) + 3, arrowRects[0][0], arrowRects[0][1], arrowRects[0][2], arrowRects[0][3]);
                            GraphicsUtil.drawNumber(g, Game.uiSheet, clothes[entities[activeAvatar].skillLevels[i]].effects[link][1], 200, 135 + (i * 40) + 2, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                        } else {
                            GraphicsUtil.drawRegion(g, Game.uiSheet, 192, 135 + (i * 40) + 3, arrowRects[1][0], arrowRects[1][1], arrowRects[1][2], arrowRects[1][3]);
                            GraphicsUtil.drawNumber(g, Game.uiSheet, -clothes[entities[activeAvatar].skillLevels[i]].effects[link][1], 200, 135 + (i * 40) + 2, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                        }
                        break;
                    case 4:
                        GraphicsUtil.drawRegion(g, Game.uiSheet, 166, 151 + (i * 40), barFillSprites[0], barFillSprites[1] + (barFillSprites[3] * 3), barFillSprites[2], barFillSprites[3]);
                        if (clothes[entities[activeAvatar].skillLevels[i]].effects[link][1] > 0) {
                            GraphicsUtil.drawRegion(g, Game.uiSheet, 192, 151 + (i * 40) + 3, arrowRects[0][0], arrowRects[0][1], arrowRects[0][2], arrowRects[0][3]);
                            GraphicsUtil.drawNumber(g, Game.uiSheet, clothes[entities[activeAvatar].skillLevels[i]].effects[link][1], 200, 151 + (i * 40) + 2, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                        } else {
                            GraphicsUtil.drawRegion(g, Game.uiSheet, 192, 151 + (i * 40) + 3, arrowRects[1][0], arrowRects[1][1], arrowRects[1][2], arrowRects[1][3]);
                            GraphicsUtil.drawNumber(g, Game.uiSheet, -clothes[entities[activeAvatar].skillLevels[i]].effects[link][1], 200, 151 + (i * 40) + 2, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                        }
                        break;
                }
            }
        }

        // ── Description panel ──
        drawPanel(g, 1, cellCounts[0] - 4, cellCounts[1] - 4, 215, 65, 0);
        // The panel describes the item in the highlighted slot, not the item under the list
        // cursor.
        for (int i = 0; i < clothes[entities[activeAvatar].skillLevels[pageCount]].textLines.length; i++) {
            g.setColor(0xFFFFFF);
            EntityHolder.drawLabel(g, clothes[entities[activeAvatar].skillLevels[pageCount]].textLines[i], cellCounts[0], cellCounts[1] + (i * GameData.spacing), g.getFont().stringWidth(clothes[entities[activeAvatar].skillLevels[pageCount]].textLines[i]), GameData.spacing);
        }
        // Input is handled after drawing, so a change made by this key only shows on the next
        // frame.
        handleKey(entities, key);
    }

    // =========================================================================
    //  Input handler — Screen 2
    //  Controls: up/down = slot, left/right = swap avatar, fire = open slot detail, 7 = close
    // =========================================================================
    public void handleKey(Player2[] entities, int key) {
        switch (key) {
            case 3:
            case Canvas.KEY_NUM4:
                if (entities[1].active) {
                    // With only two avatars, 1 - activeAvatar flips 0 to 1 and back, so both left
                    // keys and both right keys do the same thing.
                    activeAvatar = 1 - activeAvatar;
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                if (entities[1].active) {
                    activeAvatar = 1 - activeAvatar;
                }
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // The slot index is clamped to 0..2, matching the three slots drawn.
                pageCount = Math.max(0, pageCount - 1);
                break;
            case 2:
            case Canvas.KEY_NUM8:
                pageCount = Math.min(2, pageCount + 1);
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                // Opens slot detail with state 3 + slot; for example slot 1 gives state 4, and
                // applyClothing then edits skillLevels[4 - 3] = skillLevels[1].
                setState(pageCount + 3, 0, cursorY);
                break;
            case 7:
                // -1 is the id passed to leave this menu.
                setState(-1, 0, cursorY);  // close dressing room
                break;
        }
        int consumedKey = 999;
    }

    // =========================================================================
    //  Inventory filtering by equipment category
    // =========================================================================

    /** Build the filtered inventory list for the selected equipment page */
    public void filterByCategory(int i) {
        // Counts the matching rows first so that cart can be allocated at exactly the right size
        // before the second pass copies them.
        int minLevel = 0;
        for (int j = 0; j < altStockCounts.length; j++) {
            // A row matches when stock is above zero and the item's total equals 30 + slot; for
            // slot 2, only items with total 32 are kept, and items with zero quantity are left
            // out.
            if (altStockCounts[j][1] > 0 && clothes[altStockCounts[j][0]].total == 30 + i) {
                minLevel++;
            }
        }
        if (minLevel > 0) {
            cart = new int[minLevel][2];
        } else {
            // When nothing matches, the second pass also finds no match, so the null cart is never
            // indexed.
            cart = (int[][]) null;
        }
        int k = 0;
        for (int j = 0; j < altStockCounts.length; j++) {
            if (altStockCounts[j][1] > 0 && clothes[altStockCounts[j][0]].total == 30 + i) {
                cart[k][0] = altStockCounts[j][0];
                cart[k][1] = altStockCounts[j][1];
                k++;
            }
        }
        // The cursor goes back to the first row because an old index could lie past the end of the
        // rebuilt list.
        blinkPhase = 0;
    }

    // =========================================================================
    //  SCREEN 3 — Slot detail / choose equipment from inventory
    // =========================================================================
    public void paintSlotDetail(Graphics g, Player2 entity, int page, int key) {
        drawIcon(g, 2);
        drawPanel(g, 1, 11, 42, 38, 38, 0xFF9900);
        // This screen shows one entity only; the caller chooses which one, so the avatar switch
        // does not apply here.
        GraphicsUtil.drawRegion(g, Game.portraitSheet, 14, 45, (entity.playerType * 32), 0, 32, 32);

        // Stat bars
        GraphicsUtil.drawRegion(g, Game.uiSheet, 20, 82, 24, 106, 24, 12);
        GraphicsUtil.drawRegion(g, Game.uiSheet, 20, 96, barRect2[0], barRect2[1], barRect2[2], barRect2[3]);
        GraphicsUtil.drawNumber(g, Game.uiSheet, entity.level, 46, 96, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
        GraphicsUtil.drawNumber(g, Game.uiSheet, entity.attack, 170, 52, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
        drawProgressBar(g, 0, 65, 62, 168, entity.attack, 999);
        GraphicsUtil.drawNumber(g, Game.uiSheet, entity.defense, 170, 84, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
        drawProgressBar(g, 1, 65, 94, 168, entity.defense, 999);
        for (int tx = 0; tx < (GameData.screenWidth / 20) + 1; tx++) {
            GraphicsUtil.drawRegion(g, Game.uiSheet, 0 + (tx * 20), 116, 96, 78, 20, 5);
        }

        // Current slot item info
        clothes[entity.skillLevels[page]].paint(g, 33, 135);
        GraphicsUtil.drawText(g, clothes[entity.skillLevels[page]].title, 6, 165, 0);
        for (int li = 0; li < clothes[entity.skillLevels[page]].effects.length; li++) {
            switch (clothes[entity.skillLevels[page]].effects[li][0]) {
                case 3:
                    // Here the icon sits at x 24, the arrow one pixel past the icon's width and
                    // the number 9 px past it, so the layout follows the sprite size from
                    // barFillSprites.
                    GraphicsUtil.drawRegion(g, Game.uiSheet, 24, 193, barFillSprites[0], barFillSprites[1] + (barFillSprites[3] * 2), barFillSprites[2], barFillSprites[3]);
                    if (clothes[entity.skillLevels[page]].effects[li][1] > 0) {
                        GraphicsUtil.drawRegion(g, Game.uiSheet, 24 + barFillSprites[2] + 1, 196, arrowRects[0][0], arrowRects[0][1], arrowRects[0][2], arrowRects[0][3]);
                        GraphicsUtil.drawNumber(g, Game.uiSheet, clothes[entity.skillLevels[page]].effects[li][1], 24 + barFillSprites[2] + 9, 195, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                    } else {
                        GraphicsUtil.drawRegion(g, Game.uiSheet, 24 + barFillSprites[2] + 1, 196, arrowRects[1][0], arrowRects[1][1], arrowRects[1][2], arrowRects[1][3]);
                        GraphicsUtil.drawNumber(g, Game.uiSheet, -clothes[entity.skillLevels[page]].effects[li][1], 24 + barFillSprites[2] + 9, 195, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                    }
                    break;
                case 4:
                    GraphicsUtil.drawRegion(g, Game.uiSheet, 24, 207, barFillSprites[0], barFillSprites[1] + (barFillSprites[3] * 3), barFillSprites[2], barFillSprites[3]);
                    if (clothes[entity.skillLevels[page]].effects[li][1] > 0) {
                        GraphicsUtil.drawRegion(g, Game.uiSheet, 24 + barFillSprites[2] + 1, 210, arrowRects[0][0], arrowRects[0][1], arrowRects[0][2], arrowRects[0][3]);
                        GraphicsUtil.drawNumber(g, Game.uiSheet, clothes[entity.skillLevels[page]].effects[li][1], 24 + barFillSprites[2] + 9, 209, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                    } else {
                        GraphicsUtil.drawRegion(g, Game.uiSheet, 24 + barFillSprites[2] + 1, 210, arrowRects[1][0], arrowRects[1][1], arrowRects[1][2], arrowRects[1][3]);
                        GraphicsUtil.drawNumber(g, Game.uiSheet, -clothes[entity.skillLevels[page]].effects[li][1], 24 + barFillSprites[2] + 9, 209, barIcons[0][0], barIcons[0][1], barIcons[0][2], barIcons[0][3]);
                    }
                    break;
            }
        }

        // Equipment grid
        for (int ci = 0; ci < 9; ci++) {
            drawPanel(g, 2, 95 + ((ci % 3) * 38), 128 + ((ci / 3) * 36), 24, 24, 0);
        }
        // The highlight's column is blinkPhase % 3 and its row is blinkPhase / 3; blinkPhase 4
        // gives column 1, row 1, with the frame at (130, 161).
        drawPanel(g, 1, 92 + ((blinkPhase % 3) * 38), 125 + ((blinkPhase / 3) * 36), 30, 30, 0xFF9900);

        // Even with no items to pick, keys are still routed so that the close key works.
        if (cart == null || cart.length <= 0) {
            applyClothing(key, entity);
        } else {
            // The page count passed to the scroll bar is cart.length / 9, nine cells per page.
            drawScrollBar(g, 212, 128, 14, 110, cart.length / 9, blinkPhase);
            drawItemEntry(g, cart[blinkPhase][0], 57, 109);
            for (int ci = 0; ci < 9; ci++) {
                // A page starts at blinkPhase / 9 * 9; cursor 11 gives a start of 9, and cells are
                // filled only for entries 9 and up that exist in cart.
                if ((blinkPhase / 9 * 9) + ci < cart.length) {
                    clothes[cart[(blinkPhase / 9 * 9) + ci][0]].paint(g, 95 + ((ci % 3) * 38), 128 + ((ci / 3) * 36));
                }
            }

            drawPanel(g, 1, cellCounts[0] - 4, cellCounts[1] - 4, 215, 65, 0);
            for (int di = 0; di < clothes[cart[blinkPhase][0]].textLines.length; di++) {
                g.setColor(0xFFFFFF);
                EntityHolder.drawLabel(g, clothes[cart[blinkPhase][0]].textLines[di], cellCounts[0], cellCounts[1] + (di * GameData.spacing), g.getFont().stringWidth(clothes[cart[blinkPhase][0]].textLines[di]), GameData.spacing);
            }
            applyClothing(key, entity);
        }
    }

    // ── Input handler — Screen 3 (equip/unequip item) ────────────────────────
    public void applyClothing(int key, Player2 entity) {
        // Left and right move by one entry and up and down by three, one grid row; every move is
        // clamped to 0..cart.length - 1 and is ignored while cart is empty.
        switch (key) {
            case 3:
            case Canvas.KEY_NUM4:
                if (cart != null && cart.length > 0) {
                    blinkPhase = Math.max(0, blinkPhase - 1);
                }
                break;
            case 4:
            case Canvas.KEY_NUM6:
                if (cart != null && cart.length > 0) {
                    blinkPhase = Math.min(cart.length - 1, blinkPhase + 1);
                }
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                if (cart != null && cart.length > 0) {
                    blinkPhase = Math.max(0, blinkPhase - 3);
                }
                break;
            case 2:
            case Canvas.KEY_NUM8:
                if (cart != null && cart.length > 0) {
                    blinkPhase = Math.min(cart.length - 1, blinkPhase + 3);
                }
                break;
            case 5:
            case 6:
            case Canvas.KEY_NUM5:
                // With an empty list there is nothing to equip, so the confirm key does nothing.
                if (cart == null || cart.length <= 0) {
                    break;
                }
                System.out.println("cur cloth" + entity.skillLevels[state - 3]);

                // Remove old equipment bonus
                for (int bi = 0; bi < clothes[entity.skillLevels[state - 3]].effects.length; bi++) {
                    switch (clothes[entity.skillLevels[state - 3]].effects[bi][0]) {
                        case 3:
                            entity.addAttack(-clothes[entity.skillLevels[state - 3]].effects[bi][1]);
                            break;
                        case 4:
                            entity.addDefense(-clothes[entity.skillLevels[state - 3]].effects[bi][1]);
                            break;
                    }
                }
                // Return old item to stock
                for (int ca = 0; ca < altStockCounts.length; ca++) {
                    // Only the first row with the old item's id gets one back, capped at 99; an
                    // old item that has no stock row is not returned anywhere.
                    if (altStockCounts[ca][0] == entity.skillLevels[state - 3]) {
                        altStockCounts[ca][1] = Math.min(99, altStockCounts[ca][1] + 1);
                        break;
                    }
                }
                // Equip new item
                entity.skillLevels[state - 3] = cart[blinkPhase][0];
                for (int bi = 0; bi < clothes[entity.skillLevels[state - 3]].effects.length; bi++) {
                    switch (clothes[entity.skillLevels[state - 3]].effects[bi][0]) {
                        case 3:
                            entity.addAttack(clothes[entity.skillLevels[state - 3]].effects[bi][1]);
                            break;
                        case 4:
                            entity.addDefense(clothes[entity.skillLevels[state - 3]].effects[bi][1]);
                            break;
                    }
                }
                // Decrement stock
                for (int ca = 0; ca < altStockCounts.length; ca++) {
                    // The equipped item's stock drops by one but never below 0; a row that reaches
                    // 0 disappears from the rebuilt list.
                    if (altStockCounts[ca][0] == cart[blinkPhase][0]) {
                        altStockCounts[ca][1] = Math.max(0, altStockCounts[ca][1] - 1);
                        break;
                    }
                }
                // The list is rebuilt because quantities have changed, and this also resets the
                // cursor to 0.
                filterByCategory(state - 3);
                break;
            case 7:
                // Returns to the dressing screen (state 2).
                setState(2, 0, cursorY);
                break;
        }
        int consumedKey = 999;
    }

    // =========================================================================
    //  Inventory filtering — Item-list view (all items, free-scroll)
    // =========================================================================
    public void buildOwnedList() {
        // Pass 1: count entries whose flag is not -1
        int minLevel = 0;
        // Any flag above -1 counts as listed, so -1 marks an item that is left out of the list.
        for (int j = 0; j < ownedFlags.length; j++) {
            if (ownedFlags[j] > -1) {
                minLevel++;
            }
        }
        if (minLevel > 0) {
            // Rows have a single column here, the item id, unlike the two-column rows from
            // filterByCategory.
            cart = new int[minLevel][1];
        } else {
            cart = (int[][]) null;
        }

        // Pass 2: copy their indices as [itemId] into cart array
        int k = 0;
        for (int j = 0; j < ownedFlags.length; j++) {
            if (ownedFlags[j] > -1) {
                // The flag array's index serves as the item id; flags {-1, 0, 2} give cart {{1},
                // {2}}.
                cart[k][0] = j;
                k++;
            }
        }
    }

    // =========================================================================
    //  SCREEN 4 — Full inventory list
    // =========================================================================
    public void paintItemList(Graphics g, Player2 entity, int key) {
        drawIcon(g, 4);
        // A null cart still routes keys, with a count of 0, so the screen can be closed.
        if (cart == null) {
            moveListCursor(key, 0);
        } else {
            // The window starts one entry before the cursor and shows at most two entries 128 px
            // apart; cursor 3 shows entries 2 and 3, and cursor 0 shows entries 0 and 1.
            int startAtIdx = Math.max(0, blinkPhase - 1);
            int showPerScreen = Math.min(cart.length, 2);
            System.out.println("itemNum" + showPerScreen + " showArrow" + blinkPhase);

            for (int ri = startAtIdx; ri < startAtIdx + showPerScreen; ri++) {
                // A flag of exactly 0 draws a style-2 frame with dimmed text; any other flag kept
                // by buildOwnedList draws a style-1 frame, white text and an extra sprite.
                if (ownedFlags[cart[ri][0]] == 0) {
                    // Greyed-out entry
                    drawPanel(g, 1, 80, 40 + ((ri - startAtIdx) * 128), 50, 20, 0xFF9900);
                    GraphicsUtil.drawRegion(g, Game.uiSheet, 83, 43 + ((ri - startAtIdx) * 128), 0, 118, 24, 12);
                    // The number drawn is the position in the list, ri, not the item id.
                    GraphicsUtil.drawNumber(g, Game.uiSheet, ri, 96, 43 + ((ri - startAtIdx) * 128), 48, 118, 12, 12);
                    g.setColor(0);
                    drawPanel(g, 2, 12, 61 + ((ri - startAtIdx) * 128), 190, 110, 0xFF9900);
                    for (int ti = 0; ti < descriptions2[cart[ri][0]].length; ti++) {
                        g.setColor(6578770);
                        EntityHolder.drawLabel(g, descriptions2[cart[ri][0]][ti], 18, 65 + ((ri - startAtIdx) * 128) + (ti * GameData.spacing), g.getFont().stringWidth(descriptions2[cart[ri][0]][ti]), GameData.spacing);
                    }
                } else {
                    // Highlighted entry
                    drawPanel(g, 1, 80, 40 + ((ri - startAtIdx) * 128), 50, 20, 0xFF9900);
                    GraphicsUtil.drawRegion(g, Game.uiSheet, 83, 43 + ((ri - startAtIdx) * 128), 0, 118, 24, 12);
                    GraphicsUtil.drawNumber(g, Game.uiSheet, ri, 96, 43 + ((ri - startAtIdx) * 128), 48, 118, 12, 12);
                    drawPanel(g, 1, 12, 61 + ((ri - startAtIdx) * 128), 190, 110, 0xFF9900);
                    for (int ti = 0; ti < descriptions2[cart[ri][0]].length; ti++) {
                        g.setColor(0xFFFFFF);
                        EntityHolder.drawLabel(g, descriptions2[cart[ri][0]][ti], 18, 65 + ((ri - startAtIdx) * 128) + (ti * GameData.spacing), g.getFont().stringWidth(descriptions2[cart[ri][0]][ti]), GameData.spacing);
                    }
                    GraphicsUtil.drawRegion(g, Game.uiSheet, 160, 114 + ((ri - startAtIdx) * 128), 212, 67, 28, 23);
                }
            }
            moveListCursor(key, cart.length);
        }
    }

    // ── Input handler — Screen 4 (inventory list) ────────────────────────────
    public void moveListCursor(int key, int count) {
        switch (key) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // Only up and down move the cursor; both the fire key and 7 close the list.
                blinkPhase = Math.max(0, blinkPhase - 1);
                break;
            case 2:
            case Canvas.KEY_NUM8:
                blinkPhase = Math.min(count - 1, blinkPhase + 1);
                break;
            case 5:
            case Canvas.KEY_NUM5:
                setState(-1, 0, cursorY);
                break;
            case 7:
                setState(-1, 0, cursorY);
                break;
        }
        int consumedKey = 999;
    }

    // =========================================================================
    //  Slot list in two modes, each with its own confirmation dialog
    // =========================================================================
    public void paintSaveSlots(Graphics g, Player2[] entities, int mode, int key) {
        // Mode 0 shows header icon 6 and any other mode icon 7; the mode also decides which dialog
        // and action the confirm runs.
        if (mode == 0) {
            drawIcon(g, 6);
        } else {
            drawIcon(g, 7);
        }

        drawScrollBar(g, 212, 67, 14, 250, Wardrobe.entries.length, blinkPhase);

        // The window of three rows starts one before the cursor and is clamped so it ends at the
        // last entry; with 10 entries and cursor 9, max(0, 8) = 8 then min(7, 8) = 7, so rows 7 to
        // 9 are shown.
        int firstVisible = Math.max(0, blinkPhase - 1);
        firstVisible = Math.min(Wardrobe.entries.length - 3, firstVisible);
        for (int i = firstVisible; i < firstVisible + 3; i++) {
            drawPanel(g, 1, 17, 34 + ((i - firstVisible) * 86), 50, 20, 0xFF9900);
            GraphicsUtil.drawRegion(g, Game.uiSheet, 20, 37 + ((i - firstVisible) * 86), 24, 118, 24, 12);
            GraphicsUtil.drawNumber(g, Game.uiSheet, i, 43, 37 + ((i - firstVisible) * 86), 48, 118, 12, 12);

            // The selected row gets a style-1 frame and the others style 2; an entry with a null
            // name shows Game.messages[5] in its place.
            if (blinkPhase == i) {
                drawPanel(g, 1, 14, 56 + ((i - firstVisible) * 86), 195, 65, 0xFF9900);
                g.setColor(0xFFFFFF);
                if (Wardrobe.entries[blinkPhase][0] != null) {
                    GraphicsUtil.drawText(g, Wardrobe.entries[blinkPhase][0], 28, 59 + ((i - firstVisible) * 86), 0xFFFFFF);
                    GraphicsUtil.drawText(g, Wardrobe.entries[blinkPhase][1], 28, 75 + ((i - firstVisible) * 86), 0xFFFFFF);
                } else {
                    GraphicsUtil.drawText(g, Game.messages[5], 100, 75 + ((i - firstVisible) * 86), 0);
                }
            } else {
                drawPanel(g, 2, 14, 56 + ((i - firstVisible) * 86), 195, 65, 0);
                g.setColor(0xFFFFFF);
                if (Wardrobe.entries[i][0] != null) {
                    GraphicsUtil.drawText(g, Wardrobe.entries[i][0], 28, 59 + ((i - firstVisible) * 86), 0xFFFFFF);
                    GraphicsUtil.drawText(g, Wardrobe.entries[i][1], 28, 75 + ((i - firstVisible) * 86), 0xFFFFFF);
                } else {
                    GraphicsUtil.drawText(g, Game.messages[5], 100, 75 + ((i - firstVisible) * 86), 0xFFFFFF);
                }
            }
        }

        // A dialog result of 1 confirms and 2 cancels, and both clear confirmPending; any other
        // result leaves the dialog open for the next frame.
        if (confirmPending) {
            if (mode == 0) {
                switch (Game.showDialog(g, Game.messages[8], key)) {
                    case 1:
                        // Mode 0 passes the selected index to Wardrobe.wearSelected, while the
                        // other mode passes it to Game.buyItem.
                        Wardrobe.wearSelected(blinkPhase, entities, this, Game.gameFlag, Game.menuFlag);
                        confirmPending = false;
                        break;
                    case 2:
                        confirmPending = false;
                        break;
                }
            } else {
                switch (Game.showDialog(g, Game.messages[9], key)) {
                    case 1:
                        Game.buyItem(blinkPhase);
                        confirmPending = false;
                        break;
                    case 2:
                        confirmPending = false;
                        break;
                }
            }
            // the dialog consumed the key
            key = 999;
        }
        // While a dialog was shown, the key has been replaced with 999, a value that matches none
        // of the cases handled in this class, so the key that answered the dialog does not also
        // move or close the list.
        handleSaveSlotKey(key, mode);
    }
}
