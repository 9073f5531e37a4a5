/*
 * Models the controlled character on a staggered tile map: stats and level growth, movement
 * states, camera scrolling and tile-triggered events. init or restore sets the character up and
 * re-enables its rows in Game.entities, and placeAt places it on screen (viewX/viewY) while
 * setting the shared static MapRenderer.cameraX/cameraY. On each update the player and camera move
 * by offsetX/offsetY, savedPosition is snapshotted at tile alignment and events are tried;
 * handleTile rolls back to that snapshot when the look-ahead tile stops movement. draw picks a
 * frameTable row by moveState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player2 extends MovingAnimation
{
	
	// Animation frames per move state: {source x, source y, duration in ticks}
	private static int[][][] frameTable = 
		{
		{
					{0, 0, 2}, {0, 0, 2}
				}, 
				{
					{0, 64, 2}, {0, 64, 2},
					{0, 64, 2}, {0, 64, 2}
				},
				{
					{0, 32, 2}, {0, 32, 2},
					{0, 32, 2}, {0, 32, 2}
				},
				{
					{0, 0, 2}, {0, 0, 2},
					{0, 0, 2}, {0, 0, 2}
				},
				{
					{0, 96, 2}, {0, 96, 2},
					{0, 96, 2}, {0, 96, 2}
				},
				{
					{25, 64, 2}, {0, 64, 1},
					{50, 64, 2}, {0, 64, 1}
				},
				{
					{25, 32, 2}, {0, 32, 1},
					{50, 32, 2}, {0, 32, 1}
				},
				{
					{25,  0, 2}, {0,  0, 1},
					{50,  0, 2}, {0,  0, 1}
				},
				{
					{25, 96, 2}, {0, 96, 1},
					{50, 96, 2}, {0, 96, 1}
				},
				{
					{25, 64, 2}, {0, 64, 1},
					{50, 64, 2}, {0, 64, 1}
				},
				{
					{25, 32, 2}, {0, 32, 1},
					{50, 32, 2}, {0, 32, 1}
				},
				{
					{25,  0, 2}, {0,  0, 1},
					{50,  0, 2}, {0,  0, 1}
				},
				{
					{25, 96, 2}, {0, 96, 1},
					{50, 96, 2}, {0, 96, 1}
				}
		};
	/**
	 * moveState also picks the frameTable row: 0 has its own two-frame row, 1 to 4 stand facing a
	 * direction, 5 to 8 take one step to the next aligned tile, and 9 to 12 keep walking in the
	 * same directions.
	 */
	public int moveState = 0;
	public boolean active = false;

	public int playerType = 0;
	/**
	 * Per-tick pixel movement used by update; set from speedX/speedY by setMoveState and zeroed
	 * when standing or rolled back.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	public int speedX = 0;
	public int speedY = 0;
	/**
	 * Player position in screen pixels; adding MapRenderer.cameraX/cameraY gives map pixels.
	 */
	public int viewY = 0;
	public int viewX = 0;
	/**
	 * imageId and frameHeight are passed to drawRegion right after the source coordinates; 25 and
	 * 32 match the column and row steps in frameTable.
	 */
	public int imageId = 0;
	public int frameHeight = 0;
	/**
	 * Tile column and row under the player, rounded to the nearest tile by setPosition.
	 */
	public int tileX = 0;
	public int tileY = 0;
	public boolean canMove = true;
	public int[] skillLevels = new int[3];
	public int hp = 0;
	public int maxHp = 0;
	public int mp = 0;
	public int maxMp = 0;
	public int attack = 0;
	public int defense = 0;
	public int level = 1;
	public int nextExp = 0;
	public int exp = 0;
	public int gold = 0;
	/**
	 * Index of the last Game.entities entry enabled for this player type; findCueLevel only
	 * reports entries past it.
	 */
	public int savedCueIndex = 0;
	/**
	 * When set, the next tile alignment in update plays sound effect 11 and, in states 9 to 12,
	 * ends the walk.
	 */
	public boolean pendingSound = false;
	public String name = new String();
	/**
	 * viewX, viewY, cameraX and cameraY from the last aligned tile; restorePosition rolls back to
	 * it.
	 */
	public int[] savedPosition = new int[4];

	/**
	 * Fixed starting stats; init and restore overwrite them.
	 */
	public Player2(){
		hp = 999;
		maxHp = 999;
		mp = 999;
		maxMp = 999;
		attack = 55;
		defense = 66;
		level = 1;
		nextExp = 999;
		exp = 777;
		gold = 500;
		skillLevels[0] = 24;
		skillLevels[1] = 37;
		skillLevels[2] = 50;
		name = "白展吉";
		System.out.println("act");
	}
	/**
	 * Returns false only for healing at full hp; otherwise hp is capped at maxHp and floored at
	 * -1, so hp 10 with delta -50 ends at -1.
	 */
	public boolean addHp(int delta)
	{
		if ((delta > 0) && (hp == maxHp)) {
			return false;
		}
		hp = Math.min(hp + delta, maxHp);
		hp = Math.max(hp, -1);
		return true;
	}

	/**
	 * Same as addHp but with no lower floor, so mp can go below zero.
	 */
	public boolean addMp(int delta)
	{
		if ((delta > 0) && (mp == maxMp)) {
			return false;
		}
		mp = Math.min(mp + delta, maxMp);
		return true;
	}

	/**
	 * attack and defense are capped at 999.
	 */
	public void addAttack(int add)
	{
		attack = Math.min(attack + add, 999);
	}

	public void addDefense(int add)
	{
		defense = Math.min(defense + add, 999);
	}

	/**
	 * A sum below zero is undone by adding -add, and false is returned: gold 30 with add -50 goes
	 * to -20, then back to 30. The upper cap is 99999.
	 */
	public boolean addGold(int add)
	{
		gold = Math.min(gold + add, 99999);
		if (gold < 0) {
			gold += (-add);
			return false;
		}
		return true;
	}

	/**
	 * Applies one growth step for each level from the current one up to targetLevel - 1 and
	 * refills hp and mp. From level 1 to 2 (i = 1, integer division truncating toward zero) maxHp
	 * gains 20, maxMp 8, attack 3, defense 4, exp drops by the old nextExp but not below 0, then
	 * nextExp grows by 30.
	 */
	public int levelUpTo(int targetLevel)
	{
		int result = 0;
		for (int i = level; i < targetLevel; i++) {
			maxHp += 20 + (i - 2) / 2 * 5;
			hp = maxHp;
			maxMp += 10 + 2 * (i - 2);
			mp = maxMp;
			attack += 5 + 2 * (i - 2);
			defense += 4 + (i - 1) / 4 * 6;
			exp = Math.max(exp - nextExp, 0);
			nextExp += 10 * (i + 2);
		}
		level = targetLevel;

		// Enables each entry of this type whose column 2 is at most the new level; savedCueIndex
		// ends on the last such index.
		for (int i = 0; i < Game.entities.entries.length; i++) {
			if ((Game.entities.entries[i][0] == playerType) && (Game.entities.entries[i][2] <= level)) {
				Game.entities.enabled[i] = 1;
				savedCueIndex = i;
			}
		}

		return result;
	}

	/**
	 * Returns 0 while ResourceLoader.isBusy(); otherwise the highest entry index of this type with
	 * column 2 at most startLevel, but only if it is past savedCueIndex, else 0.
	 */
	public int findCueLevel(int startLevel)
	{
		Object cueInfo = null;
		if (ResourceLoader.isBusy()) {
			return 0;
		}
		int result = savedCueIndex;
		for (int i = 0; i < Game.entities.entries.length; i++) {
			if ((Game.entities.entries[i][0] == playerType) && (Game.entities.entries[i][2] <= startLevel)) {
				result = i;
			}
		}
		if (result > savedCueIndex) {
			return result;
		}
		return 0;
	}

	/**
	 * Returns {levelUp, entryIndex}: levelUp is 1 once exp reaches nextExp, and entryIndex is
	 * findCueLevel(level + 1), also stored in savedCueIndex when positive. level itself is not
	 * changed here.
	 */
	public int[] addExp(int delta)
	{
		exp += delta;

		System.out.println("cuelevel=" + level + " cur_ex=" + exp + " next_ex=" + nextExp);

		int[] result = new int[2];
		result[0] = 0;
		result[1] = 0;
		if (exp >= nextExp) {
			result[1] = findCueLevel(level + 1);
			if (result[1] > 0) {
				savedCueIndex = result[1];
			}
			result[0] = 1;
			return result;
		}
		return result;
	}

	public void init(int cueNum, MapRenderer maprenderer, int x, int y)
	{
		playerType = cueNum;
		active = true;
		// Only type 0 calls placeAt and sets gold here; type 1 leaves gold and position as they
		// were.
		switch (cueNum) {
		case 0:
			speedX = 4;
			speedY = 2;
			name = "白展吉";
			maxHp = 150;
			hp = maxHp;
			maxMp = 100;
			mp = maxMp;
			attack = 50;
			defense = 25;
			nextExp = 30;
			exp = 0;
			gold = 500;
			skillLevels[0] = 7;
			skillLevels[1] = 13;
			skillLevels[2] = 17;
			placeAt(maprenderer, x, y);
			break;
		case 1:
			speedX = 4;
			speedY = 2;
			name = "南宫雪";
			maxHp = 110;
			hp = maxHp;
			maxMp = 180;
			mp = maxMp;
			attack = 60;
			skillLevels[0] = 25;
			skillLevels[1] = 39;
			skillLevels[2] = 52;
			defense = 45;
			nextExp = 30;
			exp = 0;
		}

		level = 1;

		// All entries of this type are disabled first, so only those with column 2 at most 1 are
		// enabled again by the next loop.
		for (int j = 0; j < Game.entities.entries.length; j++) {
			if (Game.entities.entries[j][0] == playerType) {
				Game.entities.enabled[j] = 0;
			}
		}
		for (int j = 0; j < Game.entities.entries.length; j++) {
			if ((Game.entities.entries[j][0] == playerType) && (Game.entities.entries[j][2] <= level)) {
				Game.entities.enabled[j] = 1;
				savedCueIndex = j;
			}
		}

		// Each skill item's effects are applied: code 3 adds to attack and code 4 to defense, both
		// capped at 999; other codes are ignored.
		for (int k = 0; k < this.skillLevels.length; k++) {
			for (int m = 0; m < Game.entities.itemTable[this.skillLevels[k]].effects.length; m++) {
				switch (Game.entities.itemTable[this.skillLevels[k]].effects[m][0]) {
				case 3:
					addAttack(Game.entities.itemTable[this.skillLevels[k]].effects[m][1]);
					break;
				case 4:
					addDefense(Game.entities.itemTable[this.skillLevels[k]].effects[m][1]);
				}
			}
		}

		// Entries 0 and 8 are enabled regardless of type or level.
		Game.entities.enabled[0] = 1;
		Game.entities.enabled[8] = 1;
		System.out.println("cuelevel=" + level + " cur_ex=" + this.exp + " next_ex=" + this.nextExp);

		this.speedX = 4;
		this.speedY = 2;
		resetAnimation();
		this.imageId = 25;
		this.frameHeight = 32;
	}

	/**
	 * Rebuilds a player from stored values; unlike init it neither reapplies skill effects nor
	 * calls placeAt, and a negative exp is stored as 0.
	 */
	public void restore(int cueNum, int lv, int curhp, int maxhp, int curmp, int maxmp, int att, int def, int curex, int nextex, int skill1, int skill2, int skill3)
	{
		this.playerType = cueNum;
		this.active = true;
		System.out.println("player type:" + this.playerType);
		switch (this.playerType) {
		case 0:
			this.speedX = 4;
			this.speedY = 2;
			this.name = "白展吉";
			break;
		case 1:
			this.speedX = 4;
			this.speedY = 2;
			this.name = "南宫雪";
		}

		this.level = lv;
		this.hp = curhp;
		this.maxHp = maxhp;
		this.mp = curmp;
		this.maxMp = maxmp;
		this.attack = att;
		this.defense = def;
		this.exp = Math.max(curex, 0);
		this.nextExp = nextex;

		this.skillLevels[0] = skill1;
		this.skillLevels[1] = skill2;
		this.skillLevels[2] = skill3;

		System.out.println("cuelevel=" + lv + " cur_ex=" + curex + " next_ex=" + nextex);

		// Same disable-then-enable pass as init, using the restored level.
		for (int i = 0; i < Game.entities.entries.length; i++) {
			if (Game.entities.entries[i][0] == this.playerType) {
				Game.entities.enabled[i] = 0;
			}
		}
		for (int j = 0; j < Game.entities.entries.length; j++) {
			if ((Game.entities.entries[j][0] == this.playerType) && (Game.entities.entries[j][2] <= lv)) {
				Game.entities.enabled[j] = 1;
				savedCueIndex = j;
			}
		}

		resetAnimation();
		this.imageId = 25;
		this.frameHeight = 32;
	}

	/**
	 * Also stores the first snapshot in savedPosition, so a rollback before the first aligned step
	 * returns here; state 3 is standing.
	 */
	public void placeAt(MapRenderer maprenderer, int x, int y)
	{
		centerCamera(maprenderer, x, y);
		offsetX = (this.offsetY = 0);

		this.savedPosition[0] = this.viewX;
		this.savedPosition[1] = this.viewY;
		this.savedPosition[2] = MapRenderer.cameraX;
		this.savedPosition[3] = MapRenderer.cameraY;

		moveState = 3;
		setPosition(MapRenderer.cameraX, MapRenderer.cameraY);
		this.pendingSound = false;
	}

	/**
	 * Ignored when canMove is false, or when already moving (above 4) and a 9 to 12 state is asked
	 * for. States 5/9 move by (-x, -y), 6/10 by (+x, +y), 7/11 by (-x, +y) and 8/12 by (+x, -y),
	 * using speedX and speedY.
	 */
	public void setMoveState(int state)
	{
		if (this.canMove) {
			if ((this.moveState > 4) && (state > 8)) {
				return;
			}
			this.moveState = state;
			switch (this.moveState) {
			case 1:
			case 2:
			case 3:
			case 4:
				this.offsetY = (this.offsetX = 0);
				break;
			case 5:
			case 9:
				this.offsetY = (-this.speedY);
				this.offsetX = (-this.speedX);
				break;
			case 6:
			case 10:
				this.offsetY = this.speedY;
				this.offsetX = this.speedX;
				break;
			case 7:
			case 11:
				this.offsetY = this.speedY;
				this.offsetX = (-this.speedX);
				break;
			case 8:
			case 12:
				this.offsetY = (-this.speedY);
				this.offsetX = this.speedX;
			}
		}
	}

	/**
	 * Puts tile (posX, posY) on screen: the player sits at the centre margin (screenWidth - 16) /
	 * 2 when the map can scroll there, otherwise at its offset from the nearer map edge, and the
	 * camera takes the rest. With a 240-pixel screen the margin is 112, so tx 10 (160 pixels) on a
	 * 40-column map gives viewX 112 and cameraX 48.
	 */
	public void centerCamera(MapRenderer mapRenderer, int posX, int posY)
	{
		int tx = posX;
		int ty = posY;
		System.out.println("posX=" + posX + " posY=" + posY);

		if ((tx * 16 > (GameData.screenWidth - 16) / 2) && (tx * 16 < MapRenderer.mapCols * 16 - (GameData.screenWidth - 16) / 2)) {
			this.viewX = ((GameData.screenWidth - 16) / 2);
			System.out.println("Cx1=" + this.viewX);
		}
		else if (tx * 16 <= (GameData.screenWidth - 16) / 2) {
			this.viewX = (tx * 16);
			System.out.println("Cx2=" + this.viewX);
		}
		else {
			this.viewX = (GameData.screenWidth - (MapRenderer.mapCols * 16 - tx * 16));
			System.out.println("Cx3=" + this.viewX);
		}

		MapRenderer.cameraX = (tx * 16 - this.viewX);
		System.out.println("sx4=" + MapRenderer.cameraX);

		// Keeps the camera from showing past the right map edge, moving the player on screen
		// instead.
		if (MapRenderer.cameraX > MapRenderer.mapCols * 16 - GameData.screenWidth) {
			MapRenderer.cameraX = (MapRenderer.mapCols * 16 - GameData.screenWidth);
			this.viewX = (tx * 16 - MapRenderer.cameraX);
		}

		if ((ty * 16 > (GameData.screenHeight - 16) / 2) && (ty * 16 < MapRenderer.mapRows * 16 - (GameData.screenHeight - 16) / 2))
			this.viewY = ((GameData.screenHeight - 16) / 2);
		else if (ty * 16 <= (GameData.screenHeight - 16) / 2)
			this.viewY = (ty * 16);
		else {
			this.viewY = (GameData.screenHeight - (MapRenderer.mapRows * 16 - ty * 16));
		}

		// Odd columns are shifted down by half a tile
		MapRenderer.cameraY = (ty * 16 - this.viewY + tx % 2 * 8);

		if (MapRenderer.cameraY > MapRenderer.mapRows * 16 - GameData.screenHeight) {
			MapRenderer.cameraY = (MapRenderer.mapRows * 16 - GameData.screenHeight);
			this.viewY = (ty * 16 - MapRenderer.cameraY + tx % 2 * 8);
		}

		// cameraY has a floor of 8, the same lower bound update uses.
		if (MapRenderer.cameraY < 8) {
			MapRenderer.cameraY = 8;
			this.viewY = (ty * 16 - MapRenderer.cameraY + tx % 2 * 8);
		}

		System.out.println("Cx=" + this.viewX + " Cy=" + this.viewY + " sprite.scrollX=" + MapRenderer.cameraX + " sprite.scrollY=" + MapRenderer.cameraY);
	}

	/**
	 * Does nothing unless add is true.
	 */
	public void update(Graphics g, MapRenderer maprenderer, boolean add)
	{
		if (add) {
			int tempX = this.viewX;
			int tempY = this.viewY;
			int tempSX = MapRenderer.cameraX;
			int tempSY = MapRenderer.cameraY;
	
			// Screen x moves toward the centre margin, or toward a screen edge once the camera is
			// at that map edge; the part of offsetX it cannot take becomes camera scroll. With
			// viewX 110, margin 112 and offsetX 4, the player moves 2 and the camera 2.
			if (this.offsetX > 0) {
				if (tempSX == MapRenderer.mapCols * 16 - GameData.screenWidth) {
					tempX = Math.min(GameData.screenWidth, this.viewX + this.offsetX);
				}
				else {
					tempX = Math.min((GameData.screenWidth - 16) / 2, this.viewX + this.offsetX);
				}
	
			}
			else if (tempSX == 0) {
				tempX = Math.max(0, this.viewX + this.offsetX);
			}
			else {
				tempX = Math.max((GameData.screenWidth - 16) / 2, this.viewX + this.offsetX);
			}
			int tempOffX = this.offsetX - (tempX - this.viewX);
	
			if (tempOffX > 0) {
				tempSX = Math.min(MapRenderer.mapCols * 16 - GameData.screenWidth, tempSX + tempOffX);
			}
			else
				tempSX = Math.max(0, tempSX + tempOffX);
			// Scroll blocked by the camera clamps is handed back to screen x, which cannot go
			// below 0.
			tempX = Math.max(tempX + tempOffX - (tempSX - MapRenderer.cameraX), 0);
	
			// Vertical movement is split the same way, but screen y and cameraY both keep a floor
			// of 8.
			if (this.offsetY > 0) {
				if (tempSY == MapRenderer.mapRows * 16 - GameData.screenHeight) {
					tempY = Math.min(GameData.screenHeight, this.viewY + this.offsetY);
				}
				else {
					tempY = Math.min((GameData.screenHeight - 16) / 2, this.viewY + this.offsetY);
				}
	
			}
			else if (tempSY == 8) {
				tempY = Math.max(8, this.viewY + this.offsetY);
			}
			else {
				tempY = Math.max((GameData.screenHeight - 16) / 2, this.viewY + this.offsetY);
			}
			int tempOffY = this.offsetY - (tempY - this.viewY);
	
			if (tempOffY > 0) {
				tempSY = Math.max(8, Math.min(MapRenderer.mapRows * 16 - GameData.screenHeight, tempSY + tempOffY));
			}
			else
				tempSY = Math.max(8, tempSY + tempOffY);
			tempY = Math.max(tempY + tempOffY - (tempSY - MapRenderer.cameraY), 8);
	
			this.viewY = tempY;
			this.viewX = tempX;
			MapRenderer.cameraX = tempSX;
			MapRenderer.cameraY = tempSY;
	
			// The vertical alignment step is 8 pixels, or 16 at map x 0; the odd-column shift of 8
			// is removed before the test.
			int stepSize = 8;
			if (this.viewX + MapRenderer.cameraX == 0) {
				stepSize = 16;
			}
	
			// Only act once the player is aligned to a tile
			if (((this.viewX + MapRenderer.cameraX) % 16 < 1) && ((this.viewY + MapRenderer.cameraY - (this.viewX + MapRenderer.cameraX) % 2 * 8) % stepSize < 1)) {
				this.savedPosition[0] = this.viewX;
				this.savedPosition[1] = this.viewY;
				this.savedPosition[2] = MapRenderer.cameraX;
				this.savedPosition[3] = MapRenderer.cameraY;
	
				// A matched event (k = 1) resets the animation counters and stops a 9 to 12 walk.
				if (triggerEvent(g, maprenderer, 1)) {
					this.frameIndex = 1;
					this.frameDelay = 1;
					switch (this.moveState) {
					case 9:
					case 10:
					case 11:
					case 12:
						setMoveState(this.moveState - 8);
					}
				}
	
				// States 5 to 8 always stop at the aligned tile; 9 to 12 keep walking unless
				// pendingSound is set.
				switch (this.moveState) {
				case 1:
				case 2:
				case 3:
				case 4:
					if (this.pendingSound) {
						Game.playSoundEffect(11);
						this.pendingSound = false;
					}
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					setMoveState(this.moveState - 4);
					if (this.pendingSound) {
						Game.playSoundEffect(11);
						this.pendingSound = false;
					}
					break;
				case 9:
				case 10:
				case 11:
				case 12:
					if (this.pendingSound) {
						setMoveState(this.moveState - 8);
						Game.playSoundEffect(11);
						this.pendingSound = false;
					}
				}
			}
			// Tile coordinates are refreshed first, then the look-ahead check may roll the move
			// back.
			setPosition(MapRenderer.cameraX, MapRenderer.cameraY);
			handleTile(maprenderer);
		}
      }

	  /**
	   * Draws the current frame of frameSeq at viewX - 5, viewY - 24 without advancing it;
	   * frameIndex wraps to 0 when out of range, and a frameDelay of -9999 loads the delay from
	   * the table. Nothing is drawn while frameDelay is 0 or less.
	   */
	  public int drawFrame(Graphics g, Image img, int[][] frameSeq)
	  {
		  int result = 0;

		  if (this.frameIndex >= frameSeq.length) {
			  this.frameIndex = 0;
		  }
		  if (this.frameDelay == -9999) {
			  this.frameDelay = frameSeq[this.frameIndex][2];
		  }
		  if (this.frameDelay > 0) {
			  GraphicsUtil.drawRegion(g, img, this.viewX - 5, this.viewY - 24, frameSeq[this.frameIndex][0], frameSeq[this.frameIndex][1], this.imageId, this.frameHeight);
		  }
		  return result;
	  }

		/**
		 * Draws from frameTable with height 18, counts frameDelay down when b is set and moves to
		 * the next frame at 0; the row wraps at its end or at a duration of -1, adding one to
		 * frameCount.
		 */
		public void drawAnimated(Graphics g, boolean b)
		{
			GraphicsUtil.drawRegion(g, Game.spriteSheet, this.viewX - 5, this.viewY - 24, frameTable[this.moveState][this.frameIndex][0], frameTable[this.moveState][this.frameIndex][1], this.imageId, 18);

			if (b) {
				this.frameDelay -= 1;
			}
			if (this.frameDelay == 0) {
				this.frameIndex += 1;
				if ((this.frameIndex == frameTable[this.moveState].length) || (frameTable[this.moveState][this.frameIndex][2] == -1)) {
					this.frameIndex = 0;
					this.frameCount += 1;
				}
				this.frameDelay = frameTable[this.moveState][this.frameIndex][2];
			}
		}

		/**
		 * Draws only when active; each state 0 to 12 uses drawFrame with its own frameTable row.
		 */
		public void draw(Graphics g, MapRenderer maprenderer)
		{
			if (this.active) {
				switch (this.moveState) {
				case 0:
					drawFrame(g, Game.spriteSheet, frameTable[this.moveState]);
					break;
				case 1:
				case 2:
				case 3:
				case 4:
				case 9:
				case 10:
				case 11:
				case 12:
					drawFrame(g, Game.spriteSheet, frameTable[this.moveState]);
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					drawFrame(g, Game.spriteSheet, frameTable[this.moveState]);
				}
			}
		}

		/**
		 * Rounds map pixels to the nearest tile, a remainder above 7 rounding up. The column is
		 * found first because odd columns sit 8 pixels lower: map x 40 gives column 3, so map y 56
		 * becomes 48, row 3.
		 */
		public void setPosition(int sx, int sy)
		{
			int tempX = (this.viewX + sx) / 16;
			if ((this.viewX + sx) % 16 > 7) tempX++;

			int tempY = (this.viewY + sy - tempX % 2 * 8) / 16;
			if ((this.viewY + sy - tempX % 2 * 8) % 16 > 7) tempY++;

			this.tileX = tempX;
			this.tileY = tempY;
		}

		/**
		 * Returns early while ResourceLoader.isBlocked().
		 */
		public void handleTile(MapRenderer maprenderer)
		{
			Object temp = null;
			if (ResourceLoader.isBlocked()) {
				return;
			}

			// Looks two ticks ahead (2 * offset) and rounds to the nearest tile as setPosition
			// does.
			int tempX = (this.viewX + MapRenderer.cameraX + 2 * this.offsetX) / 16;
			if ((this.viewX + MapRenderer.cameraX + 2 * this.offsetX) % 16 > 7) {
				tempX++;
			}
			int tempY = (this.viewY + MapRenderer.cameraY - tempX % 2 * 8 + 2 * this.offsetY) / 16;
			if ((this.viewY + MapRenderer.cameraY - tempX % 2 * 8 + 2 * this.offsetY) % 16 > 7) {
				tempY++;
			}

			// A look-ahead reaching column mapCols or row mapRows rolls back to the snapshot.
			if ((tempX == maprenderer.mapCols) || (tempY == maprenderer.mapRows)) {
				restorePosition(maprenderer);
				return;
			}

			// While moving, a true canEnter rolls back to the last aligned tile and drops to the
			// standing state of that direction (minus 4 or minus 8).
			switch (this.moveState) {
			case 5:
			case 6:
			case 7:
			case 8:
				if (canEnter(maprenderer, tempX, tempY)) {
					restorePosition(maprenderer);
					setMoveState(this.moveState - 4);
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:
				if (canEnter(maprenderer, tempX, tempY)) {
					restorePosition(maprenderer);
					setMoveState(this.moveState - 8);
				}
				break;
			}
		}

		/**
		 * Returns true when layer 3 at (x, y) is positive or the tile one row up equals 2; the y >
		 * 0 test keeps row 0 from reading index -1. handleTile stops movement on true.
		 */
		public boolean canEnter(MapRenderer maprenderer, int x, int y)
		{
			if (maprenderer.tileGrid[3][x][y] > 0) {
				return true;
			}
			if ((y > 0) && (maprenderer.tileGrid[3][x][(y - 1)] == 2)) {
				return true;
			}
			return false;
		}

		/**
		 * Returns false at once while Game.attacks.shotFired is set.
		 */
		public boolean triggerEvent(Graphics g, MapRenderer maprenderer, int k)
		{
			if (Game.attacks.shotFired) return false;

			int[] targetTile = new int[2];
			// Finds the neighbour in the facing direction (states 1 to 4) on staggered columns:
			// upper neighbours are one row up from an even column and on the same row from an odd
			// one, and lower ones shift the other way. Results are clamped to the map; other
			// states leave the target at (0, 0).
			switch (this.moveState)
			{
			case 1:
				if (this.tileX % 2 == 0) {
					targetTile[0] = Math.max(this.tileX - 1, 0);
					targetTile[1] = Math.max(this.tileY - 1, 0);
				} else {
					targetTile[0] = Math.max(this.tileX - 1, 0);
					targetTile[1] = Math.max(this.tileY, 0);
				}
				break;
			case 2:
				if (this.tileX % 2 == 0) {
					targetTile[0] = Math.min(MapRenderer.mapCols - 1, this.tileX + 1);
					targetTile[1] = Math.min(MapRenderer.mapRows - 1, this.tileY);
				} else {
					targetTile[0] = Math.min(MapRenderer.mapCols - 1, this.tileX + 1);
					targetTile[1] = Math.min(MapRenderer.mapRows - 1, this.tileY + 1);
				}
				break;
			case 3:
				if (this.tileX % 2 == 0) {
					targetTile[0] = Math.max(this.tileX - 1, 0);
					targetTile[1] = Math.min(MapRenderer.mapRows - 1, this.tileY);
				} else {
					targetTile[0] = Math.max(this.tileX - 1, 0);
					targetTile[1] = Math.min(MapRenderer.mapRows - 1, this.tileY + 1);
				}
				break;
			case 4:
				if (this.tileX % 2 == 0) {
					targetTile[0] = Math.min(MapRenderer.mapCols - 1, this.tileX + 1);
					targetTile[1] = Math.max(this.tileY - 1, 0);
				} else {
					targetTile[0] = Math.min(MapRenderer.mapCols - 1, this.tileX + 1);
					targetTile[1] = Math.max(this.tileY, 0);
				}
			}
			// Needs the player's own tile inside the map and a positive layer-4 value there or on
			// the target; the larger value minus 1 indexes Game.attacks.
			if ((this.tileX > -1) && (this.tileY > -1) && (this.tileX < MapRenderer.mapCols) && (this.tileY < MapRenderer.mapRows) && ((maprenderer.tileGrid[4][this.tileX][this.tileY] > 0) || (maprenderer.tileGrid[4][targetTile[0]][targetTile[1]] > 0)))
			{
				int gridVal = Math.max(maprenderer.tileGrid[4][this.tileX][this.tileY], maprenderer.tileGrid[4][targetTile[0]][targetTile[1]]);
				// Fires only if that entry has a selected row for stageIndex whose column 0 equals
				// k; with k = 1 only the player's own tile is shown.
				if ((Game.attacks.rowSelection[Game.attacks.stageIndex][(gridVal - 1)] > -1) && (Game.attacks.itemTable[(gridVal - 1)][Game.attacks.rowSelection[Game.attacks.stageIndex][(gridVal - 1)]][0] == k)) {
					switch (k) {
					case 0:
						Game.attacks.showFrame(g, gridVal - 1);
						break;
					case 1:
						if (maprenderer.tileGrid[4][this.tileX][this.tileY] > 0) {
							Game.attacks.showFrame(g, maprenderer.tileGrid[4][this.tileX][this.tileY] - 1);
						}
						break;
					case 2:
						Game.attacks.showFrame(g, gridVal - 1);
					}
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns player and camera to the last aligned snapshot, clears the offsets and
		 * recomputes the tile.
		 */
		private void restorePosition(MapRenderer maprenderer)
		{
			this.viewX = this.savedPosition[0];
			this.viewY = this.savedPosition[1];
			MapRenderer.cameraX = this.savedPosition[2];
			MapRenderer.cameraY = this.savedPosition[3];
			this.offsetX = (this.offsetY = 0);
			setPosition(MapRenderer.cameraX, MapRenderer.cameraY);
		}


}
