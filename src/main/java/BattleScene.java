/*
 * Runs one turn-based fight as a per-frame state machine. Each frame the caller passes a key to
 * updateFrame, which draws for the current state and then hands the key to handleInput. State 0
 * builds the enemies from fightTable along with the Fighter and Monster objects. States -3 and -4
 * fade in and load images, state 1 runs the turns, -1 and -2 show the HUD skill and item lists,
 * and 98 and 99 play the loss and win sequences. turnOrder, turnIndex and advanceTurn decide who
 * acts: party input moves through inputPhase values, and enemy turns run through tickEnemyAttack.
 * setState(99) calls buildResultTable, whose texts and stats the win sequence then steps through
 * with step and textIndex.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleScene {
	/**
	 * Phase read by updateFrame's switch: 0 setup, -3 and -4 fade-in, 1 battle, -1 skill list, -2
	 * item list, 98 loss, 99 win. Any value above 0 also enables key 6 in handleInput.
	 */
	public int state = 0;
	public int counter = 0;
	/**
	 * Set during setup and cleared on the first state-1 frame, so sound 5 is stopped only once per
	 * fight.
	 */
	public boolean firstUpdate = true;
	public int[][] partyPositions = { { 35, 205 }, { 15, 218 }, { 55, 218 } };
	/**
	 * Loaded in state -3, drawn by drawBattleField and released when the fight ends.
	 */
	public Image background;
	public int turnIndex = 0;
	// party members use ids 0..partySize-1, enemies use 2 + their index
	public int[] turnOrder;
	/**
	 * Command on the wheel, kept in 0..2 by wrapping in handleInput. On confirm, 0 attacks or asks
	 * for a target, 1 opens the skill list and 2 opens the item list.
	 */
	public int commandIndex = 0;
	/**
	 * Input sub-step for the party's turn. 0 picks a command, 1 picks an enemy to attack, 5 picks
	 * an enemy for a skill, and 3 or 4 picks a party member for a skill or item. 2 means an action
	 * is under way and no key is handled.
	 */
	public int inputPhase = 0;
	/**
	 * Frame counter for the fades, and the sub-step number inside the 98 and 99 sequences.
	 */
	public int step = 0;
	public int[][] iconOffsets = { { 23, 0 }, { 23, 23 }, { 69, 0 }, { 0, 0 }, { 0, 23 },
			{ 46, 0 } };
	public int[][] markerPoints = { { 42, 230 }, { 38, 236 }, { 48, 236 } };
	public int[][] markerPointsAlt = { { 72, 32 }, { 68, 38 }, { 78, 38 } };
	/**
	 * Set when state 1 advances the turn. While it is true, updateFrame calls tickEnemyAttack
	 * every frame; an enemy clears it when it starts its attack.
	 */
	public boolean enemyTurn = false;
	/**
	 * Number of live slots in enemies and enemyTypes, from 1 to 3.
	 */
	public int enemyCount = 0;
	/**
	 * Type per enemy slot. State 0's image loop walks all three entries and skips entries that are
	 * 0.
	 */
	public int[] enemyTypes = new int[3];
	// per fight id: { 0, random enemy types... } or { enemy count, enemy types... }
	public int[][] fightTable = { { 0, 1, 2 }, {}, {}, {}, {}, {}, {}, {}, {},
			{ 0, 3, 5 }, { 0, 3, 5 }, {}, {}, {}, {}, {}, {}, {}, {},
			{ 0, 3, 5 }, { 1, 4 }, {} };
	/**
	 * Index 0 adds up what the enemies' render calls return, and index 1 adds up what the
	 * fighters' updateAndDraw calls return. The turn moves on only when both totals exceed 1, and
	 * both are reset to 0 then.
	 */
	public int[] doneCounts = new int[2];
	/**
	 * Fixed to 1 by state 0; loops, toggles and bounds all go through this value.
	 */
	public int partySize = 0;
	/**
	 * turnOrder id of the party member whose turn it is. Attacks, skills and MP costs are applied
	 * to this fighter.
	 */
	public int activeFighter = 0;
	/**
	 * Last skill picked per party id. It places the HUD cursor and is the skill used once a target
	 * is confirmed in phase 3 or 5.
	 */
	public int[] lastSkill = new int[2];
	/**
	 * Index into enemies chosen by the player. After each turn advance it is moved back to an
	 * enemy with hp of at least 0.
	 */
	public int targetEnemy = 0;
	/**
	 * Party index picked at random by tickEnemyAttack and passed to each enemy's render.
	 */
	public int targetFighter = 0;
	public int[] spareSlots = new int[2];
	/**
	 * Frame counter shared by two paths: state 1 uses it for the pause after a party action, and
	 * tickEnemyAttack uses it for the delay before an enemy acts.
	 */
	public int tickTimer = 0;
	/**
	 * Pointer drawn over the chosen enemy or party member in phases 1, 3, 4 and 5.
	 */
	private Animation cursorAnimation;
	/**
	 * Reward lines from buildResultTable: one experience line per party member, then one gold
	 * line.
	 */
	public String[] rewardTexts;
	public String[] levelUpTexts;
	public String[] newSkillTexts;
	/**
	 * One row per member who levelled. Columns 0 to 3 are the shown hp, mp, attack and shield, and
	 * columns 4 to 7 are the targets they count up to.
	 */
	public int[][] levelUpStats;
	/**
	 * Per party member, the pair returned by addExp. Index 0 above 0 marks a level-up, and index 1
	 * above 0 is a new skill id.
	 */
	public int[][] expResults;
	/**
	 * Used as a write cursor inside buildResultTable, then as the index of the text on screen
	 * during the win sequence.
	 */
	public int textIndex = 0;
	/**
	 * On a loss, 1 changes to screen 15 and returns false; any other value makes updateFrame
	 * return true instead.
	 */
	public int lossMode = 1;
	/**
	 * Row of fightTable used by the next state-0 setup, so it must be set before that frame.
	 */
	public int fightId = 0;
	public Monster[] enemies = new Monster[3];
	public Fighter[] fighters = new Fighter[2];
	/**
	 * Party member chosen in phases 3 and 4. It flips between 0 and 1 only when partySize exceeds
	 * 1.
	 */
	public int selectedFighter = 0;
	public int selectedItem = -1;
	/**
	 * Recomputed each state-1 frame as the number of enemies whose active flag is false. When it
	 * reaches enemyCount the fight is won.
	 */
	public int defeatedCount = 0;
	/**
	 * Banner that slides in the win or loss picture; setState places it before each sequence.
	 */
	public MovingSprite banner;
	public int[][] cursorFrames = { { 69, 60, 2 }, { 69, 58, 2 } };

	/**
	 * Starts the cursor animation once, so it runs across every fight this scene plays.
	 */
	public BattleScene() throws Exception {
		this.cursorAnimation = new Animation();
		this.cursorAnimation.start();
		this.banner = new MovingSprite();
	}

	/**
	 * Paces one enemy action. Every tenth call checks the actor at turnIndex: a living enemy picks
	 * a random party member and switches into an attack state chosen by its type, while an enemy
	 * with hp below 0 loses its turn. On a party id the call only cycles the timer.
	 */
	public void tickEnemyAttack(PlayerCharacter[] players) {
		// While ResourceLoader.aok() returns true, no enemy acts and the timer does not move.
		if (ResourceLoader.aok())
			return;
		this.tickTimer += 1;
		if (this.tickTimer > 9) {
			this.tickTimer = 0;
			// Party ids are below partySize, so only an enemy's turn gets past this test.
			if (this.turnOrder[this.turnIndex] > this.partySize - 1)
				if (this.enemies[(this.turnOrder[this.turnIndex] - 2)].hp > -1) {
					// Clearing the flag stops further calls until state 1 advances the turn again.
					this.enemyTurn = false;
					// State 2 marks a downed fighter. State 1 switches to 98 before calling here
					// when every member is down, so this retry loop always has a living member to
					// find.
					this.targetFighter = GameCanvas.randomInt(this.partySize);
					while (this.fighters[this.targetFighter].state == 2)
						this.targetFighter = GameCanvas.randomInt(this.partySize);
					// Monster type decides the attack state: type 0 uses 3, type 1 uses 4, type 2
					// uses 5 or 6, type 3 uses 7 to 10, and type 4 uses 11 or 12. Other types do
					// nothing, which leaves the turn waiting.
					switch (this.enemies[(this.turnOrder[this.turnIndex] - 2)].type) {
					case 0:
						this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(3, this.targetFighter);
						break;
					case 1:
						this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(4, this.targetFighter);
						break;
					case 2:
						int special = 0;
						if (GameCanvas.randomInt(100) > 70)
							special = 1;
						if (special == 0)
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(5, this.targetFighter);
						else
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(6, this.targetFighter);
						break;
					case 3:
						int pick = 0;
						// The thresholds are checked in rising order and each later one overwrites
						// pick. A roll of 60 passes 30 and 55 but not 80, so pick ends as 2 and
						// the state is 9.
						int roll = GameCanvas.randomInt(100);
						if (roll > 30)
							pick = 1;
						if (roll > 55)
							pick = 2;
						if (roll > 80)
							pick = 3;
						if (pick == 0)
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(7, this.targetFighter);
						if (pick == 1)
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(8, this.targetFighter);
						if (pick == 2)
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(9, this.targetFighter);
						if (pick == 3)
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(10, this.targetFighter);
						break;
					case 4:
						int heavy = 0;
						if (GameCanvas.randomInt(100) > 70)
							heavy = 1;
						if (heavy == 0)
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(11, this.targetFighter);
						else
							this.enemies[(this.turnOrder[this.turnIndex] - 2)].changeState(12, this.targetFighter);
						break;
					default:
						break;
					}

				} else {
					// Skips a dead enemy's turn. Setting the timer to 4 means the next enemy waits
					// six calls instead of ten.
					advanceTurn();
					this.tickTimer = 4;
				}
		}
	}

	/**
	 * Moves turnIndex to the next entry, wrapping to 0 past the end. A downed party member's entry
	 * is skipped by calling itself again, and activeFighter is set when the entry is a party id.
	 */
	public void advanceTurn() {
		this.turnIndex += 1;
		if (this.turnIndex > this.turnOrder.length - 1)
			this.turnIndex = 0;
		// Party entries sit at the front of turnOrder, so an index below partySize means the new
		// turn is a party turn, which starts again at command choice.
		if (this.turnIndex < this.partySize)
			this.inputPhase = 0;
		if (this.turnOrder[this.turnIndex] < this.partySize) {
			// skip fighters that are down
			if (this.fighters[this.turnOrder[this.turnIndex]].state == 2) {
				advanceTurn();
			}
			this.activeFighter = this.turnOrder[this.turnIndex];
		}
	}

	/**
	 * Called once per frame. It dispatches on state, then draws HUD number 4 when state is above
	 * 0, and finally passes the key to handleInput. It returns true only after a finished fight
	 * has released its images and set state back to 0, which is the caller's sign to leave the
	 * battle.
	 */
	public boolean updateFrame(Graphics graphics,
			PlayerCharacter[] players, int key,
			int keyFlags) {
		switch (this.state) {
		// Fade-in over the drawn field. The fill value falls by 25 per frame, from 250 at step 0
		// to 0 at step 10, and state 1 begins once step reaches 11.
		case -4:
			drawBattleField(graphics, players);
			for (int n = 0; n < this.partySize; n++) {
				this.fighters[n].updateAndDraw(graphics,
						players[n], this.enemies,
						this.targetEnemy, this.enemyCount, this);
			}
			for (int n = 0; n < this.enemyCount; n++) {
				this.enemies[n].render(graphics, players,
						this.targetFighter, this.fighters);
			}
			CodeUtils.pixelBuffer = null;
			CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight,
					0, 250 - this.step * 25, 5);
			this.step += 1;
			CodeUtils.drawPixelBuffer(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight,
					5);
			if (this.step > 10) {
				this.step = 0;
				CodeUtils.pixelBuffer = null;
				this.state = 1;
			}
			break;
		// Holds a fill value of 128 for four frames. After that it loads the battle images and the
		// per-member fighter images, then hands over to the -4 fade.
		case -3:
			if (this.step == 0)
				CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight,
						0, 128, 5);
			this.step += 1;
			CodeUtils.drawPixelBuffer(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight,
					5);
			if (this.step > 3) {
				this.step = 0;
				CodeUtils.pixelBuffer = null;
				this.state = -4;
				this.background = GameCanvas.loadImage("/f0.png");
				GameCanvas.sceneImage = GameCanvas
						.loadImage("/fightlingjian.png");
				GameCanvas.extraImage = GameCanvas.loadImage("/guang.png");
				for (int n = 0; n < this.partySize; n++)
					GameCanvas.fighterImages[n] = GameCanvas.loadImage("/playfightImage" + n + ".png");
			}
			break;
		case -2:
			// paintItems returns {party member, item}. An item of -2 means back, and -1 means
			// nothing chosen yet.
			int[] picked = GameCanvas.hud.paintItems(graphics,
					players, key);
			GameCanvas.drawNumber(graphics, 12);
			// The list used this key, so handleInput gets 999, which matches none of its cases.
			key = 999;
			switch (picked[1]) {
			case -2:
				this.state = 1;
				break;
			case -1:
				break;
			default:
				this.selectedItem = picked[1];
				this.selectedFighter = picked[0];
				this.inputPhase = 2;
				// State 1 is restored before the fighter's state is changed, so the item action
				// plays on the battle screen.
				setState(players, 1);
				this.fighters[this.selectedFighter].itemSlot = this.selectedItem;
				this.fighters[this.selectedFighter].changeState(13, this.targetEnemy,
						10);
				break;
			}
			break;
		case -1:
			int skill = GameCanvas.hud.paintSkills(
					graphics, players, key);
			GameCanvas.drawNumber(graphics, 12);
			key = 999;
			// -2 from paintSkills means back; values of 0 or more are skill ids.
			if (skill == -2) {
				setState(players, 1);
			} else if (skill > -1) {
				System.out.println("skill=" + skill);
				// lastSkill is indexed by party id, so the current turnOrder entry must belong to
				// the party.
				this.lastSkill[this.turnOrder[this.turnIndex]] = skill;
				setState(players, 1);
				// setState(1) runs first, so useSkill's inputPhase change (3 or 5) lands on a live
				// battle screen.
				useSkill(players, 0, skill);
			}
			break;
		case 0:
			// Resets everything for a new fight and moves to the -3 fade in the same frame.
			this.state = -3;
			this.turnIndex = 0;
			this.tickTimer = 0;
			this.firstUpdate = true;
			this.targetEnemy = 0;
			this.doneCounts[0] = 0;
			this.doneCounts[1] = 0;
			this.inputPhase = 0;
			this.activeFighter = 0;
			this.enemyTurn = false;
			this.lastSkill[0] = 0;
			this.lastSkill[1] = 0;
			System.out.println("speFightID=" + this.fightId);
			// A first entry of 0 means a random count of 1 + randomInt(3). Each slot then takes a
			// random type from index 1 + randomInt(length - 1); a row of length 2 or less leaves
			// the types unchanged.
			if (this.fightTable[this.fightId][0] == 0) {
				this.enemyCount = (1 + GameCanvas.randomInt(3));
				for (int n = 0; n < this.enemyCount; n++) {
					if (this.fightTable[this.fightId].length > 2)
						this.enemyTypes[n] = this.fightTable[this.fightId][(1 + GameCanvas
								.randomInt(this.fightTable[this.fightId].length - 1))];
				}
			} else {
				// Fixed count: slot 0 takes index 1 and slot 1 takes index 2. With a count of 3,
				// rows longer than 3 fill slots 1 and 2 at random from index 2 on; otherwise both
				// copy index 2.
				this.enemyCount = this.fightTable[this.fightId][0];
				this.enemyTypes[0] = this.fightTable[this.fightId][1];
				if (this.enemyCount == 2)
					this.enemyTypes[1] = this.fightTable[this.fightId][2];
				if (this.enemyCount == 3) {
					if (this.fightTable[this.fightId].length > 3) {
						this.enemyTypes[1] = this.fightTable[this.fightId][(2 + GameCanvas
								.randomInt(this.fightTable[this.fightId].length - 2))];
						this.enemyTypes[2] = this.fightTable[this.fightId][(2 + GameCanvas
								.randomInt(this.fightTable[this.fightId].length - 2))];
					} else {
						this.enemyTypes[1] = this.fightTable[this.fightId][2];
						this.enemyTypes[2] = this.fightTable[this.fightId][2];
					}
				}
			}
			System.out.println("enemyNum=" + this.enemyCount);
			this.partySize = 1;
			this.turnOrder = null;
			// With partySize 1 and three enemies, turnOrder becomes {0, 2, 3, 4}.
			this.turnOrder = new int[this.partySize + this.enemyCount];
			// Loads each effect image named by Monster.typeStats[5] only if its slot is still
			// empty. Type 4 also needs the /fk.png strip.
			for (int n = 0; n < this.enemyTypes.length; n++) {
				if (this.enemyTypes[n] > 0) {
					if (GameCanvas.effectImages[Monster.typeStats[5][(this.enemyTypes[n] - 1)]] == null)
						GameCanvas.effectImages[Monster.typeStats[5][(this.enemyTypes[n] - 1)]] = GameCanvas.loadImage("/emfightImage" + Monster.typeStats[5][(this.enemyTypes[n] - 1)] + ".png");
					switch (this.enemyTypes[n]) {
					case 4:
						GameCanvas.stripImage = GameCanvas.loadImage("/fk.png");
						break;
					default:
						break;
					}
				}
			}
			System.out.println("123123=" + Monster.lanePositions[0][0] + " 13 213="
					+ Fighter.enemyPositions[0][0]);
			for (int n = 0; n < this.partySize; n++) {
				this.turnOrder[n] = n;
				this.fighters[n] = new Fighter();
				this.fighters[n].activate(n, n);
			}
			for (int n = 0; n < this.enemyCount; n++) {
				// Enemy n gets id n + 2, so enemy 1 becomes id 3 and is found at enemies[3 - 2].
				this.turnOrder[(this.partySize + n)] = (n + 2);
				System.out.println("enemyInfo[i]=" + this.enemyTypes[n]);
				this.enemies[n] = new Monster();
				this.enemies[n].setup(this.enemyTypes[n], players, n);
			}
			SoundMenu.playSound(2);
			break;
		case 1:
			if (this.firstUpdate) {
				this.firstUpdate = false;
				SoundMenu.stopSound(5);
			}
			drawBattleField(graphics, players);
			// Two different death tests are used: inactive enemies decide the win, while hp below
			// 0 blocks turn changes and retargeting.
			this.defeatedCount = 0;
			int deadEnemies = 0;
			for (int n = 0; n < this.enemyCount; n++) {
				this.doneCounts[0] += this.enemies[n].render(graphics,
						players, this.targetFighter, this.fighters);
				if (!this.enemies[n].active)
					this.defeatedCount += 1;
				if (this.enemies[n].hp < 0)
					deadEnemies++;
			}
			int deadFighters = 0;
			int idleFighters = 0;
			for (int n = 0; n < this.partySize; n++) {
				this.doneCounts[1] += this.fighters[n].updateAndDraw(graphics,
						players[n], this.enemies,
						this.targetEnemy, this.enemyCount, this);
				if (this.fighters[n].state == 2)
					deadFighters++;
				if ((this.fighters[n].pendingAction == -1)
						&& (this.fighters[n].state != 10))
					idleFighters++;
			}
			// The win check comes before the loss check, so a frame where both sides fall counts
			// as a win. Returning early skips handleInput for that frame.
			if (this.defeatedCount == this.enemyCount) {
				setState(players, 99);
				return false;
			}
			if (deadFighters == this.partySize) {
				setState(players, 98);
				return false;
			}
			// Both sides must report more than 1 since the last reset, and at least one enemy must
			// have hp of 0 or more. That last condition guarantees the retarget loops below can
			// stop.
			if ((this.doneCounts[0] > 1)
					&& (this.doneCounts[1] > 1)
					&& (deadEnemies != this.enemyCount)) {
				// Ids below 2 are the party's. After a party action the turn waits nine more
				// frames before it moves on, while an enemy turn moves on at once.
				if (this.turnOrder[this.turnIndex] < 2) {
					this.tickTimer += 1;
					if (this.tickTimer > 8) {
						this.doneCounts[0] = 0;
						this.doneCounts[1] = 0;
						advanceTurn();
						this.enemyTurn = true;
						// Walks targetEnemy backwards, wrapping at 0, until it points at an enemy
						// with hp of at least 0.
						while (this.enemies[this.targetEnemy].hp < 0) {
							this.targetEnemy -= 1;
							if (this.targetEnemy < 0)
								this.targetEnemy = (this.enemyCount - 1);
						}
						this.tickTimer = 0;
					}
				} else {
					this.doneCounts[0] = 0;
					this.doneCounts[1] = 0;
					advanceTurn();
					this.enemyTurn = true;
					while (this.enemies[this.targetEnemy].hp < 0) {
						this.targetEnemy -= 1;
						if (this.targetEnemy < 0)
							this.targetEnemy = (this.enemyCount - 1);
					}
					this.tickTimer = 0;
				}
			}
			// On a party turn, the command wheel or a selection cursor is drawn for the current
			// input phase.
			if (this.turnOrder[this.turnIndex] < 2) {
				switch (this.inputPhase) {
				case 0:
					drawSkillIcon(graphics, 0, 238, this.commandIndex);
					for (int n = 0; n < this.enemyCount; n++) {
						if (this.enemies[n].active) {
							// Two 16-pixel pieces from source x 16 form the 32-pixel bar
							// background behind the fill, which comes from source x 0.
							CodeUtils.drawImageClipped(graphics,
									GameCanvas.sceneImage,
									Monster.lanePositions[this.enemies[n].lane][0]
									- this.enemies[n].halfWidth - 16,
									Monster.lanePositions[this.enemies[n].lane][1] - 61, 16, 87, 16, 3);

							CodeUtils.drawImageClipped(graphics, GameCanvas.sceneImage, Monster.lanePositions[this.enemies[n].lane][0] - this.enemies[n].halfWidth, Monster.lanePositions[this.enemies[n].lane][1] - 61, 16, 87, 16, 3);

							// health bar, 32 pixels at full health
							int barWidth = this.enemies[n].hp * 32 / this.enemies[n].maxHp;
							// Example: hp 20 of maxHp 30 gives 20 * 32 / 30 = 21, which draws one
							// full 16-pixel piece and then a 5-pixel piece at offset 16.
							for (int seg = 0; seg < barWidth / 16; seg++)
								CodeUtils.drawImageClipped(
										graphics,
										GameCanvas.sceneImage,
										Monster.lanePositions[this.enemies[n].lane][0]
										- this.enemies[n].halfWidth - 16 + seg * 16, Monster.lanePositions[this.enemies[n].lane][1] - 61, 0, 87, 16, 3);
							CodeUtils.drawImageClipped(
									graphics,
									GameCanvas.sceneImage,
									Monster.lanePositions[this.enemies[n].lane][0]
									- this.enemies[n].halfWidth - 16 + barWidth / 16 * 16, Monster.lanePositions[this.enemies[n].lane][1] - 61, 0, 87, barWidth % 16, 3);
						}
					}
					break;
				case 1:
				case 5:
					this.cursorAnimation.drawFrame(
							graphics,
							GameCanvas.sceneImage,
							Monster.lanePositions[this.targetEnemy][0]
							- this.enemies[this.targetEnemy].halfWidth - 6, Monster.lanePositions[this.targetEnemy][1] - 75, this.cursorFrames, 12, 16);

					GameCanvas.drawNumber(graphics, 2);
					for (int n = 0; n < this.enemyCount; n++)
						if (this.enemies[n].active) {
							System.out.println("emb" + this.enemies[n].hp + " ty" + this.enemies[n].type);

							CodeUtils.drawImageClipped(graphics, GameCanvas.sceneImage, Monster.lanePositions[this.enemies[n].lane][0] - this.enemies[n].halfWidth - 16, Monster.lanePositions[this.enemies[n].lane][1] - 61, 16, 87, 16, 3);

							CodeUtils.drawImageClipped(graphics, GameCanvas.sceneImage, Monster.lanePositions[this.enemies[n].lane][0] - this.enemies[n].halfWidth, Monster.lanePositions[this.enemies[n].lane][1] - 61, 16, 87, 16, 3);

							int barWidth = this.enemies[n].hp * 32 / this.enemies[n].maxHp;
							for (int seg = 0; seg < barWidth / 16; seg++)
								CodeUtils.drawImageClipped(
										graphics,
										GameCanvas.sceneImage,
										Monster.lanePositions[this.enemies[n].lane][0]
										- this.enemies[n].halfWidth - 16 + seg * 16, Monster.lanePositions[this.enemies[n].lane][1] - 61, 0, 87, 16, 3);
							CodeUtils.drawImageClipped(
									graphics,
									GameCanvas.sceneImage,
									Monster.lanePositions[this.enemies[n].lane][0]
									- this.enemies[n].halfWidth - 16 + barWidth / 16 * 16, Monster.lanePositions[this.enemies[n].lane][1] - 61, 0, 87, barWidth % 16, 3);
						}
					break;
				case 3:
				case 4:
					// The cursor sits over the selected party member's anchor point, 30 pixels
					// left and 65 up.
					this.cursorAnimation.drawFrame(graphics, GameCanvas.sceneImage, this.fighters[this.selectedFighter].anchors[this.selectedFighter][0] - 24 - 6, this.fighters[this.selectedFighter].anchors[this.selectedFighter][1] - 65, this.cursorFrames, 12,

							16);

					GameCanvas.drawNumber(graphics, 2);
					break;
				default:
					break;
				}
			}
			// The enemy side acts only while enemyTurn is set, and only after the input drawing
			// above.
			if (this.enemyTurn)
				tickEnemyAttack(players);
			break;
		case 98:
			drawBattleField(graphics, players);
			for (int n = 0; n < this.partySize; n++) {
				this.fighters[n].updateAndDraw(graphics,
						players[n], this.enemies,
						this.targetEnemy, this.enemyCount, this);
			}
			// Step 0 slides the banner in. Later steps move it by -10 and darken the top 233 rows,
			// seven more units per frame, up to 70. A confirm once step exceeds 6 sets step to -1,
			// which ends the fight.
			switch (this.step) {
			case -1:
				// Both branches set state back to 0 and release the same images. Mode 1 then
				// switches to screen 15 and returns false; any other mode returns true to the
				// caller.
				if (this.lossMode == 1) {
					this.state = 0;
					this.step = 0;
					this.rewardTexts = null;
					this.expResults = null;
					this.levelUpTexts = null;
					this.newSkillTexts = null;
					this.background = null;
					GameCanvas.sceneImage = null;
					GameCanvas.backupImage = null;
					GameCanvas.extraImage = null;
					for (int n = 0; n < GameCanvas.effectImages.length; n++)
						GameCanvas.effectImages[n] = null;
					for (int n = 0; n < this.partySize; n++)
						GameCanvas.fighterImages[n] = null;
					System.gc();
					GameCanvas.changeScreen(15);
					return false;
				}
				this.step = 0;
				this.state = 0;
				this.rewardTexts = null;
				this.expResults = null;
				this.levelUpTexts = null;
				this.newSkillTexts = null;
				this.background = null;
				GameCanvas.sceneImage = null;
				GameCanvas.backupImage = null;
				GameCanvas.extraImage = null;
				for (int n = 0; n < GameCanvas.effectImages.length; n++)
					GameCanvas.effectImages[n] = null;
				for (int n = 0; n < this.partySize; n++)
					GameCanvas.fighterImages[n] = null;
				System.gc();
				return true;
			case 0:
				if (this.banner.moveAndDraw(graphics,
						GameCanvas.sceneImage,
						new int[][] { { 0, 31, 2 } }, 73, 29, (GameConfig.screenWidth - 73) / 2,
						GameConfig.screenHeight / 2, 0, 10) > 2) {
					this.step += 1;
					this.banner.start();
					this.banner.setPosition((GameConfig.screenWidth - 73) / 2, GameConfig.screenHeight / 2);
				}
				break;
			default:
				this.banner.moveAndDraw(graphics,
						GameCanvas.sceneImage,
						new int[][] { { 0, 31, 2 } }, 73, 29, (GameConfig.screenWidth - 73) / 2,
						GameConfig.screenHeight / 4, 0, -10);
				break;
			}

			// step is capped at 10, so the confirm test for step above 6 can be met.
			if (this.step > 0)
				this.step += 1;
			if (this.step > 10)
				this.step = 10;
			CodeUtils.pixelBuffer = null;
			CodeUtils.fillPixelBuffer(GameConfig.screenWidth, 233,
					16711680, this.step * 7, 5);
			CodeUtils.drawPixelBuffer(graphics, 0, 0, GameConfig.screenWidth, 233,
					5);
			break;
		case 99:
			drawBattleField(graphics, players);
			for (int n = 0; n < this.partySize; n++) {
				this.fighters[n].updateAndDraw(graphics,
						players[n], this.enemies,
						this.targetEnemy, this.enemyCount, this);
			}
			// Win sequence: step 0 slides the banner in and plays sound 4, and step 1 moves it up
			// to y 50. Steps 2 to 6 show the reward, level-up and new-skill panels and are
			// advanced mostly by the confirm key. Step 7 releases everything and returns true.
			switch (this.step) {
			case 0:
				if (this.banner.moveAndDraw(graphics,
						GameCanvas.sceneImage,
						new int[][] { { 0, 0, 2 } }, 82, 31, (GameConfig.screenWidth - 82) / 2,
						GameConfig.screenHeight / 2 - 31, 0, 10) > 2) {
					this.step += 1;
					SoundMenu.shutdownSound();
					SoundMenu.playSound(4);
					this.banner.setPosition((GameConfig.screenWidth - 82) / 2, GameConfig.screenHeight / 2);
				}
				break;
			case 1:
				if (this.banner.moveAndDraw(graphics,
						GameCanvas.sceneImage,
						new int[][] { { 0, 0, 2 } }, 82, 31, (GameConfig.screenWidth - 82) / 2, 50, 0, -10) > 2)
					this.step += 1;
				break;
			case 2:
				this.banner.drawFrame(
						graphics,
						GameCanvas.sceneImage,
						(GameConfig.screenWidth - 82) / 2,
						50, new int[][] { { 0, 0, 2 } }, 82, 31);

				MainCanvas.paintPanel(graphics, 0, 5, (GameConfig.screenHeight - 72) / 2, GameConfig.screenWidth - 10, 42, 15854492);

				graphics.setColor(0);
				EventScreen.drawClippedText(graphics, this.rewardTexts[this.textIndex], (GameConfig.screenWidth - graphics.getFont().stringWidth(this.rewardTexts[this.textIndex])) / 2, (GameConfig.screenHeight - 72) / 2 + 9, graphics.getFont().stringWidth(this.rewardTexts[this.textIndex]), GameConfig.hudHeight);

				break;
			case 3:
				System.out.println("upStr:" + this.levelUpTexts.length);
				// Step 3 also moves on to 4 by itself once drawFrame returns a positive value.
				if (this.banner.drawFrame(graphics,
						GameCanvas.sceneImage,
						(GameConfig.screenWidth - 82) / 2,
						50, new int[][] { { 0, 0, 10 } }, 64, 26) > 0) {
					this.step += 1;
				}
				MainCanvas.paintPanel(graphics, 0, 5, (GameConfig.screenHeight - 150) / 2, GameConfig.screenWidth - 10, 150, 15854492);
				graphics.setColor(0);
				EventScreen.drawClippedText(graphics, this.levelUpTexts[this.textIndex], (GameConfig.screenWidth - graphics.getFont().stringWidth(this.levelUpTexts[this.textIndex])) / 2, (GameConfig.screenHeight - 150) / 2 + 9, graphics.getFont().stringWidth(this.levelUpTexts[this.textIndex]), GameConfig.hudHeight);
				MainCanvas.paintBar(graphics, 0, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38, 120, this.levelUpStats[this.textIndex][0], this.levelUpStats[this.textIndex][4]);


				MainCanvas.paintBar(graphics, 1, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 25, 120, this.levelUpStats[this.textIndex][1], this.levelUpStats[this.textIndex][5]);


				MainCanvas.paintBar(graphics, 2, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 50, 120, this.levelUpStats[this.textIndex][2], 999);


				MainCanvas.paintBar(graphics, 3, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 75, 120, this.levelUpStats[this.textIndex][3], 999);

				break;
			case 4:
				this.banner.drawFrame(
						graphics,
						GameCanvas.sceneImage,
						(GameConfig.screenWidth - 82) / 2, 50, new int[][] { { 0, 0, 10 } }, 82, 31);

				MainCanvas.paintPanel(graphics, 0, 5, (GameConfig.screenHeight - 150) / 2, GameConfig.screenWidth - 10, 150, 15854492);

				graphics.setColor(0);
				EventScreen.drawClippedText(graphics, this.levelUpTexts[this.textIndex], (GameConfig.screenWidth - graphics.getFont().stringWidth(this.levelUpTexts[this.textIndex])) / 2, (GameConfig.screenHeight - 150) / 2 + 9, graphics.getFont().stringWidth(this.levelUpTexts[this.textIndex]), GameConfig.hudHeight);

				MainCanvas.paintBar(graphics, 0, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38, 120, this.levelUpStats[this.textIndex][0], this.levelUpStats[this.textIndex][4]);


				MainCanvas.paintBar(graphics, 1, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 25, 120, this.levelUpStats[this.textIndex][1], this.levelUpStats[this.textIndex][5]);


				MainCanvas.paintBar(graphics, 2, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 50, 120, this.levelUpStats[this.textIndex][2], 999);


				MainCanvas.paintBar(graphics, 3, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 75, 120, this.levelUpStats[this.textIndex][3], 999);

				// raise the shown stats towards the new values stored in columns 4..7
				int finished = 0;
				for (int stat = 0; stat < 4; stat++) {
					this.levelUpStats[this.textIndex][stat] += 6 - stat;
					if (this.levelUpStats[this.textIndex][stat] > this.levelUpStats[this.textIndex][(stat + 4)]) {
						this.levelUpStats[this.textIndex][stat] = this.levelUpStats[this.textIndex][(stat + 4)];
						finished++;
					}
				}
				if (finished == 4) {
					this.step += 1;
					this.banner.start();
				}
				break;
			case 5:
				MainCanvas.paintPanel(graphics, 0, 5, (GameConfig.screenHeight - 150) / 2, GameConfig.screenWidth - 10, 150, 15854492);
				graphics.setColor(0);
				EventScreen.drawClippedText(graphics, this.levelUpTexts[this.textIndex], (GameConfig.screenWidth - graphics.getFont().stringWidth(this.levelUpTexts[this.textIndex])) / 2, (GameConfig.screenHeight - 150) / 2 + 9, graphics.getFont().stringWidth(this.levelUpTexts[this.textIndex]), GameConfig.hudHeight);

				MainCanvas.paintBar(graphics, 0, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38, 120, this.levelUpStats[this.textIndex][0], this.levelUpStats[this.textIndex][4]);


				MainCanvas.paintBar(graphics, 1, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 25, 120, this.levelUpStats[this.textIndex][1], this.levelUpStats[this.textIndex][5]);


				MainCanvas.paintBar(graphics, 2, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 50, 120, this.levelUpStats[this.textIndex][2], 999);


				MainCanvas.paintBar(graphics, 3, (GameConfig.screenWidth - 120) / 2, (GameConfig.screenHeight - 150) / 2 + 38 + 75, 120, this.levelUpStats[this.textIndex][3], 999);

				break;
			case 6:
				this.banner.drawFrame(
						graphics,
						GameCanvas.sceneImage,
						(GameConfig.screenWidth - 82) / 2,
						50, new int[][] { { 0, 0, 2 } }, 82, 31);

				MainCanvas.paintPanel(graphics, 0, 5, (GameConfig.screenHeight - 72) / 2, GameConfig.screenWidth - 10, 42, 15854492);

				graphics.setColor(0);
				EventScreen.drawClippedText(graphics, this.newSkillTexts[this.textIndex], (GameConfig.screenWidth - graphics.getFont().stringWidth(this.newSkillTexts[this.textIndex])) / 2, (GameConfig.screenHeight - 72) / 2 + 6, graphics.getFont().stringWidth(this.newSkillTexts[this.textIndex]), GameConfig.hudHeight);

				break;
			case 7:
				this.step = 0;
				this.state = 0;
				this.rewardTexts = null;
				this.levelUpTexts = null;
				this.newSkillTexts = null;
				this.background = null;
				GameCanvas.sceneImage = null;
				GameCanvas.backupImage = null;
				GameCanvas.extraImage = null;
				for (int n = 0; n < GameCanvas.effectImages.length; n++)
					GameCanvas.effectImages[n] = null;
				for (int n = 0; n < this.partySize; n++)
					GameCanvas.fighterImages[n] = null;
				System.gc();
				return true;
			default:
				break;
			}

			break;
		default:
			break;
		}
		// Also applies during states 98 and 99, since both are above 0.
		if (this.state > 0)
			GameCanvas.drawNumber(graphics, 4);
		// handleInput runs after drawing, so a state change made by a key first shows up on the
		// next frame.
		handleInput(players, key);

		return false;
	}

	/**
	 * Maps keys to actions. Keys 1/50, 2/56, 3/52 and 4/54 move a choice and 5/53 confirms; 6 and
	 * 7 have their own branches. Direction keys act only when some player's playerType matches the
	 * current turnOrder entry, so nothing moves during an enemy's turn.
	 */
	public void handleInput(PlayerCharacter[] players,
			int key) {
		int row = 0;
		switch (key) {
		case 1:
		case 50:
			for (int n = 0; n < this.partySize; n++)
				if (this.turnOrder[this.turnIndex] == players[n].playerType)
					switch (this.inputPhase) {
					case 0:
						// In phase 0 this key jumps the wheel straight to command 0 instead of
						// stepping it.
						this.commandIndex = 0;
						break;
					case 1:
					case 5:
						// Steps the target backwards, wrapping to the last enemy and skipping
						// inactive ones. The loop needs at least one active enemy to stop.
						this.targetEnemy -= 1;
						if (this.targetEnemy < 0)
							this.targetEnemy = (this.enemyCount - 1);
						while (!this.enemies[this.targetEnemy].active) {
							this.targetEnemy -= 1;
							if (this.targetEnemy < 0)
								this.targetEnemy = (this.enemyCount - 1);
						}
						break;
					case 3:
					case 4:
						if (this.partySize > 1)
							this.selectedFighter = (1 - this.selectedFighter);
						break;
					default:
						break;
					}
			break;
		case 2:
		case 56:
			for (int n = 0; n < this.partySize; n++)
				if (this.turnOrder[this.turnIndex] == players[n].playerType)
					switch (this.inputPhase) {
					case 0:
						// Example: commandIndex 0 goes to -1 and wraps to 2, so the wheel cycles
						// 0, 2, 1.
						this.commandIndex -= 1;
						if (this.commandIndex < 0)
							this.commandIndex = 2;
						break;
					case 1:
					case 5:
						this.targetEnemy += 1;
						if (this.targetEnemy > this.enemyCount - 1)
							this.targetEnemy = 0;
						while (!this.enemies[this.targetEnemy].active) {
							this.targetEnemy += 1;
							if (this.targetEnemy > this.enemyCount - 1)
								this.targetEnemy = 0;
						}
						break;
					case 3:
					case 4:
						if (this.partySize > 1)
							this.selectedFighter = (1 - this.selectedFighter);
						break;
					default:
						break;
					}
			break;
		case 3:
		case 52:
			for (int n = 0; n < this.partySize; n++)
				if (this.turnOrder[this.turnIndex] == players[n].playerType)
					switch (this.inputPhase) {
					case 0:
						this.commandIndex += 1;
						if (this.commandIndex > 2)
							this.commandIndex = 0;
						break;
					case 1:
					case 5:
						this.targetEnemy += 1;
						if (this.targetEnemy > this.enemyCount - 1)
							this.targetEnemy = 0;
						while (!this.enemies[this.targetEnemy].active) {
							this.targetEnemy += 1;
							if (this.targetEnemy > this.enemyCount - 1)
								this.targetEnemy = 0;
						}
						break;
					case 3:
					case 4:
						if (this.partySize > 1)
							this.selectedFighter = (1 - this.selectedFighter);
						break;
					default:
						break;
					}
			break;
		case 4:
		case 54:
			for (int n = 0; n < this.partySize; n++)
				if (this.turnOrder[this.turnIndex] == players[n].playerType)
					switch (this.inputPhase) {
					case 0:
						this.commandIndex -= 1;
						if (this.commandIndex < 0)
							this.commandIndex = 2;
						break;
					case 1:
					case 5:
						this.targetEnemy -= 1;
						if (this.targetEnemy < 0)
							this.targetEnemy = (this.enemyCount - 1);
						while (!this.enemies[this.targetEnemy].active) {
							this.targetEnemy -= 1;
							if (this.targetEnemy < 0)
								this.targetEnemy = (this.enemyCount - 1);
						}
						break;
					case 3:
					case 4:
						if (this.partySize > 1)
							this.selectedFighter = (1 - this.selectedFighter);
						break;
					default:
						break;
					}
			break;
		case 5:
		case 53:
			switch (this.state) {
			case 1:
				for (int n = 0; n < this.partySize; n++)
					if (this.turnOrder[this.turnIndex] == players[n].playerType)
						switch (this.inputPhase) {
						case 0:
							switch (this.commandIndex) {
							case 0:
								// with a single enemy left the attack starts at once
								if (this.enemyCount - this.defeatedCount == 1) {
									// Only playerType 0 has an attack here. The roll sets the last
									// argument of changeState(13, ...): above 90 gives 4, above 75
									// gives 5, and otherwise 3, so a roll of 80 gives 5. The cheat
									// flag always gives 4.
									this.inputPhase = 2;
									if (players[n].playerType == 0) {
										if (GameCanvas.cheatEnabled) {
											this.fighters[this.activeFighter].changeState(13,
													this.targetEnemy, 4);
										} else {
											int roll = GameCanvas.randomInt(100);
											if (roll > 90)
												this.fighters[this.activeFighter].changeState(13,
														this.targetEnemy, 4);
											else if (roll > 75)
												this.fighters[this.activeFighter].changeState(13,
														this.targetEnemy, 5);
											else
												this.fighters[this.activeFighter].changeState(13,
														this.targetEnemy, 3);
										}
									}
								} else {
									this.inputPhase = 1;
								}
								break;
							case 1:
								// setState(-1) runs before the HUD is configured, so the next
								// frame draws the skill list.
								setState(players, -1);
								GameCanvas.hud.curPlayer = this.turnOrder[this.turnIndex];
								GameCanvas.hud.setState(11, 1, this.partySize);
								// The cursor goes to the last skill's row in the list.
								for (int k = 0; k < GameCanvas.hud.listData.length; k++)
									if (GameCanvas.hud.listData[k][0] == this.lastSkill[players[n].playerType])
										GameCanvas.hud.cursor = k;
								break;
							case 2:
								GameCanvas.hud.setState(1, 2, this.partySize);
								GameCanvas.hud.curPlayer = this.turnOrder[this.turnIndex];
								setState(players, -2);
								break;
							default:
								break;
							}

							break;
						case 1:
							this.inputPhase = 2;
							if (players[n].playerType == 0) {
								if (GameCanvas.cheatEnabled) {
									this.fighters[this.activeFighter].changeState(13, this.targetEnemy, 4);
								} else {
									int roll = GameCanvas.randomInt(100);
									if (roll > 90)
										this.fighters[this.activeFighter].changeState(13, this.targetEnemy, 4);
									else
										if (roll > 75)
											this.fighters[this.activeFighter].changeState(13,	this.targetEnemy, 5);
										else
											this.fighters[this.activeFighter].changeState(13,	this.targetEnemy,	3);
								}
							}
							break;
						case 3:
							// Confirms the party member for the remembered skill. That fighter's
							// sprite is restarted and it is given the skill as its pending action.
							useSkill(players, 1, this.lastSkill[this.turnOrder[this.turnIndex]]);
							this.fighters[this.selectedFighter].sprite.start();
							this.fighters[this.selectedFighter].pendingAction = this.lastSkill[this.turnOrder[this.turnIndex]];
							this.inputPhase = 2;
							break;
						case 4:
							this.inputPhase = 2;
							setState(players, 1);
							this.fighters[this.selectedFighter].itemSlot = this.selectedItem;
							this.fighters[this.selectedFighter].changeState(13, this.targetEnemy,
									10);
							break;
						case 5:
							useSkill(players, 1, this.lastSkill[this.turnOrder[this.turnIndex]]);
							this.inputPhase = 2;
							break;
						default:
							break;
						}
				break;
			case 98:
				if (this.step > 6)
					this.step = -1;
				break;
			case 99:
				switch (this.step) {
				case 2:
					// Each confirm shows the next reward line. After the last one the sequence
					// goes to the level-up panels, or straight to step 7 when levelUpTexts is
					// null.
					this.textIndex += 1;
					if (this.textIndex > this.rewardTexts.length - 1) {
						this.textIndex = 0;
						this.banner.start();
						SoundMenu.shutdownSound();
						if (this.levelUpTexts != null) {
							this.step = 3;
							SoundMenu.playSound(3);
							for (int n = 0; n < this.partySize; n++) {
								// row counts only members who levelled, in party order, so it
								// matches the rows filled by buildResultTable. Columns 4-7 receive
								// the new stats after convertLevel, while columns 0-3 still hold the
								// old ones.
								if (this.expResults[n][0] > 0) {
									players[n]
											.convertLevel(players[n].level + 1);
									System.out.println("tmp=" + row);
									this.levelUpStats[row][4] = players[n].hp;
									this.levelUpStats[row][5] = players[n].mp;
									this.levelUpStats[row][6] = players[n].attack;
									this.levelUpStats[row][7] = players[n].shield;
									row++;
								}
							}
						} else {
							this.step = 7;
						}
					}
					break;
				case 3:
					// A confirm in step 3 skips straight to the count-up step.
					this.step = 4;
					break;
				case 4:
					// By step 4 the players already hold their new stats. Copying them into
					// columns 0 to 3 makes the next frame's increments overshoot and clamp all
					// four at once, which ends the count-up early.
					for (int n = 0; n < this.partySize; n++) {
						if (this.expResults[n][0] > 0) {
							this.levelUpStats[row][0] = players[n].hp;
							this.levelUpStats[row][1] = players[n].mp;
							this.levelUpStats[row][2] = players[n].attack;
							this.levelUpStats[row][3] = players[n].shield;
							row++;
						}
					}
					break;
				case 5:
					// Moves to the next member's level-up panel, returning to step 3. After the
					// last panel it goes to step 6 if any new skill was learnt, otherwise to step
					// 7.
					this.textIndex += 1;
					if (this.textIndex > this.levelUpTexts.length - 1) {
						this.textIndex = 0;
						this.banner.start();
						if (this.newSkillTexts != null)
							this.step = 6;
						else
							this.step = 7;
					} else {
						this.step = 3;
						this.banner.start();
					}
					break;
				case 6:
					this.textIndex += 1;
					if (this.textIndex > this.newSkillTexts.length - 1) {
						this.textIndex = 0;
						this.step = 7;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 6:
			// While state is above 0: if GameCanvas.animFrame is above 30 it is reset to 0;
			// otherwise the screen changes to 10.
			if (this.state > 0)
				if (GameCanvas.animFrame > 30) {
					GameCanvas.animFrame = 0;
				} else {
					GameCanvas.changeScreen(10);
				}
			break;
		case 7:
			switch (this.state) {
			case 1:
				for (int n = 0; n < this.partySize; n++)
					if (this.turnOrder[this.turnIndex] == players[n].playerType)
						switch (this.inputPhase) {
						// Backs out of target choice to command choice. Phases 3 and 4 also reopen
						// the list the action came from.
						case 1:
							this.inputPhase = 0;
							break;
						case 3:
							GameCanvas.hud.setState(11, 1, this.partySize);
							setState(players, -1);
							GameCanvas.hud.cursor = this.lastSkill[this.turnOrder[this.turnIndex]];
							this.inputPhase = 0;
							break;
						case 4:
							GameCanvas.hud.setState(1, 2, this.partySize);
							setState(players, -2);
							this.inputPhase = 0;
							break;
						case 5:
							this.inputPhase = 0;
							break;
						default:
							break;
						}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sums experience and gold over every enemy slot, using rows 3 and 4 of Monster.typeStats. All
	 * gold goes to players[0], and each member gets the full experience through addExp. It then
	 * fills the text and stat tables that the win sequence reads, sized to how many members
	 * levelled or learnt a skill.
	 */
	public void buildResultTable(PlayerCharacter[] players) {
		int exp = 0;
		int gold = 0;
		for (int n = 0; n < this.enemyCount; n++) {
			exp += Monster.typeStats[3][this.enemies[n].type];
			gold += Monster.typeStats[4][this.enemies[n].type];
		}
		players[0].addMoney(gold);
		int levelUps = 0;
		int newSkills = 0;
		this.expResults = new int[this.partySize][2];
		for (int n = 0; n < this.partySize; n++) {
			this.expResults[n] = players[n].addExp(exp);
			if (this.expResults[n][0] > 0)
				levelUps++;
			if (this.expResults[n][1] > 0)
				newSkills++;
		}
		System.out.println("getskil" + newSkills);
		// levelUpTexts is not allocated when nobody levels; the step-2 confirm handler tests it
		// for null to skip the level-up panels.
		if (levelUps > 0) {
			this.levelUpTexts = new String[levelUps];
			this.levelUpStats = new int[levelUps][8];
		}
		if (newSkills > 0)
			this.newSkillTexts = new String[newSkills];
		// One experience line per member plus a final gold line. For a party of 1 there are two
		// lines.
		this.rewardTexts = new String[this.partySize + 1];
		this.textIndex = 0;
		int levelRow = 0;
		int skillRow = 0;
		for (int n = 0; n < this.partySize; n++) {
			this.rewardTexts[this.textIndex] = (GameCanvas.langStrings[19] + exp + GameCanvas.langStrings[20]);
			this.textIndex += 1;
			if (this.expResults[n][0] > 0) {
				this.levelUpTexts[levelRow] = GameCanvas.langStrings[21];
				// The pre-level stats become the starting values of the count-up. handleInput
				// later stores the post-level targets in columns 4 to 7.
				this.levelUpStats[levelRow][0] = players[n].hp;
				this.levelUpStats[levelRow][1] = players[n].mp;
				this.levelUpStats[levelRow][2] = players[n].attack;
				this.levelUpStats[levelRow][3] = players[n].shield;
				levelRow++;
				if (this.expResults[n][1] > 0) {
					this.newSkillTexts[skillRow] = (GameCanvas.langStrings[22] + GameCanvas.hud.skillNames[this.expResults[n][1]]);
					skillRow++;
				}
			} else {
				// without a level-up half of the missing hp and mp comes back
				players[n]
						.addHp((players[n].maxHp - players[n].hp) / 2);
				players[n]
						.addMp((players[n].maxMp - players[n].mp) / 2);
			}
		}
		this.rewardTexts[this.textIndex] = (GameCanvas.langStrings[13] + gold + GameCanvas.langStrings[23]);
		// Reset so that the win sequence starts at the first reward line.
		this.textIndex = 0;
	}

	/**
	 * Accepts only -2, -1, 1, 98 and 99; any other value leaves state unchanged. The end states
	 * first place the banner centred at y 0 by its width, 73 for a loss or 82 for a win.
	 */
	public void setState(PlayerCharacter[] players,
			int newState) {
		switch (newState) {
		case -2:
		case -1:
			this.state = newState;
			break;
		case 1:
			this.state = newState;
			break;
		case 98:
			this.banner.setPosition((GameConfig.screenWidth - 73) / 2, 0);
			this.state = 98;
			break;
		case 99:
			this.banner.setPosition((GameConfig.screenWidth - 82) / 2, 0);
			// Results are built before state changes to 99, so the texts exist before step 2 draws
			// them.
			buildResultTable(players);
			this.state = 99;
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 0 runs when a skill is picked from the list, and mode 1 runs when its target is
	 * confirmed. Column 4 of the skill's hud.skillData row picks the kind: some kinds only switch
	 * inputPhase to ask for a target, and others pay MP and start the fighter's action at once. MP
	 * is paid either as maxMp / 8 (50 max gives 6) or as the amount in column 1.
	 */
	public void useSkill(PlayerCharacter[] players,
			int mode, int skill) {
		System.out.println("skil=" + skill);
		switch (mode) {
		case 0:
			switch (GameCanvas.hud.skillData[skill][4]) {
			case 0:
				switch (skill) {
				case 0:
					this.inputPhase = 3;
					break;
				default:
					break;
				}

				break;
			case 1:
				switch (skill) {
				case 8:
					// This skill acts on both party members, so every present fighter is restarted
					// with the skill as its pending action.
					players[this.activeFighter].addMp(-players[this.activeFighter].maxMp / 8);
					this.fighters[this.activeFighter].changeState(13, this.targetEnemy,
							11);
					this.fighters[0].sprite.start();
					this.fighters[0].pendingAction = skill;
					if (this.partySize > 1) {
						this.fighters[1].sprite.start();
						this.fighters[1].pendingAction = skill;
					}
					this.inputPhase = 2;
					break;
				default:
					break;
				}

				break;
			case 2:
				switch (skill) {
				case 1:
					this.inputPhase = 5;
					break;
				case 3:
					this.inputPhase = 5;
					break;
				default:
					break;
				}

				break;
			case 3:
				// Kind 3 pays its MP at selection time, because the action starts right away with
				// no target step.
				players[this.activeFighter].addMp(-GameCanvas.hud.skillData[skill][1]);
				switch (skill) {
				case 2:
					this.fighters[this.activeFighter].skill = GameCanvas.hud.skillData[skill][5];
					this.fighters[this.activeFighter].changeState(13, this.targetEnemy,
							19);
					this.inputPhase = 2;
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}

			break;
		case 1:
			switch (GameCanvas.hud.skillData[skill][4]) {
			case 0:
				// Kind 0 costs an eighth of max MP, charged to the active fighter rather than the
				// chosen party member.
				players[this.activeFighter].addMp(-players[this.activeFighter].maxMp / 8);
				switch (skill) {
				case 0:
					this.fighters[this.activeFighter].changeState(11, this.targetEnemy,
							11);
					break;
				default:
					break;
				}

				break;
			case 2:
				players[this.activeFighter].addMp(-GameCanvas.hud.skillData[skill][1]);
				switch (skill) {
				case 1:
					this.fighters[this.activeFighter].skill = GameCanvas.hud.skillData[skill][5];
					this.fighters[this.activeFighter].changeState(13, this.targetEnemy,
							18);
					break;
				case 3:
					this.fighters[this.activeFighter].skill = GameCanvas.hud.skillData[skill][5];
					this.fighters[this.activeFighter].changeState(13, this.targetEnemy,
							20);
					break;
				default:
					break;
				}

				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the command wheel at (x, y) from pauseImage. It draws an 81x81 base, the
	 * MainCanvas.bodyFrames entry for the command, the headFrames entries other than the first and
	 * last, and a fixed 18x17 piece at (32, 8).
	 */
	public void drawSkillIcon(Graphics graphics, int x,
			int y, int command) {
		CodeUtils.drawImageClipped(graphics, GameCanvas.pauseImage,
				x, y, 0, 0, 81, 81);

		CodeUtils.drawImageClipped(
				graphics,
				GameCanvas.pauseImage,
				x + MainCanvas.bodyFrames[command][0],
				y + MainCanvas.bodyFrames[command][1],
				MainCanvas.bodyFrames[command][2],
				MainCanvas.bodyFrames[command][3],
				MainCanvas.bodyFrames[command][4],
				MainCanvas.bodyFrames[command][5]);


		for (int n = 1; n < MainCanvas.headFrames.length - 1; n++) {
			CodeUtils.drawImageClipped(
					graphics,
					GameCanvas.pauseImage,
					x + MainCanvas.headFrames[n][0],
					y + MainCanvas.headFrames[n][1],
					MainCanvas.headFrames[n][2],
					MainCanvas.headFrames[n][3],
					MainCanvas.headFrames[n][4],
					MainCanvas.headFrames[n][5]);
		}

		CodeUtils.drawImageClipped(graphics,
				GameCanvas.pauseImage, x + 32, y + 8, 93, 72, 18,

				17);
	}

	/**
	 * Clears the screen to black, then draws the 240x244 background, the 54-pixel bottom panel and
	 * the portrait. Two bar frames follow, at y 279 and 300, with players[0]'s hp and mp fills and
	 * numbers. Only the first party member appears here, and maxHp and maxMp must be nonzero for
	 * the widths.
	 */
	public void drawBattleField(Graphics graphics,
			PlayerCharacter[] players) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		CodeUtils.drawImageClipped(graphics, this.background, 0, 0, 0, 0, 240, 244);
		MainCanvas.paintPanel(graphics, 1, 0, GameConfig.screenHeight - 54, GameConfig.screenWidth, 54, 0);

		CodeUtils.drawImageClipped(graphics, GameCanvas.tkImage, 85, 273, 0, 0, 38, 38);
		CodeUtils.drawImageClipped(graphics, GameCanvas.portraitImage, 88, 276, 0, 0, 32, 32);
		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
				130, 279, 128, 83, 15, 11);

		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
				203, 279, 143, 83, 15, 11);

		// Sixteen 4-pixel middle pieces (66 / 4) run from x 145, and the piece at 199 joins them
		// to the right cap at 203.
		int frameWidth = 66;
		for (int n = 0; n < frameWidth / 4; n++)
			CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
					145 + n * 4, 279, 141, 83, 4, 11);

		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 199,
				279, 141, 83, 4, 11);
		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 130,
				300, 128, 83, 15, 11);
		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 203,
				300, 143, 83, 15, 11);

		for (int n = 0; n < frameWidth / 4; n++)
			CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
					145 + n * 4, 300, 141, 83, 4, 11);

		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 199,
				300, 141, 83, 4, 11);
		// Fill width scales to 65 pixels. Example: hp 30 of 50 gives 39, which draws nine 4-pixel
		// pieces and then a 3-pixel piece at x 179.
		int hpWidth = players[0].hp * 65 / players[0].maxHp;
		for (int n = 0; n < hpWidth / 4; n++)
			CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
					143 + n * 4, 282, 120, 86, 4, 4);

		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
				143 + hpWidth / 4 * 4, 282, 120, 86, hpWidth % 4, 4);
		int mpWidth = players[0].mp * 65 / players[0].maxMp;
		for (int n = 0; n < mpWidth / 4; n++)
			CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
					143 + n * 4, 303, 120, 86, 4, 4);
		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage,
				143 + mpWidth / 4 * 4, 303, 120, 86, mpWidth % 4, 4);

		CodeUtils.drawNumber(graphics, GameCanvas.uiImage,
				players[0].hp, 143, 272, 56, 73, 6, 5);

		CodeUtils.drawNumber(graphics, GameCanvas.uiImage,
				players[0].maxHp, 178, 272, 56, 73, 6, 5);

		// Separator drawn between the current value at x 143 and the maximum at x 178.
		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 171, 272, 116,
				73, 6, 5);

		CodeUtils.drawNumber(graphics, GameCanvas.uiImage,
				players[0].mp, 143, 295, 56, 73, 6, 5);

		CodeUtils.drawNumber(graphics, GameCanvas.uiImage,
				players[0].maxMp, 178, 295, 56, 73, 6, 5);

		CodeUtils.drawImageClipped(graphics, GameCanvas.uiImage, 171, 295, 116,
				73, 6, 5);
	}
}
