/*
 * Draws and drives the in-game menu screens (status, items, equipment, skills, quests, save slots
 * and shops) and, through a second constructor, shows a short splash screen built from an
 * encrypted bundled resource. For the menus, setState picks a screen and fills listData and cursor
 * from the shared stock tables. The caller then passes each frame's Graphics and key code to
 * paintState, whose screen painter draws and handles the key, moving cursors, editing stock, money
 * or player stats, or switching state. paintFrame must run first, because it resets the stock
 * tables and loads the item, quest and skill files they refer to. The splash path decrypts the
 * resource with RC4, keyed by a SHA-1 digest and checked by a SHA-1 tag. run then paints 32
 * frames, raises unlockLevel and calls the MIDlet to set up the game; now, openResource and
 * currentDisplayable return real values only after that unlock.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas drawing and the Runnable loop serve only the splash; the menu methods draw onto whatever
 * Graphics the caller passes in.
 */
public class MainCanvas extends Canvas implements Runnable {

    public boolean flag;
    /**
     * Selects the screen paintState draws: -1 pause menu, 0 status, 1 items, 2 equipment overview,
     * 3 to 5 one equipment slot each, 6 to 9 the shop lists, 10 quests, 11 skills, 12 and 13 the
     * save slot list in its two modes, 14 and 15 the two shop choice dialogs.
     */
    public int state;
    public static int[][] bodyFrames;
    public static int[][] headFrames;
    public static int[][] buttonFrames;
    public static int[][] smallButtonFrames;
    public static int[][] altButtonFrames;
    public static int[][] titleFrames;
    public static int[][] tabFrames;
    public static int[][] checkFrames;
    public static int[] iconFrame;
    /**
     * Sign glyphs drawn before a number as x, y, width, height in GameCanvas.uiImage: row 0 for
     * positive values, row 1 for zero or negative ones, whose magnitude is drawn after it.
     */
    public int[][] barFrames;
    /**
     * Digit strips for CodeUtils.drawNumber as x, y, width, height: row 0 for most numbers, row 2
     * for the small counts in the item grid.
     */
    public int[][] digitFrames;
    /**
     * Sub-mode shared by several screens. In the item list 0 browses, 1 picks a target, and 2 and
     * 3 do the same for a pick handed back to the caller. In the shop lists a nonzero value makes
     * back call GameCanvas.setGameState(4) instead of returning to the pause menu, and in the
     * skill list 1 makes select only report the skill.
     */
    public int showState;
    /**
     * Party size passed through setState; above 1 the item list asks which member to use an item
     * on and the skill list lets left and right switch members.
     */
    public int playerNum;
    public int[] nameFrame;
    public int[] goldFrame;
    /**
     * Top-left of the description text; each description panel is drawn 4 pixels up and left of
     * it, and lines step down by GameConfig.hudHeight.
     */
    public int[] textPos;
    /**
     * Indexed by item id; itemStock, clothStock, listData and equipped all store ids into this
     * array.
     */
    public StageData[] items;
    /**
     * 30 rows of item id and count for consumables (item mode 10), where id -1 marks a free row.
     * loadItemsFile assigns the ids; addStock, applySkill and the shop screens change counts,
     * keeping them between 0 and 99 on those paths.
     */
    public int[][] itemStock;
    /**
     * Same layout with 50 rows for wearable items of modes 30, 31 and 32, where the mode is 30 +
     * the equipment slot.
     */
    public int[][] clothStock;
    /**
     * Rows for the current screen, rebuilt by each load method: item id and count in the item and
     * equipment lists, id and chosen quantity in the shops, one skill id or quest index in the
     * skill and quest lists. It is null when a filter matches nothing.
     */
    public int[][] listData;
    /**
     * Index into listData or the save slots; setState resets it to 0 after building the list.
     */
    public int cursor;
    /**
     * Page of the pause menu in paintScreen: 0 the four-way top ring, 1 items and equipment, 2 the
     * save slot lists, a confirmed screen change and the optional sound entry, 3 the sound
     * settings.
     */
    public int menuPage;
    /**
     * Highlighted pause menu entry. Its range depends on menuPage: 0 to 3 on page 0, 4 and 5 on
     * page 1, 6 to 8 on page 2, or 6 to 9 when GameConfig.soundEnabled.
     */
    public int row;
    /**
     * Which of the three equipped entries is highlighted on the slot overview; kept in 0..2 by
     * handleStatsKey.
     */
    public int slotCursor;
    /**
     * 0 or 1. Switching to 1 is only allowed when player[1].isPlayer or playerNum > 1.
     */
    public int curPlayer;
    public String[] skillNames;
    public String[][] skillDesc;
    /**
     * Six ints per skill from skil.txt: [0] the member index (compared with curPlayer) that owns
     * it, [1] its MP cost, [4] its effect kind and [5] the HP amount that kinds 0 and 1 add; [2]
     * and [3] are stored as read.
     */
    public int[][] skillData;
    /**
     * Per skill; only values above 0 put a skill into the skill list.
     */
    public int[] skillLearned;
    /**
     * Wrapped text lines per quest, from quest.txt.
     */
    public String[][] questText;
    public String[] questTitles;
    /**
     * Per quest: -1 hides it from the quest list, 0 shows it in the plain style, and any other
     * value shows it in the filled style with an extra stamp image.
     */
    public int[] questState;
    /**
     * Item ids on sale, one row per shopLevel; the second row adds ids 5 and 6.
     */
    public int[][] shopItems;
    /**
     * Clothing ids on sale, one row per shopLevel.
     */
    public int[][] shopCloths;
    /**
     * Row of shopItems and shopCloths used by the shop screens; only 0 and 1 exist.
     */
    public int shopLevel;
    /**
     * Set by a select key on screens that need a yes or no. While set, the painter shows
     * GameCanvas.drawConfirm, acts on result 1, clears on result 2, and replaces the key with 999
     * so it is not handled twice.
     */
    public boolean confirming;
    /**
     * 20 entries: loadSplash fills each with four decrypted bytes written as a decimal number, and
     * paint then runs decodeString over one entry per frame.
     */
    private static String[] stringTable;
    /**
     * Raw bytes of the /_bb resource, replaced by their decrypted form in loadSplash and then
     * released.
     */
    private static byte[] data;
    /**
     * How many stringTable entries paint has decoded so far; it stops at 20.
     */
    private int stringsDecoded = 0;
    /**
     * Milliseconds per splash frame, and the amount elapsed grows by for each shown frame.
     */
    private int frameDelay;
    /**
     * Splash length in counted milliseconds: 2048 / 64 gives 32 frames.
     */
    private long endTime;
    /**
     * Counted splash time. It is static and is subtracted in the isSeed checks, so their results
     * depend on whether run has finished.
     */
    private static long elapsed;
    /**
     * Set by the splash constructor; used to reach the Display and to end the MIDlet.
     */
    private static MIDlet midlet;
    private Image splashImage;
    /**
     * Required first byte of the encrypted resource in decryptData.
     */
    private byte magicByte = 2;
    /**
     * RC4 permutation; rc4I and rc4J keep the stream position between rc4Crypt calls.
     */
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining values, set by shaReset and advanced by shaBlock.
     */
    private int shaH0;
    private int shaH1;
    private int shaH2;
    private int shaH3;
    private int shaH4;
    /**
     * Despite its name, counts message bits of full blocks: shaBlock adds 512 per 64-byte block,
     * and shaFinish adds 8 per buffered byte to form the length field.
     */
    private long shaByteCount;
    /**
     * Bytes waiting in the block buffer, 0 to 63 between shaUpdate calls.
     */
    private int shaBufferLen;
    /**
     * 64-byte input buffer; shaFinish sets it to null, so each shaReset allows one padding pass.
     */
    private byte[] shaBlock;
    /**
     * 80-word message schedule reused by each shaBlock call.
     */
    private int[] shaWords;
    /**
     * Raised by unlock when the splash loop ends; paint draws the splash only while it is below 1,
     * and now, openResource and currentDisplayable return real values only once it is at least 1.
     */
    private static int unlockLevel;
    /**
     * Expected values for the hash checks at the end of the class, each compared with hashString
     * of a stringTable entry minus elapsed.
     */
    private static int checkSeed0 = -39796443;
    private static long checkSeed1 = -1671684058;
    private static int checkSeed2 = -2105965903;
    private static long checkSeed3 = 3172581;
    private static int checkSeed4 = -1620181059;
    private static long checkSeed5 = -270746416;
    private static int checkSeed6 = -664336614;
    private static long checkSeed7 = 1788025160;
    private static int checkSeed8 = 1333439271;
    private static long checkSeed9 = 3173054;
    private static int checkSeed10 = -664336614;
    private static long checkSeed11 = 1760009450;
    private static int checkSeed12 = -1757983097;
    private static long checkSeed13 = 19526;
    private static int checkSeed14 = 2041371898;
    private static long checkSeed15 = -1484669029;
    private static int checkSeed16 = -282501177;
    private static long checkSeed17 = -1480140048;
    private static int checkSeed18 = -380046988;
    private static long checkSeed19 = -745015639;

    static {
        // Runs once on class load: allocates the 20-entry table and the fixed-size buffer, then
        // reads the bundled resource into it.
        stringTable = new String[20];
        data = new byte[3213];
        unlockLevel = 0;
        // Six ints per row: destination dx, dy, then source x, y, width and height in
        // GameCanvas.pauseImage. row picks which body frame paintScreen draws on page 0.
        bodyFrames = new int[][]{{
            17, 4, 0, 81, 49, 23
        }, {
            5, 16, 105, 0, 24, 49
        }, {
            53, 16, 81, 0, 23, 49
        }, {
            17, 53, 81, 49, 49, 23
        }};
        // Same six-int layout as bodyFrames; all four are drawn over the body frame on pages 0 to
        // 2.
        headFrames = new int[][]{{
            32, 7, 93, 89, 17, 17
        }, {
            5, 27, 50, 81, 24, 23
        }, {
            55, 27, 74, 81, 18, 22
        }, {
            32, 58, 111, 72, 20, 17
        }};
        // Pieces for panel type 0 as x, y, width, height: [0] to [3] the corners top-left,
        // top-right, bottom-left and bottom-right, [4] top edge, [5] left edge, [6] bottom edge,
        // [7] right edge.
        buttonFrames = new int[][]{{
            86, 83, 10, 10
        }, {
            106, 83, 10, 10
        }, {
            86, 103, 10, 10
        }, {
            106, 103, 10, 10
        }, {
            96, 83, 10, 10
        }, {
            86, 93, 10, 10
        }, {
            96, 103, 10, 10
        }, {
            106, 93, 10, 10
        }};
        // Same eight-piece order for panel type 1, with 5-pixel pieces.
        smallButtonFrames = new int[][]{{
            56, 83, 5, 5
        }, {
            66, 83, 5, 5
        }, {
            56, 93, 5, 5
        }, {
            66, 93, 5, 5
        }, {
            61, 83, 5, 5
        }, {
            56, 88, 5, 5
        }, {
            61, 93, 5, 5
        }, {
            66, 88, 5, 5
        }};
        // Same eight-piece order for panel type 2, which draws no fill.
        altButtonFrames = new int[][]{{
            71, 83, 5, 5
        }, {
            81, 83, 5, 5
        }, {
            71, 93, 5, 5
        }, {
            81, 93, 5, 5
        }, {
            76, 83, 5, 5
        }, {
            71, 88, 5, 5
        }, {
            76, 93, 5, 5
        }, {
            81, 88, 5, 5
        }};
        // Pieces for panel type 3: [0] left end, [1] right end drawn 5 pixels lower, [2] a
        // 10-pixel middle tile.
        titleFrames = new int[][]{{
            122, 46, 40, 37
        }, {
            162, 46, 40, 37
        }, {
            202, 46, 10, 35
        }};
        // Frame of a stat bar in paintBar: [0] left cap, [1] a 20-pixel middle tile, [2] right
        // cap.
        tabFrames = new int[][]{{
            56, 46, 20, 15
        }, {
            76, 49, 20, 10
        }, {
            96, 49, 20, 10
        }};
        // [0] the bar's leading mark and [1] one fill segment. Both are stacked vertically per bar
        // type, so barType picks a row.
        checkFrames = new int[][]{{
            48, 47, 8, 8
        }, {
            48, 87, 8, 3
        }};
        // Stat icons stacked 12 pixels apart. Row n serves effect type n + 1 in paintSkillCost and
        // bar type n in paintBar.
        iconFrame = new int[]{
            0, 46, 24, 12
        };
        // The resource is read through String's class with an absolute path; any failure is
        // swallowed here and surfaces later as a failed decryption in loadKeyData.
        try {
            InputStream inputstream = "".getClass().getResourceAsStream("/_bb");
            inputstream.read(data);
            inputstream.close();
        } catch (Exception exception) {
        }
    }

    /**
     * Menu constructor: sets up the per-instance frame tables and empty stock tables but loads no
     * data; paintFrame must run before the menus are used.
     */
    public MainCanvas() {
        flag = false;
        state = 0;
        barFrames = new int[][]{{
            49, 108, 7, 6
        }, {
            49, 114, 7, 6
        }};
        digitFrames = new int[][]{{
            56, 62, 6, 9
        }, {
            56, 73, 6, 5
        }, {
            56, 78, 4, 5
        }};
        showState = 0;
        playerNum = 1;
        nameFrame = new int[]{
            0, 106, 24, 12
        };
        goldFrame = new int[]{
            72, 98, 12, 16
        };
        textPos = new int[]{
            14, 248
        };
        // Rows start as id 0 and count 0; paintFrame overwrites the ids with -1 before loading
        // items.
        itemStock = new int[30][2];
        clothStock = new int[50][2];
        cursor = 0;
        menuPage = 0;
        row = 0;
        slotCursor = 0;
        curPlayer = 0;
        shopItems = new int[][]{{
            0, 1, 2, 3, 4
        }, {
            0, 1, 2, 3, 4, 5, 6
        }};
        shopCloths = new int[][]{{
            7, 8, 9, 10, 11, 13, 14, 17, 18
        }, {
            7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
        }};
        shopLevel = 0;
        confirming = false;
        System.out.println("MoonBox0");
    }

    /**
     * Draws nothing: resets both stock tables to free rows (id -1, count 0), then loads the three
     * data files. The reset must come first, because loadItemsFile gives each stockable item the
     * first row whose id is -1.
     */
    public void paintFrame(Graphics g) {
        for (int i = 0; i < itemStock.length; i++) {
            itemStock[i][0] = -1;
            itemStock[i][1] = 0;
        }
        for (int i = 0; i < clothStock.length; i++) {
            clothStock[i][0] = -1;
            clothStock[i][1] = 0;
        }
        loadItemsFile(g);
        // g is passed so the loaders can wrap text to 200 pixels with its font.
        loadQuestFile(g);
        loadSkillFile(g);
    }

    /**
     * Zeros every count but keeps the id assignments made by loadItemsFile, so addStock and the
     * shops still find each item's row.
     */
    public void clearDirty() {
        for (int i = 0; i < itemStock.length; i++) {
            itemStock[i][1] = 0;
        }
        for (int i = 0; i < clothStock.length; i++) {
            clothStock[i][1] = 0;
        }
    }

    /**
     * Called once per frame with the pressed key; each painter both draws its screen and handles
     * keyCode, so a state change made by a key shows on the next call.
     */
    public void paintState(Graphics g, PlayerCharacter[] player, int keyCode) {
        switch (state) {
            case -1:
                paintScreen(g, keyCode, 2, 2);
                break;

            case 0:
                paintPlayer(g, player, keyCode);
                break;

            case 1:
                paintItems(g, player, keyCode);
                break;

            case 2:
                paintStats(g, player, keyCode);
                break;

            case 3:
            case 4:
            case 5:
                // States 3, 4 and 5 map to equipped index 0, 1 and 2.
                paintCloth(g, player[curPlayer], state - 3, keyCode);
                break;

            // The shop screens always use player[0], whose money pays for and receives everything.
            case 6:
                paintBuyList(g, player[0], keyCode, showState);
                break;

            case 7:
                paintSellList(g, player[0], keyCode, showState);
                break;

            case 8:
                paintClothSell(g, player[0], keyCode, showState);
                break;

            case 9:
                paintClothBuy(g, player[0], keyCode, showState);
                break;

            case 10:
                paintQuest(g, player[0], keyCode);
                break;

            case 11:
                paintSkills(g, player, keyCode);
                break;

            case 12:
                paintSaveSlots(g, player, 0, keyCode);
                break;

            case 13:
                paintSaveSlots(g, player, 1, keyCode);
                break;

            case 14:
                paintDialog(g, 0, keyCode);
                break;

            case 15:
                paintDialog(g, 1, keyCode);
                break;
        }
    }

    /**
     * Switches screen and prepares its list from the stock tables as they are now, so later stock
     * changes show only after another load. cursor is reset after the load, so each screen opens
     * on its first entry.
     */
    public void setState(int state, int showState, int playerNum) {
        this.state = state;
        this.showState = showState;
        this.playerNum = playerNum;
        // The menu background is loaded on the first setState and then kept.
        if (GameCanvas.menuBackground == null) {
            GameCanvas.menuBackground = GameCanvas.loadImage("/pb.png");
        }
        switch (state) {
            case 1:
                loadItemList();
                break;

            case 3:
            case 4:
            case 5:
                loadClothList(state - 3);
                break;

            case 6:
                loadBuyList();
                break;

            case 7:
                loadSellStock();
                break;

            case 8:
                loadClothSell();
                break;

            case 9:
                loadStockedCloth();
                break;

            case 10:
                loadQuestList();
                break;

            case 11:
                loadSkillList(curPlayer);
                break;
        }
        cursor = 0;
    }

    /**
     * Pause menu. x and y offset the whole drawing (paintState passes 2, 2). The page is drawn
     * first and keyCode is applied afterwards, so a moved highlight appears on the next frame. On
     * page 0, row picks which body frame is drawn under the four head frames.
     */
    public void paintScreen(Graphics g, int keyCode, int x, int y) {
        switch (menuPage) {
            case 0:
                CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x, y, 0, 0, 81, 81);
                // row is 0 to 3 on page 0, so it indexes bodyFrames directly.
                CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x + bodyFrames[row][0], y + bodyFrames[row][1], bodyFrames[row][2], bodyFrames[row][3], bodyFrames[row][4], bodyFrames[row][5]);
                for (int i = 0; i < headFrames.length; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x + headFrames[i][0], y + headFrames[i][1], headFrames[i][2], headFrames[i][3], headFrames[i][4], headFrames[i][5]);
                }
                break;

            case 1:
                CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x, y, 0, 0, 81, 81);
                // Pages 1 and 2 pin body frames 2 and 3, matching the page-0 entries (row 2 and
                // row 3) that open them.
                CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x + bodyFrames[2][0], y + bodyFrames[2][1], bodyFrames[2][2], bodyFrames[2][3], bodyFrames[2][4], bodyFrames[2][5]);
                for (int i = 0; i < headFrames.length; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x + headFrames[i][0], y + headFrames[i][1], headFrames[i][2], headFrames[i][3], headFrames[i][4], headFrames[i][5]);
                }
                paintPanel(g, 0, x + 70, y + 78, 97, 70, 0);
                paintPanel(g, 3, x + 66, y + 44, 106, 0, 0);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 54, 48, 0, 48, 23);
                for (int i = 0; i < 3; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 88 + i * 20, y + 108, 96, 78, 20, 5);
                }
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 86, 48, 0, 48, 23);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 115, 96, 0, 48, 23);
                // Selection arrow: y + 92 for row 4 and 26 pixels lower for row 5.
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 81, (y + 92) + (row - 4) * 26, 226, 46, 9, 10);
                break;

            case 2:
                CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x, y, 0, 0, 81, 81);
                CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x + bodyFrames[3][0], y + bodyFrames[3][1], bodyFrames[3][2], bodyFrames[3][3], bodyFrames[3][4], bodyFrames[3][5]);
                for (int i = 0; i < headFrames.length; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.pauseImage, x + headFrames[i][0], y + headFrames[i][1], headFrames[i][2], headFrames[i][3], headFrames[i][4], headFrames[i][5]);
                }
                paintPanel(g, 3, x + 66, y + 44, 106, 0, 0);
                paintPanel(g, 0, x + 70, y + 78, 97, 105, 0);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 95, y + 54, 0, 23, 48, 23);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 91, 158, 86, 47, 11);
                for (int i = 0; i < 3; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 88 + i * 20, y + 105, 96, 78, 20, 5);
                }
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 91 + 22, 158, 97, 47, 11);
                for (int i = 0; i < 3; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 88 + i * 20, y + 105 + 22, 96, 78, 20, 5);
                }
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 91 + 44, 158, 119, 47, 11);
                for (int i = 0; i < 3; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 88 + i * 20, y + 105 + 44, 96, 78, 20, 5);
                }
                // The fourth entry of page 2, and row 9, exist only with sound enabled.
                if (GameConfig.soundEnabled) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 94, y + 91 + 66, 158, 108, 47, 11);
                }
                // Rows 6 to 9 are 22 pixels apart, matching the entry images at y + 91, +113, +135
                // and +157.
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 81, (y + 92) + (row - 6) * 22, 226, 46, 9, 10);
                // The row 8 confirmation replaces the page's key handling: result 1 calls
                // GameCanvas.changeScreen(3), result 2 cancels, and keyCode becomes 999 so the
                // same key does not also move row.
                if (confirming) {
                    switch (GameCanvas.drawConfirm(g, GameCanvas.langStrings[24], keyCode)) {
                        case 1:
                            GameCanvas.changeScreen(3);
                            confirming = false;
                            break;

                        case 2:
                            confirming = false;
                            break;
                    }
                    keyCode = 999;
                }
                break;

            case 3:
                GameCanvas.soundMenu.paint(g);
                break;
        }
        // Codes 1 to 4 and the keypad codes 50, 56, 52 and 54 mean up, down, left and right; 5, 6
        // and 53 select; 7 goes back.
        switch (keyCode) {
            case 1:
            case 50:
                // On page 0 each direction jumps straight to one entry instead of stepping: up 0,
                // down 3, left 1, right 2.
                switch (menuPage) {
                    case 0:
                        row = 0;
                        break;

                    case 1:
                        row--;
                        // Rows wrap: stepping up from 4 goes to 5.
                        if (row < 4) {
                            row = 5;
                        }
                        break;

                    case 2:
                        row--;
                        // Stepping up from 6 wraps to the last row, 8 or 9 depending on sound.
                        if (row < 6) {
                            row = 8;
                            if (GameConfig.soundEnabled) {
                                row = 9;
                            }
                        }
                        break;

                    case 3:
                        GameCanvas.soundMenu.handleKey(0);
                        break;
                }
                break;

            case 2:
            case 56:
                switch (menuPage) {
                    case 0:
                        row = 3;
                        break;

                    case 1:
                        row++;
                        if (row > 5) {
                            row = 4;
                        }
                        break;

                    case 2:
                        row++;
                        if (GameConfig.soundEnabled) {
                            if (row > 9) {
                                row = 6;
                            }
                        } else if (row > 8) {
                            row = 6;
                        }
                        break;

                    case 3:
                        GameCanvas.soundMenu.handleKey(1);
                        break;
                }
                break;

            case 3:
            case 52:
                switch (menuPage) {
                    case 0:
                        row = 1;
                        break;

                    case 3:
                        GameCanvas.soundMenu.handleKey(0);
                        break;
                }
                break;

            case 4:
            case 54:
                switch (menuPage) {
                    case 0:
                        row = 2;
                        break;

                    case 3:
                        GameCanvas.soundMenu.handleKey(1);
                        break;
                }
                break;

            case 5:
            case 6:
            case 53:
                // Page 0: row 0 opens status, row 1 the skills, rows 2 and 3 open pages 1 and 2 on
                // their first rows.
                switch (menuPage) {
                    case 0:
                        switch (row) {
                            case 0:
                                setState(0, 0, playerNum);
                                break;

                            case 1:
                                setState(11, 0, playerNum);
                                break;

                            case 2:
                                menuPage = 1;
                                row = 4;
                                break;

                            case 3:
                                menuPage = 2;
                                row = 6;
                                break;
                        }
                        break;

                    case 1:
                        switch (row) {
                            case 4:
                                setState(1, 0, playerNum);
                                break;

                            case 5:
                                setState(2, 0, playerNum);
                                break;
                        }
                        break;

                    case 2:
                        switch (row) {
                            case 6:
                                setState(12, 0, playerNum);
                                break;

                            case 7:
                                setState(13, 0, playerNum);
                                break;

                            case 8:
                                confirming = true;
                                break;

                            case 9:
                                // Row 9 loads the image for the sound page; leaving page 3 by
                                // select releases it.
                                GameCanvas.zhongImage = GameCanvas.loadImage("/zhong.png");
                                menuPage = 3;
                                break;
                        }
                        break;

                    case 3:
                        menuPage = 2;
                        row = 9;
                        GameCanvas.zhongImage = null;
                        break;
                }
                break;

            // Back steps up one page and restores the row of the entry that opened it; from page 0
            // it leaves through GameCanvas.setGameState(4).
            case 7:
                switch (menuPage) {
                    case 0:
                        GameCanvas.setGameState(4);
                        break;

                    case 1:
                        menuPage = 0;
                        row = 2;
                        break;

                    case 2:
                        menuPage = 0;
                        row = 3;
                        break;

                    case 3:
                        menuPage = 2;
                        row = 9;
                        break;
                }
                break;
        }
    }

    /**
     * Two-choice dialog. dialogType 0 picks between states 6 and 7, dialogType 1 between states 8 and 9.
     * cursor is 0 or 1.
     */
    public void paintDialog(Graphics graphics, int dialogType, int keyCode) {
        switch (dialogType) {
            case 0:
                // The panel is 2 * hudHeight + 25 tall and centred vertically; the two text lines
                // are hudHeight + 10 apart, starting at screenHeight / 2 - hudHeight - 5.
                paintPanel(graphics, 0, 0, (GameConfig.screenHeight - GameConfig.hudHeight * 2 - 30) / 2, GameConfig.screenWidth, GameConfig.hudHeight * 2 + 25, 0xeee69c);
                CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 15, GameConfig.screenHeight / 2 - GameConfig.hudHeight - 5 + (GameConfig.hudHeight - 10) / 2 + (GameConfig.hudHeight + 10) * cursor, 226, 46, 9, 10);
                CodeUtils.drawColoredText(graphics, GameCanvas.langStrings[15], 30, GameConfig.screenHeight / 2 - GameConfig.hudHeight - 5, 0);
                CodeUtils.drawColoredText(graphics, GameCanvas.langStrings[16], 30, GameConfig.screenHeight / 2 + 5, 0);
                break;
            case 1:
                paintPanel(graphics, 0, 0, (GameConfig.screenHeight - GameConfig.hudHeight * 2 - 30) / 2, GameConfig.screenWidth, GameConfig.hudHeight * 2 + 25, 0xeee69c);
                CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 15, GameConfig.screenHeight / 2 - GameConfig.hudHeight - 5 + (GameConfig.hudHeight - 10) / 2 + (GameConfig.hudHeight + 10) * cursor, 226, 46, 9, 10);
                CodeUtils.drawColoredText(graphics, GameCanvas.langStrings[17], 30, GameConfig.screenHeight / 2 - GameConfig.hudHeight - 5, 0);
                CodeUtils.drawColoredText(graphics, GameCanvas.langStrings[18], 30, GameConfig.screenHeight / 2 + 5, 0);
                break;
        }
        switch (keyCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 50:
            case 52:
            case 54:
            case 56:
                // Every direction key toggles between the two choices.
                cursor = 1 - cursor;
                break;

            case 5:
            case 6:
            case 53:
                // Choices open shop lists with showState 1, so back in those lists leaves via
                // GameCanvas.setGameState(4). In dialog 1, choice 0 opens state 8, which buys from
                // shopCloths, and choice 1 opens state 9, which sells owned clothes.
                switch (dialogType) {
                    case 0:
                        if (cursor == 0) {
                            setState(6, 1, playerNum); //道具 买
                        } else {
                            setState(7, 1, playerNum); //卖
                        }
                        break;

                    case 1:
                        if (cursor == 0) {
                            setState(8, 1, playerNum); //着装 买
                        } else {
                            setState(9, 1, playerNum); //卖
                        }
                        break;
                }
                break;

            // Back closes the dialog through GameCanvas.setGameState(4).
            case 7:
                GameCanvas.setGameState(4);
                break;
        }

    }

    /**
     * Status page of curPlayer: portrait, level, player[0]'s money and five bars. The arrow beside
     * the portrait appears only with a second party member, right of it for member 0 and left of
     * it for member 1.
     */
    public void paintPlayer(Graphics g, PlayerCharacter[] player, int keyCode) {
        paintHeader(g, 0);
        if (player[1].isPlayer) {
            if (curPlayer == 0) {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 48, 56, 226, 46, 9, 10);
            } else {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 2, 56, 226, 46, 9, 10);
            }
        }
        paintPanel(g, 1, 11, 42, 38, 38, 0xff9900);
        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, 14, 45, player[curPlayer].playerType * 32, 0, 32, 32);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 80, 55, 24, 106, 24, 12);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 80, 72, nameFrame[0], nameFrame[1], nameFrame[2], nameFrame[3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].level, 108, 73, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 140, 58, goldFrame[0], goldFrame[1], goldFrame[2], goldFrame[3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[0].money, 155, 59, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        // Divider made of 20-pixel tiles. screenWidth / 20 + 1 tiles make sure the last partial
        // tile still covers the edge.
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 92, 96, 78, 20, 5);
        }
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].hp, 150, 106, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 171, 105, 116, 61, 6, 11);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].maxHp, 180, 106, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        // HP and MP scale to their maxima, attack and shield to a fixed 999, and experience to
        // next_ex.
        paintBar(g, 0, 36, 115, 168, player[curPlayer].hp, player[curPlayer].maxHp);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].mp, 150, 141, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 171, 140, 116, 61, 6, 11);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].maxMp, 180, 141, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 1, 36, 150, 168, player[curPlayer].mp, player[curPlayer].maxMp);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].attack, 150, 176, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 2, 36, 185, 168, player[curPlayer].attack, 999);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].shield, 150, 211, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 3, 36, 220, 168, player[curPlayer].shield, 999);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].cur_ex, 150, 246, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 4, 36, 255, 168, player[curPlayer].cur_ex, player[curPlayer].next_ex);
        // Left and right switch member only when player[1].isPlayer; select and back both return
        // to the pause menu.
        switch (keyCode) {
            case 3:
            case 4:
            case 52:
            case 54:
                if (player[1].isPlayer) {
                    curPlayer = 1 - curPlayer;
                }
                break;

            case 5:
            case 6:
            case 53:
                setState(-1, 0, playerNum);
                break;

            case 7:
                setState(-1, 0, playerNum);
                break;
        }
    }

    /**
     * Skill list of curPlayer with three rows visible, the selected skill's cost and its
     * description. Returns handleSkillKey's result: a skill id when one is used, -2 for back in
     * showState 1, otherwise -1.
     */
    public int paintSkills(Graphics g, PlayerCharacter[] player, int keyCode) {
        paintHeader(g, 3);
        paintPanel(g, 1, 11, 42, 38, 38, 0xff9900);
        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, 14, 45, player[curPlayer].playerType * 32, 0, 32, 32);
        if (player[1].isPlayer) {
            if (curPlayer == 0) {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 48, 56, 226, 46, 9, 10);
            } else {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 2, 56, 226, 46, 9, 10);
            }
        }
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 20, 92, 24, 106, 24, 12);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].hp, 170, 52, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 191, 51, 116, 61, 6, 11);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].maxHp, 200, 52, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 0, 65, 62, 168, player[curPlayer].hp, player[curPlayer].maxHp);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].mp, 170, 84, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 191, 84, 116, 61, 6, 11);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].maxMp, 200, 84, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 1, 65, 94, 168, player[curPlayer].mp, player[curPlayer].maxMp);
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 116, 96, 78, 20, 5);
        }
        if (listData.length > 3) {
            paintScrollBar(g, 212, 128, 14, 110, listData.length, cursor);
        }
        // The three-row window ends at the cursor once it passes row 2: cursor 4 of 6 shows rows 2
        // to 4 with the highlight in the third slot, at 136 + 2 * 40.
        int first = Math.max(0, cursor - 2);
        int count = Math.min(listData.length, 3);
        paintPanel(g, 1, 35, 136 + (cursor - first) * 40, 170, 35, 0xff9900);
        int shown = 0;
        for (int i = first; i < first + count; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.skilImage, 40, 140 + (i - first) * 40, listData[i][0] * 24, 0, 24, 24);
            int price = skillData[listData[i][0]][1];
            // Skill 0 costs an eighth of max MP instead of its table cost: maxMp 200 gives 25.
            if (listData[i][0] == 0) {
                price = player[curPlayer].maxMp / 8;
            }
            g.setColor(0xffffff);
            // Names are white when the member has enough MP to pay, grey otherwise.
            if (player[curPlayer].mp >= price) {
                CodeUtils.drawColoredText(g, skillNames[listData[i][0]], 79, 140 + (i - first) * 40, 0xffffff);
            } else {
                CodeUtils.drawColoredText(g, skillNames[listData[i][0]], 79, 140 + (i - first) * 40, 0x999999);
            }
        }
        int price = skillData[listData[cursor][0]][1];
        if (listData[cursor][0] == 0) {
            price = player[curPlayer].maxMp / 8;
        }
        int panelX = 57;
        int panelY = 109;
        paintPanel(g, 1, panelX, panelY, 136, 20, 0);
        int offsetX = 6;
        int offsetY = 4;
        // Cost panel: the MP icon (iconFrame row 1), a minus sign, then the price.
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX, panelY + offsetY, iconFrame[0], iconFrame[1] + 12, iconFrame[2], iconFrame[3]);
        offsetX += iconFrame[2] + 2;
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX, panelY + offsetY + 4, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
        offsetX += barFrames[1][2] + 1;
        CodeUtils.drawNumber(g, GameCanvas.uiImage, price, panelX + offsetX, panelY + offsetY + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        offsetX += digitFrames[0][2] * 3 + 8;
        System.out.println("skil=" + cursor);
        System.out.println("skil1=" + skillData[listData[cursor][0]][4]);
        // The effect kind picks a pair of 24 by 12 icons; kinds outside 0 to 3 leave this part
        // blank.
        switch (skillData[listData[cursor][0]][4]) {
            case 0:
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX, panelY + offsetY, 132, 94, iconFrame[2], iconFrame[3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX + iconFrame[2], panelY + offsetY, 132, 106, iconFrame[2], iconFrame[3]);
                break;
            case 1:
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX, panelY + offsetY, 216, 118, iconFrame[2], iconFrame[3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX + iconFrame[2], panelY + offsetY, 132, 106, iconFrame[2], iconFrame[3]);
                break;
            case 2:
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX, panelY + offsetY, 132, 94, iconFrame[2], iconFrame[3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX + iconFrame[2], panelY + offsetY, 0, 70, iconFrame[2], iconFrame[3]);
                break;
            case 3:
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX, panelY + offsetY, 216, 118, iconFrame[2], iconFrame[3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, panelX + offsetX + iconFrame[2], panelY + offsetY, 0, 70, iconFrame[2], iconFrame[3]);
                break;
        }
        paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
        for (int i = 0; i < skillDesc[listData[cursor][0]].length; i++) {
            g.setColor(0xffffff);
            EventScreen.drawClippedText(g, skillDesc[listData[cursor][0]][i], textPos[0], textPos[1] + i * GameConfig.hudHeight, g.getFont().stringWidth(skillDesc[listData[cursor][0]][i]), GameConfig.hudHeight);
        }

        return handleSkillKey(keyCode, player);
    }

    /**
     * Two passes: the first counts learned skills owned by member subType to size listData, the
     * second fills it with their ids in table order. With none, listData is null and the second
     * pass writes nothing because no row matches.
     */
    public void loadSkillList(int subType) {
        int num = 0;
        for (int i = 0; i < skillData.length; i++) {
            if (skillData[i][0] != subType || skillLearned[i] <= 0) {
                continue;
            }
            num++;
        }
        if (num > 0) {
            listData = new int[num][1];
        } else {
            listData = null;
        }
        int pos = 0;
        for (int i = 0; i < skillData.length; i++) {
            if (skillData[i][0] != subType || skillLearned[i] <= 0) {
                continue;
            }
            listData[pos][0] = i;
            pos++;
        }

        cursor = 0;
    }

    /**
     * Up and down clamp at the list ends. In showState 0 select spends MP and heals for kinds 0
     * and 1 and only returns the id for other kinds; in showState 1 nothing is spent and the
     * caller gets the id.
     */
    public int handleSkillKey(int keyCode, PlayerCharacter[] player) {
        int skill = -1;
        switch (keyCode) {
            case 1:
            case 50:
                cursor = Math.max(0, cursor - 1);
                break;

            case 2:
            case 56:
                cursor = Math.min(listData.length - 1, cursor + 1);
                break;

            case 3:
            case 4:
            case 52:
            case 54:
                // Switching member reloads the list for the other member, which also resets cursor
                // to 0.
                if (playerNum > 1 && showState == 0) {
                    curPlayer = 1 - curPlayer;
                    loadSkillList(curPlayer);
                }
                break;

            case 5:
            case 6:
            case 53:
                switch (showState) {
                    case 0:
                        if (skillLearned[listData[cursor][0]] > 0) {
                            int price = skillData[listData[cursor][0]][1];
                            if (listData[cursor][0] == 0) {
                                price = player[curPlayer].maxMp / 8;
                            }
                            // Same cost rule as paintSkills; with too little MP the result stays
                            // -1.
                            if (player[curPlayer].mp >= price) {
                                skill = listData[cursor][0];
                                switch (skillData[listData[cursor][0]][4]) {
                                    case 0:
                                        player[curPlayer].addMp(-price);
                                        player[curPlayer].addHp(skillData[listData[cursor][0]][5]);
                                        break;
                                    case 1:
                                        player[curPlayer].addMp(-price);
                                        player[curPlayer].addHp(skillData[listData[cursor][0]][5]);
                                        break;
                                }
                            }
                        }
                        break;

                    case 1:
                        if (skillLearned[listData[cursor][0]] > 0) {
                            int price = skillData[listData[cursor][0]][1];
                            if (listData[cursor][0] == 0) {
                                price = player[curPlayer].maxMp / 8;
                            }
                            if (player[curPlayer].mp >= price) {
                                skill = listData[cursor][0];
                            }
                        }
                        break;
                }
                break;

            case 7:
                switch (showState) {
                    case 0:
                        setState(-1, 0, playerNum);
                        break;

                    case 1:
                        return -2;
                }
                break;
        }
        return skill;
    }

    /**
     * Copies each itemStock row with a positive count in table order, so list positions shift
     * whenever a count reaches 0.
     */
    public void loadItemList() {
        int num = 0;
        for (int i = 0; i < itemStock.length; i++) {
            if (itemStock[i][1] <= 0) {
                continue;
            }
            num++;
        }
        if (num > 0) {
            listData = new int[num][2];
            int pos = 0;
            for (int i = 0; i < itemStock.length; i++) {
                if (itemStock[i][1] <= 0) {
                    continue;
                }
                listData[pos][0] = itemStock[i][0];
                listData[pos][1] = itemStock[i][1];
                pos++;
            }

        } else {
            listData = null;
        }
        cursor = 0;
    }

    /**
     * Item screen: member stats, a 5 by 3 grid showing one page of 15 items, the selected item's
     * effects and description. In showState 1 and 3 an overlay with both portraits picks the
     * target member.
     */
    public int[] paintItems(Graphics g, PlayerCharacter[] player, int keyCode) {
        paintHeader(g, 1);
        paintPanel(g, 1, 11, 42, 38, 38, 0xff9900);
        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, 14, 45, player[curPlayer].playerType * 32, 0, 32, 32);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 20, 92, 24, 106, 24, 12);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].hp, 170, 52, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 191, 51, 116, 61, 6, 11);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].maxHp, 200, 52, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 0, 65, 62, 168, player[curPlayer].hp, player[curPlayer].maxHp);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].mp, 170, 84, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 191, 84, 116, 61, 6, 11);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].maxMp, 200, 84, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 1, 65, 94, 168, player[curPlayer].mp, player[curPlayer].maxMp);
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 116, 96, 78, 20, 5);
        }
        for (int i = 0; i < 15; i++) {
            // All 15 cells are drawn; cell i sits at column i % 5 (38 pixels apart) and row i / 5
            // (39 pixels apart).
            paintPanel(g, 2, 20 + i % 5 * 38, 136 + i / 5 * 39, 24, 24, 0);
        }
        // Highlight cell of the cursor on its page: cursor 17 is column 2 and row 0 (17 % 15 / 5 =
        // 0) of page 1.
        paintPanel(g, 1, 17 + cursor % 5 * 38, 133 + cursor % 15 / 5 * 39, 30, 30, 0);
        if (listData != null && listData.length > 0) {
            if (listData.length > 15) {
                paintScrollBar(g, 212, 128, 14, 110, listData.length, cursor);
            }
            for (int i = 0; i < 15; i++) {
                // cursor / 15 * 15 is the first index of the cursor's page; cells past the list
                // end stay empty.
                if (cursor / 15 * 15 + i >= listData.length) {
                    continue;
                }
                items[listData[cursor / 15 * 15 + i][0]].drawIcon(g, 20 + i % 5 * 38, 136 + i / 5 * 39);
                paintPanel(g, 2, 24 + i % 5 * 38, 162 + i / 5 * 39, 15, 10, 0);
                // Two-digit counts start 3 pixels further left to stay centred in the 15-pixel
                // badge.
                if (listData[cursor / 15 * 15 + i][1] > 9) {
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, listData[cursor / 15 * 15 + i][1], 27 + i % 5 * 38, 165 + i / 5 * 39, digitFrames[2][0], digitFrames[2][1], digitFrames[2][2], digitFrames[2][3]);
                } else {
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, listData[cursor / 15 * 15 + i][1], 30 + i % 5 * 38, 165 + i / 5 * 39, digitFrames[2][0], digitFrames[2][1], digitFrames[2][2], digitFrames[2][3]);
                }
            }

            paintSkillCost(g, listData[cursor][0], 57, 109);
            paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
            for (int i = 0; i < items[listData[cursor][0]].textLines.length; i++) {
                g.setColor(0xffffff);
                EventScreen.drawClippedText(g, items[listData[cursor][0]].textLines[i], textPos[0], textPos[1] + i * GameConfig.hudHeight, g.getFont().stringWidth(items[listData[cursor][0]].textLines[i]), GameConfig.hudHeight);
            }

        }
        switch (showState) {
            case 1:
            case 3:
                paintPanel(g, 0, (GameConfig.screenWidth - 128) / 2, (GameConfig.screenHeight - 80) / 2, 128, 80, 0);
                // The frame marks curPlayer: left portrait for member 0, right for member 1; the
                // portraits are fixed to frames 0 and 1 of portraitImage.
                if (curPlayer == 0) {
                    paintPanel(g, 1, (GameConfig.screenWidth - 128) / 2 + 12, (GameConfig.screenHeight - 32) / 2 - 3, 38, 38, 0);
                } else {
                    paintPanel(g, 1, (GameConfig.screenWidth - 128) / 2 + 128 - 15 - 32 - 3, (GameConfig.screenHeight - 32) / 2 - 3, 38, 38, 0);
                }
                CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, (GameConfig.screenWidth - 128) / 2 + 15, (GameConfig.screenHeight - 32) / 2, 0, 0, 32, 32);
                CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, (GameConfig.screenWidth - 128) / 2 + 128 - 15 - 32, (GameConfig.screenHeight - 32) / 2, 32, 0, 32, 32);
                break;

        }

        return handleItemKey(keyCode, player);
    }

    /**
     * Returns {curPlayer, result}: result is -1 by default, an item id when one is chosen for the
     * caller in showState 2 or 3, and -2 when back leaves showState 2. Up and down move by 5, one
     * grid row.
     */
    public int[] handleItemKey(int keyCode, PlayerCharacter[] player) {
        int[] dest = new int[2];
        dest[0] = curPlayer;
        dest[1] = -1;
        System.out.println("showState=" + showState + " playerNum=" + playerNum);
        switch (keyCode) {
            case 1:
            case 50:
                if (listData != null && listData.length > 0) {
                    cursor = Math.max(0, cursor - 5);
                }
                break;

            case 2:
            case 56:
                if (listData != null && listData.length > 0) {
                    cursor = Math.min(listData.length - 1, cursor + 5);
                }
                break;

            case 3:
            case 52:
                switch (showState) {
                    case 0:
                    case 2:
                        if (listData != null && listData.length > 0) {
                            cursor = Math.max(0, cursor - 1);
                        }
                        break;

                    case 1:
                    case 3:
                        curPlayer = 1 - curPlayer;
                        break;
                }
                break;

            case 4:
            case 54:
                switch (showState) {
                    case 0:
                    case 2:
                        if (listData != null && listData.length > 0) {
                            cursor = Math.min(listData.length - 1, cursor + 1);
                        }
                        break;

                    case 1:
                    case 3:
                        curPlayer = 1 - curPlayer;
                        break;
                }
                break;

            case 5:
            case 6:
            case 53:
                if (listData != null && listData.length > 0) {
                    switch (showState) {
                        // With one member an item is applied at once, otherwise showState 1 asks
                        // for the target first. After applying, loadItemList rebuilds the list,
                        // which moves cursor back to 0.
                        case 0:
                            if (playerNum > 1) {
                                showState = 1;
                            } else {
                                applySkill(listData[cursor][0], player);
                                loadItemList();
                            }
                            break;
                        case 1:
                            applySkill(listData[cursor][0], player);
                            loadItemList();
                            showState = 0;
                            break;
                        // showState 2 and 3 mirror 0 and 1 but hand the id back instead of
                        // applying it, leaving stock unchanged.
                        case 2:
                            if (playerNum > 1) {
                                showState = 3;
                            } else {
                                dest[1] = listData[cursor][0];
                                return dest;
                            }
                            break;

                        case 3:
                            dest[1] = listData[cursor][0];
                            return dest;
                    }
                }
                break;
            // Back from a target pick returns to browsing; from showState 2 it reports -2 to the
            // caller.
            case 7:
                switch (showState) {
                    case 0:
                        setState(-1, 0, playerNum);
                        break;
                    case 1:
                    case 3:
                        showState = 0;
                        break;
                    case 2:
                        showState = 0;
                        dest[1] = -2;
                        return dest;
                }
                break;
        }
        return dest;
    }

    // false when every stat the item raises is already at its maximum
    public boolean canLearnSkill(int skill, PlayerCharacter player[]) {
        // Only effect types 1, 2, 3, 4 and 7 are counted; type 6 is not. An item with no counted
        // effects therefore always returns true.
        int maxSkilCondition = 0;
        int myCondition = 0;
        for (int i = 0; i < items[skill].effects.length; i++) {
            switch (items[skill].effects[i][0]) {
                case 1: //hp
                    maxSkilCondition++;
                    if (player[curPlayer].hp == player[curPlayer].maxHp) {
                        myCondition++;
                    }
                    break;
                case 2: //mp
                    maxSkilCondition++;
                    if (player[curPlayer].mp == player[curPlayer].maxMp) {
                        myCondition++;
                    }
                    break;
                case 3: //ATK
                    maxSkilCondition++;
                    if (player[curPlayer].attack == 999) {
                        myCondition++;
                    }
                    break;
                case 4: //DEF
                    maxSkilCondition++;
                    if (player[curPlayer].shield == 999) {
                        myCondition++;
                    }
                    break;
                case 7:
                    maxSkilCondition++;
                    if (player[curPlayer].level == 99) {
                        myCondition++;
                    }
                    break;
            }
        }
        // Example: an item raising HP and MP, used on a member with full HP but not full MP,
        // counts 2 against 1, so it is allowed.
        if (maxSkilCondition != 0 && maxSkilCondition == myCondition) {
            return false;
        }
        return true;
    }

    /**
     * Applies the item's stat effects to curPlayer, then takes one from stock; an item that
     * canLearnSkill refuses is kept. Link types are read
     * from items[skill] but amounts from listData[cursor], so skill must equal
     * listData[cursor][0].
     */
    public void applySkill(int skill, PlayerCharacter player[]) {
        if (canLearnSkill(skill, player)) {
            // Effect types other than 1, 2, 3, 4, 6 and 7 are ignored.
            for (int i = 0; i < items[skill].effects.length; i++) {
                switch (items[skill].effects[i][0]) {
                    case 1: //hp
                        player[curPlayer].addHp(items[listData[cursor][0]].effects[i][1]);
                        break;
                    case 2: //mp
                        player[curPlayer].addMp(items[listData[cursor][0]].effects[i][1]);
                        break;
                    case 3: //ATK
                        player[curPlayer].addAttack(items[listData[cursor][0]].effects[i][1]);
                        break;
                    case 4: //DEF
                        player[curPlayer].addDefence(items[listData[cursor][0]].effects[i][1]);
                        break;
                    case 6:
                        player[curPlayer].addExp(items[listData[cursor][0]].effects[i][1]);
                        break;
                    case 7:
                        // Type 7 raises the level by the effect amount through convertLevel, rather
                        // than adding it directly.
                        player[curPlayer].convertLevel(player[curPlayer].level + items[listData[cursor][0]].effects[i][1]);
                        break;
                }
            }
        } else {
            return;
        }
        // Only the first row with this id is decremented, and the count never drops below 0.
        for (int i = 0; i < itemStock.length; i++) {
            if (itemStock[i][0] != skill) {
                continue;
            }
            itemStock[i][1] = Math.max(0, itemStock[i][1] - 1);
            break;
        }
    }

    /**
     * Slot overview: attack, defense and the three equipped pieces with their attack and defense
     * effects.
     */
    public void paintStats(Graphics g, PlayerCharacter[] player, int keyCode) {
        paintHeader(g, 2);
        paintPanel(g, 1, 11, 42, 38, 38, 0xff9900);
        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, 14, 45, player[curPlayer].playerType * 32, 0, 32, 32);
        if (player[1].isPlayer) {
            if (curPlayer == 0) {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 48, 56, 226, 46, 9, 10);
            } else {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 2, 56, 226, 46, 9, 10);
            }
        }
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 20, 82, 24, 106, 24, 12);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 20, 96, nameFrame[0], nameFrame[1], nameFrame[2], nameFrame[3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].level, 46, 96, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].attack, 170, 52, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 2, 65, 62, 168, player[curPlayer].attack, 999);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player[curPlayer].shield, 170, 84, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 3, 65, 94, 168, player[curPlayer].shield, 999);
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 116, 96, 78, 20, 5);
        }
        // Highlight of the selected slot; slots are 40 pixels apart starting at 130.
        paintPanel(g, 1, 14, 130 + slotCursor * 40, 213, 40, 0xff9900);
        for (int i = 0; i < 3; i++) {
            // Each slot shows the equipped item's icon and title with its attack (type 3) and
            // defense (type 4) effects, defense 16 pixels below attack; positive amounts get the
            // plus sign, others the minus sign and their magnitude.
            items[player[curPlayer].equipped[i]].drawIcon(g, 24, 138 + i * 40);
            CodeUtils.drawColoredText(g, items[player[curPlayer].equipped[i]].title, 52, 138 + i * 40, 0xffffff);
            for (int j = 0; j < items[player[curPlayer].equipped[i]].effects.length; j++) {
                switch (items[player[curPlayer].equipped[i]].effects[j][0]) {
                    case 3:
                        // Icon rows 2 and 3 of iconFrame serve effect types 3 and 4, the same (type
                        // - 1) rows paintSkillCost uses.
                        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 166, 135 + i * 40, iconFrame[0], iconFrame[1] + iconFrame[3] * 2, iconFrame[2], iconFrame[3]);
                        if (items[player[curPlayer].equipped[i]].effects[j][1] > 0) {
                            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 192, 135 + i * 40 + 3, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
                            CodeUtils.drawNumber(g, GameCanvas.uiImage, items[player[curPlayer].equipped[i]].effects[j][1], 200, 135 + i * 40 + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                        } else {
                            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 192, 135 + i * 40 + 3, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
                            CodeUtils.drawNumber(g, GameCanvas.uiImage, -items[player[curPlayer].equipped[i]].effects[j][1], 200, 135 + i * 40 + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                        }
                        break;

                    case 4:
                        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 166, 151 + i * 40, iconFrame[0], iconFrame[1] + iconFrame[3] * 3, iconFrame[2], iconFrame[3]);
                        if (items[player[curPlayer].equipped[i]].effects[j][1] > 0) {
                            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 192, 151 + i * 40 + 3, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
                            CodeUtils.drawNumber(g, GameCanvas.uiImage, items[player[curPlayer].equipped[i]].effects[j][1], 200, 151 + i * 40 + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                        } else {
                            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 192, 151 + i * 40 + 3, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
                            CodeUtils.drawNumber(g, GameCanvas.uiImage, -items[player[curPlayer].equipped[i]].effects[j][1], 200, 151 + i * 40 + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                        }
                        break;
                }
            }

        }

        paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
        // The description box follows slotCursor.
        for (int i = 0; i < items[player[curPlayer].equipped[slotCursor]].textLines.length; i++) {
            g.setColor(0xffffff);
            EventScreen.drawClippedText(g, items[player[curPlayer].equipped[slotCursor]].textLines[i], textPos[0], textPos[1] + i * GameConfig.hudHeight, g.getFont().stringWidth(items[player[curPlayer].equipped[slotCursor]].textLines[i]), GameConfig.hudHeight);
        }
        handleStatsKey(player, keyCode);
    }

    /**
     * Select opens the slot editor: slotCursor 0 to 2 becomes state 3 to 5, whose list setState
     * builds through loadClothList.
     */
    public void handleStatsKey(PlayerCharacter[] player, int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                slotCursor = Math.max(0, slotCursor - 1);
                break;

            case 2:
            case 56:
                slotCursor = Math.min(2, slotCursor + 1);
                break;

            case 3:
            case 4:
            case 52:
            case 54:
                if (player[1].isPlayer) {
                    curPlayer = 1 - curPlayer;
                }
                break;

            case 5:
            case 6:
            case 53:
                setState(slotCursor + 3, 0, playerNum);
                break;

            case 7:
                setState(-1, 0, playerNum);
                break;
        }
    }

    /**
     * Lists owned clothes that fit slot, whose item mode must be 30 + slot (slot 1 keeps mode 31).
     * Two passes size and fill listData, which is null when nothing fits.
     */
    public void loadClothList(int slot) {
        int num = 0;
        for (int i = 0; i < clothStock.length; i++) {
            if (clothStock[i][1] > 0 && items[clothStock[i][0]].mode == 30 + slot) {
                num++;
            }
        }
        if (num > 0) {
            listData = new int[num][2];
        } else {
            listData = null;
        }
        int pos = 0;
        for (int i = 0; i < clothStock.length; i++) {
            if (clothStock[i][1] > 0 && items[clothStock[i][0]].mode == 30 + slot) {
                listData[pos][0] = clothStock[i][0];
                listData[pos][1] = clothStock[i][1];
                pos++;
            }
        }
        cursor = 0;
    }

    /**
     * Editor for one equipment slot: stats, the equipped piece with its bonuses, and a 3 by 3 grid
     * of fitting owned pieces that pages by 9.
     */
    public void paintCloth(Graphics g, PlayerCharacter player, int slot, int keyCode) {
        paintHeader(g, 2);
        paintPanel(g, 1, 11, 42, 38, 38, 0xff9900);
        CodeUtils.drawImageClipped(g, GameCanvas.portraitImage, 14, 45, player.playerType * 32, 0, 32, 32);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 20, 82, 24, 106, 24, 12);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 20, 96, nameFrame[0], nameFrame[1], nameFrame[2], nameFrame[3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player.level, 46, 96, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player.attack, 170, 52, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 2, 65, 62, 168, player.attack, 999);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player.shield, 170, 84, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        paintBar(g, 3, 65, 94, 168, player.shield, 999);
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 116, 96, 78, 20, 5);
        }
        // The equipped piece comes from player.equipped[slot] and is drawn even when the list is
        // empty.
        items[player.equipped[slot]].drawIcon(g, 33, 135);
        CodeUtils.drawColoredText(g, items[player.equipped[slot]].title, 6, 165, 0);
        for (int i = 0; i < items[player.equipped[slot]].effects.length; i++) {
            switch (items[player.equipped[slot]].effects[i][0]) {
                case 3:
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 24, 193, iconFrame[0], iconFrame[1] + iconFrame[3] * 2, iconFrame[2], iconFrame[3]);
                    if (items[player.equipped[slot]].effects[i][1] > 0) {
                        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 24 + iconFrame[2] + 1, 196, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
                        CodeUtils.drawNumber(g, GameCanvas.uiImage, items[player.equipped[slot]].effects[i][1], 24 + iconFrame[2] + 9, 195, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                    } else {
                        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 24 + iconFrame[2] + 1, 196, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
                        CodeUtils.drawNumber(g, GameCanvas.uiImage, -items[player.equipped[slot]].effects[i][1], 24 + iconFrame[2] + 9, 195, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                    }
                    break;

                case 4:
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 24, 207, iconFrame[0], iconFrame[1] + iconFrame[3] * 3, iconFrame[2], iconFrame[3]);
                    if (items[player.equipped[slot]].effects[i][1] > 0) {
                        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 24 + iconFrame[2] + 1, 210, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
                        CodeUtils.drawNumber(g, GameCanvas.uiImage, items[player.equipped[slot]].effects[i][1], 24 + iconFrame[2] + 9, 209, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                    } else {
                        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 24 + iconFrame[2] + 1, 210, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
                        CodeUtils.drawNumber(g, GameCanvas.uiImage, -items[player.equipped[slot]].effects[i][1], 24 + iconFrame[2] + 9, 209, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                    }
                    break;
            }
        }
        for (int i = 0; i < 9; i++) {
            paintPanel(g, 2, 95 + i % 3 * 38, 128 + i / 3 * 36, 24, 24, 0);
        }
        // Highlight cell: cursor 10 is page 1, column 1, row 0 (10 % 9 / 3 = 0).
        paintPanel(g, 1, 92 + cursor % 3 * 38, 125 + cursor % 9 / 3 * 36, 30, 30, 0xff9900);
        if (listData != null && listData.length > 0) {
            // The count passed is listData.length / 9 with integer division: 5 pieces give 0, so
            // paintScrollBar draws nothing, and 20 give 2.
            paintScrollBar(g, 212, 128, 14, 110, listData.length / 9, cursor);
            paintSkillCost(g, listData[cursor][0], 57, 109);
            for (int i = 0; i < 9; i++) {
                if (cursor / 9 * 9 + i < listData.length) {
                    items[listData[cursor / 9 * 9 + i][0]].drawIcon(g, 95 + i % 3 * 38, 128 + i / 3 * 36);
                }
            }
            paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
            for (int i = 0; i < items[listData[cursor][0]].textLines.length; i++) {
                g.setColor(0xffffff);
                EventScreen.drawClippedText(g, items[listData[cursor][0]].textLines[i], textPos[0], textPos[1] + i * GameConfig.hudHeight, g.getFont().stringWidth(items[listData[cursor][0]].textLines[i]), GameConfig.hudHeight);
            }
        }
        handleClothKey(keyCode, player);
    }

    /**
     * Up and down move a grid row of 3. Select swaps the chosen piece into slot state - 3, so it
     * relies on state being 3 to 5; back returns to the slot overview.
     */
    public void handleClothKey(int keyCode, PlayerCharacter player) {
        switch (keyCode) {
            case 1:
            case 50:
                if (listData != null && listData.length > 0) {
                    cursor = Math.max(0, cursor - 3);
                }
                break;
            case 2:
            case 56:
                if (listData != null && listData.length > 0) {
                    cursor = Math.min(listData.length - 1, cursor + 3);
                }
                break;
            case 3:
            case 52:
                if (listData != null && listData.length > 0) {
                    cursor = Math.max(0, cursor - 1);
                }
                break;
            case 4:
            case 54:
                if (listData != null && listData.length > 0) {
                    cursor = Math.min(listData.length - 1, cursor + 1);
                }
                break;
            case 5:
            case 6:
            case 53:
                if (listData != null && listData.length > 0) {
                    System.out.println("cur cloth" + player.equipped[state - 3]);
                    // take off the bonuses of the piece being replaced
                    for (int i = 0; i < items[player.equipped[state - 3]].effects.length; i++) {
                        switch (items[player.equipped[state - 3]].effects[i][0]) {
                            case 3:
                                player.addAttack(-items[player.equipped[state - 3]].effects[i][1]);
                                break;
                            case 4:
                                player.addDefence(-items[player.equipped[state - 3]].effects[i][1]);
                                break;
                        }
                    }
                    // The old piece goes back into stock, capped at 99; if its id has no
                    // clothStock row nothing is returned.
                    for (int i = 0; i < clothStock.length; i++) {
                        if (clothStock[i][0] == player.equipped[state - 3]) {
                            clothStock[i][1] = Math.min(99, clothStock[i][1] + 1);
                            break;
                        }
                    }
                    // Must come after the old bonuses are removed, because those loops read
                    // equipped to find the old piece.
                    player.equipped[state - 3] = listData[cursor][0];
                    // The new piece's bonuses are added, then one is taken from its stock, floored
                    // at 0.
                    for (int i = 0; i < items[player.equipped[state - 3]].effects.length; i++) {
                        switch (items[player.equipped[state - 3]].effects[i][0]) {
                            case 3:
                                player.addAttack(items[player.equipped[state - 3]].effects[i][1]);
                                break;
                            case 4:
                                player.addDefence(items[player.equipped[state - 3]].effects[i][1]);
                                break;
                        }
                    }
                    for (int i = 0; i < clothStock.length; i++) {
                        if (clothStock[i][0] == listData[cursor][0]) {
                            clothStock[i][1] = Math.max(0, clothStock[i][1] - 1);
                            break;
                        }
                    }
                    // Rebuilding the list resets cursor to 0 and drops the piece once its count
                    // reaches 0.
                    loadClothList(state - 3);
                }
                break;
            case 7:
                setState(2, 0, playerNum);
                break;
        }
    }

    /**
     * Lists indexes of quests whose state is 0 or more, in file order; cursor is left alone here
     * and is reset by setState.
     */
    public void loadQuestList() {
        int num = 0;
        for (int i = 0; i < questState.length; i++) {
            if (questState[i] <= -1) {
                continue;
            }
            num++;
        }
        if (num > 0) {
            listData = new int[num][1];
        } else {
            listData = null;
        }
        int pos = 0;
        for (int i = 0; i < questState.length; i++) {
            if (questState[i] <= -1) {
                continue;
            }
            listData[pos][0] = i;
            pos++;
        }
    }

    /**
     * Shows two quests at a time, 128 pixels apart, each with a number and its wrapped text.
     */
    public void paintQuest(Graphics g, PlayerCharacter player, int keyCode) {
        paintHeader(g, 4);
        if (listData != null) {
            // The window keeps the cursor in the second slot: cursor 3 shows entries 2 and 3.
            int first = Math.max(0, cursor - 1);
            int count = Math.min(listData.length, 2);
            System.out.println("itemNum" + count + " showArrow" + cursor);
            for (int i = first; i < first + count; i++) {
                // Quests in state 0 use an unfilled type 2 panel with dark text; others use a
                // filled panel, white text and a stamp image at the lower right.
                if (questState[listData[i][0]] == 0) {
                    paintPanel(g, 1, 80, 40 + (i - first) * 128, 50, 20, 0xff9900);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 83, 43 + (i - first) * 128, 0, 118, 24, 12);
                    // The number drawn is the list position i, not the quest index listData[i][0].
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, i, 96, 43 + (i - first) * 128, 48, 118, 12, 12);
                    g.setColor(0);
                    paintPanel(g, 2, 12, 61 + (i - first) * 128, 190, 110, 0xff9900);
                    for (int j = 0; j < questText[listData[i][0]].length; j++) {
                        g.setColor(0x646252);
                        EventScreen.drawClippedText(g, questText[listData[i][0]][j], 18, 65 + (i - first) * 128 + j * GameConfig.hudHeight, g.getFont().stringWidth(questText[listData[i][0]][j]), GameConfig.hudHeight);
                    }
                } else {
                    paintPanel(g, 1, 80, 40 + (i - first) * 128, 50, 20, 0xff9900);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 83, 43 + (i - first) * 128, 0, 118, 24, 12);
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, i, 96, 43 + (i - first) * 128, 48, 118, 12, 12);
                    paintPanel(g, 1, 12, 61 + (i - first) * 128, 190, 110, 0xff9900);
                    for (int j = 0; j < questText[listData[i][0]].length; j++) {
                        g.setColor(0xffffff);
                        EventScreen.drawClippedText(g, questText[listData[i][0]][j], 18, 65 + (i - first) * 128 + j * GameConfig.hudHeight, g.getFont().stringWidth(questText[listData[i][0]][j]), GameConfig.hudHeight);
                    }
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 160, 114 + (i - first) * 128, 212, 67, 28, 23);
                }
            }

            // Without quests the key is still handled, with a count of 0.
            handleQuestKey(keyCode, listData.length);
        } else {
            handleQuestKey(keyCode, 0);
        }
    }

    /**
     * count is the list length, which clamps downward movement.
     */
    public void handleQuestKey(int keyCode, int count) {
        switch (keyCode) {
            case 1:
            case 50:
                cursor = Math.max(0, cursor - 1);
                break;

            case 2:
            case 56:
                cursor = Math.min(count - 1, cursor + 1);
                break;

            // Select (5 or 53, not 6) and back both leave to the pause menu.
            case 5:
            case 53:
                setState(-1, 0, playerNum);
                break;

            case 7:
                setState(-1, 0, playerNum);
                break;
        }
    }

    /**
     * Save-slot list: mode 0 saves into the chosen slot and mode 1 calls startNewGame with it.
     * Three slots are visible at once.
     */
    public void paintSaveSlots(Graphics graphics, PlayerCharacter[] player, int mode, int responseCode) {
        if (mode == 0) {
            paintHeader(graphics, 6);
        } else {
            paintHeader(graphics, 7);
        }
        // The scroll bar is drawn for any slot count.
        paintScrollBar(graphics, 212, 67, 14, 250, SaveManager.saveSlots.length, cursor);
        // Three-slot window starting one above the cursor but no later than the last three slots:
        // 5 slots and cursor 4 give offset 3, offset2 2, showing slots 2 to 4.
        int offset = Math.max(0, cursor - 1);
        int offset2 = Math.min(SaveManager.saveSlots.length - 3, offset);
        for (int index = offset2; index < offset2 + 3; index++) {
            paintPanel(graphics, 1, 17, 34 + (index - offset2) * 86, 50, 20, 0xff9900);
            CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 20, 37 + (index - offset2) * 86, 24, 118, 24, 12);
            CodeUtils.drawNumber(graphics, GameCanvas.uiImage, index, 43, 37 + (index - offset2) * 86, 48, 118, 12, 12);
            if (cursor == index) {
                paintPanel(graphics, 1, 14, 56 + (index - offset2) * 86, 195, 65, 0xff9900);
                graphics.setColor(0xffffff);
                // A slot whose first string is null is empty and shows langStrings[5]; otherwise
                // both of its strings are shown.
                if (SaveManager.saveSlots[cursor][0] != null) {
                    CodeUtils.drawColoredText(graphics, SaveManager.saveSlots[cursor][0], 28, 59 + (index - offset2) * 86, 0xffffff);
                    CodeUtils.drawColoredText(graphics, SaveManager.saveSlots[cursor][1], 28, 75 + (index - offset2) * 86, 0xffffff);
                } else {
                    CodeUtils.drawColoredText(graphics, GameCanvas.langStrings[5], 100, 75 + (index - offset2) * 86, 0);
                }
            } else {
                paintPanel(graphics, 2, 14, 56 + (index - offset2) * 86, 195, 65, 0);
                graphics.setColor(0xffffff);
                if (SaveManager.saveSlots[index][0] != null) {
                    CodeUtils.drawColoredText(graphics, SaveManager.saveSlots[index][0], 28, 59 + (index - offset2) * 86, 0xffffff);
                    CodeUtils.drawColoredText(graphics, SaveManager.saveSlots[index][1], 28, 75 + (index - offset2) * 86, 0xffffff);
                } else {
                    CodeUtils.drawColoredText(graphics, GameCanvas.langStrings[5], 100, 75 + (index - offset2) * 86, 0xffffff);
                }
            }
        }

        // In mode 0, yes calls SaveManager.saveGame with the slot, the players, this canvas, the
        // dialog and the map id; in mode 1 it calls GameCanvas.startNewGame with the slot. The key
        // is then replaced by 999.
        if (confirming) {
            if (mode == 0) {
                switch (GameCanvas.drawConfirm(graphics, GameCanvas.langStrings[8], responseCode)) {
                    case 1:
                        SaveManager.saveGame(cursor, player, this, GameCanvas.dialog, GameCanvas.mapId);
                        confirming = false;
                        break;

                    case 2:
                        confirming = false;
                        break;
                }
            } else {
                switch (GameCanvas.drawConfirm(graphics, GameCanvas.langStrings[9], responseCode)) {
                    case 1:
                        GameCanvas.startNewGame(cursor);
                        confirming = false;
                        break;

                    case 2:
                        confirming = false;
                        break;
                }
            }
            responseCode = 999;
        }
        handleSaveSlotKey(responseCode, mode);
    }

    /**
     * Up and down move between slots. Select asks for confirmation, but with mode 1 only on a
     * slot that holds data.
     */
    public void handleSaveSlotKey(int responseCode, int mode) {
        switch (responseCode) {
            case 1:
            case 50:
                cursor = Math.max(0, cursor - 1);
                break;

            case 2:
            case 56:
                cursor = Math.min(SaveManager.saveSlots.length - 1, cursor + 1);
                break;

            case 5:
            case 6:
            case 53:
                if (mode == 0) {
                    confirming = true;
                } else if (SaveManager.saveSlots[cursor][0] != null) {
                    confirming = true;
                }
                break;

            case 7:
                setState(-1, 0, playerNum);
                break;
        }
    }

    /**
     * Buy screen for items: gold, running total, and for up to four offers the unit price (limit),
     * owned count and chosen quantity. listData rows line up with shopItems[shopLevel] because
     * loadBuyList copies that row in order, so both are indexed together.
     */
    public void paintBuyList(Graphics graphics, PlayerCharacter player, int responseCode, int showState) {
        paintHeader(graphics, 8);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 54, 44, goldFrame[0], goldFrame[1], goldFrame[2], goldFrame[3]);
        CodeUtils.drawNumber(graphics, GameCanvas.uiImage, player.money, 74, 48, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        for (int index = 0; index < GameConfig.screenWidth / 20 + 1; index++) {
            CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 0 + index * 20, 39, 96, 78, 20, 5);
        }
        int totalPrice = 0;
        // The total sums unit price times quantity: 2 at 30 and 1 at 50 give 110. It is shown
        // after a minus sign.
        for (int index = 0; index < listData.length; index++) {
            if (listData[index][1] > 0) {
                totalPrice += items[listData[index][0]].limit * listData[index][1];
            }
        }
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 174, 51, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
        CodeUtils.drawNumber(graphics, GameCanvas.uiImage, totalPrice, 182, 49, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 66, 76, 24, 58, 24, 12);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 110, 76, 24, 70, 24, 12);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 178, 76, 24, 82, 24, 12);
        paintScrollBar(graphics, 216, 70, 14, 140, shopItems[shopLevel].length, cursor);
        // Four-row window ending at the cursor: cursor 5 shows offers 2 to 5.
        int offset = Math.max(0, cursor - 3);
        int offset2 = Math.min(shopItems[shopLevel].length, 4);
        for (int index = offset; index < offset + offset2; index++) {
            CodeUtils.drawNumber(graphics, GameCanvas.uiImage, items[shopItems[shopLevel][index]].limit, 70, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            int count = 0;
            // Owned count is taken from the first itemStock row with this id, or 0 when none
            // exists.
            for (int j = 0; j < itemStock.length; j++) {
                if (itemStock[j][0] != shopItems[shopLevel][index]) {
                    continue;
                }
                count = itemStock[j][1];
                break;
            }

            CodeUtils.drawNumber(graphics, GameCanvas.uiImage, count, 120, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            // The selected row gets a highlighted frame and arrows on both sides of its quantity,
            // which left and right change.
            if (cursor == index) {
                paintPanel(graphics, 1, 15, 93 + (index - offset) * 26, 30, 30, 0xff9900);
                items[shopItems[shopLevel][index]].drawIcon(graphics, 18, 96 + (index - offset) * 26);
                paintPanel(graphics, 4, 171, 106 + (index - offset) * 26, 38, 13, 0xff9900);
                CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 173, 108 + (index - offset) * 26, 226, 56, 5, 8);
                CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 201, 108 + (index - offset) * 26, 231, 56, 5, 8);
                CodeUtils.drawNumber(graphics, GameCanvas.uiImage, listData[index][1], 185, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            } else {
                paintPanel(graphics, 2, 18, 96 + (index - offset) * 26, 24, 24, 0);
                items[shopItems[shopLevel][index]].drawIcon(graphics, 18, 96 + (index - offset) * 26);
                paintPanel(graphics, 4, 171, 106 + (index - offset) * 26, 38, 13, 0xf6eea4);
                CodeUtils.drawNumber(graphics, GameCanvas.uiImage, listData[index][1], 185, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            }
        }

        // Effect summary and description follow the selected offer.
        paintSkillCost(graphics, listData[cursor][0], 44, 216);
        paintPanel(graphics, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
        for (int index = 0; index < items[listData[cursor][0]].textLines.length; index++) {
            graphics.setColor(0xffffff);
            EventScreen.drawClippedText(graphics, items[listData[cursor][0]].textLines[index], textPos[0], textPos[1] + index * GameConfig.hudHeight, graphics.getFont().stringWidth(items[listData[cursor][0]].textLines[index]), GameConfig.hudHeight);
        }

        if (confirming) {
            // A confirm with nothing chosen is dropped without asking.
            if (totalPrice == 0) {
                confirming = false;
                return;
            }
            switch (GameCanvas.drawConfirm(graphics, GameCanvas.langStrings[10], responseCode)) {
                case 1:
                    // Yes adds each chosen quantity to every matching stock row, pays the total
                    // and leaves the menu through GameCanvas.setGameState(4).
                    for (int index = 0; index < listData.length; index++) {
                        for (int j = 0; j < itemStock.length; j++) {
                            if (itemStock[j][0] == listData[index][0]) {
                                itemStock[j][1] += listData[index][1];
                            }
                        }
                    }

                    player.money -= totalPrice;
                    confirming = false;
                    GameCanvas.setGameState(4);
                    break;

                case 2:
                    confirming = false;
                    break;
            }
            responseCode = 999;
        }
        handleBuyKey(responseCode, totalPrice, player.money, showState);
    }

    /**
     * One row per offer with quantity 0; never null, so the buy screens index listData without a
     * null check.
     */
    public void loadBuyList() {
        listData = new int[shopItems[shopLevel].length][2];
        for (int index = 0; index < shopItems[shopLevel].length; index++) {
            listData[index][0] = shopItems[shopLevel][index];
            listData[index][1] = 0;
        }
        cursor = 0;
    }

    /**
     * price is the running total and gold the money on hand. Left lowers the quantity, floored at
     * 0.
     */
    public void handleBuyKey(int responseCode, int price, int gold, int showState) {
        switch (responseCode) {
            case 1:
            case 50:
                cursor = Math.max(0, cursor - 1);
                break;

            case 2:
            case 56:
                cursor = Math.min(shopItems[shopLevel].length - 1, cursor + 1);
                break;

            case 3:
            case 52:
                listData[cursor][1] = Math.max(0, listData[cursor][1] - 1);
                break;

            case 4:
            case 54: {
                int count = 0;
                for (int index = 0; index < itemStock.length; index++) {
                    if (itemStock[index][0] != shopItems[shopLevel][cursor]) {
                        continue;
                    }
                    count = itemStock[index][1];
                    break;
                }

                // Right adds one only if the money left after the current total buys another unit:
                // gold 100, total 60, unit 30 gives 40 / 30 = 1, allowed; total 80 gives 20 / 30 =
                // 0, refused. Owned plus bought is also capped at 99.
                if ((gold - price) / items[shopItems[shopLevel][cursor]].limit > 0) {
                    listData[cursor][1] = Math.min(99 - count, listData[cursor][1] + 1);
                }
                break;
            }

            case 5:
            case 6:
            case 53:
                // Select always raises confirming; the painter drops it when the total is 0.
                confirming = true;
                break;

            // Back returns to the pause menu when opened from it (showState 0), otherwise leaves
            // the menu.
            case 7:
                if (showState == 0) {
                    setState(-1, 0, playerNum);
                } else {
                    GameCanvas.setGameState(4);
                }
                break;
        }
    }

    /**
     * Sell screen for owned items; showArrow is the showState passed in and only decides where
     * back leaves to.
     */
    public void paintSellList(Graphics g, PlayerCharacter player, int keyCode, int showArrow) {
        paintHeader(g, 9);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 55, 44, goldFrame[0], goldFrame[1], goldFrame[2], goldFrame[3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player.money, 74, 48, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 39, 96, 78, 20, 5);
        }
        int totalPrice = 0;
        if (listData != null && listData.length > 0) {
            for (int i = 0; i < listData.length; i++) {
                if (listData[i][1] > 0) {
                    // Items sell for half their unit price with integer division: limit 15 gives 7
                    // each.
                    totalPrice += (items[listData[i][0]].limit / 2) * listData[i][1];
                }
            }
            // The total gets a plus sign, since it is money received.
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 174, 51, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
            CodeUtils.drawNumber(g, GameCanvas.uiImage, totalPrice, 182, 49, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            // The scroll bar appears only with more than four rows.
            if (listData.length > 4) {
                paintScrollBar(g, 222, 70, 14, 140, listData.length, cursor);
            }
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 66, 76, 24, 58, 24, 12);
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 110, 76, 24, 70, 24, 12);
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 178, 76, 24, 94, 24, 12);
            int first = Math.max(0, cursor - 3);
            int shown = Math.min(listData.length, 4);
            for (int i = first; i < first + shown; i++) {
                CodeUtils.drawNumber(g, GameCanvas.uiImage, items[listData[i][0]].limit / 2, 70, 108 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                int count = 0;
                for (int j = 0; j < itemStock.length; j++) {
                    if (itemStock[j][0] != listData[i][0]) {
                        continue;
                    }
                    count = itemStock[j][1];
                    break;
                }

                CodeUtils.drawNumber(g, GameCanvas.uiImage, count, 120, 106 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                if (cursor == i) {
                    paintPanel(g, 1, 15, 93 + (i - first) * 26, 30, 30, 0xff9900);
                    items[listData[i][0]].drawIcon(g, 18, 96 + (i - first) * 26);
                    paintPanel(g, 4, 171, 106 + (i - first) * 26, 38, 13, 0xff9900);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 173, 108 + (i - first) * 26, 226, 56, 5, 8);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 201, 108 + (i - first) * 26, 231, 56, 5, 8);
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, listData[i][1], 185, 108 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                } else {
                    paintPanel(g, 2, 18, 96 + (i - first) * 26, 24, 24, 0);
                    items[listData[i][0]].drawIcon(g, 18, 96 + (i - first) * 26);
                    paintPanel(g, 4, 171, 106 + (i - first) * 26, 38, 13, 0xf6eea4);
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, listData[i][1], 185, 108 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                }
            }

            paintSkillCost(g, listData[cursor][0], 44, 216);
            paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
            for (int i = 0; i < items[listData[cursor][0]].textLines.length; i++) {
                g.setColor(0xffffff);
                EventScreen.drawClippedText(g, items[listData[cursor][0]].textLines[i], textPos[0], textPos[1] + i * GameConfig.hudHeight, g.getFont().stringWidth(items[listData[cursor][0]].textLines[i]), GameConfig.hudHeight);
            }
            if (confirming) {
                if (totalPrice == 0) {
                    confirming = false;
                    return;
                }
                switch (GameCanvas.drawConfirm(g, GameCanvas.langStrings[10], keyCode)) {
                    case 1:
                        // Yes subtracts each quantity from the matching stock rows and adds the
                        // total to money, capped at 99999.
                        for (int i = 0; i < listData.length; i++) {
                            for (int j = 0; j < itemStock.length; j++) {
                                if (itemStock[j][0] != listData[i][0]) {
                                    continue;
                                }
                                itemStock[j][1] -= listData[i][1];
                            }

                        }

                        player.money = Math.min(player.money + totalPrice, 99999);
                        confirming = false;
                        GameCanvas.setGameState(4);
                        break;

                    case 2:
                        confirming = false;
                        break;
                }
                keyCode = 999;
            }
        } else {
            // With nothing to sell only the langStrings[11] message is shown; keys are still
            // handled.
            paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
            g.setColor(0xffffff);
            EventScreen.drawClippedText(g, GameCanvas.langStrings[11], textPos[0], textPos[1], g.getFont().stringWidth(GameCanvas.langStrings[11]), GameConfig.hudHeight);
        }
        handleSellKey(keyCode, showArrow);
    }

    /**
     * Lists owned items with a positive count, each with a chosen quantity of 0.
     */
    public void loadSellStock() {
        int num = 0;
        for (int i = 0; i < itemStock.length; i++) {
            if (itemStock[i][1] <= 0) {
                continue;
            }
            num++;
        }
        if (num > 0) {
            listData = new int[num][2];
        } else {
            listData = null;
        }
        int pos = 0;
        for (int i = 0; i < itemStock.length; i++) {
            if (itemStock[i][1] <= 0) {
                continue;
            }
            listData[pos][0] = itemStock[i][0];
            listData[pos][1] = 0;
            pos++;
        }
        cursor = 0;
    }

    public void handleSellKey(int keyCode, int showArrow) {
        switch (keyCode) {
            case 1:
            case 50:
                if (listData != null && listData.length > 0) {
                    cursor = Math.max(0, cursor - 1);
                }
                break;

            case 2:
            case 56:
                if (listData != null && listData.length > 0) {
                    cursor = Math.min(listData.length - 1, cursor + 1);
                }
                break;

            case 3:
            case 52:
                if (listData != null && listData.length > 0) {
                    listData[cursor][1] = Math.max(0, listData[cursor][1] - 1);
                }
                break;

            // Right raises the quantity up to the owned count found in itemStock.
            case 4:
            case 54:
                if (listData != null && listData.length > 0) {
                    int count = 0;
                    for (int index = 0; index < itemStock.length; index++) {
                        System.out.println("ce " + itemStock[index][0] + " tm" + listData[cursor][0]);
                        if (itemStock[index][0] != listData[cursor][0]) {
                            continue;
                        }
                        count = itemStock[index][1];
                        break;
                    }

                    listData[cursor][1] = Math.min(count, listData[cursor][1] + 1);
                }
                break;

            // Select asks for confirmation only when something is listed.
            case 5:
            case 6:
            case 53:
                if (listData != null && listData.length > 0) {
                    confirming = true;
                }
                break;

            case 7:
                if (showArrow == 0) {
                    setState(-1, 0, playerNum);
                } else {
                    GameCanvas.setGameState(4);
                }
                break;
        }
    }

    /**
     * Buy screen for clothes with the same layout and rules as paintBuyList, using
     * shopCloths[shopLevel] offers and clothStock counts.
     */
    public void paintClothSell(Graphics graphics, PlayerCharacter player, int responseCode, int showState) {
        paintHeader(graphics, 8);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 54, 44, goldFrame[0], goldFrame[1], goldFrame[2], goldFrame[3]);
        CodeUtils.drawNumber(graphics, GameCanvas.uiImage, player.money, 74, 48, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        for (int index = 0; index < GameConfig.screenWidth / 20 + 1; index++) {
            CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 0 + index * 20, 39, 96, 78, 20, 5);
        }
        int totalPrice = 0;
        // Full unit price per piece, shown as a cost.
        for (int index = 0; index < listData.length; index++) {
            if (listData[index][1] > 0) {
                totalPrice += items[listData[index][0]].limit * listData[index][1];
            }
        }
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 174, 51, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
        CodeUtils.drawNumber(graphics, GameCanvas.uiImage, totalPrice, 182, 49, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 66, 76, 24, 58, 24, 12);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 110, 76, 24, 70, 24, 12);
        CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 178, 76, 24, 82, 24, 12);
        paintScrollBar(graphics, 216, 70, 14, 140, shopCloths[shopLevel].length, cursor);
        int offset = Math.max(0, cursor - 3);
        int offset2 = Math.min(shopCloths[shopLevel].length, 4);
        for (int index = offset; index < offset + offset2; index++) {
            CodeUtils.drawNumber(graphics, GameCanvas.uiImage, items[shopCloths[shopLevel][index]].limit, 70, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            int count = 0;
            for (int index2 = 0; index2 < clothStock.length; index2++) {
                if (clothStock[index2][0] != shopCloths[shopLevel][index]) {
                    continue;
                }
                count = clothStock[index2][1];
                break;
            }

            CodeUtils.drawNumber(graphics, GameCanvas.uiImage, count, 120, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            if (cursor == index) {
                paintPanel(graphics, 1, 15, 93 + (index - offset) * 26, 30, 30, 0xff9900);
                items[shopCloths[shopLevel][index]].drawIcon(graphics, 18, 96 + (index - offset) * 26);
                paintPanel(graphics, 4, 171, 106 + (index - offset) * 26, 38, 13, 0xff9900);
                CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 173, 108 + (index - offset) * 26, 226, 56, 5, 8);
                CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 201, 108 + (index - offset) * 26, 231, 56, 5, 8);
                CodeUtils.drawNumber(graphics, GameCanvas.uiImage, listData[index][1], 185, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            } else {
                paintPanel(graphics, 2, 18, 96 + (index - offset) * 26, 24, 24, 0);
                items[shopCloths[shopLevel][index]].drawIcon(graphics, 18, 96 + (index - offset) * 26);
                paintPanel(graphics, 4, 171, 106 + (index - offset) * 26, 38, 13, 0xf6eea4);
                CodeUtils.drawNumber(graphics, GameCanvas.uiImage, listData[index][1], 185, 108 + (index - offset) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            }
        }

        paintSkillCost(graphics, listData[cursor][0], 44, 216);
        paintPanel(graphics, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
        for (int index = 0; index < items[listData[cursor][0]].textLines.length; index++) {
            graphics.setColor(0xffffff);
            EventScreen.drawClippedText(graphics, items[listData[cursor][0]].textLines[index], textPos[0], textPos[1] + index * GameConfig.hudHeight, graphics.getFont().stringWidth(items[listData[cursor][0]].textLines[index]), GameConfig.hudHeight);
        }
        if (confirming) {
            if (totalPrice == 0) {
                confirming = false;
                return;
            }
            switch (GameCanvas.drawConfirm(graphics, GameCanvas.langStrings[10], responseCode)) {
                case 1:
                    // Yes adds the bought pieces to clothStock, pays and leaves the menu.
                    for (int index = 0; index < listData.length; index++) {
                        for (int j = 0; j < clothStock.length; j++) {
                            if (clothStock[j][0] != listData[index][0]) {
                                continue;
                            }
                            clothStock[j][1] += listData[index][1];
                        }

                    }

                    player.money -= totalPrice;
                    confirming = false;
                    GameCanvas.setGameState(4);
                    break;

                case 2:
                    confirming = false;
                    break;
            }
            responseCode = 999;
        }
        handleClothSellKey(responseCode, totalPrice, player.money, showState);
    }

    /**
     * Offer rows from shopCloths[shopLevel], all with quantity 0.
     */
    public void loadClothSell() {
        listData = new int[shopCloths[shopLevel].length][2];
        for (int index = 0; index < shopCloths[shopLevel].length; index++) {
            listData[index][0] = shopCloths[shopLevel][index];
            listData[index][1] = 0;
        }
        cursor = 0;
    }

    public void handleClothSellKey(int keyCode, int price, int gold, int showState) {
        switch (keyCode) {
            case 1:
            case 50:
                if (listData != null && listData.length > 0) {
                    cursor = Math.max(0, cursor - 1);
                }
                break;

            case 2:
            case 56:
                if (listData != null && listData.length > 0) {
                    cursor = Math.min(listData.length - 1, cursor + 1);
                }
                break;

            case 3:
            case 52:
                if (listData != null && listData.length > 0) {
                    listData[cursor][1] = Math.max(0, listData[cursor][1] - 1);
                }
                break;

            case 4:
            case 54:
                if (listData != null && listData.length > 0) {
                    int count = 0;
                    for (int i = 0; i < clothStock.length; i++) {
                        if (clothStock[i][0] != shopCloths[shopLevel][cursor]) {
                            continue;
                        }
                        count = clothStock[i][1];
                        break;
                    }

                    // Same affordability rule and 99 cap as handleBuyKey, with the owned count
                    // taken from clothStock.
                    if ((gold - price) / items[shopCloths[shopLevel][cursor]].limit > 0) {
                        listData[cursor][1] = Math.min(99 - count, listData[cursor][1] + 1);
                    }
                }
                break;

            case 5:
            case 6:
            case 53:
                if (listData != null && listData.length > 0) {
                    confirming = true;
                }
                break;

            case 7:
                if (showState == 0) {
                    setState(-1, 0, playerNum);
                } else {
                    GameCanvas.setGameState(4);
                }
                break;
        }
    }

    /**
     * Sell screen for owned clothes with the same layout and half-price rule as paintSellList,
     * using clothStock; its list comes from loadStockedCloth.
     */
    public void paintClothBuy(Graphics g, PlayerCharacter player, int keyCode, int showArrow) {
        paintHeader(g, 9);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 55, 44, goldFrame[0], goldFrame[1], goldFrame[2], goldFrame[3]);
        CodeUtils.drawNumber(g, GameCanvas.uiImage, player.money, 74, 48, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
        for (int i = 0; i < GameConfig.screenWidth / 20 + 1; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 0 + i * 20, 39, 96, 78, 20, 5);
        }
        int totalPrice = 0;
        if (listData != null && listData.length > 0) {
            for (int i = 0; i < listData.length; i++) {
                if (listData[i][1] > 0) {
                    totalPrice += (items[listData[i][0]].limit / 2) * listData[i][1];
                }
            }
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 174, 51, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
            CodeUtils.drawNumber(g, GameCanvas.uiImage, totalPrice, 182, 49, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            if (listData.length > 4) {
                paintScrollBar(g, 222, 70, 14, 140, listData.length, cursor);
            }
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 66, 76, 24, 58, 24, 12);
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 110, 76, 24, 70, 24, 12);
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 178, 76, 24, 94, 24, 12);
            int first = Math.max(0, cursor - 3);
            int shown = Math.min(listData.length, 4);
            for (int i = first; i < first + shown; i++) {
                CodeUtils.drawNumber(g, GameCanvas.uiImage, items[listData[i][0]].limit / 2, 70, 108 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                int count = 0;
                for (int j = 0; j < clothStock.length; j++) {
                    if (clothStock[j][0] != listData[i][0]) {
                        continue;
                    }
                    count = clothStock[j][1];
                    break;
                }

                CodeUtils.drawNumber(g, GameCanvas.uiImage, count, 120, 106 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                if (cursor == i) {
                    paintPanel(g, 1, 15, 93 + (i - first) * 26, 30, 30, 0xff9900);
                    items[listData[i][0]].drawIcon(g, 18, 96 + (i - first) * 26);
                    paintPanel(g, 4, 171, 106 + (i - first) * 26, 38, 13, 0xff9900);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 173, 108 + (i - first) * 26, 226, 56, 5, 8);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 201, 108 + (i - first) * 26, 231, 56, 5, 8);
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, listData[i][1], 185, 108 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                } else {
                    paintPanel(g, 2, 18, 96 + (i - first) * 26, 24, 24, 0);
                    items[listData[i][0]].drawIcon(g, 18, 96 + (i - first) * 26);
                    paintPanel(g, 4, 171, 106 + (i - first) * 26, 38, 13, 0xf6eea4);
                    CodeUtils.drawNumber(g, GameCanvas.uiImage, listData[i][1], 185, 108 + (i - first) * 26, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
                }
            }

            paintSkillCost(g, listData[cursor][0], 44, 216);
            paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
            for (int i = 0; i < items[listData[cursor][0]].textLines.length; i++) {
                g.setColor(0xffffff);
                EventScreen.drawClippedText(g, items[listData[cursor][0]].textLines[i], textPos[0], textPos[1] + i * GameConfig.hudHeight, g.getFont().stringWidth(items[listData[cursor][0]].textLines[i]), GameConfig.hudHeight);
            }
            if (confirming) {
                if (totalPrice == 0) {
                    confirming = false;
                    return;
                }
                switch (GameCanvas.drawConfirm(g, GameCanvas.langStrings[10], keyCode)) {
                    case 1:
                        // Yes removes the sold pieces from clothStock and adds the total to money,
                        // capped at 99999.
                        for (int i = 0; i < listData.length; i++) {
                            for (int j = 0; j < clothStock.length; j++) {
                                if (clothStock[j][0] != listData[i][0]) {
                                    continue;
                                }
                                clothStock[j][1] -= listData[i][1];
                            }

                        }

                        player.money = Math.min(player.money + totalPrice, 99999);
                        confirming = false;
                        GameCanvas.setGameState(4);
                        break;

                    case 2:
                        confirming = false;
                        break;
                }
                keyCode = 999;
            }
        } else {
            paintPanel(g, 1, textPos[0] - 4, textPos[1] - 4, 215, 65, 0);
            g.setColor(0xffffff);
            EventScreen.drawClippedText(g, GameCanvas.langStrings[11], textPos[0], textPos[1], g.getFont().stringWidth(GameCanvas.langStrings[11]), GameConfig.hudHeight);
        }
        handleStockKey(keyCode, showArrow);
    }

    /**
     * Lists every owned piece with a positive count, whatever its slot, each with quantity 0.
     */
    public void loadStockedCloth() {
        int num = 0;
        for (int i = 0; i < clothStock.length; i++) {
            if (clothStock[i][1] <= 0) {
                continue;
            }
            num++;
        }
        if (num > 0) {
            listData = new int[num][2];
        } else {
            listData = null;
        }
        int pos = 0;
        for (int i = 0; i < clothStock.length; i++) {
            if (clothStock[i][1] <= 0) {
                continue;
            }
            listData[pos][0] = clothStock[i][0];
            listData[pos][1] = 0;
            pos++;
        }
        cursor = 0;
    }

    public void handleStockKey(int keyCode, int showArrow) {
        switch (keyCode) {
            case 1:
            case 50:
                if (listData != null && listData.length > 0) {
                    cursor = Math.max(0, cursor - 1);
                }
                break;

            case 2:
            case 56:
                if (listData != null && listData.length > 0) {
                    cursor = Math.min(listData.length - 1, cursor + 1);
                }
                break;

            case 3:
            case 52:
                if (listData != null && listData.length > 0) {
                    listData[cursor][1] = Math.max(0, listData[cursor][1] - 1);
                }
                break;

            case 4:
            case 54:
                if (listData != null && listData.length > 0) {
                    int count = 0;
                    for (int i = 0; i < clothStock.length; i++) {
                        if (clothStock[i][0] != listData[cursor][0]) {
                            continue;
                        }
                        count = clothStock[i][1];
                        break;
                    }

                    // The quantity stops at the owned count.
                    listData[cursor][1] = Math.min(count, listData[cursor][1] + 1);
                }
                break;

            case 5:
            case 6:
            case 53:
                if (listData != null && listData.length > 0) {
                    confirming = true;
                }
                break;

            case 7:
                if (showArrow == 0) {
                    setState(-1, 0, playerNum);
                } else {
                    GameCanvas.setGameState(4);
                }
                break;
        }
    }

    /**
     * Draws the background, then a 48 by 23 title tile from a sheet of 5 tiles per row. titleIndex 7
     * reads from x 96, y 23.
     */
    public void paintHeader(Graphics g, int titleIndex) {
        CodeUtils.drawImageClipped(g, GameCanvas.menuBackground, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, 6, 10, titleIndex % 5 * 48, titleIndex / 5 * 23, 48, 23);
    }

    /**
     * Draws a track panel and a 16 by 15 thumb for index out of count; nothing is drawn when count
     * is 0 or less.
     */
    public void paintScrollBar(Graphics g, int x, int y, int width, int height, int count, int index) {
        if (count > 0) {
            paintPanel(g, 1, x, y, width, height, 0);
            // The step is height / count with integer division, and the last index is pinned to
            // the bottom: height 110 and count 7 give step 15, index 3 at 45, index 6 at 110 - 15
            // = 95.
            int thumbY = index * (height / count);
            if (index == count - 1) {
                thumbY = height - 15;
            }
            System.out.println("tmp:" + thumbY);
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x - 1, y + 1 + thumbY, 56, 98, 16, 15);
        }
    }

    /**
     * Draws each stat effect of item itemId as icon, sign and magnitude.
     */
    public void paintSkillCost(Graphics g, int itemId, int x, int y) {
        paintPanel(g, 1, x, y, 140, 20, 0);
        int offsetX = 6;
        int offsetY = 4;
        for (int index = 0; index < items[itemId].effects.length; index++) {
            // Icon row is effect type - 1, so type 3 uses row 2.
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + offsetX, y + offsetY, iconFrame[0], iconFrame[1] + (items[itemId].effects[index][0] - 1) * iconFrame[3], iconFrame[2], iconFrame[3]);
            offsetX += iconFrame[2] + 2;
            int value;
            if (items[itemId].effects[index][1] > 0) {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + offsetX, y + offsetY + 4, barFrames[0][0], barFrames[0][1], barFrames[0][2], barFrames[0][3]);
                offsetX += barFrames[0][2] + 1;
                value = items[itemId].effects[index][1];
                CodeUtils.drawNumber(g, GameCanvas.uiImage, value, x + offsetX, y + offsetY + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            } else {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + offsetX, y + offsetY + 4, barFrames[1][0], barFrames[1][1], barFrames[1][2], barFrames[1][3]);
                offsetX += barFrames[1][2] + 1;
                value = -items[itemId].effects[index][1];
                CodeUtils.drawNumber(g, GameCanvas.uiImage, value, x + offsetX, y + offsetY + 2, digitFrames[0][0], digitFrames[0][1], digitFrames[0][2], digitFrames[0][3]);
            }
            // Each effect takes room for three digits plus a 6-pixel gap. With these frames the
            // first icon is at 6, its sign at 32, its number at 40 and the next icon at 64.
            offsetX += 6 + digitFrames[0][2] * 3;
        }

    }

    /**
     * Stat bar: a label icon above it, a frame of caps and tiled middle, a leading mark, and a
     * fill of 8-pixel segments in proportion to value / maxValue. barType picks the row of the
     * icon, mark and segment.
     */
    public static void paintBar(Graphics g, int barType, int x, int y, int width, int value, int maxValue) {
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 15, y - 10, iconFrame[0], iconFrame[1] + barType * iconFrame[3], iconFrame[2], iconFrame[3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y, tabFrames[0][0], tabFrames[0][1], tabFrames[0][2], tabFrames[0][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width) - tabFrames[2][2], y + 3, tabFrames[2][0], tabFrames[2][1], tabFrames[2][2], tabFrames[2][3]);
        // Middle tiles between the caps; width 168 gives (168 - 20 - 20) / 20 = 6 tiles from x +
        // 20 to x + 140.
        for (int i = 0; i < (width - tabFrames[2][2] - tabFrames[0][2]) / tabFrames[1][2]; i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + tabFrames[0][2] + i * tabFrames[1][2], y + 3, tabFrames[1][0], tabFrames[1][1], tabFrames[1][2], tabFrames[1][3]);
        }

        // One more tile against the right cap covers the remainder: at x + 128, reaching the cap
        // at x + 148.
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - tabFrames[2][2]) - tabFrames[1][2], y + 3, tabFrames[1][0], tabFrames[1][1], tabFrames[1][2], tabFrames[1][3]);
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + 3, y + 4, checkFrames[0][0], checkFrames[0][1] + barType * checkFrames[0][3], checkFrames[0][2], checkFrames[0][3]);
        // The fill spans width minus the left cap, multiplied before dividing: value 50 of 100
        // with width 168 gives 50 * 148 / 100 = 74 pixels.
        int fill = value * (width - tabFrames[0][2]) / maxValue;
        // Whole segments step 9 pixels, 8 wide plus a gap: 74 gives 8 segments.
        for (int i = 0; i < fill / (checkFrames[1][2] + 1); i++) {
            CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + tabFrames[0][2] - 3 + i * (checkFrames[1][2] + 1), y + 7, checkFrames[1][0], checkFrames[1][1] + barType * checkFrames[1][3], checkFrames[1][2], checkFrames[1][3]);
        }

        // The remainder is drawn as a cut segment, 74 % 9 = 2 pixels wide, after the whole ones.
        CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + tabFrames[0][2] - 3 + fill / (checkFrames[1][2] + 1) * (checkFrames[1][2] + 1), y + 7, checkFrames[1][0], checkFrames[1][1] + barType * checkFrames[1][3], fill % (checkFrames[1][2] + 1), checkFrames[1][3]);
    }

    /**
     * Bordered box. Types 0 to 2 are nine-piece borders from their frame tables, with 0 and 1 also
     * filling the inside; 3 is a horizontal title strip; 4 is a white-outlined rectangle.
     * fillColor is read only by type 4.
     */
    public static void paintPanel(Graphics g, int borderType, int x, int y, int width, int height, int fillColor) {
        switch (borderType) {
            case 0:
                // The clip is reset to the whole screen first, since fillRect honours the current
                // clip.
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xf2ede9);
                // The fill is inset 6 pixels; the 10-pixel border pieces drawn next cover its
                // edges.
                g.fillRect(x + 6, y + 6, width - 12, height - 12);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y, buttonFrames[0][0], buttonFrames[0][1], buttonFrames[0][2], buttonFrames[0][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - buttonFrames[1][2], y, buttonFrames[1][0], buttonFrames[1][1], buttonFrames[1][2], buttonFrames[1][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y + height - buttonFrames[2][3], buttonFrames[2][0], buttonFrames[2][1], buttonFrames[2][2], buttonFrames[2][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - buttonFrames[3][2], y + height - buttonFrames[3][3], buttonFrames[3][0], buttonFrames[3][1], buttonFrames[3][2], buttonFrames[3][3]);
                // Edge tiles fill whole steps between the corners: width 97 gives (97 - 20) / 10 =
                // 7 tiles from x + 10 to x + 80.
                for (int i = 0; i < (width - buttonFrames[0][2] * 2) / buttonFrames[4][2]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + buttonFrames[0][2] + i * buttonFrames[4][2], y, buttonFrames[4][0], buttonFrames[4][1], buttonFrames[4][2], buttonFrames[4][3]);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + buttonFrames[0][2] + i * buttonFrames[4][2], y + height - buttonFrames[2][3], buttonFrames[6][0], buttonFrames[6][1], buttonFrames[6][2], buttonFrames[6][3]);
                }

                // An extra tile flush against the right corner covers the remainder: for width 97
                // at x + 77, up to the corner at x + 87.
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - buttonFrames[1][2]) - buttonFrames[4][2], y, buttonFrames[4][0], buttonFrames[4][1], buttonFrames[4][2], buttonFrames[4][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - buttonFrames[1][2]) - buttonFrames[4][2], y + height - buttonFrames[2][3], buttonFrames[6][0], buttonFrames[6][1], buttonFrames[6][2], buttonFrames[6][3]);
                // Left and right edges follow the same scheme vertically.
                for (int i = 0; i < (height - buttonFrames[0][3] * 2) / buttonFrames[5][3]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y + buttonFrames[0][3] + i * buttonFrames[5][3], buttonFrames[5][0], buttonFrames[5][1], buttonFrames[5][2], buttonFrames[5][3]);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - buttonFrames[7][2], y + buttonFrames[1][3] + i * buttonFrames[7][3], buttonFrames[7][0], buttonFrames[7][1], buttonFrames[7][2], buttonFrames[7][3]);
                }

                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, (y + height - buttonFrames[2][3]) - buttonFrames[5][3], buttonFrames[5][0], buttonFrames[5][1], buttonFrames[5][2], buttonFrames[5][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - buttonFrames[7][2], (y + height - buttonFrames[2][3]) - buttonFrames[5][3], buttonFrames[7][0], buttonFrames[7][1], buttonFrames[7][2], buttonFrames[7][3]);
                break;

            case 1:
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0);
                // Type 1 fills black, inset 2 pixels.
                g.fillRect(x + 2, y + 2, width - 4, height - 4);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y, smallButtonFrames[0][0], smallButtonFrames[0][1], smallButtonFrames[0][2], smallButtonFrames[0][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - smallButtonFrames[1][2], y, smallButtonFrames[1][0], smallButtonFrames[1][1], smallButtonFrames[1][2], smallButtonFrames[1][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y + height - smallButtonFrames[2][3], smallButtonFrames[2][0], smallButtonFrames[2][1], smallButtonFrames[2][2], smallButtonFrames[2][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - smallButtonFrames[3][2], y + height - smallButtonFrames[3][3], smallButtonFrames[3][0], smallButtonFrames[3][1], smallButtonFrames[3][2], smallButtonFrames[3][3]);
                for (int i = 0; i < (width - smallButtonFrames[0][2] * 2) / smallButtonFrames[4][2]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + smallButtonFrames[0][2] + i * smallButtonFrames[4][2], y, smallButtonFrames[4][0], smallButtonFrames[4][1], smallButtonFrames[4][2], smallButtonFrames[4][3]);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + smallButtonFrames[0][2] + i * smallButtonFrames[4][2], y + height - smallButtonFrames[2][3], smallButtonFrames[6][0], smallButtonFrames[6][1], smallButtonFrames[6][2], smallButtonFrames[6][3]);
                }

                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - smallButtonFrames[1][2]) - smallButtonFrames[4][2], y, smallButtonFrames[4][0], smallButtonFrames[4][1], smallButtonFrames[4][2], smallButtonFrames[4][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - smallButtonFrames[1][2]) - smallButtonFrames[4][2], y + height - smallButtonFrames[2][3], smallButtonFrames[6][0], smallButtonFrames[6][1], smallButtonFrames[6][2], smallButtonFrames[6][3]);
                for (int i = 0; i < (height - smallButtonFrames[0][3] * 2) / smallButtonFrames[5][3]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y + smallButtonFrames[0][3] + i * smallButtonFrames[5][3], smallButtonFrames[5][0], smallButtonFrames[5][1], smallButtonFrames[5][2], smallButtonFrames[5][3]);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - smallButtonFrames[7][2], y + smallButtonFrames[1][3] + i * smallButtonFrames[7][3], smallButtonFrames[7][0], smallButtonFrames[7][1], smallButtonFrames[7][2], smallButtonFrames[7][3]);
                }

                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, (y + height - smallButtonFrames[2][3]) - smallButtonFrames[5][3], smallButtonFrames[5][0], smallButtonFrames[5][1], smallButtonFrames[5][2], smallButtonFrames[5][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - smallButtonFrames[7][2], (y + height - smallButtonFrames[2][3]) - smallButtonFrames[5][3], smallButtonFrames[7][0], smallButtonFrames[7][1], smallButtonFrames[7][2], smallButtonFrames[7][3]);
                break;

            case 2:
                // Type 2 draws only the border, so the background shows through.
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y, altButtonFrames[0][0], altButtonFrames[0][1], altButtonFrames[0][2], altButtonFrames[0][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - altButtonFrames[1][2], y, altButtonFrames[1][0], altButtonFrames[1][1], altButtonFrames[1][2], altButtonFrames[1][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y + height - altButtonFrames[2][3], altButtonFrames[2][0], altButtonFrames[2][1], altButtonFrames[2][2], altButtonFrames[2][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - altButtonFrames[3][2], y + height - altButtonFrames[3][3], altButtonFrames[3][0], altButtonFrames[3][1], altButtonFrames[3][2], altButtonFrames[3][3]);
                for (int i = 0; i < (width - altButtonFrames[0][2] * 2) / altButtonFrames[4][2]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + altButtonFrames[0][2] + i * altButtonFrames[4][2], y, altButtonFrames[4][0], altButtonFrames[4][1], altButtonFrames[4][2], altButtonFrames[4][3]);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + altButtonFrames[0][2] + i * altButtonFrames[4][2], y + height - altButtonFrames[2][3], altButtonFrames[6][0], altButtonFrames[6][1], altButtonFrames[6][2], altButtonFrames[6][3]);
                }

                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - altButtonFrames[1][2]) - altButtonFrames[4][2], y, altButtonFrames[4][0], altButtonFrames[4][1], altButtonFrames[4][2], altButtonFrames[4][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - altButtonFrames[1][2]) - altButtonFrames[4][2], y + height - altButtonFrames[2][3], altButtonFrames[6][0], altButtonFrames[6][1], altButtonFrames[6][2], altButtonFrames[6][3]);
                for (int i = 0; i < (height - altButtonFrames[0][3] * 2) / altButtonFrames[5][3]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y + altButtonFrames[0][3] + i * altButtonFrames[5][3], altButtonFrames[5][0], altButtonFrames[5][1], altButtonFrames[5][2], altButtonFrames[5][3]);
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - altButtonFrames[7][2], y + altButtonFrames[1][3] + i * altButtonFrames[7][3], altButtonFrames[7][0], altButtonFrames[7][1], altButtonFrames[7][2], altButtonFrames[7][3]);
                }

                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, (y + height - altButtonFrames[2][3]) - altButtonFrames[5][3], altButtonFrames[5][0], altButtonFrames[5][1], altButtonFrames[5][2], altButtonFrames[5][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + width - altButtonFrames[7][2], (y + height - altButtonFrames[2][3]) - altButtonFrames[5][3], altButtonFrames[7][0], altButtonFrames[7][1], altButtonFrames[7][2], altButtonFrames[7][3]);
                break;

            // Type 3 uses only width; height is ignored and the clip is left as it is.
            case 3:
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x, y, titleFrames[0][0], titleFrames[0][1], titleFrames[0][2], titleFrames[0][3]);
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width) - titleFrames[1][2], y + 5, titleFrames[1][0], titleFrames[1][1], titleFrames[1][2], titleFrames[1][3]);
                for (int i = 0; i < (width - titleFrames[0][2] * 2) / titleFrames[2][2]; i++) {
                    CodeUtils.drawImageClipped(g, GameCanvas.uiImage, x + titleFrames[0][2] + i * titleFrames[2][2], y, titleFrames[2][0], titleFrames[2][1], titleFrames[2][2], titleFrames[2][3]);
                }

                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, (x + width - titleFrames[1][2]) - titleFrames[2][2], y, titleFrames[2][0], titleFrames[2][1], titleFrames[2][2], titleFrames[2][3]);
                break;

            // Type 4: a 1-pixel white outline around a fillColor interior.
            case 4:
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xffffff);
                g.fillRect(x, y, width, height);
                g.setColor(fillColor);
                g.fillRect(x + 1, y + 1, width - 2, height - 2);
                break;
        }
    }

    /**
     * Reads item.txt: a count line, then one line per item turned into StageData with its index as
     * id. A mode 10 item claims the first free itemStock row and a mode 30 to 32 item the first
     * free clothStock row; when a table is full the item gets no row. Errors are printed and stop
     * the loop, leaving later entries null.
     */
    public void loadItemsFile(Graphics g) {
        try {
            TextParser br = new TextParser();
            br.clear();
            br.loadFile("item.txt");
            int num = br.readIntLine();
            System.out.println("image num=" + num);
            items = new StageData[num];
            for (int i = 0; i < num; i++) {
                items[i] = new StageData(g, br.readLine(), i);
                // Items of other modes get no stock row, so addStock and the shops cannot hold
                // them.
                switch (items[i].mode) {
                    case 10:
                        for (int j = 0; j < itemStock.length; j++) {
                            if (itemStock[j][0] == -1) {
                                System.out.println("cur_eat " + i);
                                itemStock[j][0] = i;
                                break;
                            }
                        }
                        break;

                    case 30:
                        for (int j = 0; j < clothStock.length; j++) {
                            if (clothStock[j][0] == -1) {
                                System.out.println("cur_cloth " + i);
                                clothStock[j][0] = i;
                                break;
                            }
                        }
                        break;

                    case 31:
                        for (int j = 0; j < clothStock.length; j++) {
                            if (clothStock[j][0] == -1) {
                                System.out.println("cur_cloth " + i);
                                clothStock[j][0] = i;
                                break;
                            }
                        }
                        break;

                    case 32:
                        for (int j = 0; j < clothStock.length; j++) {
                            if (clothStock[j][0] == -1) {
                                System.out.println("cur_cloth " + i);
                                clothStock[j][0] = i;
                                break;
                            }
                        }
                        break;
                }
            }

            br = null;
        } catch (Exception exception) {
            System.out.println("read map:");
            exception.printStackTrace();
        }
    }

    /**
     * Reads quest.txt: a count, then per quest a title up to the first comma and the rest wrapped
     * to 200 pixels. Each quest starts hidden (state -1) until setQuestState changes it.
     */
    public void loadQuestFile(Graphics g) {
        try {
            TextParser br = new TextParser();
            br.clear();
            br.loadFile("quest.txt");
            int num = br.readIntLine();
            System.out.println("image num=" + num);
            questText = new String[num][];
            questTitles = new String[num];
            questState = new int[num];
            for (int i = 0; i < num; i++) {
                questTitles[i] = br.readUntil(",", true);
                questText[i] = CodeUtils.splitLines(br.readLine(), 200, g, false);
                questState[i] = -1;
            }
            br = null;
        } catch (Exception exception) {
            System.out.println("read map:");
            exception.printStackTrace();
        }
    }

    /**
     * Reads skil.txt: a count, then one comma-separated line per skill: owner, name, description,
     * cost, two more numbers, effect kind and amount. skillLearned starts at 0 for every skill, so
     * none is listed until it is raised.
     */
    public void loadSkillFile(Graphics g) {
        try {
            TextParser br = new TextParser();
            br.clear();
            br.loadFile("skil.txt");
            int num = br.readIntLine();
            System.out.println("skil num=" + num);
            skillNames = new String[num];
            skillDesc = new String[num][];
            skillData = new int[num][6];
            skillLearned = new int[num];
            for (int i = 0; i < num; i++) {
                TextParser line = new TextParser();
                line.setText(br.readLine());
                skillData[i][0] = line.readInt(",", true);
                skillNames[i] = line.readUntil(",", true); //技能名
                String str = line.readUntil(",", true); //描述
                skillDesc[i] = CodeUtils.splitLines(str, 200, g, false);
                skillData[i][1] = line.readInt(",", true);
                skillData[i][2] = line.readInt(",", true);
                skillData[i][3] = line.readInt(",", true);
                skillData[i][4] = line.readInt(",", true);
                skillData[i][5] = line.readRestInt();
                System.out.println("SkilUse"
                                + skillData[i][0] + " " + skillData[i][1] + " " + skillData[i][2]);
                line = null;
            }
            br = null;
        } catch (Exception exception) {
            System.out.println("read map:");
            exception.printStackTrace();
        }
    }

    /**
     * index is 1-based: addStock(1, 3) adds 3 to item 0. The count is capped at 99; items of other
     * modes or without a stock row are ignored.
     */
    public void addStock(int index, int count) {
        switch (items[index - 1].mode) {
            case 10:
                for (int i = 0; i < itemStock.length; i++) {
                    if (itemStock[i][0] == index - 1) {
                        itemStock[i][1] = Math.min(itemStock[i][1] + count, 99);
                        return;
                    }
                }
                return;

            case 30:
            case 31:
            case 32:
                for (int i = 0; i < clothStock.length; i++) {
                    if (clothStock[i][0] == index - 1) {
                        clothStock[i][1] = Math.min(clothStock[i][1] + count, 99);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * index is 1-based, as in addStock.
     */
    public void setQuestState(int index, int value) {
        questState[index - 1] = value;
    }

    /**
     * RC4 key schedule: start from the identity permutation and swap each entry with one picked by
     * the running sum of state and key bytes. Java's + binds tighter than &, so the whole sum is
     * masked to 0..255, which also removes the sign of byte values.
     */
    private void initRc4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            rc4State[i] = (byte) i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = j + rc4State[i] + key[i % key.length] & 0xff;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
        }

        // The stream position restarts for each new key.
        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Hashes the bytes of s from last to first as hash = hash * 147 ^ byte, starting at 147 and
     * wrapping on int overflow. One byte 65 gives 147 * 147 = 21609, then 21609 ^ 65 = 21544.
     * Bytes use the platform default encoding.
     */
    private static final int hashString(String s) {
        byte[] bytes = s.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception exception) {
            return hash;
        }
    }

    /**
     * Current time once unlocked, 0 before.
     */
    public static long now() {
        if (unlockLevel >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    /**
     * Returns null before the splash has unlocked. Without a class the name is made absolute,
     * because String's class would otherwise resolve a relative name inside its own package.
     */
    public static InputStream openResource(Class cls, String s) {
        if (unlockLevel >= 1) {
            if (cls != null) {
                return cls.getResourceAsStream(s);
            }
            if (!s.startsWith("/")) {
                s = "/" + s;
            }
            return "".getClass().getResourceAsStream(s);
        }
        return null;
    }

    /**
     * Turns each character c at position i into (c - 1) ^ i, since - binds tighter than ^. Used on
     * stringTable entries, one per splash frame, and on the two key halves in loadKeyData.
     */
    private String decodeString(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        int mask = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] - 1 ^ mask++);
        }
        return new String(chars);
    }

    /**
     * RC4 keystream: advance i, add state[i] to j, swap, and XOR the input byte with
     * state[(state[i] + state[j]) & 0xff]. i and j are stored back so consecutive calls continue
     * one stream.
     */
    private void rc4Crypt(byte[] input, int inOffset, byte[] output, int outOffset, int length) {
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < length; n++) {
            i = i + 1 & 0xff;
            j = j + rc4State[i] & 0xff;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
            output[outOffset + n] = (byte) (input[inOffset + n] ^ rc4State[rc4State[i] + rc4State[j] & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /**
     * Starts a new SHA-1 computation with its standard initial values; the two ~ expressions yield
     * 0x98badcfe and 0x10325476, and shaH4 gets its value after being zeroed.
     */
    private final void shaReset() {
        shaH0 = 0x67452301;
        shaH1 = 0xefcdab89;
        shaH2 = ~0x67452301;
        shaH3 = ~0xefcdab89;
        shaH4 = 0;
        shaByteCount = 0L;
        shaBufferLen = 0;
        shaH4 = 0xc3d2e1f0;
        shaBlock = new byte[64];
        shaWords = new int[80];
    }

    /**
     * Big-endian store of value into four bytes.
     */
    private static void writeInt(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * One SHA-1 compression of the 64 bytes at offset: expand 16 big-endian words to 80 with a
     * 1-bit rotate, run four 20-round stages with their own mixing function and constant, then add
     * the result into the chaining values.
     */
    private void shaBlock(byte[] block, int offset) {
        int[] words = shaWords;
        int k = 0;
        while (k < 16) {
            // The first byte needs no mask because the shift by 24 drops its sign-extended high
            // bits.
            words[k] = block[offset] << 24
                    | (block[offset + 1] & 0xff) << 16
                    | (block[offset + 2] & 0xff) << 8
                    | block[offset + 3] & 0xff;
            k++;
            offset += 4;
        }
        for (int i = 16; i < 80; i++) {
            int t = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = t << 1 | t >>> 31;
        }
        int a = shaH0;
        int b = shaH1;
        int c = shaH2;
        int d = shaH3;
        int e = shaH4;
        int i;
        for (i = 0; i < 20; i++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[i] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; i < 40; i++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; i < 60; i++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[i] + 0x8f1bbcdc;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; i < 80; i++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[i] + 0xca62c1d6;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        shaH0 += a;
        shaH1 += b;
        shaH2 += c;
        shaH3 += d;
        shaH4 += e;
        // Counts bits, so 512 per block.
        shaByteCount += 512L;
    }

    /**
     * Pads the buffered tail: a 0x80 byte, zeros up to byte 56, then the 64-bit bit length,
     * big-endian. If the 0x80 lands past byte 56 an extra block is needed: 60 buffered bytes put
     * it at 60, fill to 64, compress, then pad a fresh block. Dropping the buffers makes a second
     * call only rewrite the same digest.
     */
    private final void shaFinish(byte[] output, int offset) {
        byte[] block = shaBlock;
        if (block != null) {
            int pos = shaBufferLen;
            // Bits so far: full blocks already counted plus 8 per buffered byte.
            long bits = shaByteCount + (pos << 3);
            block[pos++] = (byte) -128;
            if (pos > 56) {
                while (pos < 64) {
                    block[pos++] = (byte) 0;
                }
                shaBlock(block, 0);
                pos = 0;
            }
            while (pos < 56) {
                block[pos++] = (byte) 0;
            }
            writeInt(block, 56, (int) (bits >> 32));
            writeInt(block, 60, (int) bits);
            shaBlock(block, 0);
            shaBlock = null;
            shaWords = null;
        }
        writeInt(output, offset, shaH0);
        writeInt(output, offset + 4, shaH1);
        writeInt(output, offset + 8, shaH2);
        writeInt(output, offset + 12, shaH3);
        writeInt(output, offset + 16, shaH4);
    }

    /**
     * 20-byte digest of everything passed to shaUpdate since shaReset.
     */
    private final byte[] shaDigest() {
        byte[] digest = new byte[20];
        shaFinish(digest, 0);
        return digest;
    }

    /**
     * First tops up a partly filled buffer and compresses it if the input completes it, then
     * compresses whole 64-byte runs straight from input and buffers the rest. With 10 bytes
     * buffered and 100 new ones: 54 complete the block, and the other 46 stay buffered.
     */
    private final void shaUpdate(byte[] input, int offset, int length) {
        if (shaBufferLen > 0) {
            int space = 64 - shaBufferLen;
            if (length >= space) {
                System.arraycopy(input, offset, shaBlock, shaBufferLen, space);
                shaBlock(shaBlock, 0);
                shaBufferLen = 0;
                offset += space;
                length -= space;
            }
        }
        for (; length >= 64; length -= 64) {
            shaBlock(input, offset);
            offset += 64;
        }
        System.arraycopy(input, offset, shaBlock, shaBufferLen, length);
        shaBufferLen += length;
    }

    /**
     * The displayed screen, or null while locked or when nothing is shown.
     */
    public static Displayable currentDisplayable() {
        return Display.getDisplay(midlet).getCurrent() == null ? null : unlockLevel < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Called once, when the splash loop ends.
     */
    private void unlock() {
        unlockLevel++;
    }

    /**
     * Big-endian read of four bytes, the inverse of writeInt.
     */
    private static int readInt(byte[] buffer, int offset) {
        return (buffer[offset] & 0xff) << 24
                | (buffer[offset + 1] & 0xff) << 16
                | (buffer[offset + 2] & 0xff) << 8
                | buffer[offset + 3] & 0xff;
    }

    /**
     * Byte 0 of input must equal magicByte and input must be at least 36 bytes. Bytes 1 to 7 are
     * hashed with key by SHA-1 into the 20-byte RC4 key for everything from byte 8 on. The
     * decrypted part holds a size, a marker that must be -1, the payload, and a 20-byte SHA-1 of
     * input bytes 0 to 7 plus everything before it. Any mismatch throws IllegalArgumentException.
     */
    private byte[] decryptData(byte[] key, byte[] input) {
        int length = input.length;
        if (length >= 36 && input[0] == magicByte) {
            shaReset();
            shaUpdate(input, 1, 7);
            shaUpdate(key, 0, key.length);
            initRc4(shaDigest());
            byte[] plain = new byte[length - 8];
            rc4Crypt(input, 8, plain, 0, length - 8);
            shaReset();
            shaUpdate(input, 0, 8);
            shaUpdate(plain, 0, length - 28);
            byte[] digest = shaDigest();
            // For the 3213-byte buffer the decrypted part is 3205 bytes, its tag fills
            // plain[3185..3205), and the payload copied below is 3213 - 36 = 3177 bytes.
            for (int i = 0; i < 20; i++) {
                if (digest[i] != plain[length - 28 + i]) {
                    throw new IllegalArgumentException();
                }
            }
            int size = readInt(plain, 0);
            int marker = readInt(plain, 4);
            // result is sized from the stored size field and receives the payload bytes.
            byte[] result = new byte[size];
            if (marker == -1) {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from two decoded 8-character literals and decrypts data with it; any
     * failure, including a bad tag, gives null.
     */
    private byte[] loadKeyData() {
        try {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("65hf>284").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("dhdb78e4").getBytes(), 0, key, 8, 8);
            return decryptData(key, data);
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * After decryption, the first 80 bytes become 20 big-endian ints stored in stringTable as
     * decimal text, and the rest is decoded as the splash image. Any failure, including a null
     * from loadKeyData, ends the MIDlet through notifyDestroyed.
     */
    private void loadSplash() {
        try {
            data = loadKeyData();
            int k = 0;
            for (int i = 0; i < stringTable.length; i++) {
                stringTable[i] = "" + ((data[k] & 0xff) << 24
                        | (data[k + 1] & 0xff) << 16
                        | (data[k + 2] & 0xff) << 8
                        | data[k + 3] & 0xff);
                k += 4;
            }

            splashImage = Image.createImage(data, 80, data.length - 80);
            // The decrypted buffer is released once the image is built.
            data = null;
            if (splashImage == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception exception) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Outlined text: four black copies offset one pixel up, left, right and down, then white on
     * top. Anchor 20 is Graphics.TOP | Graphics.LEFT.
     */
    private static final void DrawEffect(Graphics g, String s, int x, int y) {
        g.setColor(0);
        g.drawString(s, x, y - 1, 20);
        g.drawString(s, x - 1, y, 20);
        g.drawString(s, x + 1, y, 20);
        g.drawString(s, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(s, x, y, 20);
    }

    /**
     * Hands over to the game; midlet must be a GameMIDlet, which sets up its canvas and then
     * resumes display.
     */
    public void notifyGame() throws Exception {
        ((GameMIDlet) midlet).setupCanvas();
        ((GameMIDlet) midlet).resumeDisplay();
    }

    private void tick() {
    }

    /**
     * Splash constructor: 64 ms frames over 2048 counted ms, that is 32 frames. It resets the
     * static elapsed, decrypts the splash before showing this canvas, and run, started by
     * startThread, then drives it.
     */
    public MainCanvas(MIDlet m) {
        frameDelay = 64;
        endTime = 2048L;
        elapsed = 0L;
        midlet = m;
        loadSplash();
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Time advances by frameDelay per frame only while the canvas is shown, so hiding it pauses
     * the countdown. A fast frame sleeps out the rest of its 64 ms and a slow one still counts as
     * 64 ms. At 2048 the canvas unlocks and calls notifyGame, ignoring its exceptions.
     */
    public void run() {
        while (elapsed < endTime) {
            if (isShown()) {
                long start = System.currentTimeMillis();
                tick();
                repaint();
                // serviceRepaints waits for paint, so each counted frame decodes one more
                // stringTable entry.
                serviceRepaints();
                int took = (int) (System.currentTimeMillis() - start);
                if (took < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - took);
                    } catch (Exception exception) {
                    }
                    elapsed += frameDelay;
                    continue;
                }
                elapsed += frameDelay;
            }
        }
        unlock();
        try {
            notifyGame();
        } catch (Exception exception) {
        }
    }

    public void startThread() {
        new Thread(this).start();
    }

    /**
     * While locked, each call decodes one stringTable entry (all 20 before the 32 splash frames
     * end) and draws the splash image centred on black, anchor 3 being HCENTER | VCENTER. Once
     * unlocked it draws nothing.
     */
    public void paint(Graphics g) {
        if (unlockLevel < 1) {
            if (stringsDecoded < 20) {
                stringTable[stringsDecoded] = decodeString(stringTable[stringsDecoded]);
                stringsDecoded++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (splashImage != null) {
                g.drawImage(splashImage, getWidth() / 2, getHeight() / 2, 3);
            }
            return;
        }
    }

    /**
     * True unless hashString of stringTable[8] minus elapsed equals checkSeed8; the result depends
     * on elapsed, which is 2048 after a completed splash.
     */
    public static boolean isSeed0Wrong() {
        return checkSeed8 != hashString(stringTable[8]) - elapsed;
    }

    /**
     * Same check with stringTable[18] and checkSeed18.
     */
    public static boolean isSeed18Wrong() {
        return checkSeed18 != hashString(stringTable[18]) - elapsed;
    }

    /**
     * Same check with stringTable[1] and the long checkSeed1; subtracting the long elapsed widens
     * the int hash.
     */
    public static boolean isSeed1Wrong() {
        return checkSeed1 != hashString(stringTable[1]) - elapsed;
    }
}
