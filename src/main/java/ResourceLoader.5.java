/*
 * Runs three list-style trade screens on an MIDP Canvas: a buy screen and a sell screen that both
 * work on availableData, and a second buy screen that works on altStockCounts. Each draw method
 * paints the player's gold, a running total, a window of up to four item rows showing price, count
 * held and chosen quantity, and the highlighted item's description. It then either resolves a
 * pending confirmation dialog or passes the key to its own key handler. The cart array is shared:
 * loadCategory, buildCart or loadAltCategory must fill it before the matching draw method runs.
 * blinkTimer indexes both the cart and the list on screen, and confirming writes cart quantities
 * into a stock table, moves gold and calls Game.setScene(4).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ResourceLoader extends Canvas implements Runnable {
    public static int[][] spriteTable;
    public static int[][] frameTable;
    public static int[][] offsetTable;
    public static int[][] layoutTable;
    public static int[][] sizeTable;
    public static int[][] positionTable;
    /**
     * Four-value clip rows read by index: row 1 is drawn beside the buy total and row 0 beside the
     * sell total.
     */
    public int[][] barIcons;
    /**
     * Only row 0 is read, and its four values end every ImageUtil.drawNumber call here, so all
     * numbers share one digit style.
     */
    public int[][] barFrames;
    /**
     * Passed unchanged as the third argument of setState whenever key 7 leaves a screen through
     * setState.
     */
    public int cursor;
    /**
     * Four values passed as the clip arguments of the icon drawn just left of the player's gold.
     */
    public int[] cellTimers;
    /**
     * Index 0 is the x and index 1 the y of the description text; its backing panel is drawn 4 px
     * up and to the left of that point.
     */
    public int[] cellCounts;
    /**
     * Indexed by item id taken from cart or the category lists: limit is read as the unit price,
     * paint draws the item icon and textLines holds the description lines.
     */
    public Chapter[] clothes;
    /**
     * Rows of {item id, count held}, searched linearly by id. A buy adds to matching rows and a
     * sale subtracts; an id with no row shows as 0 held and a purchase of it is not stored.
     */
    public int[][] availableData;
    /**
     * Same {item id, count held} layout as availableData, but only the alternate shop reads or
     * writes it.
     */
    public int[][] altStockCounts;
    /**
     * Rows of {item id, quantity chosen}, in the same order as the list they were built from, so a
     * screen row index is also a cart index.
     */
    public int[][] cart;
    /**
     * Index of the highlighted row; the key handlers keep it between 0 and the list length minus
     * 1, and it also positions the four-row scroll window.
     */
    public int blinkTimer;
    /**
     * One array of item ids per category; categoryIndex picks the active one.
     */
    public int[][] categoryItems;
    public int[][] altCategoryItems;
    /**
     * Selects the list in both categoryItems and altCategoryItems; after changing it the cart must
     * be rebuilt, or rows and quantities will no longer line up.
     */
    public int categoryIndex;
    /**
     * Set by the confirm keys. While it is set, the next draw call shows the Game.messages[10]
     * choice instead of handing the key to the screen handler; it is cleared on either answer, or
     * at once when the total is zero.
     */
    public boolean confirmPending;

    /**
     * Moves the selection over Wardrobe.outfits rather than over the cart. Codes 50, 56 and 53
     * equal Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5, and they are paired with codes 1, 2 and 5/6
     * for up, down and confirm.
     */
    public void handleKey(int keyCode, int noUiMode) {
        switch (keyCode) {
            case 50:
            case 1: {
                this.blinkTimer = Math.max(0, this.blinkTimer - 1);
                break;
            }
            case 56:
            case 2: {
                this.blinkTimer = Math.min(Wardrobe.outfits.length - 1, this.blinkTimer + 1);
                break;
            }
            case 53:
            case 5:
            case 6: {
                // With noUiMode 0, confirm works on any row; otherwise it works only when the
                // highlighted outfit's first entry is non-null, so empty outfit slots ignore it.
                if (noUiMode == 0) {
                    this.confirmPending = true;
                    break;
                } else {
                    if (Wardrobe.outfits[this.blinkTimer][0] != null) {
                        this.confirmPending = true;
                    }
                }
                break;
            }
            case 7: {
                // Key 7 leaves through setState(-1, 0, cursor) without touching the selection.
                this.setState(-1, 0, this.cursor);
                break;
            }
        }
        keyCode = 999;
    }

    /**
     * Buy screen. Each call paints one frame and handles one key, so it runs every frame. It needs
     * a cart from loadCategory for the current categoryIndex, because each row reads its item from
     * categoryItems and its quantity from cart at the same index.
     */
    public void drawShop(Graphics g, Player2 player, int keyCode, int isIgnoreKey) {
        this.drawIcon(g, 8);
        ImageUtil.drawClip(g, Game.uiImages, 54, 44, this.cellTimers[0], this.cellTimers[1], this.cellTimers[2],
                this.cellTimers[3]);
        ImageUtil.drawNumber(g, Game.uiImages, player.gold, 74, 48, this.barFrames[0][0], this.barFrames[0][1],
                this.barFrames[0][2], this.barFrames[0][3]);
        // Tiles a 20 px strip across the screen using screenWidth / 20 + 1 tiles. For example, a
        // width of 240 gives 13 tiles covering 260 px, so a partly drawn last tile covers any
        // remainder.
        for (int col = 0; col < GameData.screenWidth / 20 + 1; ++col) {
            ImageUtil.drawClip(g, Game.uiImages, 0 + col * 20, 39, 96, 78, 20, 5);
        }
        // Cost of the cart, recomputed every frame so key changes show at once; for example, rows
        // of 3 × 50 and 1 × 120 give 270.
        int total = 0;
        for (int row = 0; row < this.cart.length; ++row) {
            if (this.cart[row][1] > 0) {
                total += this.clothes[this.cart[row][0]].limit * this.cart[row][1];
            }
        }
        ImageUtil.drawClip(g, Game.uiImages, 174, 51, this.barIcons[1][0], this.barIcons[1][1], this.barIcons[1][2],
                this.barIcons[1][3]);
        ImageUtil.drawNumber(g, Game.uiImages, total, 182, 49, this.barFrames[0][0], this.barFrames[0][1],
                this.barFrames[0][2], this.barFrames[0][3]);
        ImageUtil.drawClip(g, Game.uiImages, 66, 76, 24, 58, 24, 12);
        ImageUtil.drawClip(g, Game.uiImages, 110, 76, 24, 70, 24, 12);
        ImageUtil.drawClip(g, Game.uiImages, 178, 76, 24, 82, 24, 12);
        this.drawScrollBar(g, 216, 70, 14, 140, this.categoryItems[this.categoryIndex].length, this.blinkTimer);
        // Keeps the selection on the bottom row once it passes row 3: selection 5 shows rows 2 to
        // 5, and selection 2 shows rows 0 to 3. Rows are drawn 26 px apart starting at y 108.
        int first = Math.max(0, this.blinkTimer - 3);
        // Capping at the list length stops lists shorter than four rows from being read past their
        // end.
        int visible = Math.min(this.categoryItems[this.categoryIndex].length, 4);
        for (int row = first; row < first + visible; ++row) {
            ImageUtil.drawNumber(g, Game.uiImages, this.clothes[this.categoryItems[this.categoryIndex][row]].limit, 70,
                    108 + (row - first) * 26, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2],
                    this.barFrames[0][3]);
            int owned = 0;
            // The first slot with a matching id supplies the held count; if no slot matches, 0 is
            // shown.
            for (int slot = 0; slot < this.availableData.length; ++slot) {
                if (this.availableData[slot][0] == this.categoryItems[this.categoryIndex][row]) {
                    owned = this.availableData[slot][1];
                    break;
                }
            }

            ImageUtil.drawNumber(g, Game.uiImages, owned, 120, 108 + (row - first) * 26, this.barFrames[0][0],
                    this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
            // The highlighted row gets a larger framed icon panel and two arrow clips either side
            // of its quantity; other rows get a plain panel and the quantity only.
            if (this.blinkTimer == row) {
                drawPanel(g, 1, 15, 93 + (row - first) * 26, 30, 30, 16750848);
                this.clothes[this.categoryItems[this.categoryIndex][row]].paint(g, 18, 96 + (row - first) * 26);
                drawPanel(g, 4, 171, 106 + (row - first) * 26, 38, 13, 16750848);
                ImageUtil.drawClip(g, Game.uiImages, 173, 108 + (row - first) * 26, 226, 56, 5, 8);
                ImageUtil.drawClip(g, Game.uiImages, 201, 108 + (row - first) * 26, 231, 56, 5, 8);
                ImageUtil.drawNumber(g, Game.uiImages, this.cart[row][1], 185, 108 + (row - first) * 26,
                        this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
            } else {
                drawPanel(g, 2, 18, 96 + (row - first) * 26, 24, 24, 0);
                this.clothes[this.categoryItems[this.categoryIndex][row]].paint(g, 18, 96 + (row - first) * 26);
                drawPanel(g, 4, 171, 106 + (row - first) * 26, 38, 13, 16182948);
                ImageUtil.drawNumber(g, Game.uiImages, this.cart[row][1], 185, 108 + (row - first) * 26,
                        this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
            }
        }

        // The detail area describes the item in the selected cart row, drawing its text lines in
        // white, lineHeight apart.
        this.drawItemEntry(g, this.cart[this.blinkTimer][0], 44, 216);
        drawPanel(g, 1, this.cellCounts[0] - 4, this.cellCounts[1] - 4, 215, 65, 0);
        for (int line = 0; line < this.clothes[this.cart[this.blinkTimer][0]].textLines.length; ++line) {
            g.setColor(16777215);
            EntityHolder.drawText(g, this.clothes[this.cart[this.blinkTimer][0]].textLines[line], this.cellCounts[0],
                    this.cellCounts[1] + line * GameData.lineHeight,
                    g.getFont().stringWidth(this.clothes[this.cart[this.blinkTimer][0]].textLines[line]),
                    GameData.lineHeight);
        }
        if (this.confirmPending) {
            // A zero total means nothing is chosen, so the request is dropped without a dialog;
            // the early return also skips handleCartKey for this frame.
            if (total == 0) {
                this.confirmPending = false;
                return;
            }
            // A result of 1 commits and 2 cancels. Any other result leaves confirmPending set, so
            // the dialog is drawn again next frame.
            switch (Game.showChoice(g, Game.messages[10], keyCode)) {
                case 1: {
                    // Adds each cart quantity to every availableData row with the same id; rows
                    // with quantity 0 add nothing.
                    for (int row = 0; row < this.cart.length; ++row) {
                        for (int slot = 0; slot < this.availableData.length; ++slot) {
                            if (this.availableData[slot][0] == this.cart[row][0]) {
                                this.availableData[slot][1] += this.cart[row][1];
                            }
                        }
                    }
                    // No lower clamp is applied here; handleCartKey only adds a unit while the
                    // remaining gold still covers its price, which keeps the total within the
                    // gold.
                    player.gold -= total;
                    this.confirmPending = false;
                    Game.setScene(4);
                    break;
                }
                case 2: {
                    this.confirmPending = false;
                    break;
                }
            }
            // 999 matches no case, so the key that answered the dialog, or that arrived while it
            // was waiting, does not also move the selection or change a quantity.
            keyCode = 999;
        }
        this.handleCartKey(keyCode, total, player.gold, isIgnoreKey);
    }

    /**
     * Rebuilds the cart as one zero-quantity row per item of the current category, in the same
     * order, and moves the selection back to the top.
     */
    public void loadCategory() {
        this.cart = new int[this.categoryItems[this.categoryIndex].length][2];

        for (int row = 0; row < this.categoryItems[this.categoryIndex].length; ++row) {
            this.cart[row][0] = this.categoryItems[this.categoryIndex][row];
            this.cart[row][1] = 0;
        }

        this.blinkTimer = 0;
    }

    /**
     * Buy-screen key handler; total and gold are the values drawShop computed for this frame.
     */
    public void handleCartKey(int keyCode, int total, int gold, int sceneType) {
        switch (keyCode) {
            case 50:
            case 1: {
                this.blinkTimer = Math.max(0, this.blinkTimer - 1);
                break;
            }
            case 56:
            case 2: {
                // The lower limit is the category length, which equals the cart length after
                // loadCategory.
                this.blinkTimer = Math.min(this.categoryItems[this.categoryIndex].length - 1, this.blinkTimer + 1);
                break;
            }
            case 52:
            case 3: {
                // Quantities never go below 0.
                this.cart[this.blinkTimer][1] = Math.max(0, this.cart[this.blinkTimer][1] - 1);
                break;
            }
            case 54:
            case 4: {
                int owned = 0;
                for (int slot = 0; slot < this.availableData.length; ++slot) {
                    if (this.availableData[slot][0] == this.categoryItems[this.categoryIndex][this.blinkTimer]) {
                        owned = this.availableData[slot][1];
                        break;
                    }
                }

                // only add one more if the remaining gold still covers another item
                if ((gold - total) / this.clothes[this.categoryItems[this.categoryIndex][this.blinkTimer]].limit > 0) {
                    // For example, with gold 500 and total 300, a price of 150 gives 200 / 150 =
                    // 1, so one unit is added; a price of 250 gives 0, so nothing changes. The 99
                    // - owned cap keeps held plus chosen at 99 or less, so with 97 held at most 2
                    // can be chosen.
                    this.cart[this.blinkTimer][1] = Math.min(99 - owned, this.cart[this.blinkTimer][1] + 1);
                }
                break;
            }
            case 53:
            case 5:
            case 6: {
                // Set whatever the total is; drawShop drops the request if the total turns out to
                // be zero.
                this.confirmPending = true;
                break;
            }
            case 7: {
                // sceneType 0 leaves through setState; any other value goes to scene 4, the same
                // scene a finished purchase leads to.
                if (sceneType == 0) {
                    this.setState(-1, 0, this.cursor);
                } else {
                    Game.setScene(4);
                }
                break;
            }
        }
        int idleKey = 999;
    }

    // Sell screen: items are taken back at half price.
    public void drawCart(Graphics g, Player2 player, int keyCode, int isIgnoreKey) {
        // Sell screen: it reads the cart built by buildCart from availableData, paints one frame
        // and passes the key on to handleCartInput.
        this.drawIcon(g, 9);
        int gold = 0;
        ImageUtil.drawClip(g, Game.uiImages, 55, 44, this.cellTimers[0], this.cellTimers[1], this.cellTimers[2],
                this.cellTimers[3]);
        ImageUtil.drawNumber(g, Game.uiImages, player.gold, 74, 48, this.barFrames[0][0], this.barFrames[0][1],
                this.barFrames[0][2], this.barFrames[0][3]);
        int i;
        for (i = 0; i < GameData.screenWidth / 20 + 1; ++i) {
            ImageUtil.drawClip(g, Game.uiImages, 0 + i * 20, 39, 96, 78, 20, 5);
        }
        // With a null or empty cart only message 11 is shown; the key still reaches
        // handleCartInput, which checks for the null cart.
        if (this.cart == null || this.cart.length <= 0) {
            drawPanel(g, 1, this.cellCounts[0] - 4, this.cellCounts[1] - 4, 215, 65, 0);
            g.setColor(16777215);
            EntityHolder.drawText(g, Game.messages[11], this.cellCounts[0], this.cellCounts[1],
                    g.getFont().stringWidth(Game.messages[11]), GameData.lineHeight);
        } else {
            for (i = 0; i < this.cart.length; ++i) {
                if (this.cart[i][1] > 0) {
                    // Integer division halves the price before multiplying: a price of 75 pays 37
                    // each, so selling 3 yields 111, not 112.
                    gold += this.clothes[this.cart[i][0]].limit / 2 * this.cart[i][1];
                }
            }
            ImageUtil.drawClip(g, Game.uiImages, 174, 51, this.barIcons[0][0], this.barIcons[0][1],
                    this.barIcons[0][2], this.barIcons[0][3]);
            ImageUtil.drawNumber(g, Game.uiImages, gold, 182, 49, this.barFrames[0][0], this.barFrames[0][1],
                    this.barFrames[0][2], this.barFrames[0][3]);
            // The scroll bar appears only when there are more rows than the four-row window shows.
            if (this.cart.length > 4) {
                this.drawScrollBar(g, 222, 70, 14, 140, this.cart.length, this.blinkTimer);
            }
            ImageUtil.drawClip(g, Game.uiImages, 66, 76, 24, 58, 24, 12);
            ImageUtil.drawClip(g, Game.uiImages, 110, 76, 24, 70, 24, 12);
            ImageUtil.drawClip(g, Game.uiImages, 178, 76, 24, 94, 24, 12);
            // i is reused as the first visible row, following the same window rule as the buy
            // screen.
            i = Math.max(0, this.blinkTimer - 3);
            int visible = Math.min(this.cart.length, 4);
            for (int row = i; row < i + visible; ++row) {
                ImageUtil.drawNumber(g, Game.uiImages, this.clothes[this.cart[row][0]].limit / 2, 70,
                        108 + (row - i) * 26, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2],
                        this.barFrames[0][3]);
                int owned = 0;
                for (int slot = 0; slot < this.availableData.length; ++slot) {
                    if (this.availableData[slot][0] == this.cart[row][0]) {
                        owned = this.availableData[slot][1];
                        break;
                    }
                }

                ImageUtil.drawNumber(g, Game.uiImages, owned, 120, 106 + (row - i) * 26, this.barFrames[0][0],
                        this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
                if (this.blinkTimer == row) {
                    drawPanel(g, 1, 15, 93 + (row - i) * 26, 30, 30, 16750848);
                    this.clothes[this.cart[row][0]].paint(g, 18, 96 + (row - i) * 26);
                    drawPanel(g, 4, 171, 106 + (row - i) * 26, 38, 13, 16750848);
                    ImageUtil.drawClip(g, Game.uiImages, 173, 108 + (row - i) * 26, 226, 56, 5, 8);
                    ImageUtil.drawClip(g, Game.uiImages, 201, 108 + (row - i) * 26, 231, 56, 5, 8);
                    ImageUtil.drawNumber(g, Game.uiImages, this.cart[row][1], 185, 108 + (row - i) * 26,
                            this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
                } else {
                    drawPanel(g, 2, 18, 96 + (row - i) * 26, 24, 24, 0);
                    this.clothes[this.cart[row][0]].paint(g, 18, 96 + (row - i) * 26);
                    drawPanel(g, 4, 171, 106 + (row - i) * 26, 38, 13, 16182948);
                    ImageUtil.drawNumber(g, Game.uiImages, this.cart[row][1], 185, 108 + (row - i) * 26,
                            this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
                }
            }

            this.drawItemEntry(g, this.cart[this.blinkTimer][0], 44, 216);
            drawPanel(g, 1, this.cellCounts[0] - 4, this.cellCounts[1] - 4, 215, 65, 0);
            for (i = 0; i < this.clothes[this.cart[this.blinkTimer][0]].textLines.length; ++i) {
                g.setColor(16777215);
                EntityHolder.drawText(g, this.clothes[this.cart[this.blinkTimer][0]].textLines[i], this.cellCounts[0],
                        this.cellCounts[1] + i * GameData.lineHeight,
                        g.getFont().stringWidth(this.clothes[this.cart[this.blinkTimer][0]].textLines[i]),
                        GameData.lineHeight);
            }
            if (this.confirmPending) {
                // Nothing is marked for sale, so the request is dropped and handleCartInput is
                // skipped this frame.
                if (gold == 0) {
                    this.confirmPending = false;
                    return;
                }
                switch (Game.showChoice(g, Game.messages[10], keyCode)) {
                    case 1: {
                        // Subtracts sold quantities from every row with a matching id. A row that
                        // reaches 0 stays in availableData, but buildCart leaves it out of the
                        // next cart.
                        for (i = 0; i < this.cart.length; ++i) {
                            for (int slot = 0; slot < this.availableData.length; ++slot) {
                                if (this.availableData[slot][0] == this.cart[i][0]) {
                                    this.availableData[slot][1] -= this.cart[i][1];
                                }
                            }
                        }
                        // The sale total is added to the player's gold, capped at 99999.
                        player.gold = Math.min(player.gold + gold, 99999);
                        this.confirmPending = false;
                        Game.setScene(4);
                        break;
                    }
                    case 2: {
                        this.confirmPending = false;
                        break;
                    }
                }
                // The dialog's key is consumed here, so handleCartInput does not act on it as
                // well.
                keyCode = 999;
            }
        }
        this.handleCartInput(keyCode, isIgnoreKey);
    }

    /**
     * Makes two passes: it counts rows holding more than 0, allocates a cart of that size, then
     * copies ids in availableData order with quantity 0. With nothing held the cart becomes null,
     * and the second loop writes nothing because every row fails the same test.
     */
    public void buildCart() {
        int count = 0;
        for (int slot = 0; slot < this.availableData.length; ++slot) {
            if (this.availableData[slot][1] > 0) {
                ++count;
            }
        }
        if (count > 0) {
            this.cart = new int[count][2];
        } else {
            this.cart = null;
        }
        int row = 0;
        for (int slot = 0; slot < this.availableData.length; ++slot) {
            if (this.availableData[slot][1] <= 0) continue;
            this.cart[row][0] = this.availableData[slot][0];
            this.cart[row][1] = 0;
            ++row;
        }
        this.blinkTimer = 0;
    }

    /**
     * Sell-screen key handler; every case except 7 does nothing when the cart is null or empty.
     */
    public void handleCartInput(int keyCode, int isIgnoreKey) {
        switch (keyCode) {
            case 50:
            case 1: {
                if (this.cart == null || this.cart.length <= 0) break;
                this.blinkTimer = Math.max(0, this.blinkTimer - 1);
                break;
            }
            case 56:
            case 2: {
                if (this.cart == null || this.cart.length <= 0) break;
                this.blinkTimer = Math.min(this.cart.length - 1, this.blinkTimer + 1);
                break;
            }
            case 52:
            case 3: {
                if (this.cart == null || this.cart.length <= 0) break;
                this.cart[this.blinkTimer][1] = Math.max(0, this.cart[this.blinkTimer][1] - 1);
                break;
            }
            case 54:
            case 4: {
                if (this.cart == null || this.cart.length <= 0) break;
                int owned = 0;
                for (int slot = 0; slot < this.availableData.length; ++slot) {
                    // Prints each compared slot id and the selected id to standard output.
                    System.out.println("ce " + this.availableData[slot][0] + " tm" + this.cart[this.blinkTimer][0]);
                    if (this.availableData[slot][0] != this.cart[this.blinkTimer][0]) continue;
                    owned = this.availableData[slot][1];
                    break;
                }
                // The held count caps the quantity, so with 3 held the quantity stops at 3, and an
                // id with no matching row stays at 0.
                this.cart[this.blinkTimer][1] = Math.min(owned, this.cart[this.blinkTimer][1] + 1);
                break;
            }
            case 53:
            case 5:
            case 6: {
                if (this.cart == null || this.cart.length <= 0) break;
                this.confirmPending = true;
                break;
            }
            case 7: {
                // isIgnoreKey 0 leaves through setState; any other value goes to scene 4.
                if (isIgnoreKey == 0) {
                    this.setState(-1, 0, this.cursor);
                    break;
                }
                Game.setScene(4);
                break;
            }
        }
        int idleKey = 999;
    }

    /**
     * Same buy flow as drawShop, but the list comes from altCategoryItems and the held counts and
     * the commit use altStockCounts; it needs a cart from loadAltCategory.
     */
    public void drawAltShop(Graphics g, Player2 player, int keyCode, int isIgnoreKey) {
        this.drawIcon(g, 8);
        ImageUtil.drawClip(g, Game.uiImages, 54, 44, this.cellTimers[0], this.cellTimers[1], this.cellTimers[2],
                this.cellTimers[3]);
        ImageUtil.drawNumber(g, Game.uiImages, player.gold, 74, 48, this.barFrames[0][0], this.barFrames[0][1],
                this.barFrames[0][2], this.barFrames[0][3]);
        for (int col = 0; col < GameData.screenWidth / 20 + 1; ++col) {
            ImageUtil.drawClip(g, Game.uiImages, 0 + col * 20, 39, 96, 78, 20, 5);
        }
        int total = 0;
        for (int row = 0; row < this.cart.length; ++row) {
            if (this.cart[row][1] > 0) {
                total += this.clothes[this.cart[row][0]].limit * this.cart[row][1];
            }
        }
        ImageUtil.drawClip(g, Game.uiImages, 174, 51, this.barIcons[1][0], this.barIcons[1][1], this.barIcons[1][2],
                this.barIcons[1][3]);
        ImageUtil.drawNumber(g, Game.uiImages, total, 182, 49, this.barFrames[0][0], this.barFrames[0][1],
                this.barFrames[0][2], this.barFrames[0][3]);
        ImageUtil.drawClip(g, Game.uiImages, 66, 76, 24, 58, 24, 12);
        ImageUtil.drawClip(g, Game.uiImages, 110, 76, 24, 70, 24, 12);
        ImageUtil.drawClip(g, Game.uiImages, 178, 76, 24, 82, 24, 12);
        // Unlike on the sell screen, the scroll bar is drawn even for short lists.
        this.drawScrollBar(g, 216, 70, 14, 140, this.altCategoryItems[this.categoryIndex].length, this.blinkTimer);
        int first = Math.max(0, this.blinkTimer - 3);
        int visible = Math.min(this.altCategoryItems[this.categoryIndex].length, 4);
        for (int row = first; row < first + visible; ++row) {
            ImageUtil.drawNumber(g, Game.uiImages, this.clothes[this.altCategoryItems[this.categoryIndex][row]].limit,
                    70, 108 + (row - first) * 26, this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2],
                    this.barFrames[0][3]);
            int owned = 0;
            // Held counts here come only from altStockCounts.
            for (int slot = 0; slot < this.altStockCounts.length; ++slot) {
                if (this.altStockCounts[slot][0] == this.altCategoryItems[this.categoryIndex][row]) {
                    owned = this.altStockCounts[slot][1];
                    break;
                }
            }

            ImageUtil.drawNumber(g, Game.uiImages, owned, 120, 108 + (row - first) * 26, this.barFrames[0][0],
                    this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
            if (this.blinkTimer == row) {
                drawPanel(g, 1, 15, 93 + (row - first) * 26, 30, 30, 16750848);
                this.clothes[this.altCategoryItems[this.categoryIndex][row]].paint(g, 18, 96 + (row - first) * 26);
                drawPanel(g, 4, 171, 106 + (row - first) * 26, 38, 13, 16750848);
                ImageUtil.drawClip(g, Game.uiImages, 173, 108 + (row - first) * 26, 226, 56, 5, 8);
                ImageUtil.drawClip(g, Game.uiImages, 201, 108 + (row - first) * 26, 231, 56, 5, 8);
                ImageUtil.drawNumber(g, Game.uiImages, this.cart[row][1], 185, 108 + (row - first) * 26,
                        this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
            } else {
                drawPanel(g, 2, 18, 96 + (row - first) * 26, 24, 24, 0);
                this.clothes[this.altCategoryItems[this.categoryIndex][row]].paint(g, 18, 96 + (row - first) * 26);
                drawPanel(g, 4, 171, 106 + (row - first) * 26, 38, 13, 16182948);
                ImageUtil.drawNumber(g, Game.uiImages, this.cart[row][1], 185, 108 + (row - first) * 26,
                        this.barFrames[0][0], this.barFrames[0][1], this.barFrames[0][2], this.barFrames[0][3]);
            }
        }

        this.drawItemEntry(g, this.cart[this.blinkTimer][0], 44, 216);
        drawPanel(g, 1, this.cellCounts[0] - 4, this.cellCounts[1] - 4, 215, 65, 0);
        for (int line = 0; line < this.clothes[this.cart[this.blinkTimer][0]].textLines.length; ++line) {
            g.setColor(16777215);
            EntityHolder.drawText(g, this.clothes[this.cart[this.blinkTimer][0]].textLines[line], this.cellCounts[0],
                    this.cellCounts[1] + line * GameData.lineHeight,
                    g.getFont().stringWidth(this.clothes[this.cart[this.blinkTimer][0]].textLines[line]),
                    GameData.lineHeight);
        }
        if (this.confirmPending) {
            if (total == 0) {
                this.confirmPending = false;
                return;
            }
            switch (Game.showChoice(g, Game.messages[10], keyCode)) {
                case 1: {
                    // The purchase is stored in altStockCounts only; availableData is left
                    // unchanged.
                    for (int row = 0; row < this.cart.length; ++row) {
                        for (int slot = 0; slot < this.altStockCounts.length; ++slot) {
                            if (this.altStockCounts[slot][0] == this.cart[row][0]) {
                                this.altStockCounts[slot][1] += this.cart[row][1];
                            }
                        }
                    }
                    player.gold -= total;
                    this.confirmPending = false;
                    Game.setScene(4);
                    break;
                }
                case 2: {
                    this.confirmPending = false;
                    break;
                }
            }
            keyCode = 999;
        }
        // The key, or 999 after a dialog, goes to handleAltKey.
        this.handleAltKey(keyCode, total, player.gold, isIgnoreKey);
    }

    /**
     * Does what loadCategory does but over altCategoryItems; it must run before drawAltShop after
     * any change of categoryIndex.
     */
    public void loadAltCategory() {
        this.cart = new int[this.altCategoryItems[this.categoryIndex].length][2];

        for (int row = 0; row < this.altCategoryItems[this.categoryIndex].length; ++row) {
            this.cart[row][0] = this.altCategoryItems[this.categoryIndex][row];
            this.cart[row][1] = 0;
        }

        this.blinkTimer = 0;
    }

    /**
     * Works like handleCartKey, except that every case but 7 checks for a non-empty cart, down is
     * capped at the cart length, and the held count comes from altStockCounts.
     */
    public void handleAltKey(int keyCode, int totalGold, int playerGold, int sceneType) {
        switch (keyCode) {
            case 50:
            case 1: {
                if (this.cart != null && this.cart.length > 0) {
                    this.blinkTimer = Math.max(0, this.blinkTimer - 1);
                }
                break;
            }
            case 56:
            case 2: {
                if (this.cart != null && this.cart.length > 0) {
                    this.blinkTimer = Math.min(this.cart.length - 1, this.blinkTimer + 1);
                }
                break;
            }
            case 52:
            case 3: {
                if (this.cart != null && this.cart.length > 0) {
                    this.cart[this.blinkTimer][1] = Math.max(0, this.cart[this.blinkTimer][1] - 1);
                }
                break;
            }
            case 54:
            case 4: {
                if (this.cart == null || this.cart.length <= 0) break;
                int owned = 0;
                for (int slot = 0; slot < this.altStockCounts.length; ++slot) {
                    if (this.altStockCounts[slot][0] != this.altCategoryItems[this.categoryIndex][this.blinkTimer])
                        continue;
                    owned = this.altStockCounts[slot][1];
                    break;
                }

                // Integer division again: with 90 gold left and a price of 100 the result is 0, so
                // no unit is added.
                if ((playerGold - totalGold) /
                        this.clothes[this.altCategoryItems[this.categoryIndex][this.blinkTimer]].limit > 0) {
                    // Held plus chosen stays at 99 or less for the alternate stock.
                    this.cart[this.blinkTimer][1] = Math.min(99 - owned, this.cart[this.blinkTimer][1] + 1);
                    break;
                }
                break;
            }
            case 53:
            case 5:
            case 6: {
                if (this.cart == null || this.cart.length <= 0) break;
                this.confirmPending = true;
                break;
            }
            case 7: {
                // sceneType 0 leaves through setState(-1, 0, cursor); any other value goes to
                // scene 4.
                if (sceneType == 0) {
                    this.setState(-1, 0, this.cursor);
                    break;
                }
                Game.setScene(4);
                break;
            }
        }
        int idleKey = 999;
    }

}
