/*
 * Keeps a sound level in a shared static array, starts a MusicPlayer thread when constructed, and
 * shows and edits that level in a settings panel. The constructor must run before the static sound
 * helpers, which all call soundThread. The play and stop helpers act only while the level is above
 * 0. When GameConfig.musicEnabled is true, the level steps from 0 to 5 and is shown as a marker at
 * one of five positions. Otherwise it toggles between 0 and 1 and is shown as on or off text
 * between two arrows.
 */
import javax.microedition.lcdui.Graphics;

public class SoundMenu {

    /**
     * Currently selected sound level, 0 = off
     */
    public static int[] soundLevel = new int[]{0x03, 0x00};

    /**
     * Marker offsets from the panel's top-left corner for levels 1 to 5; paint reads entry level -
     * 1, so level 3 draws at (112, 112).
     */
    public int[][] optionPositions = new int[][]{
            {48, 112},
            {76, 112},
            {112, 112},
            {144, 112},
            {144 + 33, 112}
    };

    private int cursor = 0;

    /**
     * Each constructor call replaces this thread, and the static helpers use the one created last.
     */
    public static MusicPlayer soundThread;

    //Creates sound menu, configures initial settings and starts the sound thread

    public SoundMenu() {
        // With music disabled, the level starts at 1, shown as on; otherwise it starts at
        // GameConfig.startLevel.
        if (!GameConfig.musicEnabled) {
            soundLevel[0] = 1;
        } else {
            soundLevel[0] = GameConfig.startLevel;
        }
        soundThread = new MusicPlayer();
        soundThread.start();
    }

    //Plays sound if enabled

    public static void playSound(int soundId) {
        if (soundLevel[0] > 0) {
            soundThread.requestTrack(soundId);
        }
    }

    public static void stopSound(int soundId) {
        if (soundLevel[0] > 0) {
            soundThread.queueTrack(soundId);
        }
    }

    public static void shutdownSound() {
        // Runs whatever the level is, including 0.
        soundThread.cancelTrack();
    }

    //Renders sound menu UI

    public void paint(Graphics g) {
        // The panel is 240x150 and centred, with GameConfig.screenWidth giving the horizontal
        // extent: 240 gives a left edge of 0.
        if (GameConfig.musicEnabled) {
            // Render panel
            MainCanvas.paintPanel(g, 0,
                    (GameConfig.screenWidth - 240) / 2,
                    (GameConfig.screenHeight - 110) / 2,
                    240, 150, 0);

            g.setColor(0x000000);

            CodeUtils.drawImageClipped(g, GameCanvas.uiImage,
                    (GameConfig.screenWidth - 240) / 2 + 12,
                    (GameConfig.screenHeight - 110) / 2 + 8, 158,
                    108, 47, 11);

            CodeUtils.drawImageClipped(g, GameCanvas.zhongImage,
                    (GameConfig.screenWidth - 240) / 2 + 13,
                    (GameConfig.screenHeight - 110) / 2 + 31,

                    0, 0,

                    GameCanvas.zhongImage.getWidth(),
                    GameCanvas.zhongImage.getHeight());

            // Levels 1 to 5 draw one marker cell at their listed position; level 0 draws a
            // different cell at level 1's position.
            if (soundLevel[0] > 0) {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage,
                        (GameConfig.screenWidth - 240) / 2
                                + optionPositions[soundLevel[0] - 1][0],
                        (GameConfig.screenHeight - 110) / 2
                                + optionPositions[soundLevel[0] - 1][1],

                        218, 93, 15, 15);

            } else {
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage,
                        (GameConfig.screenWidth - 240) / 2 + 48,
                        (GameConfig.screenHeight - 110) / 2 + 112,

                        116, 97, 15, 15);

            }

        } else {

            // Render panel
            MainCanvas
                    .paintPanel(g, 0,
                            (GameConfig.screenWidth - 100) / 2,
                            (GameConfig.screenHeight - 100) / 2,
                            100, 100, 0);

            g.setColor(0x000000);

            // Draw title
            CodeUtils.drawText(
                    g,
                    "声音设置",
                    (GameConfig.screenWidth - g.getFont().stringWidth("游戏设置")) / 2,
                    (GameConfig.screenHeight - 100) / 2 + 9);

            CodeUtils.drawText(
                    g,
                    "音效",
                    (GameConfig.screenWidth - g.getFont().stringWidth("音效")) / 2,
                    (GameConfig.screenHeight - 100) / 2 + 40);

            // Arrows sit 15 pixels outside each side of the centred value text, pointing left and
            // right.
            CodeUtils
                    .drawArrow(
                            g,
                            (GameConfig.screenWidth - g.getFont().stringWidth(
                                    "打开")) / 2 - 15,
                            (GameConfig.screenHeight - 100) / 2 + 68,
                            0, 0xff6e0c);

            CodeUtils
                    .drawArrow(
                            g,
                            (GameConfig.screenWidth + g.getFont().stringWidth(
                                    "打开")) / 2 + 15,
                            (GameConfig.screenHeight - 100) / 2 + 68,
                            1, 0xff6e0c);

            g.setColor(0x000000);
            // Level 0 is shown as off and any other level as on.
            if (soundLevel[0] == 0) {
                CodeUtils.drawText(g, "关闭",
                        (GameConfig.screenWidth - g.getFont().stringWidth("打开")) / 2,
                        (GameConfig.screenHeight - 100) / 2 + 65);

            } else {

                CodeUtils.drawText(g, "打开",
                        (GameConfig.screenWidth - g.getFont().stringWidth("打开")) / 2,
                        (GameConfig.screenHeight - 100) / 2 + 65);

            }

        }
    }

    //Handles navigation input: left/right changes the sound level

    public void handleKey(int key) {
        // Key 0 lowers the level and key 1 raises it; any other key is ignored.
        switch (key) {
            case 0:

                if (GameConfig.musicEnabled) {
                    // Clamped to 0 to 5: from 0 the level stays at 0, and from 5 raising stays at
                    // 5.
                    soundLevel[0] = Math.max(soundLevel[0] - 1, 0);
                    // Sound 7 is played as a preview only when nothing is playing, and playSound
                    // skips it once the level reaches 0.
                    if (!soundThread.isPlaying()) {
                        playSound(7);
                    }
                } else {
                    // Without music, either key toggles between 0 and 1; a starting level other
                    // than 0 or 1 would give a negative value here.
                    soundLevel[0] = 1 - soundLevel[0];
                }
                break;

            case 1:
                if (GameConfig.musicEnabled) {
                    soundLevel[0] = Math.min(soundLevel[0] + 1, 5);
                    if (!soundThread.isPlaying()) {
                        playSound(7);
                    }
                } else {
                    soundLevel[0] = 1 - soundLevel[0];
                }
                break;

            default:
                break;

        }
    }

}
