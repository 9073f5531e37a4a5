/*
 * Loads a stage's tileset and NPC images, parses a map text file into tile and object layers, and
 * draws the visible part of the map each frame with the player and event sprites ordered by depth.
 * loadMap fills the static tileLayers and map size, this instance's objectLayers and the dialog's
 * event cells. loadStage picks the tileset image and sets loaded, which render checks before
 * drawing anything. render reads the static scroll offsets to find the visible tiles. It draws the
 * ground layers, the sprites behind the player, the player, the sprites in front, then the object
 * layers and animations, and last an optional translucent overlay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapView {

    public int tick = 0;

    /**
     * Stage number last passed to loadStage; it only selects which tileset image is loaded.
     */
    public int stage = 0;

    public boolean loaded = false;
    public StringBuffer textBuffer = new StringBuffer();
    public String text = new String();

    /**
     * Pixel offsets of the view into the map. render subtracts them from each tile's map position
     * and derives the first visible column and row from them.
     */
    public static int scrollX = 0;
    public static int scrollY = 8;

    public static int mapPixelSize = 512;

    public static int viewBufferSize = 512;

    public static int mapWidth = 0;
    public static int mapHeight = 0;

    /**
     * Two lists of placed tiles filled by loadMap, each entry {cell index, tile id, layer type},
     * with cell index = y * mapWidth + x. List 0 holds type 1 entries and is drawn before the
     * sprite animations; list 1 holds every other type and is drawn after them.
     */
    public int[][][] objectLayers = new int[2][][];

    /**
     * Indexed [layer][x][y] after loadMap. Layers 0 to 2 are the ground tiles render draws, layer
     * 3 is a fourth grid read from the file, and layer 4 holds event index plus one at each
     * event's cell, or 0 where there is none.
     */
    public static int[][][] tileLayers;


    public int spawnCount = 0;

    public static int tilesPerRow = 9; // column width of the tileset image

    private Image background; // background image

    /**
     * Reset to 0 by loadStage.
     */
    public int frameIndex = 0;

    /**
     * When true, render finishes each frame by covering the whole screen with the shared pixel
     * buffer.
     */
    public boolean fadeOverlay = false;

    /**
     * Supplies, per event index, a sprite id: above 999 selects sprites[id - 1000], from 1 to 999
     * selects animations[id - 1]. It must be set before render runs with events present.
     */
    public static SceneLoader spriteManager;

    public MapView() {
    }

    /**
     * Sets loaded before any image work, so render starts drawing even if a load below throws; the
     * exception is only printed.
     */
    public void loadStage(int _stage) {
        loaded = true;
        stage = _stage;
        background = null;
        System.out.println("sprite" + loaded);
        try {

            // Walks every entry of every event row and uses element 1 of each entry as a possible
            // NPC image id.
            for (int i = 0; i < GameCanvas.dialog.eventTable.length; i++) {
                for (int j = 0; j < GameCanvas.dialog.eventTable[i].length; j++) {
                    // Entry values of 1001 and up name an NPC image: 1003 loads /npc2.png. Lower
                    // values give a negative index and are skipped. Each image is loaded once and
                    // kept in npcImages.
                    int npcId = GameCanvas.dialog.eventTable[i][j][1] - 1001;
                    System.out.println("bg image=" + npcId);

                    // The null check keeps an image loaded by an earlier stage, so returning to a
                    // stage reloads nothing.
                    if (npcId > -1 && GameCanvas.npcImages[npcId] == null) {

                        GameCanvas.npcImages[npcId] = GameCanvas.loadImage("/npc" + npcId
                                + ".png");
                    }
                }
            }

            // Stages 3 and 4 share one tileset. A stage outside 1..7 keeps the previous
            // GameCanvas.tilesImage.
            switch (_stage) {
                case 1:
                    GameCanvas.tilesImage = Image.createImage("/bg1.png");
                    // Each stage that loads a tileset also resets the fight screen's state to 0.
                    GameCanvas.fightScreen.state = 0;
                    tilesPerRow = 9;
                    break;
                case 2:
                    GameCanvas.tilesImage = Image.createImage("/bg2.png");
                    GameCanvas.fightScreen.state = 0;
                    tilesPerRow = 9;

                    break;
                case 3:
                case 4:
                    GameCanvas.tilesImage = Image.createImage("/bg4.png");
                    GameCanvas.fightScreen.state = 0;
                    tilesPerRow = 9;

                    break;

                case 5:
                    GameCanvas.tilesImage = Image.createImage("/bg5.png");
                    GameCanvas.fightScreen.state = 0;
                    tilesPerRow = 9;

                    break;
                case 6:
                    GameCanvas.tilesImage = Image.createImage("/bg3.png");
                    GameCanvas.fightScreen.state = 0;
                    tilesPerRow = 9;

                    break;
                case 7:
                    GameCanvas.tilesImage = Image.createImage("/bg6.png");
                    GameCanvas.fightScreen.state = 0;
                    tilesPerRow = 9;

                    break;


            }

            frameIndex = 0;

            for (int i = 0; i < 3; i++) {
            }
        } catch (Exception e) {
            System.out.println("Sprite" + e);
        }
    }

    public void render(Graphics g, PlayerCharacter playerchar,
                       EventScreen eventScreen, boolean p)
            throws Exception {

        if (ResourceLoader.aok()) {
            return;
        }

        if (loaded) {
            // The player is updated before the visible range is computed, so any scroll change it
            // makes applies in this frame.
            playerchar.update(g, this, p);

            // One extra tile is taken on the left to cover the partly visible column. For example,
            // scrollX 40 gives 40 / 16 - 1 = 1, and a screen 240 wide gives endTileX 1 + 15 + 2 =
            // 18, capped at mapWidth.
            int startTileX = scrollX / 16 - 1;

            if (startTileX < 0) {
                startTileX = 0;
            }

            // The horizontal extent comes from GameConfig.screenWidth, the same value used as
            // clip and fill width below.
            int endTileX = startTileX + GameConfig.screenWidth / 16 + 2;

            if (endTileX > mapWidth) {
                endTileX = mapWidth;
            }

            int startTileY = scrollY / 16 - 1;

            if (startTileY < 0) {
                startTileY = 0;
            }

            // The vertical range works the same way from scrollY and GameConfig.screenHeight,
            // capped at mapHeight.
            int endTileY = startTileY + GameConfig.screenHeight / 16 + 2;

            if (endTileY > mapHeight) {
                endTileY = mapHeight;
            }

            // Clears the whole screen to black so any area the map does not reach stays black.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

            for (int tileY = startTileY; tileY < endTileY; ++tileY) {
                for (int tileX = startTileX; tileX < endTileX; ++tileX) {

                    // Only layers 0 to 2 are drawn here. Layers 3 and 4 are loaded but render
                    // never reads them.
                    for (int layer = 0; layer < 3; layer++) {

                        int tileId = tileLayers[layer][tileX][tileY];

                        // Tile ids may be stored as signed bytes; adding 256 maps -1 to 255, so
                        // ids run 0 to 255.
                        if (tileId < 0) {
                            tileId += 256;
                        }

                        if (tileId > 0) { // 0 = no tile at this layer
                            // Odd columns are shifted down 8 pixels. The source cell comes from id
                            // - 1: for id 11 with 9 tiles per row, 10 % 9 = 1 and 10 / 9 = 1, so
                            // the cell at (16, 16) is drawn.
                            CodeUtils.drawImageClipped(
                                    g,
                                    GameCanvas.tilesImage,
                                    tileX * 16 - scrollX,
                                    tileY * 16 + (tileX % 2) * 8
                                            - scrollY,
                                    ((tileId) - 1) % tilesPerRow
                                            * 16,
                                    ((tileId) - 1) / tilesPerRow * 16,
                                    16, 16);
                        }
                    }
                }
            }

            // Blacks out everything from one tile above the last tile row down, but only when the
            // map ends above the bottom of the screen.
            if (endTileY < GameConfig.screenHeight / 16) {
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0);
                g.fillRect(0, endTileY * 16 - 16,
                        GameConfig.screenWidth, GameConfig.screenHeight);
            }

            // 事件
            if (eventScreen.eventTiles != null) {
                // Sprites on the player's row or above are drawn in this pass, before the player,
                // so the player overlaps them; the pass after the player draws the rest on top of
                // the player. spriteIds is indexed by event number, so it must be at least as long
                // as eventTiles.
                for (int i = 0; i < eventScreen.eventTiles.length; i++) {
                    if (spriteManager.spriteIds[i] > 999) { // 类型为2的精灵
                        if (spriteManager.sprites[spriteManager.spriteIds[i] - 1000].cellY <= playerchar.tileY) { // 精灵在主角之前
                            spriteManager.sprites[spriteManager.spriteIds[i] - 1000].render(g, this, playerchar, p);
                            if (spriteManager.sprites[spriteManager.spriteIds[i] - 1000].isTargetAdjacent(playerchar)) {
                                // A sprite adjacent to the player starts a fight, passing the
                                // event index and the sprite's type. The check runs in both
                                // passes, but each sprite falls in only one of them.
                                GameCanvas.enterFight(i, 1,
                                        spriteManager.sprites[spriteManager.spriteIds[i] - 1000].type);
                            }
                        }
                    } else if (spriteManager.spriteIds[i] > 0) {
                        // 类型为1的精灵
                        spriteManager.animations[spriteManager.spriteIds[i] - 1]
                                .drawFrame(g, eventScreen.eventTiles[i]);
                    }
                }
            }

            playerchar.draw(g, this); // 绘制玩家角色

            // 绘制事件之上
            if (eventScreen.eventTiles != null) {
                for (int i = 0; i < eventScreen.eventTiles.length; i++) {

                    if (spriteManager.spriteIds[i] > 999) { // 类型为2的精灵
                        // 在主角之后
                        if (spriteManager.sprites[spriteManager.spriteIds[i] - 1000].cellY > playerchar.tileY) {
                            spriteManager.sprites[spriteManager.spriteIds[i] - 1000].render(g, this, playerchar, p);
                            if (spriteManager.sprites[spriteManager.spriteIds[i] - 1000].isTargetAdjacent(playerchar)) {
                                GameCanvas.enterFight(i, 1,
                                        spriteManager.sprites[spriteManager.spriteIds[i] - 1000].type);
                            }
                        }
                    }
                }
            }
            // 绘制上层图块
            if (objectLayers[0] != null) {
                // The cell index is split into column and row: with mapWidth 20, index 45 gives
                // column 5 and row 2.
                for (int index = 0; index < objectLayers[0].length; index++) {
                    int tileX = (objectLayers[0][index][0] % mapWidth);
                    int tileY = (objectLayers[0][index][0] / mapWidth);
                    // The range test accepts one tile beyond each edge of the ground range, so
                    // objects at the border are still drawn.
                    if (tileX < endTileX + 1 && tileX > startTileX - 1
                            && tileY < endTileY + 1 && tileY > startTileY - 1) {
                        CodeUtils
                                .drawImageClipped(
                                        g,
                                        GameCanvas.tilesImage,
                                        tileX * 16 - scrollX,
                                        tileY * 16 - scrollY
                                                + (tileX % 2) * 8,
                                        ((objectLayers[0][index][1]) - 1)
                                                % tilesPerRow * 16,
                                        ((objectLayers[0][index][1]) - 1)
                                                / tilesPerRow * 16, 16, 16);
                    }
                }
            }

            // Sprite animations follow the same depth split: sprites on or above the player's row
            // animate before the player's animation, the others after it.
            if (eventScreen.eventTiles != null) {
                for (int i = 0; i < eventScreen.eventTiles.length; i++) {

                    if (spriteManager.spriteIds[i] > 999) { // 类型为2的精灵
                        // 在主角之前
                        if (spriteManager.sprites[spriteManager.spriteIds[i] - 1000].cellY <= playerchar.tileY) {
                            spriteManager.sprites[spriteManager.spriteIds[i] - 1000].animate(g,
                                    scrollX, scrollY, p);

                        }

                    }

                }
            }

            playerchar.drawAnimation(g, p);

            if (eventScreen.eventTiles != null) {
                for (int i = 0; i < eventScreen.eventTiles.length; i++) {

                    if (spriteManager.spriteIds[i] > 999) { // 类型为2的精灵
                        // 在主角之后
                        if (spriteManager.sprites[spriteManager.spriteIds[i] - 1000].cellY > playerchar.tileY) {
                            spriteManager.sprites[spriteManager.spriteIds[i] - 1000].animate(g,
                                    scrollX, scrollY, p);
                        }
                    }
                }
            }

            // List 1 is drawn after every sprite and the player, so its tiles cover them. Its ids
            // are used as read, without the 256 adjustment applied to ground tiles.
            if (objectLayers[1] != null) {
                for (int index = 0; index < objectLayers[1].length; index++) {
                    int tileX = (objectLayers[1][index][0] % mapWidth);
                    int tileY = (objectLayers[1][index][0] / mapWidth);

                    if (tileX < endTileX + 1 && tileX > startTileX - 1
                            && tileY < endTileY + 1 && tileY > startTileY - 1) {
                        CodeUtils
                                .drawImageClipped(
                                        g,
                                        GameCanvas.tilesImage,
                                        tileX * 16 - scrollX,
                                        tileY * 16
                                                - scrollY
                                                + (tileX % 2) * 8,
                                        ((objectLayers[1][index][1]) - 1)
                                                % tilesPerRow * 16,
                                        ((objectLayers[1][index][1]) - 1)
                                                / tilesPerRow * 16, 16, 16);
                    }
                }

            }

            // 绘制在玩家和NPC之上素材
            if (fadeOverlay) {

                // The buffer is built once on first use and reused on later frames, so changing
                // the screen size later does not rebuild it.
                if (CodeUtils.pixelBuffer == null)
                {
                    // 生成透明屏幕效果
                    CodeUtils.fillPixelBuffer(GameConfig.screenWidth,
                            GameConfig.screenHeight, 0, 0x80, 50);
                }
                CodeUtils
                        .drawPixelBuffer(g, 0, 0, GameConfig.screenWidth,
                                GameConfig.screenHeight, 50);
            }

        }

    }

    /**
     * Sections of the file are read in a fixed order, and each read continues from the parser's
     * current position. If any step throws, the stack trace is printed and the fields keep
     * whatever was filled so far.
     */
    public void loadMap(String mapPath) {
        try {

            TextParser text = new TextParser();
            text.clear();
            text.loadFile(mapPath
                    + "/map.txt");

            // The header gives width, then height, ended by ";". For example, "20,15;" gives a map
            // 20 cells wide and 15 high.
            mapWidth = text.readInt(",", true);
            mapHeight = text.readInt(";", true);
            System.out.println("w MaxWidthX=" + mapWidth + "  MaxWidthY:"
                    + mapHeight);

            // Five grids are allocated, one per layer; each starts at 0, which render treats as
            // empty.
            tileLayers = new int[5][mapWidth][mapHeight];

            // The count of "|" separators is only printed.
            int len = text.countOccurrences("|");

            System.out.println("w len=" + len);

            // The first three "|"-separated sections fill ground layers 0 to 2.
            for (int i = 0; i < 3; i++) {
                String str = text.readUntil("|", true);
                // A section of one character or less is skipped, leaving that layer all zeros.
                if (str.length() > 1) {

                    TextParser sext = null;
                    sext = new TextParser();
                    sext.setText(str);
                    // Values are stored column by column: each column has mapHeight values split
                    // by ",", and the last is ended by ";".
                    for (int x = 0; x < mapWidth; x++) {
                        for (int y = 0; y < mapHeight - 1; y++) {
                            tileLayers[i][x][y] = sext.readInt(",",
                                    true);
                        }
                        tileLayers[i][x][mapHeight - 1] = sext
                                .readInt(";", true);
                    }

                    sext = null;
                    str = null;
                }
            }

            {
                System.out.println("i  ssssdasd");
                String
                        s1 = text.readUntil("|", true);
                System.out.println("s2=" + s1);
                // The fourth section lists events as "cell,event;" pairs and is read until the
                // parser reaches the end of the section.
                if (s1.length() > 1) {

                    TextParser sext = null;
                    sext = new TextParser();
                    sext.setText(s1);
                    int index2 = 0;
                    while (true) {
                        int sIndex = sext.readInt(",", true);

                        index2 = sIndex;

                        // Event index 2 at cell 37 with mapWidth 20 stores 3 in
                        // tileLayers[4][17][1] and stores 37 in eventTiles[2], linking the cell
                        // and the event both ways.
                        tileLayers[4][index2 % mapWidth][index2 / mapWidth] = sext
                                .readInt(";", true) + 1;

                        GameCanvas.dialog.eventTiles[(tileLayers[4][index2
                                % mapWidth][index2 / mapWidth]) - 1] = sIndex;

                        if (sext.atEnd) break;
                    }

                    sext = null;
                }
            }
            {
                System.out.println("str="
                        + text.text.substring(text.position, text.text
                        .length()));

                // Layer 3 takes one value per cell in column order, each read with an empty
                // delimiter.
                for (int x = 0; x < mapWidth; x++) {
                    for (int y = 0; y < mapHeight; y++) {
                        tileLayers[3][x][y] = text.readInt("", true);
                    }

                }

            }

            // Both lists are sized from counts of "1;" and "2;" found by the parser before any
            // object is read.
            objectLayers = new int[2][][];
            int charIndexCount = text.countOccurrences("1;");
            objectLayers[0] = new int[charIndexCount][3];

            charIndexCount = text.countOccurrences("2;");
            objectLayers[1] = new int[charIndexCount][3];

            // The number of ";" gives the number of records the loop below tries to read.
            charIndexCount = text.countOccurrences(";");
            // Skips one character, then reads up to the next "|", so object records start after
            // that separator.
            text.position++;
            text.readUntil("|", true);
            int indexSpecial = 0;
            int indexNormal = 0;
            for (int index = 0; index < charIndexCount; index++) {

                int locationIndex =
                        text.readInt(",", true);

                // A cell index of -9999 marks a record with no tile id or type, so nothing more is
                // read for it.
                if (locationIndex != -9999) {

                    int tileId = text.readInt(",", true);

                    int layerType =
                            text.readInt(";", true);

                    // Type 1 goes to list 0; every other type goes to list 1. Each list keeps its
                    // own write index.
                    if (layerType == 1) {
                        objectLayers[0][indexSpecial][0] = locationIndex;
                        objectLayers[0][indexSpecial][1] = tileId;
                        objectLayers[0][indexSpecial][2] = layerType;
                        indexSpecial++;
                    } else {
                        objectLayers[1][indexNormal][0] = locationIndex;
                        objectLayers[1][indexNormal][1] = tileId;
                        objectLayers[1][indexNormal][2] = layerType;
                        indexNormal++;
                    }

                }

            }

        } catch (Exception e) {
            System.out.println("read map:");
            e.printStackTrace();

        }

    }

}
