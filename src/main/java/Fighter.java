/*
 * Draws the player's fighter in a battle scene and runs its actions as a state machine keyed on
 * state. changeState picks a state, resets the fighter to its anchor and sets up the effect
 * sprite, the step offset or the overlay image. updateAndDraw is then called once per frame. It
 * draws the animation for the current state and applies damage to the Monster array at set values
 * of frameIndex, using the done latch so each hit lands once. It returns a code that tells the
 * caller when an action has finished. Two ScoreDigits bubbles, started through spawnEffect, show
 * numbers over the scene, and the static tables hold the frame data.
 */
import javax.microedition.lcdui.Graphics;

public class Fighter extends MovingSprite {

    /**
     * Current action. This file uses 0, 1, 2, 3, 4, 5, 10, 11, 13, 18, 19 and 20. Set it through
     * changeState so that position, offset and overlay setup run with it.
     */
    public int state;
    /**
     * Stays false until activate runs. While it is false, updateAndDraw draws nothing and returns
     * 0.
     */
    public boolean active;
    /**
     * Indexes GameCanvas.fighterImages and the first dimension of animTable. animTable holds a
     * single level, so this must be 0 for drawing to work.
     */
    public int level;
    /**
     * Row of anchors used as the home position, so it must be 0 or 1.
     */
    public int mapIndex;
    /**
     * Only ever zeroed or negated here. A nonzero value set from outside alternates sign each
     * frame for a few frames, and only state 1 passes it to drawStatic.
     */
    public int flip;
    /**
     * Counts frames while flip is nonzero. It is reset together with flip.
     */
    public int frame;
    public static int cols = 6;
    /**
     * Damage from the most recent hit, also passed to startEffect. In state 19 it ends up holding
     * the value for the last enemy struck.
     */
    public int damage;
    /**
     * Added to the attack value in the skill states 18, 19 and 20. The plain attacks pass 0
     * instead.
     */
    public int skill;
    /**
     * Stored from changeState's direction argument. State 13 later uses it as the next state once
     * its animation ends.
     */
    public int pendingDir;
    /**
     * One-shot hit latch. It is cleared only while state 0 draws and in state 5 at frameIndex 7.
     * changeState does not clear it, so an attack state entered without an intervening frame in
     * state 0 starts with the previous value.
     */
    public boolean done;
    /**
     * Per-frame step toward the target, passed to moveAndDrawBounded. changeState sets it to half
     * the anchor-to-enemy distance for states 3 to 5 and to zero for 18 to 20; state 20 changes it
     * at frameIndex 0 and 2.
     */
    public int[] offset;
    /**
     * Row of effectFrames used by both bubbles when they draw. spawnEffect overwrites it, so the
     * latest spawn's type applies to every running bubble.
     */
    public int effectIndex;
    public int[][][] effectFrames;
    public int counter;
    public int[] position;
    /**
     * Frame data indexed [level][animation][frame], five ints per frame. Animation 0 is used by
     * states 0 and 13, 1 by state 1, 2 by state 2, 3 by states 10 and 11, 4 to 6 by states 3 to 5,
     * and 7 to 9 by states 18 to 20.
     */
    private static int[][][][] animTable;
    /**
     * Effect-sprite frames drawn from GameCanvas.extraImage. Row 0 is used by states 3 and 5, row
     * 1 by states 4 and 5.
     */
    private static int[][][] spriteTable;
    /**
     * Four cursor frames drawn from GameCanvas.exerciseImage by the sprite during item use (state
     * 10) and during the pendingAction heal.
     */
    private static int[][] cursorTable;
    /**
     * Home position for each mapIndex, for example (220, 181) for map 1. Most state exits move the
     * fighter back here.
     */
    public int[][] anchors;
    /**
     * Target coordinates for three enemy slots, indexed by battleScene (the col argument in
     * changeState). State 19 also indexes it by enemy number, so enemyCount must not exceed 3
     * there.
     */
    public static int[][] enemyPositions;

    /**
     * Two number displays, so at most two values can show at once. spawnEffect takes the first one
     * that is not running.
     */
    public ScoreDigits[] bubbles;
    /**
     * Secondary sprite for hit effects and the cursor. changeState positions it next to the target
     * for the melee states.
     */
    public MovingSprite sprite;

    public int itemSlot;
    /**
     * -1 means no pending action. Actions 0 and 8 run a heal alongside the current state, and the
     * heal resets this field to -1 when it completes.
     */
    public int pendingAction;

    /**
     * Starts inactive in state 0 with pendingAction -1. activate must run before anything is
     * drawn.
     */
    public Fighter() {
        this.state = 0;
        this.active = false;
        this.level = 0;
        this.mapIndex = 0;
        this.flip = 0;
        this.frame = 0;
        this.damage = 0;
        this.skill = 0;
        this.pendingDir = 0;
        this.done = false;
        this.offset = new int[2];
        this.effectIndex = 0;
        // Three single-frame entries, one per effect type, differing only in their second value.
        this.effectFrames = new int[][][]{{{0, 60, 40}}, {{0, 69, 40}}, {{0, 78, 40}}};
        this.counter = 0;
        this.position = new int[2];
        this.anchors = new int[][]{{178, 233}, {220, 181}};
        this.itemSlot = 0;
        this.pendingAction = -1;
        // Both bubbles and the sprite are created once here and reused for every hit.
        this.bubbles = new ScoreDigits[2];
        this.bubbles[0] = new ScoreDigits();
        this.bubbles[1] = new ScoreDigits();
        this.sprite = new MovingSprite();
    }

    /**
     * Records level and map, moves to that map's anchor and enables drawing. For example, map 0
     * places the fighter at (178, 233).
     */
    public void activate(int level, int map) {
        this.level = level;
        this.mapIndex = map;
        setPosition(this.anchors[this.mapIndex][0],
                this.anchors[this.mapIndex][1]);
        this.active = true;
    }

    /**
     * Does nothing when status equals the current state, so repeating a call keeps the existing
     * offset, pendingDir and position. col selects the enemyPositions row that the attack states
     * aim at.
     */
    public void changeState(int status, int col, int direction) {
        if (this.state != status) {
            this.pendingDir = direction;
            this.state = status;
            // Every accepted transition first snaps the fighter back to its anchor, so each action
            // starts from the home position.
            setPosition(this.anchors[this.mapIndex][0],
                    this.anchors[this.mapIndex][1]);
            switch (this.state) {
                case 3:

                    this.sprite.setPosition(
                            Fighter.enemyPositions[col][0] - 40,
                            Fighter.enemyPositions[col][1] - 25);

                    // Java integer division truncates toward zero. With map 0 (178, 233) and enemy
                    // slot 0 (92, 154) this gives (-86 / 2, -79 / 2) = (-43, -39).
                    this.offset[0] = (Fighter.enemyPositions[col][0] - this.anchors[this.mapIndex][0])
                            / 2;
                    this.offset[1] = (Fighter.enemyPositions[col][1] - this.anchors[this.mapIndex][1])
                            / 2;

                    break;
                case 4:

                    // State 4 places the effect sprite at the enemy minus (22, 9), while states 3
                    // and 5 use minus (40, 25), matching where each state later draws its effect.
                    this.sprite.setPosition(
                            Fighter.enemyPositions[col][0] - 22,
                            Fighter.enemyPositions[col][1] - 9);

                    this.offset[0] = (Fighter.enemyPositions[col][0] - this.anchors[this.mapIndex][0])
                            / 2;
                    this.offset[1] = (Fighter.enemyPositions[col][1] - this.anchors[this.mapIndex][1])
                            / 2;
                    break;

                case 5:

                    this.sprite.setPosition(
                            Fighter.enemyPositions[col][0] - 40,
                            Fighter.enemyPositions[col][1] - 25);

                    this.offset[0] = (Fighter.enemyPositions[col][0] - this.anchors[this.mapIndex][0])
                            / 2;
                    this.offset[1] = (Fighter.enemyPositions[col][1] - this.anchors[this.mapIndex][1])
                            / 2;
                    break;
                case 18:
                case 19:
                case 20:

                    // States 18 to 20 draw parts of GameCanvas.overlayImage, so the image is
                    // loaded on entry. Entering state 0 sets it back to null.
                    GameCanvas.overlayImage = GameCanvas
                            .loadImage("/jf.png");
                    this.offset[0] = 0;
                    this.offset[1] = 0;
                    setPosition(this.anchors[this.mapIndex][0],
                            this.anchors[this.mapIndex][1]);

                    break;
                case 0:
                    // Returning to idle stops both number bubbles. Any value spawned after this
                    // call still shows, as the heal path relies on.
                    this.bubbles[0].stop();
                    this.bubbles[1].stop();
                    GameCanvas.overlayImage = null;
                    break;

            }
        }
    }


    /**
     * Advances and draws one frame. Returns 0 normally, 2 when the hurt animation (state 1) ends,
     * 3 when a melee attack (states 3 to 5) returns home, and 5 when item use, a skill or the
     * pendingAction heal completes. battleScene is the index of the target enemy. A heal finishing
     * in the same call overwrites the state's result with 5.
     */
    public int updateAndDraw(Graphics g, PlayerCharacter player, Monster[] enemies, int battleScene, int enemyCount, BattleScene oThis) {
        int result = 0;
        if (this.active) {
            // Trace with flip set to 1: the calls give flip -1, 1, -1, 1, -1 with frame 1 to 5,
            // and on the sixth call frame reaches 6, so flip and frame return to 0.
            this.flip = -this.flip;
            if (this.flip != 0) {
                this.frame++;
                if (this.frame > 5) {
                    this.flip = 0;
                    this.frame = 0;
                }
            } else {
                this.frame = 0;
            }
            switch (this.state) {
                case 0:
                    drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][0], 0);
                    this.done = false;

                    break;
                case 1:

                    // When the animation reports completion, the fighter returns to idle if
                    // player.hp is above 0 and otherwise moves to state 2. Both paths return 2.
                    if (drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][1], this.flip) > 0) {
                        if (player.hp > 0) {
                            changeState(0, battleScene, 0);
                            result = 2;
                        } else {
                            changeState(2, battleScene, 0);
                            result = 2;
                        }
                    }
                    break;
                case 2:

                    // State 2 repeats animation 2 and has no exit in this method.
                    drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][2], 0);
                    break;
                case 3:

                    // done makes the damage and the enemy's reaction apply once, however many
                    // calls see frameIndex 2.
                    if (!this.done) {
                        if (frameIndex == 2) {
                            // The plain attack uses skill 0. The enemy is put in its state 1, its
                            // hp is reduced, and its flip is set to Monster.maxTypes before the
                            // damage number starts 34 and 60 pixels up and left of its lane
                            // position.
                            this.damage = computeDamage(player.attack, 0,
                                    enemies[battleScene].defense);

                            this.done = true;
                            enemies[battleScene].changeState(1, 0);
                            applyDamage(enemies, battleScene, this.damage);
                            enemies[battleScene].flip = Monster.maxTypes;
                            enemies[battleScene].startEffect(this.damage, 0,
                                    Monster.lanePositions[battleScene][0]
                                            - 34,
                                    Monster.lanePositions[battleScene][1]
                                            - 60);
                        }
                    }
                    switch (frameIndex) {
                        case 2:

                            // The effect sprite is restarted at frameIndex 2 and drawn with
                            // spriteTable row 0 at frameIndex 3, offset from the fighter's current
                            // position.
                            this.sprite.start();
                            break;
                        case 3:
                            this.sprite.drawFrameCentered(g, GameCanvas.extraImage,
                                    this.posX + 17, this.posY - 39,
                                    spriteTable[0], 0);
                            break;
                    }
                    // The fighter moves toward the target by offset. Only a return of 3 is acted
                    // on; it ends the attack with result 3 and puts the fighter back at its
                    // anchor.
                    switch (moveAndDrawBounded(g,
                            GameCanvas.fighterImages[level],
                            animTable[level][4],
                            Fighter.enemyPositions[battleScene][0],
                            Fighter.enemyPositions[battleScene][1],
                            this.offset[0], this.offset[1], 0)) {
                        case 3:
                            changeState(0, battleScene, 0);
                            result = 3;
                            setPosition(this.anchors[this.mapIndex][0],
                                    this.anchors[this.mapIndex][1]);
                            break;
                    }
                    break;
                case 4:

                    switch (frameIndex) {
                        case 1:
                            this.sprite.start();
                            break;
                        case 4:

                            if (!this.done) {
                                // The attack value is doubled before defense is taken away. Attack
                                // 20 against defense 10 gives base (40 - 10) / 2 = 15 instead of
                                // 5, so this hit also gets the random spread.
                                this.damage = computeDamage(
                                        player.attack * 2, 0,
                                        enemies[battleScene].defense);

                                this.done = true;
                                enemies[battleScene].changeState(1, 0);
                                applyDamage(enemies, battleScene, this.damage);
                                enemies[battleScene].flip = Monster.maxTypes;
                                enemies[battleScene].startEffect(this.damage, 0,
                                        Monster.lanePositions[battleScene][0]
                                                - 34,
                                        Monster.lanePositions[battleScene][1]
                                                - 60);
                            }
                            // falls through: the hit frame also draws the effect
                        case 3:
                            this.sprite.drawFrameCentered(g, GameCanvas.extraImage,
                                    this.posX + 35, this.posY + 1,
                                    spriteTable[1], 0);
                            break;
                    }
                    switch (moveAndDrawBounded(g,
                            GameCanvas.fighterImages[level],
                            animTable[level][5],
                            Fighter.enemyPositions[battleScene][0],
                            Fighter.enemyPositions[battleScene][1],
                            this.offset[0], this.offset[1], 0)) {
                        case 3:

                            changeState(0, battleScene, 0);

                            result = 3;
                            setPosition(this.anchors[this.mapIndex][0],
                                    this.anchors[this.mapIndex][1]);
                            break;
                    }
                    break;
                case 5:

                    // The sprite starts at frameIndex 1 and is drawn with spriteTable row 0 at
                    // frameIndex 3 and row 1 at frameIndex 6, so both melee effects appear in one
                    // combo.
                    switch (frameIndex) {
                        case 1:
                            this.sprite.start();
                            break;
                        case 3:
                            this.sprite.drawFrameCentered(g, GameCanvas.extraImage,
                                    this.posX + 17, this.posY - 39,
                                    spriteTable[0], 0);
                            break;
                        case 6:
                            this.sprite.drawFrameCentered(g, GameCanvas.extraImage,
                                    this.posX + 35, this.posY + 1,
                                    spriteTable[1], 0);
                            break;
                        case 7:
                            enemies[battleScene].recover();
                            // Clearing done at frameIndex 7 arms a second hit, so this combo strikes
                            // once at frameIndex 2 and again at frameIndex 8.
                            this.done = false;
                            break;
                    }
                    if ((frameIndex == 2) || (frameIndex == 8)) {

                        if (!this.done) {
                            enemies[battleScene].changeState(1, 0);
                            this.damage = computeDamage(player.attack, 0,
                                    enemies[battleScene].defense);

                            // Unlike states 3 and 4, this hit stops the enemy's overlay before
                            // applying damage and sets the enemy's flip after the latch.
                            enemies[battleScene].overlay.stop();
                            applyDamage(enemies, battleScene, this.damage);
                            enemies[battleScene].startEffect(this.damage, 0,
                                    Monster.lanePositions[battleScene][0]
                                            - 34,
                                    Monster.lanePositions[battleScene][1]
                                            - 60);
                            this.done = true;
                            enemies[battleScene].flip = Monster.maxTypes;
                        }
                    }
                    switch (moveAndDrawBounded(g,
                            GameCanvas.fighterImages[level],
                            animTable[level][6],
                            Fighter.enemyPositions[battleScene][0],
                            Fighter.enemyPositions[battleScene][1],
                            this.offset[0], this.offset[1], 0)) {
                        case 3:

                            changeState(0, battleScene, 0);
                            result = 3;
                            setPosition(this.anchors[this.mapIndex][0],
                                    this.anchors[this.mapIndex][1]);
                            break;
                    }
                    break;
                case 10:

                    // Item use keeps animation 3 on screen while the frameIndex steps below drive
                    // the cursor sprite.
                    drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][3], 0);

                    switch (frameIndex) {
                        case 0:
                            // At frameIndex 0 a 22 by 22 region of exerciseImage is drawn 7 pixels
                            // left of and 58 above the anchor, and the cursor sprite restarts.
                            CodeUtils.drawImageClipped(g,
                                    GameCanvas.exerciseImage,
                                    this.anchors[this.mapIndex][0] - 7,
                                    this.anchors[this.mapIndex][1] - 58, 183,
                                    0, 22, 22);


                            this.sprite.start();
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (this.sprite.drawFrameCentered(g,
                                    GameCanvas.exerciseImage,
                                    this.posX + 3,
                                    this.posY + 2,
                                    cursorTable, 0) > 0) {
                                // A positive return from the cursor draw ends item use. It returns
                                // 5, writes 5 into the scene's doneCounts[0] and goes back to idle
                                // at the anchor.
                                this.counter = 0;
                                result = 5;
                                oThis.doneCounts[0] = 5;
                                changeState(0, battleScene, 0);
                                setPosition(this.anchors[this.mapIndex][0],
                                        this.anchors[this.mapIndex][1]);
                            }
                            // Item use fires while the cursor sprite's frameIndex is 1. addItem is
                            // given itemSlot + 1, while hud.items is indexed by itemSlot itself.
                            // Effect type 1 changes HP and type 2 changes MP by the effect's
                            // second value. Other types are skipped.
                            if (this.sprite.frameIndex == 1) {
                                System.out.println(new StringBuffer().append("useItem").append(this.itemSlot).toString());

                                // The stock change passes itemSlot + 1 while the effect loop reads
                                // items[itemSlot].
                                GameCanvas.hud.addStock(this.itemSlot + 1, -1);
                                for (int j = 0; j < GameCanvas.hud.items[this.itemSlot].effects.length; j++) {
                                    switch (GameCanvas.hud.items[itemSlot].effects[j][0]) {
                                        case 1:

                                            System.out.println(new StringBuffer().append("addblood").append(GameCanvas.hud.items[itemSlot].effects[j][1]).toString());
                                            player.addHp(GameCanvas.hud.items[itemSlot].effects[j][1]);
                                            break;
                                        case 2:
                                            System.out.println(new StringBuffer().append("addEnergy").append(GameCanvas.hud.items[itemSlot].effects[j][1]).toString());

                                            player.addMp(GameCanvas.hud.items[itemSlot].effects[j][1]);
                                            break;
                                    }
                                }
                                // The displayed number is always the first effect's value, so the
                                // item must have at least one effect. The number is spawned 80
                                // pixels above the anchor here, against 60 for the heal below.
                                spawnEffect(GameCanvas.hud.items[itemSlot].effects[0][1], 2, this.anchors[this.mapIndex][0] - 24, this.anchors[this.mapIndex][1] - 80);
                            }
                            break;
                    }
                    break;
                case 11:

                    if (drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][3], 0) > 0) {
                        // State 11 plays animation 3 once and then goes idle without returning a
                        // result code.
                        changeState(0, battleScene, 0);
                    }
                    break;
                case 13:

                    if (drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][0], 0) > 0) {
                        // State 13 plays the idle animation once and then switches to the state
                        // stored in pendingDir.
                        changeState(this.pendingDir, battleScene, 0);
                    }
                    break;
                case 18:

                    // The completion check runs before the frame switch, so the finishing frame
                    // still draws its overlay piece or runs its hit after the state has been reset
                    // to 0.
                    if (drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][7], 0) > 0) {
                        setPosition(this.anchors[this.mapIndex][0],
                                this.anchors[this.mapIndex][1]);
                        result = 5;
                        System.out.println(new StringBuffer().append("Type:").append(this.level).toString());
                        changeState(0, battleScene, 0);
                    }
                    switch (frameIndex) {
                        case 3:
                            // frameIndex 3 draws an overlay piece near the fighter, and frameIndex
                            // 4 draws one ending at the target's position.
                            CodeUtils.drawImageClipped(g,
                                    GameCanvas.overlayImage,
                                    this.anchors[this.mapIndex][0] - 124,
                                    this.anchors[this.mapIndex][1] - 91, 0,
                                    108, 72, 49);
                            break;
                        case 4:
                            CodeUtils
                                    .drawImageClipped(g,
                                            GameCanvas.overlayImage,
                                            Fighter.enemyPositions[battleScene][0] - 98,
                                            Fighter.enemyPositions[battleScene][1]
                                                    - 67, 50, 0, 98, 67);
                            break;
                        case 5:

                            if (!this.done) {
                                enemies[battleScene].changeState(1, 0);
                                // Skill hits set the enemy's flip to twice Monster.maxTypes, and
                                // skill is added to the attack.
                                enemies[battleScene].flip = (Monster.maxTypes * 2);
                                this.damage = computeDamage(player.attack,
                                        this.skill, enemies[battleScene].defense);

                                applyDamage(enemies, battleScene, this.damage);
                                enemies[battleScene].startEffect(this.damage, 0,
                                        Monster.lanePositions[battleScene][0]
                                                - 34,
                                        Monster.lanePositions[battleScene][1]
                                                - 60);
                                this.done = true;
                            }
                            break;
                    }
                    break;
                case 19:

                    if (drawStatic(g, GameCanvas.fighterImages[level],
                            animTable[level][8], 0) > 0) {
                        setPosition(this.anchors[this.mapIndex][0],
                                this.anchors[this.mapIndex][1]);
                        result = 5;
                        System.out.println(new StringBuffer().append("Type:").append(this.level).toString());
                        changeState(0, battleScene, 0);
                    }
                    switch (frameIndex) {
                        case 3:
                            // Only active enemies among the first enemyCount entries are drawn and
                            // struck. Each is an index into enemyPositions, Monster.lanePositions
                            // and enemies.
                            for (int i = 0; i < enemyCount; i++) {

                                if (enemies[i].active) {
                                    CodeUtils.drawImageClipped(g,
                                            GameCanvas.overlayImage,
                                            Fighter.enemyPositions[i][0] - 30,
                                            Fighter.enemyPositions[i][1] - 19, 88,
                                            135, 30, 19);
                                }
                            }
                            break;
                        case 4:
                            for (int i = 0; i < enemyCount; i++) {

                                if (enemies[i].active) {
                                    CodeUtils.drawImageClipped(g,
                                            GameCanvas.overlayImage,
                                            Fighter.enemyPositions[i][0] - 50,
                                            Fighter.enemyPositions[i][1] - 108, 0,
                                            0, 50, 108);
                                }
                            }
                            break;
                        case 5:

                            if (!this.done) {
                                for (int i = 0; i < enemyCount; i++) {

                                    if (enemies[i].active) {
                                        enemies[i].changeState(1, 0);
                                        enemies[i].flip = (Monster.maxTypes * 2);
                                        // Each enemy's damage uses its own defense and its own
                                        // random spread, so the values can differ between targets.
                                        this.damage = computeDamage(player.attack,
                                                this.skill, enemies[i].defense);

                                        applyDamage(enemies, i, this.damage);
                                        enemies[i].startEffect(this.damage, 0,
                                                Monster.lanePositions[i][0] - 34,
                                                Monster.lanePositions[i][1] - 60);
                                    }
                                }
                                this.done = true;
                            }
                            break;
                    }
                    break;
                case 20:

                    // Finishes on any moveAndDrawBounded return above 2, not only on 3 as in the
                    // melee states.
                    if (moveAndDrawBounded(
                            g,
                            GameCanvas.fighterImages[level],
                            animTable[level][9],
                            Fighter.enemyPositions[battleScene][0],
                            Fighter.enemyPositions[battleScene][1],
                            this.offset[0], this.offset[1], 0) > 2) {
                        setPosition(this.anchors[this.mapIndex][0],
                                this.anchors[this.mapIndex][1]);
                        result = 5;
                        System.out.println(new StringBuffer().append("Type:").append(this.level).toString());
                        changeState(0, battleScene, 0);
                    }
                    switch (frameIndex) {
                        // frameIndex 0 keeps the offset at zero so the fighter holds its place
                        // before moving.
                        case 0:
                            this.offset[0] = 0;
                            this.offset[1] = 0;
                            break;
                        case 2:
                            // A third of the anchor-to-enemy distance. For map 0 (178, 233) and
                            // enemy slot 1 (114, 218) this gives (-64 / 3, -15 / 3) = (-21, -5).
                            this.offset[0] = (Fighter.enemyPositions[battleScene][0] - this.anchors[this.mapIndex][0]) / 3;
                            this.offset[1] = (Fighter.enemyPositions[battleScene][1] - this.anchors[this.mapIndex][1]) / 3;
                            break;
                        case 3:

                            // Drawn relative to posX and posY, so this overlay piece follows the
                            // fighter as it moves.
                            CodeUtils.drawImageClipped(g,
                                    GameCanvas.overlayImage, this.posX - 63,
                                    this.posY - 63, 76, 68, 72, 61);
                            break;
                        case 4:

                            if (!this.done) {
                                enemies[battleScene].changeState(1, 0);
                                enemies[battleScene].flip = (Monster.maxTypes * 2);
                                this.damage = computeDamage(player.attack,
                                        this.skill, enemies[battleScene].defense);

                                applyDamage(enemies, battleScene, this.damage);
                                enemies[battleScene].startEffect(this.damage, 0,
                                        Monster.lanePositions[battleScene][0]
                                                - 34,
                                        Monster.lanePositions[battleScene][1]
                                                - 60);
                                this.done = true;
                            }
                            break;
                    }
                    break;
            }

            // pendingAction runs alongside whatever state is active. Actions 0 and 8 (8 is given
            // to every member) heal half of maxHp, truncated (75 gives 37). It then resets
            // pendingAction to -1 so the heal happens once.
            switch (this.pendingAction) {
                case 0:
                case 8:
                    switch (frameIndex) {
                        case 0:
                            CodeUtils.drawImageClipped(g,
                                    GameCanvas.exerciseImage,
                                    this.anchors[this.mapIndex][0] - 7,
                                    this.anchors[this.mapIndex][1] - 58, 183,
                                    0, 22, 22);


                            this.sprite.start();
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (this.sprite.drawFrameCentered(g,
                                    GameCanvas.exerciseImage,
                                    this.posX + 3,
                                    this.posY + 2,
                                    cursorTable, 0) > 0) {
                                this.counter = 0;
                                changeState(0, battleScene, 0);
                                result = 5;
                                oThis.doneCounts[0] = 5;
                                // The heal and the displayed number both use maxHp / 2.
                                player.addHp(player.maxHp / 2);
                                setPosition(this.anchors[this.mapIndex][0],
                                        this.anchors[this.mapIndex][1]);
                                this.pendingAction = -1;
                                // spawnEffect runs after changeState(0), which stops both bubbles,
                                // so this heal number is not cut off at once.
                                spawnEffect(player.maxHp / 2, 2, this.anchors[this.mapIndex][0] - 24, this.anchors[this.mapIndex][1] - 60);
                            }
                            break;
                    }
                    break;
            }
            // Each running bubble draws with the shared effectIndex row and is stopped once
            // drawNumber returns above 1.
            for (int i = 0; i < this.bubbles.length; i++) {
                if ((this.bubbles[i].running) && (this.bubbles[i].drawNumber(g,
                        GameCanvas.sceneImage,
                        this.effectFrames[this.effectIndex], 7, 9,
                        0, -1) > 1)) {
                    this.bubbles[i].stop();
                }
            }
        }
        return result;
    }

    /**
     * Starts the first idle bubble at (x, y) showing damage. If both bubbles are running, nothing
     * is shown and effectIndex is left unchanged. Both callers here pass type 2.
     */
    public void spawnEffect(int damage, int type, int x, int y) {
        for (int i = 0; i < this.bubbles.length; i++) {
            if (!this.bubbles[i].running) {
                this.effectIndex = type;
                this.bubbles[i].initPosition(x, y, damage);
                break;
            }
        }
    }

    /**
     * Damage is half of attack plus skill minus defense, truncated toward zero, plus one, with a
     * random spread once that half reaches 10. Attack 40, skill 0, defense 10 gives base = 15 and
     * jitter randomInt(3) - 1, so about 16. Attack 20 against defense 10 gives base = 5, no spread,
     * result 6. When defense exceeds attack plus skill by 2 or more, the result is zero or
     * negative.
     */
    public int computeDamage(int attack, int skillPower, int defense) {
        System.out.println(new StringBuffer().append("at=").append(attack).append(" skil=").append(skillPower).append(" df=").append(defense).toString());
        // Integer division truncates toward zero. Attack 10 against defense 13 gives -3 / 2 = -1,
        // and the method returns 0.
        int base = (attack + skillPower - defense) / 2;
        // The test base / 5 < 2 covers every base below 10, negatives included, so small or negative
        // bases get no spread.
        int spread = base / 5 < 2 ? 0 : GameCanvas.randomInt(base / 5) - base / 10;
        return base + spread + 1;
    }

    /**
     * Subtracts amount from the enemy's hp only while it is 0 or above, so an enemy already
     * below zero is left unchanged. Returns true only on the call that takes it below zero. The
     * callers here ignore the result.
     */
    public boolean applyDamage(Monster[] enemies, int index, int amount) {
        // A hp of exactly 0 still counts as alive here, so one more hit can take it below zero.
        if (enemies[index].hp > -1) {
            enemies[index].hp -= amount;
            if (enemies[index].hp < 0) {
                return true;
            }
        }

        return false;
    }

    static {
        // One level of ten animations, with frame counts 2, 4, 1, 6, 6, 6, 9, 7, 7 and 6.
        // Animation 6 holds nine frames because it serves the two-hit combo in state 5.
        animTable = new int[][][][]{{{{0, 0, 3, 39, 53},
                {39, 0, 3, 39, 53}}, {{39, 0, 3, 39, 53},
                {39, 0, 3, 39, 53}, {39, 0, 3, 39, 53},
                {39, 0, 3, 39, 53}}, {{179, 0, 99, 39, 41}},
                {{0, 53, 5, 46, 54}, {0, 53, 3, 46, 54},
                        {46, 54, 3, 67, 54}, {46, 54, 3, 67, 54},
                        {46, 54, 3, 67, 54}, {46, 54, 3, 67, 54}},
                {{0, 0, 2, 39, 53}, {137, 0, 3, 42, 53},
                        {137, 0, 2, 42, 53}, {113, 53, 6, 63, 59},
                        {113, 53, 2, 63, 59}, {39, 0, 3, 39, 53}},
                {{0, 0, 2, 39, 53}, {137, 0, 3, 42, 53},
                        {137, 0, 2, 42, 53}, {78, 0, 6, 59, 51},
                        {78, 0, 2, 59, 51}, {39, 0, 3, 39, 53}},
                {{0, 0, 2, 39, 53}, {137, 0, 3, 42, 53},
                        {137, 0, 2, 42, 53}, {113, 53, 6, 63, 59},
                        {113, 53, 2, 63, 59}, {137, 0, 4, 42, 53},
                        {78, 0, 6, 59, 51}, {78, 0, 2, 59, 51},
                        {39, 0, 3, 39, 53}}, {{0, 0, 2, 39, 53},
                {0, 53, 4, 46, 54}, {46, 54, 2, 67, 54},
                {46, 54, 3, 67, 54}, {46, 54, 3, 67, 54},
                {46, 54, 1, 67, 54}, {39, 0, 3, 39, 53}},
                {{0, 0, 2, 39, 53}, {0, 53, 4, 46, 54},
                        {113, 53, 1, 63, 59}, {113, 53, 3, 63, 59},
                        {113, 53, 4, 63, 59}, {113, 53, 1, 63, 59},
                        {39, 0, 3, 39, 53}}, {{0, 0, 2, 39, 53},
                {0, 53, 4, 46, 54}, {78, 0, 2, 59, 51},
                {78, 0, 4, 59, 51}, {78, 0, 1, 59, 51},
                {39, 0, 3, 39, 53}}}};
        // Four rows of effect frames. This file draws only rows 0 and 1.
        spriteTable = new int[][][]{{{0, 79, 6, 77, 29}},
                {{0, 0, 6, 97, 79}},
                {{7, 0, 2, 44, 45}, {63, 0, 2, 44, 45},
                        {176, 0, 3, 44, 45}}, {{0, 0, 2, 38, 77},
                {38, 0, 2, 38, 77}, {76, 0, 2, 38, 77},
                {114, 0, 2, 38, 77}, {152, 0, 1, 38, 77},
                {152, 0, 1, 38, 77}, {-100, -100, 4, 1, 1}}};
        // The cursor frames are all 61 by 69 pixels, given by the last two values of each entry.
        cursorTable = new int[][]{{0, 0, 3, 61, 69},
                {61, 0, 1, 61, 69}, {61, 0, 2, 61, 69},
                {122, 0, 3, 61, 69}};
        // Three enemy slots. Slots 0 and 2 sit above the fighter's anchors and slot 1 sits lower,
        // so offsets computed from them can be positive or negative.
        enemyPositions = new int[][]{
                new int[]{92, 154}, new int[]{114, 218},
                new int[]{137, 110}};

    }
}
