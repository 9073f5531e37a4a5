/*
 * Controls a party member on a staggered tile map, where odd columns sit half a tile lower. It
 * holds stats and level-up gains, marks skills learned in GameCanvas.hud, moves the sprite and the
 * shared MapView scroll a few pixels per update, and fires map events. init or loadPlayer sets the
 * character up. update then moves it, and tryMove snaps it back to posBak when the tile ahead is
 * blocked or off the map. draw renders the current action's frame. Actions 1 to 4 stand facing a
 * direction, 5 to 8 walk one tile, and 9 to 12 keep walking.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerCharacter extends MovingSprite {

	/**
	 * Index into ACT and the case of setDirection, update, tryMove and tryInteract.
	 */
	public int action;

	public boolean isPlayer = false;
	public int playerType = 0;

	public int xvel = 0;
	public int yvel = 0;

	public int stepX = 0;
	public int stepSize = 0;

	public int screenY = 0;
	public int screenX = 0;

	public int widthX = 0;
	public int heightY = 0;

	public int tileX = 0;
	public int tileY = 0;

	/**
	 * setDirection is ignored while this is false.
	 */
	public boolean freeze = true;
	/**
	 * Item indices into GameCanvas.hud.items; init adds their attack and defence effects.
	 */
	public int [] equipped = new int[3];

	public int hp = 0;
	public int maxHp = 0;
	public int mp = 0;
	public int maxMp = 0;
	public int attack = 0;
	public int shield = 0;
	public int level = 1;
	public int next_ex = 0;
	public int cur_ex = 0;
	public int money = 0;
	/**
	 * Index in skillData of the last skill marked learned for this type; getSkillID reports only
	 * higher indices.
	 */
	public int curMapID = 0;

	/**
	 * When set, the next stop on a whole tile switches the game state to 11 and clears it.
	 */
	public boolean levelUp = false;

	public String name = new String();

	// frames per action: {srcX, srcY, ticks}
	private static int[][][] ACT= { {
												 {0, 0, 2}, {0, 0, 2}
		 }, {
										 {0, 2 * 32, 2}, {0, 2 * 32, 2},
										 {0, 2 * 32, 2}, {0, 2 * 32, 2}
 },
{
								{0, 1 * 32, 2}, {0, 1 * 32, 2},
								{0, 1 * 32, 2}, {0, 1 * 32, 2}
},
{
						{0, 0, 2}, {0, 0, 2},
						{0, 0, 2}, {0, 0, 2}
		 },
		 {
										 {0, 3 * 32, 2}, {0, 3 * 32, 2},
										 {0, 3 * 32, 2}, {0, 3 * 32, 2}
 },
{
								{25, 2 * 32, 2}, {0, 2 * 32, 1},
								{50, 2 * 32, 2}, {0, 2 * 32, 1}
},
{
						{25, 1 * 32, 2}, {0, 1 * 32, 1},
						{50, 1 * 32, 2}, {0, 1 * 32, 1}
		 },
		 {
										 {25, 0, 2}, {0, 0, 1},
										 {50, 0, 2}, {0, 0, 1}
 },
{
								{25, 3 * 32, 2}, {0, 3 * 32, 1},
								{50, 3 * 32, 2}, {0, 3 * 32, 1}
},
{
						{25, 2 * 32, 2}, {0, 2 * 32, 1},
						{50, 2 * 32, 2}, {0, 2 * 32, 1}
		 },
		 {
										 {25, 1 * 32, 2}, {0, 1 * 32, 1},
										 {50, 1 * 32, 2}, {0, 1 * 32, 1}
 },
{
								{25, 0, 2}, {0, 0, 1},
								{50, 0, 2}, {0, 0, 1}
},
{
						{25, 3 * 32, 2}, {0, 3 * 32, 1},
						{50, 3 * 32, 2}, {0, 3 * 32, 1}
		 }
};
/**
 * Holds screenX, screenY, MapView.scrollX and MapView.scrollY at the last whole tile;
 * restoreSavedPosition puts them back.
 */
public int[] posBak = new int[4];
/**
 * Starting values; init and loadPlayer overwrite the combat stats and exp.
 */
public PlayerCharacter() {
	super();
	this.hp = 999;
	this.maxHp = 999;
	this.mp = 999;
	this.maxMp = 999;
	this.attack = 55;
	this.shield = 66;
	this.level = 1;
	this.next_ex = 999;
	this.cur_ex = 777;
	this.money =500;

	 this.equipped[0] = 24;
	this.equipped[1] = 37;
	 this.equipped[2] = 50;

	this.name = "白展吉";
	System.out.println("act");


}
	/**
	 * Returns false only for a positive gain at full hp. Otherwise hp is capped at maxHp and
	 * floored at -1. Example: hp 100, maxHp 150, +80 gives 150.
	 */
	public boolean addHp(int hpplus){
	if(hpplus>0&&this.hp == this.maxHp)
		return false;
	else
		this.hp = Math.min(this.hp+hpplus, this.maxHp);
		this.hp = Math.max(this.hp, -1);
	return true;

	}

	/**
	 * Returns false with mp unchanged when ResourceLoader.bok() is true or a positive gain meets
	 * full mp. Unlike addHp, there is no lower bound.
	 */
	public boolean addMp(int mpplus){
		Object p = null;

		if (ResourceLoader.bok()) {
			 return false;
		 }

	if(mpplus>0&&this.mp == this.maxMp)
		return false;
	else
		this.mp = Math.min(this.mp+mpplus, this.maxMp);
	return true;
	}
	/**
	 * attack and shield both stop at 999.
	 */
	public void addAttack(int a){
	this.attack = Math.min(this.attack+a, 999);
	}
	public void addDefence(int a){
		this.shield = Math.min(this.shield+a, 999);
	}

	/**
	 * Capped at 99999. A spend that would go negative is undone: money 50 with g -80 gives -30,
	 * adding 80 back restores 50, and the method returns false.
	 */
	public boolean addMoney(int g){
	this.money = Math.min(this.money+g, 99999);
	if(this.money<0){
		this.money+=-g;
		return false;
	}
	return true;
	}
/**
 * Applies the gains of every level from the current level up to desLevel - 1. Integer division truncates
 * toward zero, so at i = 1 the hp bonus is 0 but mp and attack get -2. At i = 5: maxHp +25, maxMp
 * +16, attack +11, shield +10, next_ex +70.
 */
public int convertLevel(int desLevel){

	int i = 0;
		for (i=this.level;i<desLevel;i++){
			this.maxHp = this.maxHp+20;
			this.maxHp += 5 * ( (i - 2) / 2);
			this.hp=this.maxHp;

			this.maxMp = this.maxMp+10;
			this.maxMp =this.maxMp+2*(i-2);
			this.mp=this.maxMp;

		this.attack = this.attack+5;
		this.attack = this.attack+2*(i-2);

		this.shield = this.shield+4;
		this.shield += 6 * ( (i - 1) / 4);

		// Exp above the old threshold carries over, then the threshold rises by 10*(i+2). Leaving
		// level 1, next_ex grows by 30.
		this.cur_ex = Math.max(this.cur_ex - this.next_ex, 0);
	this.next_ex = this.next_ex+10*(i+2);
	}
	this.level = desLevel;
	// After level is set, each skill of this playerType whose required level, skillData[i][2], is
	// at most level is marked learned. This leaves curMapID at the highest such index.
	for(i=0;i<GameCanvas.hud.skillData.length;++i){
		if(GameCanvas.hud.skillData[i][0]==playerType&&GameCanvas.hud.skillData[i][2]<=level){
		GameCanvas.hud.skillLearned[i] = 1;
			this.curMapID=i;}
	}
		return 0;
}


/**
 * Finds the highest skillData index of this playerType learnable at desLevel, starting from
 * curMapID. Returns it only if it is above curMapID, so 0 means no new skill. No state is changed.
 */
public int getSkillID(int desLevel){
	int i=0;

	int mapindex = this.curMapID;

	for(i=0;i<GameCanvas.hud.skillData.length;++i){
		if(GameCanvas.hud.skillData[i][0]==playerType&&GameCanvas.hud.skillData[i][2]<=desLevel){
			mapindex=i;
		}
	}

	if(mapindex>this.curMapID){
		return mapindex;
	}
	return 0;
}



/**
 * Adds mapID to cur_ex and returns {reached, skill}, without changing level or stats. On reaching
 * next_ex it returns {1, getSkillID(level+1)} and moves curMapID to that skill, so the skill is
 * not reported twice. Otherwise it returns {0, 0}.
 */
public int[] addExp(int mapID){


	int p_id = 0;


		int[]p_result = new int[2];
		this.cur_ex+=mapID;
		p_result[0] = 0;
		p_result[1] = 0;
		System.out.println("cuelevel="+level+" cur_ex="+cur_ex+" next_ex="+next_ex);
		if(this.cur_ex>=this.next_ex){
			p_id = getSkillID(level+1);
			p_result[1] =p_id;
			if(p_id>0)
				this.curMapID = p_id;
			p_result[0] = 1;
			return  p_result;

		}
		else{
			return p_result;

		}
	}

	/**
	 * Sets type-specific stats, rebuilds the skill flags for level 1, then adds equipment attack
	 * and defence. Only type 0 sets money and calls place; type 1 falls into default, so its
	 * camera and posBak are not set here. skillLearned entries 0 and 8 are set for either type.
	 */
	public void init(int type, MapView map, int posX, int posY){

		playerType = type;

		isPlayer=true;

	switch (type) {
			case 0: {

				stepX = 4;
				stepSize = 2;
				this.name = "白展吉";

				this.maxHp = 150;
				this.hp = this.maxHp;
				this.maxMp = 100;
				this.mp = this.maxMp;
				this.attack = 50;
				this.shield = 25;
				this.next_ex = 30;
				this.cur_ex = 0;
				this.money = 500;
				this.equipped[0] = 7;
				this.equipped[1] = 13;
				this.equipped[2] = 17;

				place(map, posX, posY);
				break;
				}

	case 1: {


	this.stepX = 4;
	this.stepSize = 2;

	this.name = "南宫雪";

	this.maxHp = 110;
	this.hp = this.maxHp;
	this.maxMp = 180;
	this.mp = this.maxMp;
	this.attack = 60;
	this.equipped[0] = 25;
	this.equipped[1] = 39;
	this.equipped[2] = 52;

	this.shield = 45;
	this.next_ex = 30;
	this.cur_ex = 0;
			 }
	default:
			break;
	}
	level = 1;

	// Clearing first drops this type's flags left from an earlier level before level 1 skills are
	// marked.
	for(int i =0;i<GameCanvas.hud.skillData.length;++i){
		if(GameCanvas.hud.skillData[i][0]==playerType){GameCanvas.hud.skillLearned[i] = 0;}
	}

	for(int i = 0;i<GameCanvas.hud.skillData.length;++i){
		if(GameCanvas.hud.skillData[i][0]==playerType&&GameCanvas.hud.skillData[i][2]<=level){
			GameCanvas.hud.skillLearned[i] = 1;
			this.curMapID=i;
		}
	}

	// apply the attack and defence bonuses of the items in equipped
	for (int i = 0; i < equipped.length; ++i) {
		// effects rows are {code, amount}: code 3 raises attack, code 4 raises shield, and other
		// codes are skipped here.
		for (int j = 0; j < GameCanvas.hud.items[equipped[i]].effects.length; ++j) {
			switch (GameCanvas.hud.items[equipped[i]].effects[j][0]) {
				case 3:
					this.addAttack(GameCanvas.hud.items[equipped[i]].effects[j][1]);
					break;
				case 4:
					this.addDefence(GameCanvas.hud.items[equipped[i]].effects[j][1]);
					break;
				default:
					break;
			}
		}
	}

	GameCanvas.hud.skillLearned[0] = 1;
	GameCanvas.hud.skillLearned[8] = 1;
System.out.println("cuelevel="+level+" cur_ex="+cur_ex+" next_ex="+next_ex);

	this.stepX = 4;
	this.stepSize = 2;

	start();

	this.widthX = 25;
	this.heightY = 32;
}

	/**
	 * Restores saved stats. Negative exp is clamped to 0, and unlike init, item bonuses from
	 * equipped are not applied again.
	 */
	public void loadPlayer(int type, int level, int hp, int maxHp, int mp, int maxMp, int attack, int shield,
			int exp, int next_ex, int equipped0, int equipped1, int equipped2) {

		playerType = type;

		isPlayer = true;
		System.out.println("player type:" + playerType);

		switch (playerType) {
			case 0:
				this.stepX = 4;
				this.stepSize = 2;
				this.name = "白展吉";
				break;
			case 1:
				this.stepX = 4;
				this.stepSize = 2;
				this.name = "南宫雪";
				break;
			default:
				break;
		}

		this.level = level;
		this.hp = hp;
		this.maxHp = maxHp;
		this.mp = mp;
		this.maxMp = maxMp;
		this.attack = attack;
		this.shield = shield;
		this.cur_ex = Math.max(exp, 0);
		this.next_ex = next_ex;
		this.equipped[0] = equipped0;
		this.equipped[1] = equipped1;
		this.equipped[2] = equipped2;
		System.out.println("cuelevel="+level+" cur_ex="+exp+" next_ex="+next_ex);

		// Skill flags are rebuilt from the saved level rather than restored.
		for(int i =0;i<GameCanvas.hud.skillData.length;++i){
			if(GameCanvas.hud.skillData[i][0]==playerType){GameCanvas.hud.skillLearned[i] = 0;}
		}

		for(int i = 0;i<GameCanvas.hud.skillData.length;++i){
			if(GameCanvas.hud.skillData[i][0]==playerType&&GameCanvas.hud.skillData[i][2]<=level){
				GameCanvas.hud.skillLearned[i] = 1;
				this.curMapID=i;
			}
		}

		start();

		this.widthX = 25;
		this.heightY = 32;
	}

	/**
	 * mapIndex and checkPointIndex reach updateCamera as the tile column and row. Does nothing
	 * when ResourceLoader.aok() is true. The placement is saved to posBak, so a blocked first step
	 * returns here, and the sprite stands in action 3.
	 */
	public void place(MapView map, int mapIndex, int checkPointIndex){
		Object p = null;
		if (ResourceLoader.aok()) {
			return;
		}
		updateCamera(map, mapIndex, checkPointIndex);
		xvel = yvel = 0;

		posBak[0] = screenX;
		posBak[1] = screenY;
		posBak[2] = MapView.scrollX;
		posBak[3] = MapView.scrollY;

		action = 3;
		updateTile(MapView.scrollX, MapView.scrollY);
		levelUp = false;

	}
	/**
	 * Does nothing unless freeze is true. While moving, requests above 8 are ignored. With stepX
	 * 4 and stepSize 2, action 6 moves 4 px right and 2 px down per update.
	 */
	public void setDirection(int direction) {
		if (!freeze) {
			return;
		}

		if (action > 4) {
			if (direction > 8) {
				return;
			}
		}
		action = direction;
		switch (action) {
			case 1:
			case 2:
			case 3:
			case 4:
				// Standing actions only turn. Walks map 5/9 to up-left, 6/10 to down-right, 7/11
				// to down-left and 8/12 to up-right.
				yvel = xvel = 0;
				break;
			case 5:
			case 9:
				yvel = -stepSize;
				xvel = -stepX;
				break;
			case 6:
			case 10:
				yvel = stepSize;
				xvel = stepX;
				break;
			case 7:
			case 11:
				yvel = stepSize;
				xvel = -stepX;
				break;
			case 8:
			case 12:
				yvel = -stepSize;
				xvel = stepX;
				break;

		}

		return;
	}

	/**
	 * The tile is centred where possible: with screenWidth 240 the centre is (240-16)/2 = 112, so
	 * column 20 gives scrollX 320 - 112 = 208.
	 */
	public void updateCamera(MapView map,int posX, int posY) {
	System.out.println("posX=" + posX+" posY=" + posY);
	// Each axis has three cases. Far from both edges, the sprite sits at the screen centre. Near
	// the left edge the map does not scroll. Near the right edge the sprite is pinned toward the
	// far side. With screenWidth 240, mapWidth 30 and column 28, 448 is not below 480-112, so
	// screenX = 240-32 = 208 and scrollX = 240.
	if ((posX * 16 > (GameConfig.screenWidth - 16) / 2) &&
	    (posX * 16 <
	     (MapView.mapWidth * 16 -
	      (GameConfig.screenWidth - 16) / 2))) {
		screenX = (GameConfig.screenWidth - 16) / 2;
System.out.println("Cx1=" + screenX);
	} else if (posX * 16 <= (GameConfig.screenWidth - 16) / 2) {
		screenX = posX * 16;
System.out.println("Cx2=" + screenX);
	} else {
		screenX =
		GameConfig.screenWidth - (MapView.mapWidth * 16 - posX * 16);
System.out.println("Cx3=" + screenX);
	}
	MapView.scrollX = posX * 16 - screenX;
System.out.println("sx4=" + MapView.scrollX);
	// The clamp keeps the view inside the map. screenX is recomputed so that screenX + scrollX
	// still equals the tile's pixel x.
	if (MapView.scrollX > MapView.mapWidth * 16 - GameConfig.screenWidth) {
		MapView.scrollX = MapView.mapWidth * 16 - GameConfig.screenWidth;
		screenX = posX * 16 - MapView.scrollX;
	}

	if ((posY * 16 > (GameConfig.screenHeight - 16) / 2) &&
	    (posY * 16 <
	     (MapView.mapHeight * 16 -
	      (GameConfig.screenHeight - 16) / 2))) {
		screenY = (GameConfig.screenHeight - 16) / 2;
	} else if (posY * 16 <= (GameConfig.screenHeight - 16) / 2) {
		screenY = posY * 16;
	} else {
		screenY =
		GameConfig.screenHeight - (MapView.mapHeight * 16 - posY * 16);
	}

	// odd columns are shifted down by half a tile
	MapView.scrollY = posY * 16 - screenY + (posX % 2) * 8;
	if (MapView.scrollY >
	    MapView.mapHeight * 16 -
	    GameConfig.screenHeight) {
		MapView.scrollY = MapView.mapHeight * 16 -
		                        GameConfig.screenHeight;
		screenY = posY * 16 - MapView.scrollY +
		          (posX % 2) * 8;
	}

	// scrollY never drops below 8, the same floor update applies.
	if (MapView.scrollY < 8) {
		MapView.scrollY = 8;
		screenY = posY * 16 - MapView.scrollY +
		          (posX % 2) * 8;

	}


	System.out.println("Cx=" + screenX + " Cy=" + screenY + " sprite.scrollX=" +
	            MapView.scrollX + " sprite.scrollY=" + MapView.scrollY);

}
	 /**
	  * Does nothing unless updateCamera is true. Moves by xvel and yvel pixels. On a whole tile it
	  * saves posBak, checks step-on events and ends one-tile walks, then tryMove looks ahead for
	  * blocks.
	  */
	 public void update(Graphics g, MapView map, boolean updateCamera) throws Exception {
		 if (!updateCamera) {
			 return;
		 }

		 int tx=screenX, ty =screenY;
		 int cx, cy;
		 int newX, restX, newScrollX;
		 int newY, restY, newScrollY;

		 cx = MapView.scrollX;
		 cy = MapView.scrollY;

		 // move the sprite on screen first, the rest of the step scrolls the map
		 if (xvel > 0) {
			 if (cx == MapView.mapWidth * 16 -GameConfig.screenWidth) {
		       newX = Math.min(GameConfig.screenWidth, tx + xvel);
			 }
			 else{
		      	newX = Math.min((GameConfig.screenWidth - 16) / 2, tx + xvel);
			 }
		 } else {
			 if (cx == 0) {
		        newX = Math.max(0, tx + xvel);
			 }
			 else{
		       newX = Math.max((GameConfig.screenWidth - 16) / 2, tx + xvel);
		 	}
		 }
		// restX is the part of xvel the sprite could not take on screen. With screenWidth 240,
		// screenX 110, xvel 4 and the map not at its right edge, newX is 112, restX is 2, the map
		// scrolls 2 px and finalX stays 112.
		restX = xvel - (newX - tx);

		if (restX > 0) {
		newScrollX = Math.min(MapView.mapWidth * 16 - GameConfig.screenWidth, cx + restX);
		}
		else{
		newScrollX = Math.max(0, cx + restX);
		}

		// Any rest the scroll clamp refused goes back to the sprite, so the world position still
		// advances where the map allows.
		int finalX = Math.max(newX + restX - (newScrollX - MapView.scrollX), 0);

		 if (yvel > 0) {
			 if (cy == MapView.mapHeight * 16 - GameConfig.screenHeight) {
		newY = Math.min(GameConfig.screenHeight, ty + yvel);
			 }
			 else{
		newY = Math.min((GameConfig.screenHeight - 16) / 2, ty + yvel);
			 }


		} else {
			 // The vertical floor is 8 rather than 0, matching the scrollY minimum set in
			 // updateCamera.
			 if (cy == 8) {
		newY = Math.max(8, ty + yvel);
			 }
			 else{
		newY = Math.max((GameConfig.screenHeight - 16) / 2, ty + yvel);
			 }


		}
		restY = yvel - (newY - ty);

		if (restY > 0) {
		 newScrollY = Math.max(8, Math.min(MapView.mapHeight * 16 -GameConfig.screenHeight,cy + restY));
		} else {
		 newScrollY = Math.max(8, cy + restY);
	 	}

		screenY = Math.max(newY + restY - (newScrollY - MapView.scrollY), 8);
		screenX = finalX;
		MapView.scrollX = newScrollX;
		MapView.scrollY = newScrollY;

		 // World x is then a multiple of 16, so the stagger term is 0. The test reduces to world y
		 // being a multiple of gridY, which is 16 only at world x 0.
		 int gridY = 8;
		 if (screenX + MapView.scrollX == 0) {
			 gridY = 16;
		 }

		 // the sprite stands exactly on a tile
		 if ((screenX + MapView.scrollX) % 16 < 1 &&
		     (screenY + MapView.scrollY - (screenX + MapView.scrollX) % 2 * 8) % gridY < 1) {
			 posBak[0] = screenX;
			 posBak[1] = screenY;
			 posBak[2] = MapView.scrollX;
			 posBak[3] = MapView.scrollY;

			 // eventID 1 selects step-on events. If one fires, the frame resets and a continuous
			 // walk turns into standing.
			 if (tryInteract(g, map, 1)) {
				 frameIndex = 1;
				 frameTicks = 1;
				 switch (action) {
					 case 9:
					 case 10:
					 case 11:
					 case 12:
						 setDirection(action - 8);
						 break;
					 default:
						 break;
				 }
			 }

			 // One-tile walks (5 to 8) stop here, while continuous walks (9 to 12) stop only when
			 // levelUp is pending. Whenever levelUp is set, the state switches to 11 once.
			 switch (action) {
				 case 1:
				 case 2:
				 case 3:
				 case 4:
					 if (levelUp) {
						 GameCanvas.setGameState(11);
						 levelUp = false;
					 }
					 break;
				 case 5:
				 case 6:
				 case 7:
				 case 8:
					 setDirection(action - 4);
					 if (levelUp) {
						 GameCanvas.setGameState(11);
						 levelUp = false;
					 }
					 break;
				 case 9:
				 case 10:
				 case 11:
				 case 12:
					 if (levelUp) {
						 setDirection(action - 8);
						 GameCanvas.setGameState(11);
						 levelUp = false;
					 }
					 break;
				 default:
					 break;
			 }
		 }

		 updateTile(MapView.scrollX, MapView.scrollY);
		 tryMove(map);

		 }


	/**
	 * Draws the current frame without advancing it, at 5 px left of and 24 px above (screenX,
	 * screenY), with size widthX by heightY. A frameIndex past the table wraps to 0, and -9999
	 * loads the frame's ticks. Always returns 0.
	 */
	public int drawSprite(Graphics g, Image image, int[][] frames) {
		int mm = 0;

			if (frameIndex >= frames.length) {
				frameIndex = 0;
			}
			if (frameTicks == -9999 ) {
				frameTicks = frames[frameIndex][2];
			}

				if (frameTicks > 0) {



					CodeUtils.drawImageClipped(g, image,
					                     screenX - 5,
					                     screenY - 24,
					                     frames[frameIndex][0],
					                     frames[frameIndex][1],
					                     widthX, heightY);

				}
		return mm;
	}
	/**
	 * Unlike drawSprite, this draws an 18-px strip and advances frames. With forward set, each
	 * call takes one tick. A row with ticks -1 ends the cycle early, and each wrap counts in
	 * loopCount.
	 */
	public void drawAnimation(Graphics g, boolean forward) {
		CodeUtils.drawImageClipped(g, GameCanvas.actImage,
		                     screenX - 5,
		                     screenY - 24,
		                     ACT[action][frameIndex][0],
		                     ACT[action][frameIndex][1],
		                     widthX, 18);

			if (forward) {
				 frameTicks--;

			}
			if (frameTicks == 0)
			{

				frameIndex++;
				if (frameIndex == ACT[action].length ||
							      ACT[action][frameIndex][2] == -1)
				{
					frameIndex = 0;
					loopCount++;
				}

				frameTicks = ACT[action][frameIndex][2];
			}

	}


	/**
	 * Non-player instances draw nothing. Actions 0 to 12 each draw their ACT row through
	 * drawSprite; other values draw nothing.
	 */
	public void draw(Graphics g, MapView map) throws Exception {
		if (isPlayer) {

			switch (action) {
		case 0: {
		      drawSprite(g, GameCanvas.actImage, ACT[action]);
					break;
			}
		case 1:
		case 2:
		case 3:
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:

		drawSprite(g, GameCanvas.actImage, ACT[action]);
				break;
				case 5:
				case 6:

				case 7:
				case 8:


				  drawSprite(g, GameCanvas.actImage, ACT[action]);
				  break;
			default:

					break;
			}


	}
	}

		/**
		 * Rounds the world pixel position to the nearest tile, rounding up from a remainder of 8:
		 * world x 40 is 2 remainder 8, giving column 3. In odd columns the 8-px stagger is removed
		 * before the row is found.
		 */
		public void updateTile(int k1, int K2) {
			int x = (screenX + k1) / 16;
			if ((screenX + k1) % 16 > 7) {
				x++;
			}
			int y = (screenY + K2 - (x % 2) * 8) / 16;
			if ((screenY + K2 - (x % 2) * 8) % 16 > 7) {
				y++;
			}

			tileX = x;
			tileY = y;
		}

		/**
		 * Looks two velocity steps ahead. Reaching column mapWidth or row mapHeight snaps back to
		 * posBak for any action. A blocked tile does the same for walking actions and turns them
		 * into the matching standing action.
		 */
		public void tryMove(MapView map) {
			int blockx = (screenX + MapView.scrollX + 2 * xvel) / 16;
			if ( (screenX + MapView.scrollX + 2 * xvel) % 16 > 7) {
				blockx++;
			}
			int blocky = (screenY + MapView.scrollY - ( (blockx % 2) * 8) + 2 * yvel) /						16;
			if ( (screenY + MapView.scrollY - ( (blockx % 2) * 8) + 2 * yvel) % 16 > 7) {
				blocky++;
			}

			if (blockx == MapView.mapWidth || blocky == MapView.mapHeight) {
				restoreSavedPosition(map);

			} else{

				switch (action) {
				case 5:
				case 6:
				case 7:
				case 8:



					if (isBlocked(map, blockx, blocky)) {

						restoreSavedPosition(map);
						setDirection(action - 4);

					}
					break;

				case 9:
				case 10:
				case 11:
				case 12:

					if (isBlocked(map, blockx, blocky)) {

						restoreSavedPosition(map);
						setDirection(action - 8);
					}
					break;


				default:
					break;
				}
			}
		}


			/**
			 * A tile blocks when its layer 3 value is positive, or when the tile above it holds 2
			 * in that layer. x and y must be inside the map.
			 */
			public boolean isBlocked(MapView map, int x, int y) {


				if (MapView.tileLayers[3][x][y] > 0 ||(y>0&&MapView.tileLayers[3][x][y-1]==2)) {
					return true;
				}

				return false;
			}

	/**
	 * Returns false while a dialog is busy. It checks the player's tile and, for standing actions
	 * 1 to 4, the neighbour faced on the staggered grid, clamped to the map. For other actions the
	 * neighbour stays tile (0, 0). Layer 4 holds 1-based event numbers, and the larger of the two
	 * is used.
	 */
	public boolean tryInteract(Graphics g, MapView map, int eventID) throws Exception {
		int i;

		if (GameCanvas.dialog.busy) {
			return false;
		}

		int[] nearTile = new int[2];

		switch (action) {

		case 1:
			if (tileX % 2 == 0) {
				nearTile[0] = Math.max(tileX - 1, 0); nearTile[1] = Math.max(tileY - 1, 0);
			} else {
				nearTile[0] = Math.max(tileX - 1, 0); nearTile[1] = Math.max(tileY, 0);
			}
			break;
		case 2:
			if (tileX % 2 == 0) {
				nearTile[0] = Math.min(MapView.mapWidth - 1, tileX + 1); nearTile[1] = Math.min(MapView.mapHeight - 1, tileY);
			} else {
				nearTile[0] = Math.min(MapView.mapWidth - 1, tileX + 1); nearTile[1] = Math.min(MapView.mapHeight - 1, tileY + 1);
			}
			break;
		case 3:
			if (tileX % 2 == 0) {
				nearTile[0] = Math.max(tileX - 1, 0); nearTile[1] = Math.min(MapView.mapHeight - 1, tileY);
			} else {
				nearTile[0] = Math.max(tileX - 1, 0); nearTile[1] = Math.min(MapView.mapHeight - 1, tileY + 1);
			}
			break;
		case 4:
			if (tileX % 2 == 0) {
				nearTile[0] = Math.min(MapView.mapWidth - 1, tileX + 1); nearTile[1] = Math.max(tileY - 1, 0);
			} else {
				nearTile[0] = Math.min(MapView.mapWidth - 1, tileX + 1); nearTile[1] = Math.max(tileY, 0);
			}
			break;
		}

		if (tileX > -1 && tileY > -1 && tileX < MapView.mapWidth && tileY < MapView.mapHeight) {
			if (MapView.tileLayers[4][tileX][tileY] > 0 ||
			    MapView.tileLayers[4][nearTile[0]][nearTile[1]] > 0) {
				i = Math.max(MapView.tileLayers[4][tileX][tileY],
				             MapView.tileLayers[4][nearTile[0]][nearTile[1]]);
				// The event matches only if its state on the current map is not negative and that
				// state's eventTable row has eventID at [0]. For eventID 1 only the tile underfoot
				// is queued, yet true is returned even when the match came from the faced tile.
				if(GameCanvas.dialog.eventStates[GameCanvas.dialog.mapIndex][i - 1] >-1&&GameCanvas.dialog.eventTable[i -1][GameCanvas.dialog.eventStates[GameCanvas.dialog.mapIndex][i -1]][0]== eventID){
					switch(eventID){
					case 0:
						GameCanvas.dialog.queueEvent(g,	i - 1);

						break;

					case 1:
						if (MapView.tileLayers[4][tileX][tileY] > 0) {
							GameCanvas.dialog.queueEvent(g,	MapView.tileLayers[4][tileX][tileY] - 1);
						}
						break;
					case 2:
						GameCanvas.dialog.queueEvent(g,	i - 1);

						return true;
					}
						return true;

				}
				}
			}


		return false;
	}

	/**
	 * Also zeroes velocity and recomputes tileX and tileY, so a blocked step leaves the sprite
	 * still on the last whole tile.
	 */
	private void restoreSavedPosition(MapView map) {
		screenX = posBak[0];
		screenY = posBak[1];
		MapView.scrollX = posBak[2];
		MapView.scrollY = posBak[3];
		yvel =0;
		xvel =0;
		updateTile(MapView.scrollX, MapView.scrollY);

	}

}
