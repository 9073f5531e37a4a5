/*
 * Animates one attacking unit and applies the damage its attacks deal to a player, using per-kind
 * numbers from the static tables. init picks the kind and slot and derives the attack numbers from
 * stats and players[0]. setPosition switches the state. render, called once per frame, draws the
 * current state's frame sequence. In an attack state, render rolls damage through rollValue at the
 * hit frame, makes the target Animator show it, and when the sequence ends subtracts HP, returns
 * the unit to its anchor and to idle state 0. State 2 plays an exit sequence and then deactivates
 * the unit, and a SpeechBubble started by showEffect is drawn over every state.
 */
import javax.microedition.lcdui.Graphics;

public class AttackAnimator extends MovingAnimation {

    /**
     * State read by render: 0 idles, 1 plays the idle sequence once with blink, 2 plays the exit
     * sequence, and 3 to 12 each roll damage and hit a player before returning to 0.
     */
    public int state;
    /**
     * Gates all of render; set by init and cleared by stop2 when the state 2 sequence ends.
     */
    public boolean active;
    /**
     * Zero-based column into stats and first index into animTable, taken as init's kind minus one,
     * so it must be 0 to 4.
     */
    public int type;
    public int delay;
    /**
     * Checked when state 1 ends: -1 or lower sends the unit to the exit state 2 instead of back to
     * idle.
     */
    public int range;
    /**
     * Computed by init with the same formula as range.
     */
    public int reach;
    /**
     * Row of anchors, 0 to 2; every state change and every finished attack puts the unit back at
     * this anchor.
     */
    public int slot;
    /**
     * Offset passed to drawAtPosition in states 1 and 2. render negates it on each call and drops
     * it to zero on the sixth call, so a caller starts a blink by setting it nonzero.
     */
    public int blinkPhase;
    /**
     * Counts render calls while blinkPhase is nonzero and is reset as soon as the phase is zero.
     */
    public int blinkCounter;
    public static int count;
    /**
     * Rolled at an attack's hit frame but subtracted from HP only when the attack sequence ends,
     * so it must hold its value across those render calls.
     */
    public int power;
    /**
     * Makes the roll happen once per attack. Only rendering state 0 clears it, so an attack state
     * entered without an idle frame in between reuses the previous power and shows no new hit.
     */
    public boolean shotFired;
    /**
     * Half of element 3 of the first frame of sequence 0, set in init; for type 0 that is 47 / 2 =
     * 23.
     */
    public int halfSize;
    /**
     * Per-frame step used by moveAndDrawBounded, or by sprite in state 6. setPosition zeroes it
     * and each attack state fills it at a fixed frame, so until then the unit stays at its anchor.
     */
    public int[] velocity;
    /**
     * Index into poseTable for the bubble, set only by showEffect.
     */
    public int pose;
    /**
     * One single-frame table per pose for effect.animate; with three entries, pose must be 0 to 2.
     */
    public int[][][] poseTable;
    /**
     * Indexed [type][sequence][frame][value]. Sequence 0 is idle and 2 is the exit; states 3 to 12
     * read sequences 3 to 6. Only type 3 has sequences 5 and 6, so states 9 and 10 need that type,
     * and states 6, 8 and 12 need type 2, 3 or 4 for sequence 4.
     */
    public static int[][][][] animTable;
    /**
     * Rows by property, columns by type: row 0 base for range and reach, row 1 starting
     * targetHeight, row 2 starting baseHeight, row 3 attack, row 4 defense, row 5 index into
     * Game.skillImages.
     */
    public static int[][] stats;
    /**
     * Taken from stats row 3, then cut by init for higher players[0].level; defense below follows
     * row 4 the same way.
     */
    public int attack;
    public int defense;
    /**
     * Home point for each slot, used as the start and return position of every attack.
     */
    public static int[][] anchors;
    /**
     * Impact point for each playerIndex. Having only two rows limits render's playerIndex to 0 or
     * 1, and moving attacks aim 30 above the stored y.
     */
    public int[][] targets;
    /**
     * Drawn after the state's frame so it appears on top; started by showEffect and hidden by
     * render once animate returns more than 1.
     */
    public SpeechBubble effect;
    /**
     * Second animation layer: setPosition resets it for states 3 to 8, 11 and 12, state 5 draws
     * frames through it, and state 6 flies it toward the target.
     */
    public MovingAnimation sprite;
    /**
     * Attack input to rollValue; init starts from stats row 1 and raises it against
     * players[0].defense.
     */
    public int targetHeight;
    /**
     * Starts from stats row 2, grows with players[0].attack, and is subtracted in the range
     * formula.
     */
    public int baseHeight;

    /**
     * Leaves the unit inactive, so render draws nothing and returns 0 until init runs.
     */
    public AttackAnimator() {
        this.state = 0;
        this.active = false;
        this.type = 0;
        this.delay = 0;
        this.range = 0;
        this.reach = 0;
        this.slot = 0;
        this.blinkPhase = 0;
        this.blinkCounter = 0;
        this.power = 0;
        this.shotFired = false;
        this.halfSize = 0;
        this.velocity = new int[2];
        this.pose = 0;
        this.poseTable = new int[][][] {{{0, 60, 40}}, {{0, 69, 40}}, {{0, 78, 40}}};
        this.attack = 0;
        this.defense = 0;
        this.targets = new int[][] { {166, 238}, {197, 168} };
        this.targetHeight = 0;
        this.baseHeight = 0;
        this.effect = new SpeechBubble();
        this.sprite = new MovingAnimation();
    }

    /**
     * kind is 1-based and must be 1 to 5 to match the five stats columns. Only players[0] is read,
     * and slot must be 0 to 2. The state field is not touched here.
     */
    public void init(int kind, Player2[] players, int slot) {
        this.type = kind - 1;
        this.targetHeight = stats[1][this.type];
        this.baseHeight = stats[2][this.type];
        // Adds the whole (attack - 40) / 4, not just the excess; attack 80 with type 0 gives 40 >
        // 25, so baseHeight becomes 25 + 10 = 35.
        if (players[0].attack - 40 > this.baseHeight) {
            this.baseHeight += (players[0].attack - 40) / 4;
        }
        // Raised only when players[0].defense + 15 is above the table value. Example for type 2
        // with defense 90: 95 < 105, so 95 + (104 - 95) * 13 / 10 = 95 + 11 = 106 before the
        // random term.
        if (this.targetHeight < players[0].defense + 15) {
            if (this.type > 1) {
                this.targetHeight += (players[0].defense + 14 - this.targetHeight) * 13 / 10;
                this.targetHeight += 8 - Game.randomInt(12);
            } else {
                // Types 0 and 1 jump straight to defense + 12 and then get 5 - randomInt(7) added.
                this.targetHeight = players[0].defense + 12;
                this.targetHeight += 5 - Game.randomInt(7);
            }
        }
        // Type 3 discards whatever the branch above produced and always uses defense + 50 with 10
        // - randomInt(20).
        if (this.type == 3) {
            this.targetHeight = players[0].defense + 50;
            this.targetHeight += 10 - Game.randomInt(20);
        }
        this.attack = stats[3][this.type];
        this.defense = stats[4][this.type];
        // Level scaling by integer percent: types 0 and 1 drop to 60/70 above level 4 and to 30/40
        // above level 6, types 2 and 4 drop to 70/70 above level 11 and to 30/40 above level 14,
        // and type 3 is never scaled. Type 1 at level 7 gives attack 12 * 3 / 10 = 3 and defense
        // 25 * 4 / 10 = 10.
        switch (this.type) {
        case 0:
        case 1:
            if (players[0].level > 6) {
                this.attack = stats[3][this.type] * 3 / 10;
                this.defense = stats[4][this.type] * 4 / 10;
            } else if (players[0].level > 4) {
                this.attack = stats[3][this.type] * 6 / 10;
                this.defense = stats[4][this.type] * 7 / 10;
            }
            break;

        case 2:
        case 4:
            if (players[0].level > 14) {
                this.attack = stats[3][this.type] * 3 / 10;
                this.defense = stats[4][this.type] * 4 / 10;
            } else if (players[0].level > 11) {
                this.attack = stats[3][this.type] * 7 / 10;
                this.defense = stats[4][this.type] * 7 / 10;
            }
            break;

        case 3:
        default:
            break;
        }
        this.slot = slot;
        // Uses the already adjusted baseHeight. Type 0 with attack 80 gives 56 + (80 - 40 - 35) *
        // 3 / 2 = 56 + 7 = 63. With attack 0 it gives 56 + (-65) * 3 / 2 = 56 - 97 = -41, which
        // later sends state 1 to the exit.
        this.range = stats[0][this.type] + (players[0].attack - 40 - this.baseHeight) * 3 / 2;
        this.reach = stats[0][this.type] + (players[0].attack - 40 - this.baseHeight) * 3 / 2;
        // Places the unit at its slot anchor before it becomes drawable, so the first render
        // already draws in the right place.
        this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
        this.active = true;
        this.halfSize = animTable[this.type][0][0][3] / 2;
    }

    public void setPosition(int newState, int target) {
        // Ignores a request for the state already running, and every request once state 2 is
        // entered, so the exit sequence can't be interrupted. The target argument is not read.
        if (this.state != newState && this.state != 2) {
            this.state = newState;
            // Each accepted change restarts from the anchor with zero velocity, so moving attacks
            // always begin from home.
            this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
            this.velocity[0] = 0;
            this.velocity[1] = 0;
            // Only states 3 to 8, 11 and 12 reset the sprite layer; states 0, 1, 2, 9 and 10 leave
            // it as it was.
            switch (this.state) {
            case 3:
            case 4:
                this.sprite.reset();
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                this.sprite.reset();
                break;

            case 11:
            case 12:
                this.sprite.reset();
                break;

            case 10:
            default:
                break;
            }
        }
    }

    /**
     * From here on render skips all drawing and returns 0 until init sets active again.
     */
    public void stop2() {
        this.active = false;
    }

    /**
     * Call once per frame. Returns 0 normally, 2 when state 1 finishes its sequence, and 3 when an
     * attack completes and HP has been reduced. playerIndex picks the damaged player, the Animator
     * that plays the hit and the targets row.
     */
    public int render(Graphics graphics, Player2[] players, int playerIndex, Animator[] animators) {
        int result = 0;
        if (this.active) {
            // Flipping the sign every call makes a nonzero phase alternate; a phase of zero stays
            // zero and keeps the counter at 0.
            this.blinkPhase = -this.blinkPhase;
            if (this.blinkPhase != 0) {
                this.blinkCounter++;
                if (this.blinkCounter > 5) {
                    this.blinkPhase = 0;
                    this.blinkCounter = 0;
                }
            } else {
                this.blinkCounter = 0;
            }
            // Attack states share one pattern. At the second-to-last frame of their sequence they
            // roll power once and make the target Animator show it. When the draw call reports the
            // end (moveAndDrawBounded above 2, drawAtPosition above 0) they return to the anchor,
            // subtract power, add 3 to the result and go idle. The roll check runs before drawing,
            // so it sees the previous call's frameIndex.
            switch (this.state) {
            case 0:
                this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][0], 0);
                // Re-arms the damage roll for the next attack; this is the only place shotFired is
                // cleared.
                this.shotFired = false;
                break;

            case 1:
                // Both outcomes return 2; range decides whether the unit idles again or leaves
                // through state 2.
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][0], this.blinkPhase) > 0) {
                    if (this.range > -1) {
                        this.setPosition(0, playerIndex);
                        result = 2;
                    } else {
                        result = 2;
                        this.setPosition(2, playerIndex);
                    }
                }
                break;

            case 2:
                // Exit sequence with blink; when it ends the unit deactivates and this call
                // returns 0.
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][2], this.blinkPhase) > 0) {
                    result = 0;
                    this.stop2();
                }
                break;

            case 3:
                // For type 0, sequence 3 has six frames, so the hit lands when frameIndex is 4.
                if (!this.shotFired && this.frameIndex == animTable[this.type][3].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    // No skill bonus; the target player's current defense is subtracted inside
                    // rollValue.
                    this.power = this.rollValue(this.targetHeight, 0, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    // The damage number is placed 24 left of and 80 above the target Animator's
                    // current position.
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                // Moves toward the target point 30 above its stored y using the current velocity,
                // which is still zero before frame 2.
                if (this.moveAndDrawBounded(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][3], targets[playerIndex][0], targets[playerIndex][1] - 30, this.velocity[0], this.velocity[1], 0) > 2) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                // At frame 2 the velocity becomes a quarter of the anchor-to-target distance: slot
                // 0 against target 0 gives (166 - 54) / 4 = 28 and (238 - 142) / 4 = 24. Because
                // this runs after the draw, movement starts on the next call.
                switch (this.frameIndex) {
                case 2:
                    this.velocity[0] = (targets[playerIndex][0] - anchors[this.slot][0]) / 4;
                    this.velocity[1] = (targets[playerIndex][1] - anchors[this.slot][1]) / 4;
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], this.posX - 89, this.posY - 88, 0, 54, 88, 58);
                    break;

                case 3:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], this.posX - 89, this.posY - 88, 0, 54, 88, 58);
                    break;
                }
                break;

            case 4:
                // Same flow as state 3, without the overlay drawn on frames 2 and 3.
                if (!this.shotFired && this.frameIndex == animTable[this.type][3].length - 2) {
                    this.power = this.rollValue(this.targetHeight, 0, players[playerIndex].defense);
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.moveAndDrawBounded(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][3], targets[playerIndex][0], targets[playerIndex][1] - 30, this.velocity[0], this.velocity[1], 0) > 2) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 2:
                    this.velocity[0] = (targets[playerIndex][0] - anchors[this.slot][0]) / 4;
                    this.velocity[1] = (targets[playerIndex][1] - anchors[this.slot][1]) / 4;
                    break;
                }
                break;

            case 5:
                // Same hit flow as state 3, with the sprite layer adding frames around the moving
                // unit.
                if (!this.shotFired && this.frameIndex == animTable[this.type][3].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight, 0, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.moveAndDrawBounded(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][3], targets[playerIndex][0], targets[playerIndex][1] - 30, this.velocity[0], this.velocity[1], 0) > 2) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                // Frames 2 to 8 draw the two-frame sprite 69 left of and 26 above the unit. At
                // frame 8 the speed becomes a third of the distance: slot 1 against target 1 gives
                // (197 - 73) / 3 = 41 and (168 - 206) / 3 = -12, truncated toward zero.
                switch (this.frameIndex) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    this.sprite.drawFrames(graphics, Game.skillImages[stats[5][this.type]], this.posX - 69, this.posY - 26, new int[][] {{26, 42, 2}, {-10, 42, 2}}, 36, 21);
                    break;

                case 8:
                    this.sprite.drawFrames(graphics, Game.skillImages[stats[5][this.type]], this.posX - 69, this.posY - 26, new int[][] {{26, 42, 2}, {-10, 42, 2}}, 36, 21);
                    this.velocity[0] = (targets[playerIndex][0] - anchors[this.slot][0]) / 3;
                    this.velocity[1] = (targets[playerIndex][1] - anchors[this.slot][1]) / 3;
                    break;
                }
                break;

            case 6:
                // Uses sequence 4 and rolls with targetHeight * 5 / 4, so 106 becomes 132. The
                // unit stays at its anchor while the sprite flies.
                if (!this.shotFired && this.frameIndex == animTable[this.type][4].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight * 5 / 4, 0, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][4], 0) > 0) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 1:
                    // The sprite travels from the anchor minus (7, 9) to the target minus (52, 46)
                    // in thirds: slot 0 against target 0 gives (166 - 52 - 54 + 7) / 3 = 22 and
                    // (238 - 46 - 142 + 9) / 3 = 19.
                    this.velocity[0] = (targets[playerIndex][0] - 52 - anchors[this.slot][0] + 7) / 3;
                    this.velocity[1] = (targets[playerIndex][1] - 46 - anchors[this.slot][1] + 9) / 3;
                    this.sprite.startAt(anchors[this.slot][0] - 7, anchors[this.slot][1] - 9);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    this.sprite.moveAndDrawWithBounds(graphics, Game.skillImages[stats[5][this.type]], new int[][] {{62, 42, 2}}, 32, 26, targets[playerIndex][0] - 52, targets[playerIndex][1] - 46, this.velocity[0], this.velocity[1]);
                    break;
                }
                break;

            case 7:
                // Moving attack with a skill bonus of 20 in the roll; it speeds up to a third of
                // the distance at frame 3.
                if (!this.shotFired && this.frameIndex == animTable[this.type][3].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight, 20, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.moveAndDrawBounded(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][3], targets[playerIndex][0], targets[playerIndex][1] - 30, this.velocity[0], this.velocity[1], 0) > 2) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 3:
                    this.velocity[0] = (targets[playerIndex][0] - anchors[this.slot][0]) / 3;
                    this.velocity[1] = (targets[playerIndex][1] - anchors[this.slot][1]) / 3;
                    break;

                // The default label sits before case 5, but Java matches case labels by value, so
                // frame 5 still draws the overlay.
                case 4:
                default:
                    break;

                case 5:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, this.posX - 102, this.posY - 56, 0, 0, 103, 61);
                    break;
                }
                break;

            case 8:
                // Stationary attack on sequence 4 with a skill bonus of 35; the overlays show on
                // frames 3 and 4, the second at the target.
                if (!this.shotFired && this.frameIndex == animTable[this.type][4].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight, 35, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][4], 0) > 0) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 3:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, this.posX - 20, this.posY - 50, 103, 0, 65, 78);
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, this.posX + 4, this.posY + 2, 82, 85, 58, 33);
                    break;

                case 4:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, targets[playerIndex][0] - 58, targets[playerIndex][1] - 35, 82, 85, 58, 33);
                    break;
                }
                break;

            case 9:
                // Reads sequence 5, which only type 3 has, and moves at a third of the distance
                // from frame 3.
                if (!this.shotFired && this.frameIndex == animTable[this.type][5].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight, 0, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.moveAndDrawBounded(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][5], targets[playerIndex][0], targets[playerIndex][1] - 30, this.velocity[0], this.velocity[1], 0) > 2) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 3:
                    this.velocity[0] = (targets[playerIndex][0] - anchors[this.slot][0]) / 3;
                    this.velocity[1] = (targets[playerIndex][1] - anchors[this.slot][1]) / 3;
                    break;

                case 4:
                case 5:
                default:
                    break;

                case 6:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, this.posX - 57, this.posY - 81, 103, 0, 65, 78);
                    break;
                }
                break;

            case 10:
                // Reads sequence 6, which only type 3 has; it is stationary and adds a skill bonus
                // of 100 to the roll.
                if (!this.shotFired && this.frameIndex == animTable[this.type][6].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight, 100, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][6], 0) > 0) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 4:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, this.posX - 36, this.posY - 38, 0, 61, 82, 57);
                    break;

                case 5:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, this.posX + 13, this.posY, 0, 61, 82, 57);
                    break;

                case 6:
                    GraphicsUtil.drawRegion(graphics, Game.effectImage, targets[playerIndex][0] - 73, targets[playerIndex][1] - 120, 168, 0, 73, 116);
                    break;
                }
                break;

            case 11:
                // Stationary attack on sequence 3. Its overlays are placed from the anchor, not
                // from posX and posY, since the unit does not move here.
                if (!this.shotFired && this.frameIndex == animTable[this.type][3].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight, 0, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][3], 0) > 0) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 3:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], anchors[this.slot][0] - 2, anchors[this.slot][1] - 16, 118, 0, 14, 10);
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], anchors[this.slot][0] + 12, anchors[this.slot][1] - 8, 118, 10, 29, 17);
                    break;

                case 4:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], anchors[this.slot][0] - 2, anchors[this.slot][1] - 16, 118, 0, 14, 10);
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], anchors[this.slot][0] + 12, anchors[this.slot][1] - 9, 118, 0, 14, 10);
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], anchors[this.slot][0] + 26, anchors[this.slot][1] - 1, 118, 10, 29, 17);
                    break;

                case 5:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], targets[playerIndex][0] - 40, targets[playerIndex][1] - 60, 127, 13, 20, 14);
                    break;
                }
                break;

            case 12:
                // Stationary attack on sequence 4 rolling with targetHeight * 5 / 4 and no bonus,
                // with overlays on frames 3 to 5 and the last at the target.
                if (!this.shotFired && this.frameIndex == animTable[this.type][4].length - 2) {
                    System.out.println("Type:" + this.type + " image:" + stats[5][this.type]);
                    this.power = this.rollValue(this.targetHeight * 5 / 4, 0, players[playerIndex].defense);
                    this.shotFired = true;
                    animators[playerIndex].setAction(1, 0, 0);
                    animators[playerIndex].mode = Animator.hitMode;
                    animators[playerIndex].showDamage(power, 0, animators[playerIndex].positions[animators[playerIndex].current][0] - 24, animators[playerIndex].positions[animators[playerIndex].current][1] - 80);
                }
                if (this.drawAtPosition(graphics, Game.skillImages[stats[5][this.type]], animTable[this.type][4], 0) > 0) {
                    this.startAt(anchors[this.slot][0], anchors[this.slot][1]);
                    players[playerIndex].addHp(-this.power);
                    result += 3;
                    System.out.println("Type:" + this.type);
                    this.setPosition(0, playerIndex);
                }
                switch (this.frameIndex) {
                case 3:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], this.posX - 7, this.posY - 74, 46, 104, 44, 26);
                    break;

                case 4:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], this.posX + 70, this.posY - 110, 46, 130, 29, 27);
                    break;

                case 5:
                    GraphicsUtil.drawRegion(graphics, Game.skillImages[stats[5][this.type]], targets[playerIndex][0] - 64, targets[playerIndex][1] - 60, 90, 104, 64, 49);
                    break;
                }
                break;
            }
            // The && short-circuit means animate runs only while the bubble is running; it draws
            // after the state switch so it sits on top.
            if (this.effect.running && this.effect.animate(graphics, Game.bubbleImage, this.poseTable[this.pose], 7, 9, 0, -1) > 1) {
                this.effect.hide();
            }
        }
        return result;
    }

    /**
     * A call made while a bubble is running is dropped entirely, so pose changes only when a new
     * bubble starts; pose must be 0 to 2.
     */
    public void showEffect(int effectId, int pose, int x, int y) {
        if (!this.effect.running) {
            this.pose = pose;
            this.effect.show(x, y, effectId);
        }
    }

    /**
     * Returns 0 with no randomness while ResourceLoader.isSuspended(). Otherwise it halves at +
     * skil - df, replaces a result below 1 with 1 + randomInt(3), adds a spread once the halved
     * value reaches 10, and adds 1.
     */
    public int rollValue(int at, int skil, int df) {
        Object at1 = null;
        if (ResourceLoader.isSuspended()) {
            return 0;
        }
        System.out.println("at=" + at + " skil=" + skil + " df=" + df);
        // Example: at 106, skil 0, df 90 gives 16 / 2 = 8, which is below 10, so there is no
        // spread and the result is 9.
        at = (at + skil - df) / 2;
        if (at < 1) {
            // Keeps a low attack against a high defense from returning zero or less; at 50 against
            // df 90 halves to -20 and is replaced here.
            at = Game.randomInt(3) + 1;
        }
        if (at / 5 < 2) {
            skil = 0;
        } else {
            // Example: 132 against df 60 halves to 36; 36 / 5 = 7, so the spread is randomInt(7) -
            // 3 and the result is 37 plus that spread.
            skil = Game.randomInt(at / 5) - at / 10;
        }
        return at + skil + 1;
    }

    static {
        count = 6;
        // Per type, sequence 0 has two frames and sequence 2 has seven frames of five ints each.
        // Sequences 3 and up have the lengths that set each attack's hit frame at length minus 2.
        animTable = new int[][][][] {
            {{{0, 0, 3, 47, 51}, {46, 0, 3, 44, 42}}, {{0, 0, 12, 47, 51}}, {{0, 0, 3, 47, 51}, {0, 0, 1, 47, 51}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 51}, {0, 0, 1, 47, 51}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 51}}, {{0, 0, 3, 47, 51}, {46, 0, 3, 44, 42}, {90, 0, 1, 56, 48}, {90, 0, 4, 56, 48}, {90, 0, 6, 56, 48}, {90, 0, 2, 56, 48}}},
            {{{0, 0, 3, 31, 27}, {31, 0, 3, 28, 26}}, {{0, 0, 12, 31, 27}}, {{0, 0, 3, 31, 27}, {0, 0, 1, 31, 27}, {-100, -100, 2, 1, 1}, {0, 0, 3, 31, 27}, {0, 0, 1, 31, 27}, {-100, -100, 2, 1, 1}, {0, 0, 3, 31, 27}}, {{0, 0, 3, 31, 27}, {31, 0, 3, 28, 26}, {0, 0, 1, 31, 27}, {0, 0, 4, 31, 27}, {59, 0, 6, 28, 26}, {0, 27, 8, 49, 43}, {31, 0, 3, 28, 26}}},
            {{{0, 0, 3, 37, 42}, {37, 0, 3, 37, 42}}, {{0, 0, 12, 37, 42}}, {{0, 0, 3, 37, 42}, {0, 0, 1, 37, 42}, {-100, -100, 2, 1, 1}, {0, 0, 3, 37, 42}, {0, 0, 1, 37, 42}, {-100, -100, 2, 1, 1}, {0, 0, 3, 37, 42}}, {{0, 0, 3, 37, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {74, 0, 3, 44, 42}, {74, 0, 5, 44, 42}, {0, 0, 3, 37, 42}}, {{0, 0, 3, 37, 42}, {37, 0, 2, 37, 42}, {118, 0, 2, 41, 41}, {118, 0, 3, 41, 41}, {118, 0, 2, 41, 41}, {0, 0, 3, 37, 42}}},
            {{{0, 0, 3, 47, 57}, {47, 0, 3, 47, 57}}, {{0, 0, 12, 47, 57}}, {{0, 0, 3, 47, 57}, {0, 0, 1, 47, 57}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 57}, {0, 0, 1, 47, 57}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 57}}, {{0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {94, 0, 3, 47, 59}, {94, 0, 2, 47, 59}, {141, 0, 4, 81, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57}}, {{0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {141, 0, 3, 81, 60}, {141, 0, 3, 81, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57}}, {{0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {94, 0, 3, 47, 59}, {94, 0, 1, 47, 59}, {222, 0, 3, 50, 65}, {272, 0, 4, 66, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57}}, {{0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {222, 0, 3, 50, 65}, {272, 0, 2, 66, 60}, {272, 0, 2, 66, 60}, {272, 0, 2, 66, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57}}},
            {{{0, 0, 3, 58, 48}, {58, 0, 3, 60, 45}}, {{58, 0, 12, 60, 45}}, {{0, 0, 3, 58, 48}, {58, 0, 1, 60, 45}, {-100, -100, 2, 1, 1}, {58, 0, 3, 60, 45}, {58, 0, 1, 60, 45}, {-100, -100, 2, 1, 1}, {58, 0, 3, 60, 45}}, {{0, 0, 3, 58, 48}, {58, 0, 2, 60, 45}, {0, 48, 4, 77, 56}, {77, 48, 3, 72, 47}, {77, 48, 2, 72, 47}, {77, 48, 2, 72, 47}, {77, 48, 3, 72, 47}, {58, 0, 3, 60, 45}}, {{0, 0, 3, 58, 48}, {58, 0, 2, 60, 45}, {0, 104, 2, 46, 60}, {0, 104, 2, 46, 60}, {0, 104, 3, 46, 60}, {0, 104, 2, 46, 60}, {58, 0, 3, 60, 45}}}
        };
        // Columns follow type, which is kind minus one; kind 4 reads column 3, so its range base
        // is 1600, attack 250 and defense 888, before init overrides its targetHeight from
        // players[0].defense.
        stats = new int[][] { 
            {56, 70, 110, 1600, 140}, 
            {75, 87, 95, 150, 105}, 
            {25, 30, 40, 55, 45}, 
            {8, 12, 16, 250, 21}, 
            {15, 25, 40, 888, 60}, 
            {0, 1, 2, 3, 4}
        };
        // One home point per slot, matching the 0 to 2 range of slot.
        anchors = new int[][] { 
            {54, 142}, 
            {73, 206}, 
            {106, 97}
        };
    }
}
