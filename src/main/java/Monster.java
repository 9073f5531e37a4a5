/*
 * Runs one enemy in a lane battle. setup builds its stats from a per-type table, scaled against
 * player[0]'s attack, shield and level. changeState picks the animation state, and render is
 * called each frame to draw that state and move it forward. States 0, 1 and 2 are idle, hit
 * reaction and death. States 3 to 12 are attacks: at their hit frame they roll damage with
 * calcDamage, push the lane's Fighter into its state 1 and spawn an effect carrying the damage,
 * and they subtract that damage from the PlayerCharacter when the animation ends. render reports
 * these moments through its return value, and a ScoreDigits overlay started by startEffect is
 * drawn on top of everything else.
 */
import javax.microedition.lcdui.Graphics;

/**
 * posX, posY and frameIndex used in render come from MovingSprite, as do setPosition, drawStatic
 * and moveAndDrawBounded.
 */
public class Monster extends MovingSprite
{
    /**
     * Animation state: 0 idle, 1 hit reaction, 2 death, 3 to 12 attacks. Within this class it
     * changes only through changeState, which never leaves state 2.
     */
    public int state = 0;
    /**
     * Set by setup and cleared by deactivate when the death animation ends. While false, render
     * returns 0 before drawing anything, the overlay included.
     */
    public boolean active = false;
    public int type = 0;
    public int yOffset = 0;
    /**
     * Can start below zero because of the formula in setup. A value of -1 or lower turns the end
     * of a hit reaction into death.
     */
    public int hp = 0;
    public int maxHp = 0;
    /**
     * Home lane, an index into lanePositions (0 to 2). render has its own lane parameter for the
     * side under attack, so inside render this field is read as this.lane.
     */
    public int lane = 0;
    /**
     * Passed as the last argument to drawStatic in states 1 and 2. render negates it on every
     * call, so a nonzero value alternates sign until frame passes 5 and both are cleared.
     */
    public int flip = 0;
    /**
     * Counts renders while flip is nonzero and is held at 0 otherwise.
     */
    public int frame = 0;
    public static int maxTypes = 6;
    /**
     * Rolled once at an attack's hit frame and kept until the animation ends, when it is
     * subtracted from the player's hp. The fighter's effect receives the same value earlier.
     */
    public int damage = 0;
    /**
     * Guards the hit frame so damage is rolled once per attack. It is cleared only when state 0
     * renders, so a new attack is armed only after at least one idle frame.
     */
    public boolean spawned = false;
    /**
     * Index 3 of this type's first idle frame entry, halved. For type 0 this is 47 / 2 = 23.
     */
    public int halfWidth = 0;
    /**
     * Step passed to moveAndDrawBounded, or to sprite.moveAndDraw in state 6. changeState zeroes
     * it, so an attack stays in place until the frame that writes a fraction of the home-to-target
     * distance.
     */
    public int[] velocity = new int[2];
    /**
     * Row of anchors used by the overlay, set by startEffect. It must be 0 to 2, since anchors has
     * three rows.
     */
    public int effect = 0;
    /**
     * Three rows for overlay.drawNumber, selected by effect. Each row holds a single triple.
     */
    public int[][][] anchors = {
        {{0, 60, 40}},
        {{0, 69, 40}},
        {{0, 78, 40}}
    };
    // animation frames per monster type
    public static int[][][][] frames = {
        {
            {
                {0, 0, 3, 47, 51}, {46, 0, 3, 44, 42}
            },
            {
                {0, 0, 12, 47, 51},},
            {
                {0, 0, 3, 47, 51}, {0, 0, 1, 47, 51}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 51}, {0, 0, 1, 47, 51}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 51},},
            {
                {0, 0, 3, 47, 51}, {46, 0, 3, 44, 42}, {90, 0, 1, 56, 48}, {90, 0, 4, 56, 48}, {90, 0, 6, 56, 48}, {90, 0, 2, 56, 48},}
        },
        {
            {
                {0, 0, 3, 31, 27}, {31, 0, 3, 28, 26}
            },
            {
                {0, 0, 12, 31, 27},},
            {
                {0, 0, 3, 31, 27}, {0, 0, 1, 31, 27}, {-100, -100, 2, 1, 1}, {0, 0, 3, 31, 27}, {0, 0, 1, 31, 27}, {-100, -100, 2, 1, 1}, {0, 0, 3, 31, 27},},
            {
                {0, 0, 3, 31, 27}, {31, 0, 3, 28, 26}, {0, 0, 1, 31, 27}, {0, 0, 4, 31, 27}, {59, 0, 6, 28, 26}, {0, 27, 8, 49, 43}, {31, 0, 3, 28, 26}
            }
        },
        {
            {
                {0, 0, 3, 37, 42}, {37, 0, 3, 37, 42}
            },
            {
                {0, 0, 12, 37, 42},},
            {
                {0, 0, 3, 37, 42}, {0, 0, 1, 37, 42}, {-100, -100, 2, 1, 1}, {0, 0, 3, 37, 42}, {0, 0, 1, 37, 42}, {-100, -100, 2, 1, 1}, {0, 0, 3, 37, 42},},
            {
                {0, 0, 3, 37, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {37, 0, 2, 37, 42}, {74, 0, 2, 44, 42}, {74, 0, 3, 44, 42}, {74, 0, 5, 44, 42}, {0, 0, 3, 37, 42},},
            {
                {0, 0, 3, 37, 42}, {37, 0, 2, 37, 42}, {118, 0, 2, 41, 41}, {118, 0, 3, 41, 41}, {118, 0, 2, 41, 41}, {0, 0, 3, 37, 42},}
        },
        {
            {
                {0, 0, 3, 47, 57}, {47, 0, 3, 47, 57}
            },
            {
                {0, 0, 12, 47, 57},},
            {
                {0, 0, 3, 47, 57}, {0, 0, 1, 47, 57}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 57}, {0, 0, 1, 47, 57}, {-100, -100, 2, 1, 1}, {0, 0, 3, 47, 57},},
            {
                {0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {94, 0, 3, 47, 59}, {94, 0, 2, 47, 59}, {141, 0, 4, 81, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57},},
            {
                {0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {141, 0, 3, 81, 60}, {141, 0, 3, 81, 60},
                {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57},}, {
                {0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {94, 0, 3, 47, 59}, {94, 0, 1, 47, 59}, {222, 0, 3, 50, 65}, {272, 0, 4, 66, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57}
            }, {
                {0, 0, 3, 47, 57}, {47, 0, 2, 47, 57}, {94, 0, 2, 47, 59}, {222, 0, 3, 50, 65}, {272, 0, 2, 66, 60},
                {272, 0, 2, 66, 60}, {272, 0, 2, 66, 60}, {94, 0, 2, 47, 59}, {0, 0, 3, 47, 57}
            }
        },
        {
            {
                {0, 0, 3, 58, 48}, {58, 0, 3, 60, 45}
            },
            {
                {58, 0, 12, 60, 45},},
            {
                {0, 0, 3, 58, 48}, {58, 0, 1, 60, 45}, {-100, -100, 2, 1, 1}, {58, 0, 3, 60, 45}, {58, 0, 1, 60, 45}, {-100, -100, 2, 1, 1}, {58, 0, 3, 60, 45},},
            {
                {0, 0, 3, 58, 48}, {58, 0, 2, 60, 45}, {0, 48, 4, 77, 56}, {77, 48, 3, 72, 47}, {77, 48, 2, 72, 47}, {77, 48, 2, 72, 47}, {77, 48, 3, 72, 47}, {58, 0, 3, 60, 45},},
            {
                {0, 0, 3, 58, 48}, {58, 0, 2, 60, 45}, {0, 104, 2, 46, 60}, {0, 104, 2, 46, 60}, {0, 104, 3, 46, 60}, {0, 104, 2, 46, 60}, {58, 0, 3, 60, 45},}
        }
    };
    /**
     * Indexed [stat][type], not [type][stat]: each inner array is one stat across types 0 to 4, in
     * the order the comment lists. Row 5 maps a type to its GameCanvas.effectImages index, here
     * the same number. For example, typeStats[0][2] = 25 is the base hp of type 2.
     */
    public static int[][] typeStats = {
        //0: hp 1: atk 2: df 3: range 4: speed 5: image index
        {
            56,
            70,
            110,
            1600,
            140
        },
        {
            75,
            87,
            95,
            150,
            105
        },
        {
            25,
            30,
            40,
            55,
            45
        },
        {
            8,
            12,
            16,
            250,
            21
        },
        {
            15,
            25,
            40,
            888,
            60
        },
        {
            0,
            1,
            2,
            3,
            4
        }
    };
    /**
     * Row 3 value for this type, reduced by setup once the player's level passes a threshold.
     */
    public int range = 0;
    /**
     * Row 4 value for this type, reduced alongside range.
     */
    public int speed3 = 0;
    /**
     * Home point of each lane. setup, every changeState and the end of every attack put the
     * monster back here, and attack velocities are measured from it.
     */
    public static int[][] lanePositions = {
        {
            54,
            142
        },
        {
            73,
            206
        },
        {
            106,
            97
        }
    };
    /**
     * Points the attacks head for, indexed by render's lane parameter, which must be 0 or 1 since
     * there are two rows. Moving attacks aim 30 above the stored y.
     */
    public int targetPositions[][] = {
        {
            166,
            238
        },
        {
            197,
            168
        }
    };
    /**
     * Number display started by startEffect and drawn at the end of each render while running. It
     * is stopped once drawNumber returns more than 1.
     */
    public ScoreDigits overlay;
    /**
     * Second sprite drawing extra attack frames in states 5 and 6. changeState calls start on it
     * for states 3 to 8, 11 and 12.
     */
    public MovingSprite sprite;
    /**
     * Copy of row 1 for this type, adjusted in setup against player[0]'s shield.
     */
    public int attackPower = 0;
    /**
     * Copy of row 2 for this type, possibly raised in setup against player[0]'s attack. It lowers
     * the starting hp.
     */
    public int defense = 0;

    public Monster()
    {
        // Built once per monster. setup does not replace these objects, so a monster reused
        // through setup keeps the same overlay and sprite.
        overlay = new ScoreDigits();
        sprite = new MovingSprite();
    }

    //--------------------------------------------
    public void setup(int mtype, PlayerCharacter[] player, int laneIndex)
    {
        // mtype is 1-based: 1 selects column 0 of typeStats and row 0 of frames.
        type = mtype - 1;
        attackPower = typeStats[1][type];
        defense = typeStats[2][type];

        // All scaling reads player[0], whatever lane the monster sits in. For type 0 (defense 110)
        // against attack 200: 160 > 110, so defense becomes 110 + 160 / 4 = 150.
        if((player[0].attack - 40) > defense)
        {
            defense = defense + (player[0].attack - 40) / 4;
        }
        // Applies when attackPower is below shield + 15, which lifts a weak attacker relative to
        // the player's shield.
        if(attackPower < (player[0].shield + 15))
        {
            if(type > 1)
            {
                // For type 2 (attack 30) against shield 50: 30 < 65, so the result is 30 + ((64 -
                // 30) * 13) / 10 = 30 + 44 = 74, before the random shift on the next line.
                attackPower = attackPower + ((((player[0].shield + 14) - attackPower) * 13) / 10);
                attackPower = attackPower + (8 - GameCanvas.randomInt(12));
            }
            else
            {
                // Types 0 and 1 are set straight to shield + 12 and then shifted by 5 minus
                // randomInt(7).
                attackPower = player[0].shield + 12;
                attackPower = attackPower + (5 - GameCanvas.randomInt(7));
            }
        }
        // Type 3 overrides whatever the earlier branches gave: it is always shield + 50, shifted
        // by 10 minus randomInt(20).
        if(type == 3)
        {
            attackPower = player[0].shield + 50;
            attackPower = attackPower + (10 - GameCanvas.randomInt(20));
        }
        range = typeStats[3][type];
        speed3 = typeStats[4][type];
        // Types 0 and 1 shrink from level 5, and types 2 and 4 from level 12. Type 3 keeps its
        // table values at any level.
        switch(type)
        {
            case 0:
            case 1:
                {
                    if(player[0].level > 6)
                    {
                        // Type 0 at level 7: range 1600 * 3 / 10 = 480, speed3 140 * 4 / 10 = 56.
                        range = (typeStats[3][type] * 3) / 10;
                        speed3 = (typeStats[4][type] * 4) / 10;
                    }
                    else
                    {
                        if(player[0].level > 4)
                        {
                            // Levels 5 and 6 only, since higher levels took the branch above. Type
                            // 0 gets range 960 and speed3 98.
                            range = (typeStats[3][type] * 6) / 10;
                            speed3 = (typeStats[4][type] * 7) / 10;
                        }
                    }
                    break;
                }
            case 2:
            case 4:
                {
                    if(player[0].level > 14)
                    {
                        // Type 2 at level 15: range 55 * 3 / 10 = 16, speed3 45 * 4 / 10 = 18.
                        range = (typeStats[3][type] * 3) / 10;
                        speed3 = (typeStats[4][type] * 4) / 10;
                    }
                    else
                    {
                        if(player[0].level > 11)
                        {
                            // Levels 12 to 14. Type 2 gets range 55 * 7 / 10 = 38 and speed3 45 *
                            // 7 / 10 = 31.
                            range = (typeStats[3][type] * 7) / 10;
                            speed3 = (typeStats[4][type] * 7) / 10;
                        }
                    }
                    break;
                }
        }
        lane = laneIndex;
        // This uses the possibly raised defense from above. Type 0 with attack 160 and defense 140
        // gives 56 + (-20 * 3) / 2 = 26. A large enough defense makes hp negative, which
        // later sends the monster into state 2.
        hp = typeStats[0][type] + (((player[0].attack - 40) - defense) * 3) / 2;
        // Same formula as hp, so hp starts equal to maxHp.
        maxHp = typeStats[0][type] + (((player[0].attack - 40) - defense) * 3) / 2;
        setPosition(lanePositions[lane][0], lanePositions[lane][1]);
        // render draws nothing until this is set.
        active = true;
        halfWidth = frames[type][0][0][3] / 2;
    }

    /**
     * Re-entering the current state is ignored, and once in state 2 every call is ignored, so a
     * death animation cannot be interrupted. Each accepted call snaps the monster to its home
     * point with zero velocity. States 9 and 10, like 0 to 2, do not restart the secondary sprite.
     */
    public void changeState(int newState, int player)
    {
        if(state == newState)
        {
            return;
        }
        if(state == 2)
        {
            return;
        }
        state = newState;
        // Because of this reset, each moving attack starts from home, and returning to idle after
        // an attack undoes the travel.
        setPosition(lanePositions[lane][0], lanePositions[lane][1]);
        velocity[0] = 0;
        velocity[1] = 0;
        switch(state)
        {
            case 12:
                {
                    sprite.start();
                    break;
                }
            case 11:
                {
                    sprite.start();
                    break;
                }
            case 4:
                {
                    sprite.start();
                    break;
                }
            case 5:
            case 6:
            case 7:
            case 8:
                {
                    sprite.start();
                    break;
                }
            case 3:
                {
                    sprite.start();
                    break;
                }
        }
    }

    /**
     * In this class it is called only when the death animation ends. The monster then stays
     * invisible until setup runs again.
     */
    public void deactivate()
    {
        active = false;
    }

    /**
     * Puts the monster back to idle between the two hits of a fighter's combo, so that the next
     * changeState(1, 0) is a real transition and not a repeat of the current state. A monster in
     * state 2 stays down, as changeState leaves that state alone.
     */
    public void recover()
    {
        changeState(0, lane);
    }

    /**
     * The lane parameter is the side under attack: it selects player, fighter and targetPositions.
     * this.lane selects the home point. Returns 2 on the frame a hit reaction ends, whether it
     * leads to idle or death. Returns 3 on the frame an attack ends and its damage is applied.
     * Returns 0 otherwise, including when death ends.
     */
    public int render(Graphics g, PlayerCharacter player[], int lane, Fighter fighter[])
    {
        int animDone = 0;
        if(!active)
        {
            return animDone;
        }
        // From flip = 4 and frame 0, five renders give -4, 4, -4, 4, -4 with frame 1 to 5. The
        // sixth render pushes frame to 6 and clears both.
        flip = -flip;
        if(flip != 0)
        {
            frame++;
            if(frame > 5)
            {
                flip = 0;
                frame = 0;
            }
        }
        else
        {
            frame = 0;
        }
        // Rows of frames[type] used here: 0 for idle and hit reaction, 2 for death, 3 to 6 for
        // attacks. Types 0 and 1 have rows 0 to 3, types 2 and 4 rows 0 to 4, and type 3 rows 0 to
        // 6. States 6, 8, 9, 10 and 12 read row 4 or higher, so they need a type that has that
        // row.
        switch(state)
        {
            case 0:
                {
                    drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][0], 0);

                    // Idle re-arms the hit guard for the next attack.
                    spawned = false;

                    break;
                }
            case 1:
                {
                    // Reuses the idle frames but passes flip. A positive return from drawStatic is
                    // taken as the end of the animation.
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][0], flip) > 0)
                    {
                        // A non-negative hp returns to idle. A negative one goes to state 2,
                        // which ends with deactivation.
                        if(hp > -1)
                        {
                            animDone = 2;
                            changeState(0, lane);
                        }
                        else
                        {
                            animDone = 2;
                            changeState(2, lane);
                        }
                    }
                    break;
                }
            case 2:
                {
                    // Death animation from row 2, with flip. Its end deactivates the monster, and
                    // changeState can no longer move it out of this state.
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][2], flip) > 0)
                    {
                        animDone = 0;
                        deactivate();
                    }
                    break;
                }
            case 3:
                {
                    // At the second-to-last frame of row 3, damage is rolled against the attacked
                    // player's shield. The lane's fighter is then put in its state 1, given
                    // Fighter.cols as flip, and sent an effect 24 left of and 80 above its anchor.
                    // The player's hp is not touched yet.
                    if(!spawned && frameIndex == (frames[type][3].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        damage = calcDamage(attackPower, 0, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    // A return above 2 ends the attack: the monster goes home, the stored damage
                    // comes off the player's hp, and it returns to idle.
                    if(moveAndDrawBounded(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][3], targetPositions[lane][0], targetPositions[lane][1] - 30, velocity[0], velocity[1], 0) > 2)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }

                    // Velocity is written after the draw call, so it takes effect on the next
                    // render. At frame 2 it is a quarter of home-to-target: lane 0 from home 0
                    // gives ((166 - 54) / 4, (238 - 142) / 4) = (28, 24). Frames 2 and 3 also draw
                    // a clip 89 left of and 88 above the monster.
                    switch(frameIndex)
                    {
                        case 2:
                            {
                                velocity[0] = (targetPositions[lane][0] - lanePositions[this.lane][0]) / 4;
                                velocity[1] = (targetPositions[lane][1] - lanePositions[this.lane][1]) / 4;
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], posX - 89, posY - 88, 0, 54, 88, 58);
                                break;
                            }
                        case 3:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], posX - 89, posY - 88, 0, 54, 88, 58);
                                break;
                            }
                    }
                    break;
                }
            case 4:
                {
                    // Same hit and end rules as state 3, without the extra clip.
                    if(!spawned && frameIndex == (frames[type][3].length - 2))
                    {
                        damage = calcDamage(attackPower, 0, player[lane].shield);
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(moveAndDrawBounded(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][3], targetPositions[lane][0], targetPositions[lane][1] - 30, velocity[0], velocity[1], 0) > 2)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }

                    switch(frameIndex)
                    {
                        case 2:
                            {
                                velocity[0] = (targetPositions[lane][0] - lanePositions[this.lane][0]) / 4;
                                velocity[1] = (targetPositions[lane][1] - lanePositions[this.lane][1]) / 4;
                                break;
                            }
                    }
                    break;
                }
            case 5:
                {
                    // Same hit and end rules as state 3. During frames 2 to 8 the secondary sprite
                    // draws 69 left of and 26 above the monster.
                    if(!spawned && frameIndex == (frames[type][3].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        damage = calcDamage(attackPower, 0, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(moveAndDrawBounded(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][3], targetPositions[lane][0], targetPositions[lane][1] - 30, velocity[0], velocity[1], 0) > 2)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            {
                                sprite.drawFrame(g, GameCanvas.effectImages[typeStats[5][type]], posX - 69, posY - 26, new int[][] {{26 + 0, 42, 2}, {-10, 42, 2}}, 36, 21);
                                break;
                            }
                        case 8:
                            {
                                sprite.drawFrame(g, GameCanvas.effectImages[typeStats[5][type]], posX - 69, posY - 26, new int[][] {{26 + 0, 42, 2}, {-10, 42, 2}}, 36, 21);
                                // A third of the distance, set only at frame 8, so travel starts
                                // late. Lane 1 from home 1 gives ((197 - 73) / 3, (168 - 206) / 3)
                                // = (41, -12), with Java division truncating toward zero.
                                velocity[0] = (targetPositions[lane][0] - lanePositions[this.lane][0]) / 3;
                                velocity[1] = (targetPositions[lane][1] - lanePositions[this.lane][1]) / 3;
                                break;
                            }
                    }
                    break;
                }
            case 6:
                {
                    // attackPower is raised by a quarter before the roll, so 80 becomes 100. The
                    // monster is drawn with drawStatic while the secondary sprite moves toward the
                    // target.
                    if(!spawned && frameIndex == (frames[type][4].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        damage = calcDamage((attackPower * 5) / 4, 0, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][4], 0) > 0)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 1:
                            {
                                // A third of the sprite's path, which runs from 7 left of and 9
                                // above home to 52 left of and 46 above the target. Lane 0 from
                                // home 0 runs from (47, 133) to (114, 192), giving (67 / 3, 59 /
                                // 3) = (22, 19).
                                velocity[0] = ((targetPositions[lane][0] - 52 - lanePositions[this.lane][0]) + 7) / 3;
                                velocity[1] = ((targetPositions[lane][1] - 46 - lanePositions[this.lane][1]) + 9) / 3;
                                sprite.setPosition(lanePositions[this.lane][0] - 7, lanePositions[this.lane][1] - 9);
                                break;
                            }
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            {
                                sprite.moveAndDraw(g, GameCanvas.effectImages[typeStats[5][type]], new int[][] {{62, 42, 2}}, 32, 26, targetPositions[lane][0] - 52, targetPositions[lane][1] - 46, velocity[0], velocity[1]);
                                break;
                            }
                    }
                    break;
                }
            case 7:
                {
                    if(!spawned && frameIndex == (frames[type][3].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        // Adds 20 as skill: attack 80 against shield 40 gives (80 + 20 - 40) / 2 =
                        // 30 before any spread.
                        damage = calcDamage(attackPower, 20, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(moveAndDrawBounded(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][3], targetPositions[lane][0], targetPositions[lane][1] - 30, velocity[0], velocity[1], 0) > 2)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 3:
                            {
                                // A third of home-to-target, set at frame 3. Frame 5 draws a clip
                                // from the strip image behind the monster.
                                velocity[0] = (targetPositions[lane][0] - lanePositions[this.lane][0]) / 3;
                                velocity[1] = (targetPositions[lane][1] - lanePositions[this.lane][1]) / 3;
                                break;
                            }
                        case 5:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, posX - 102, posY - 56, 0, 0, 103, 61);
                                break;
                            }
                    }
                    break;
                }
            case 8:
                {
                    if(!spawned && frameIndex == (frames[type][4].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        // Adds 35 as skill. The monster stays put with drawStatic on row 4.
                        damage = calcDamage(attackPower, 35, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][4], 0) > 0)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 3:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, posX - 20, posY - 50, 103, 0, 65, 78);
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, posX + 4, posY + 2, 82, 85, 58, 33);
                                break;
                            }
                        case 4:
                            {
                                // Frame 4 draws at the target point rather than near the monster.
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, targetPositions[lane][0] - 58, targetPositions[lane][1] - 35, 82, 85, 58, 33);
                                break;
                            }
                    }
                    break;
                }
            case 9:
                {
                    // Row 5 exists only for type 3. The hit rolls with no skill bonus.
                    if(!spawned && frameIndex == (frames[type][5].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        damage = calcDamage(attackPower, 0, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(moveAndDrawBounded(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][5], targetPositions[lane][0], targetPositions[lane][1] - 30, velocity[0], velocity[1], 0) > 2)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 3:
                            {
                                velocity[0] = (targetPositions[lane][0] - lanePositions[this.lane][0]) / 3;
                                velocity[1] = (targetPositions[lane][1] - lanePositions[this.lane][1]) / 3;
                                break;
                            }
                        case 6:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, posX - 57, posY - 81, 103, 0, 65, 78);
                                break;
                            }
                    }
                    break;
                }
            case 10:
                {
                    if(!spawned && frameIndex == (frames[type][6].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        // Adds 100 as skill, the largest bonus here. It uses row 6, which exists
                        // only for type 3.
                        damage = calcDamage(attackPower, 100, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][6], 0) > 0)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 4:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, posX - 36, posY - 38, 0, 61, 82, 57);
                                break;
                            }
                        case 5:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, posX + 13, posY, 0, 61, 82, 57);
                                break;
                            }
                        case 6:
                            {
                                // Frame 6 draws a clip at the target point.
                                CodeUtils.drawImageClipped(g, GameCanvas.stripImage, targetPositions[lane][0] - 73, targetPositions[lane][1] - 120, 168, 0, 73, 116);
                                break;
                            }
                    }
                    break;
                }
            case 11:
                {
                    // Drawn in place from row 3. The extra clips are placed relative to the home
                    // point of this.lane rather than to posX and posY.
                    if(!spawned && frameIndex == (frames[type][3].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        damage = calcDamage(attackPower, 0, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][3], 0) > 0)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 3:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], lanePositions[this.lane][0] - 2, lanePositions[this.lane][1] - 16, 118, 0, 14, 10);
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], lanePositions[this.lane][0] + 12, lanePositions[this.lane][1] - 8, 118, 10, 29, 17);
                                break;
                            }
                        case 4:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], lanePositions[this.lane][0] - 2, lanePositions[this.lane][1] - 16, 118, 0, 14, 10);
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], lanePositions[this.lane][0] + 12, lanePositions[this.lane][1] - 9, 118, 0, 14, 10);
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], lanePositions[this.lane][0] + 26, lanePositions[this.lane][1] - 1, 118, 10, 29, 17);
                                break;
                            }
                        case 5:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], targetPositions[lane][0] - 40, targetPositions[lane][1] - 60, 127, 13, 20, 14);
                                break;
                            }
                    }
                    break;
                }
            case 12:
                {
                    // Same quarter raise as state 6, but with drawStatic on row 4 and clips that
                    // end at the target point on frame 5.
                    if(!spawned && frameIndex == (frames[type][4].length - 2))
                    {
                        System.out.println(new StringBuffer().append("Type:").append(type).append(" image:").append(typeStats[5][type]).toString());
                        damage = calcDamage((attackPower * 5) / 4, 0, player[lane].shield);
                        spawned = true;
                        fighter[lane].changeState(1, 0, 0);
                        fighter[lane].flip = Fighter.cols;
                        fighter[lane].spawnEffect(damage, 0, fighter[lane].anchors[fighter[lane].mapIndex][0] - 24, fighter[lane].anchors[fighter[lane].mapIndex][1] - 80);
                    }
                    if(drawStatic(g, GameCanvas.effectImages[typeStats[5][type]], frames[type][4], 0) > 0)
                    {
                        setPosition(lanePositions[this.lane][0], lanePositions[this.lane][1]);
                        player[lane].addHp(-damage);
                        animDone = 3;
                        System.out.println(new StringBuffer().append("Type:").append(type).toString());
                        changeState(0, lane);
                    }
                    switch(frameIndex)
                    {
                        case 3:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], posX - 7, posY - 74, 46, 104, 44, 26);
                                break;
                            }
                        case 4:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], posX + 70, posY - 110, 46, 130, 29, 27);
                                break;
                            }
                        case 5:
                            {
                                CodeUtils.drawImageClipped(g, GameCanvas.effectImages[typeStats[5][type]], targetPositions[lane][0] - 64, targetPositions[lane][1] - 60, 90, 104, 64, 49);
                                break;
                            }
                    }
                    break;
                }
        }
        // Drawn after the state switch, so the number lies over the monster. It uses the anchors
        // row chosen by startEffect.
        if(overlay.running && (overlay.drawNumber(g, GameCanvas.sceneImage, anchors[effect], 7, 9, 0, -1) > 1))
        {
            overlay.stop();
        }
        return animDone;
    }

    //-----------------------------------------------------------
    public void startEffect(int type, int effectNum, int posX, int posY)
    {
        if(overlay.running)
        {
            return;
        }
        effect = effectNum;
        overlay.initPosition(posX, posY, type);
    }

    //-----------------------------------------------------------

    public int calcDamage(int attack, int skill, int df)
    {
        System.out.println(new StringBuffer().append("at=").append(attack).append(" skil=").append(skill).append(" df=").append(df).toString());
        // Java truncates toward zero. 10 attack against 40 defense gives -15, which the next check
        // replaces.
        int damage = (attack + skill - df) / 2;
        if(damage < 1)
        {
            damage = GameCanvas.randomInt(3) + 1;
        }

        int rand = 0;
        // damage / 5 < 2 holds for every damage up to 9, so small hits get no spread.
        if((damage / 5) < 2)
        {
            rand = 0;
        }
        else
        {
            // For a base of 30 this is randomInt(6) - 3.
            rand = GameCanvas.randomInt(damage / 5) - (damage / 10);
        }

        damage = damage + rand;
        // Added after the spread, so a base of 1 with no spread returns 2.
        damage = damage + 1;
        return damage;
    }

}
