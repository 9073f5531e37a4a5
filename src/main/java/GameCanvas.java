/*
 * Runs the whole game on one full-screen MIDP canvas. A thread started by startThread repaints
 * about every 80 ms, and paint is a state machine keyed by screenId: splash, loading, menus, intro
 * and ending text, and the in-game screen 5, which has a second machine on gameState. Key and
 * pointer callbacks only record codes in static fields; paint reads them and resets them to 999 at
 * the end of a normal frame. changeScreen and setGameState switch states and arm first-frame and
 * init flags that the next paint consumes, and changeScreen also swaps the shared background image
 * between screen groups. Map loading is spread over frames by runStep, one step per progress tick.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	
	private GameMIDlet midlet;
	/**
	 * Started on the first frame of screen -1 with this canvas as its argument.
	 */
	private RenderThread loadingThread;
	/**
	 * Set by startThread and cleared by stopThread; the loop in run stops only when running is
	 * cleared.
	 */
	public volatile Thread gameThread = null;
	/**
	 * Cleared only by screen 9; run then leaves its loop and calls midlet.quit.
	 */
	private boolean running = true;
	private static final byte[][] stateGroups = {
			{0},
			{1},
			{20,-1,3,8,6,18, 21},
			{2,5,10,14,4},
			{17, 13}};
	/**
	 * Progress counter from 0 to 31, advanced only by sleepFrame. It drives both the startup bar
	 * and the map-loading steps in runStep, and gameState 8 resets it to 0.
	 */
	private static int loadProgress = 0;
	/**
	 * Set when loadImages finishes or runStep reaches step 31. Screen -1 and gameState 8 poll it,
	 * and gameState 8 clears it before loading a map.
	 */
	private static boolean loaded = false;
	/**
	 * 999 means no key. pendingKey holds one press until paint consumes it, heldKey stays set
	 * until release and drives walking, and releasedKey records the last release.
	 */
	private static int pendingKey = 999;
	private static int heldKey = 999;
	private static int releasedKey = 999;
	/**
	 * Set by changeScreen so that the end of paint keeps firstFrame true for the new screen's
	 * first paint instead of clearing it.
	 */
	private static boolean stateChanged = false;
	/**
	 * Works with needInit for gameState. setGameState sets both, the end of screen 5 clears
	 * stateEntered, and the next paint runs the state's init block before needInit is dropped.
	 */
	private static boolean stateEntered = false;
	/**
	 * When true, gameState 0 loads save slot selectedMode instead of the default start; runStep
	 * step 31 clears it.
	 */
	public static boolean newGame = false;
	private static boolean firstFrame = true;
	private static boolean needInit = true;
	/**
	 * subState and frame are shared scratch counters. Each screen or game state resets them on
	 * entry and uses them for its own phase and frame count, so a transition must reset them
	 * before they are reused.
	 */
	private static int subState = 0;
	private static int frame = 0;
	/**
	 * Milliseconds summed by checkTimer from elapsed; changeScreen resets it.
	 */
	private static long timer = 0L;
	/**
	 * Frame time set by run: 20 when the frame finished within its 80 ms budget, otherwise the
	 * measured milliseconds.
	 */
	private int elapsed=0;
	
	/**
	 * Filled from langStrings 0 and 2 in loadImages. pauseTargets gives the value each pause entry
	 * reports: 5 to resume and 3 to return to the menu.
	 */
	private String[] pauseLabels = new String[2];
	private byte[] pauseTargets = {5,3};
	
	private long startTime = 0L;
	private static Random random = new Random(System.currentTimeMillis());
	public int pointerX = -1;
	public int pointerY = -1;
	/**
	 * Touch areas at the bottom corners, buttonWidth by buttonHeight pixels, which pointerPressed
	 * maps to key 6 on the left and key 7 on the right.
	 */
	public static byte buttonWidth = 45;
	public static byte buttonHeight = 22;
	
	public static TextPager helpScreen;
	/**
	 * Top-level screen id dispatched by paint; gameState is the sub-state used only while screenId
	 * is 5.
	 */
	private static int screenId = 0;
	public static int gameState = 0;
	public static Image background;
	public static Image menuText;
	public static Image gameText;
	public static Image actImage;
	public static Image tilesImage;
	public static Image tkImage;
	public static Image uiImage;
	public static Image clothImage;
	public static Image pauseImage;
	public static Image menuBackground;
	public static Image zhongImage;
	public static Image skilImage;
	/**
	 * Sized 22 and 5. runStep step 0 and any changeScreen into row 2 null every slot to free
	 * memory.
	 */
	public static Image[] npcImages = new Image[22];
	public static Image[] effectImages = new Image[5];
	public static Image[] fighterImages = new Image[1];
	public static Image backupImage;
	public static Image extraImage;
	public static Image overlayImage;
	public static Image stripImage;
	public static Image portraitImage;
	public static Image sceneImage;
	public static Image exerciseImage;
	public static Image mapImage;
	public static Image loadingImage;
	public static Image textImage;
	public static int mapId = 1;
	public static int selectedMode = 1;
	public static int unusedCounter = 0;
	private int spareCounter = 0;
	/**
	 * Runner animation created on entry to gameState 8 and dropped once loading has finished.
	 */
	private Animation loadingBar;
	public static SoundMenu soundMenu;
	private static SaveManager saveManager;
	/**
	 * Built on the first frame of screen 10 and dropped when that screen is left.
	 */
	private ListPanel pauseMenu;
	public static boolean cheatEnabled = false;
	/**
	 * The last four key codes pressed on screen 10, used for the cheat toggle.
	 */
	public static int[] keySequence = new int[4];
	public static int keyIndex = 0;
	private boolean stopMusic = false;
	/**
	 * Two slots created in loadImages. Slot 1 is the partner and counts only while its isPlayer
	 * flag is set.
	 */
	public static PlayerCharacter[] players;
	public static int partyCount = 1;
	public static MapView mapScene;
	public static EventScreen dialog;
	public static MainCanvas hud;
	public static BattleScene fightScreen;
	/**
	 * Index of the encounter being fought, stored by enterFight; -1 means the fight removes no map
	 * sprite.
	 */
	public static int fightId = -1;
	/**
	 * Cursor of drawConfirm, 0 or 1.
	 */
	public static int menuChoice = 0;
	/**
	 * Spawn tile used when the player is placed; set by loadMap and by the default start.
	 */
	public static int spawnX = 0;
	public static int spawnY = 0;
	/**
	 * Name of the loaded map; loadMap compares against it to decide whether a reload is needed.
	 */
	public static String currentMap;
	/**
	 * Shared frame counter. The map-name banner uses it to time its slide, and screens 16 and 17
	 * use it as the index of the story text.
	 */
	public static int animFrame = 0;
	
	// ---- 视觉特效（逐行打字机） ----
	public int lineCount = 2;
	/**
	 * Text anchors selected by textColumn: row 0 draws at (30,10) near the top and row 1 at
	 * (30,260).
	 */
	public int[][] textPositions = {
			{30,10},
			{30,260}
	};
	/**
	 * Typewriter state. currentLine indexes wrappedLines, charsShown is the revealed width in
	 * pixels of that line, and visibleLines is the lineCount-line window being drawn.
	 */
	public int currentLine = 0;
	public int textColumn = 0;
	public int charsShown = 0;
	public String[] wrappedLines;
	public String[] visibleLines;
	public String[] choiceLabels;
	/**
	 * Tables filled by loadText. startIndices holds the number in front of each startTxt line, and
	 * that number minus one picks the textPositions row.
	 */
	public static String[] langStrings;
	public static String[] mapNames;
	public static String[] startTexts;
	public static int[] startIndices;
	public static String[] endTexts;
	
	// ---- 入口 ----
	
	public GameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		// Only the images needed by the splash screens and the soft-key labels are loaded here;
		// the rest come from loadImages.
		background = loadImage("/monternet.png");
		uiImage = loadImage("/lingjian.png");
		gameText = loadImage("/gametext.png");
		soundMenu = new SoundMenu();
		saveManager = new SaveManager();
	}
	
	/**
	 * Counts one progress step, capped at 31, then sleeps 100 ms on the calling thread so the bar
	 * visibly moves; an interrupt only ends the sleep early.
	 */
	public static void sleepFrame() {
		loadProgress++;
		if (loadProgress > 31) {
			loadProgress = 31;
		}
		try {
			Thread.currentThread().sleep(100L);
			return;
		} catch (InterruptedException ex) {
			return;
		}
	}
	
	/**
	 * Reads four text files into langStrings, mapNames, startTexts with startIndices, and
	 * endTexts. Each file starts with a count line followed by that many entries. Any failure is
	 * logged, and the tables not yet reached stay unassigned.
	 */
	public void loadText()
	{
		try
		{
			TextParser tr =new TextParser();
			tr.clear();
			tr.loadFile("lang.txt");
			int num=tr.readIntLine();
			System.out.println("lang num="+num);
			langStrings=new String[num];
			for(int i=0;i<num;i++)
				langStrings[i]=tr.readLine();
			tr=null;
			tr =new TextParser();
			tr.clear();
			tr.loadFile("mapname.txt");
			num=tr.readIntLine();
			System.out.println("mapname num="+num);
			mapNames=new String[num];
			for(int i=0;i<num;i++)
				mapNames[i]=tr.readLine();
			tr=null;
			tr =new TextParser();
			tr.clear();
			tr.loadFile("startTxt.txt");
			num=tr.readIntLine();
			System.out.println("mapname num="+num);
			startTexts=new String[num];
			startIndices=new int[num];
			for(int i=0;i<num;i++)
			{
				// readInt is given the comma separator and is called before readLine, so each
				// entry takes its number first and its text after.
				startIndices[i]=tr.readInt(",",true);
				startTexts[i]=tr.readLine();
			}
			tr=null;
			tr =new TextParser();
			tr.clear();
			tr.loadFile("endTxt.txt");
			num=tr.readIntLine();
			System.out.println("mapname num="+num);
			endTexts=new String[num];
			for(int i=0;i<num;i++)
			{
				endTexts[i]=tr.readLine();
			}
			tr=null;
		}
		catch(Exception e)
		{
			System.out.println("read map:");
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the startup resources, interleaving many sleepFrame calls with image loads so the bar
	 * on screen -1 fills gradually. There are more calls than the cap of 31, so progress ends at
	 * 31. loadText must come first because pauseLabels reads langStrings. Errors inside the try
	 * are logged and loaded is still set, so the menu is reached anyway.
	 */
	public void loadImages() {
		// 静态资源加载
		sleepFrame();
		loadText();
		
		pauseLabels[0] = langStrings[0];
		pauseLabels[1] = langStrings[2];
		sleepFrame();
		sleepFrame();
		sleepFrame();
		sleepFrame();
		sleepFrame();
		try {
			sleepFrame();
			sleepFrame();
			sleepFrame();
			actImage     = loadImage("/act.png");
			sleepFrame();
			tkImage      = loadImage("/tk.png");
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			portraitImage = loadImage("/touxiang.png");
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			clothImage    = loadImage("/cloth.png");
			sleepFrame();
			sleepFrame();
			pauseImage   = loadImage("/pause.png");
			sleepFrame();
			skilImage    = loadImage("/skil.png");
			sleepFrame();
			sleepFrame();
			exerciseImage = loadImage("/yundong.png");
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			sleepFrame();
			// players gets two empty slots here; screen 3 fills them with fresh PlayerCharacter
			// objects.
			dialog = new EventScreen();
			sleepFrame();
			players = new PlayerCharacter[2];
			sleepFrame();
			loadingImage = loadImage("/loading.png");
			sleepFrame();
			sleepFrame();
		} catch (Exception ex) {
			System.out.println((new StringBuffer("Static Pos:")).append(loadProgress).toString());
			System.out.println((new StringBuffer("Static error:    ")).append(ex.getMessage()).toString());
		}
		sleepFrame();
		// Screen -1 polls this flag to leave the loading screen.
		loaded = true;
	}
	
	/**
	 * Performs one map-loading step per call, chosen by loadProgress. Every step except 31 calls
	 * sleepFrame, so successive frames of gameState 8 run the steps in order from 0 up to 31,
	 * where loading is declared done. num is the map id, map its name and x, y the spawn tile.
	 */
	public void runStep(Graphics g, int num,String map,int x,int y) throws Exception {
		// 资源加载阶段
		switch (loadProgress) {
		case 31:
			// Step 31 does not advance progress, so it repeats each frame until gameState 8 sees
			// loaded and moves to state 2.
			newGame = false;
			loaded   = true;
			break;
		case 30:
			// Step 30 loads the stage for map num, after the map, sprites and events from earlier
			// steps exist.
			mapScene.loadStage(num);
			sleepFrame();
			break;
		case 29:
			sleepFrame();
			break;
		case 28:
			sleepFrame();
			break;
		case 27:
			sleepFrame();
			break;
		case 26:
			sleepFrame();
			break;
		case 25:
			sleepFrame();
			break;
		case 24:
			sleepFrame();
			break;
		case 23:
			sleepFrame();
			break;
		case 22:
			sleepFrame();
			break;
		case 21:
			sleepFrame();
			break;
		case 20:
			sleepFrame();
			break;
		case 19:
			sleepFrame();
			break;
		case 18:
			sleepFrame();
			break;
		case 17:
			sleepFrame();
			break;
		case 16:
			sleepFrame();
			break;
		case 15:
			sleepFrame();
			break;
		case 14:
			// Steps 8 to 14 release tile memory and request garbage collection before play
			// resumes.
			tilesImage = null;
			System.gc();
			sleepFrame();
			break;
		case 13:
			tilesImage = null;
			System.gc();
			sleepFrame();
			break;
		case 12:
			System.gc();
			sleepFrame();
			break;
		case 11:
			tilesImage = null;
			System.gc();
			sleepFrame();
			break;
		case 10:
			tilesImage = null;
			System.gc();
			sleepFrame();
			break;
		case 9:
			tilesImage = null;
			// Setting stopMusic here makes gameState 4 restart the field music on entry.
			stopMusic = true;
			System.gc();
			sleepFrame();
			break;
		case 8:
			tilesImage = null;
			System.gc();
			sleepFrame();
			break;
		case 7:
			// Step 7 places the player at the spawn tile; it runs after step 3 has loaded the map
			// and step 6 has built the sprites.
			players[0].place(mapScene,x,y);
			sleepFrame();
			tilesImage = null;
			break;
		case 6:
			// Step 6 builds the sprite loader, which is shared through a static field of MapView.
			MapView.spriteManager = new SceneLoader(map, dialog, true);
			sleepFrame();
			tilesImage = null;
			break;
		case 5:
			dialog.resetEvents(map);
			tilesImage = null;
			sleepFrame();
			break;
		case 4:
			sleepFrame();
			tilesImage = null;
			break;
		case 3:
			// Step 3 loads the map data itself.
			mapScene.loadMap(map);
			sleepFrame();
			tilesImage = null;
			break;
		case 2:
			// Step 2 recreates the battle scene, which gameState 8 discarded on entry.
			fightScreen = new BattleScene();
			sleepFrame();
			tilesImage = null;
			break;
		case 1:
			// Step 1 loads the events for map num, passing the newGame flag.
			dialog.loadEvents(map, num, newGame);
			sleepFrame();
			tilesImage = null;
			break;
		case 0:
			tilesImage = null;
			// Step 0 stops sound, resets the HUD to state -1 with the current party size, and
			// frees the NPC images.
			if (SoundMenu.soundLevel[0] > 0) {
				SoundMenu.shutdownSound();
			}
			hud.setState(-1, 0, partyCount);
			for (int i = 0; i < npcImages.length; i++) {
				npcImages[i] = null;
			}
			sleepFrame();
			break;
		}
		
	}
	
	/**
	 * Called when the canvas is hidden. During play on screen 5, the game switches to HUD state 10
	 * and sound stops, except in fade-in state 2 and dialog state 9. stopMusic is set in every
	 * case, so music restarts when a state that checks it runs.
	 */
	public void hideNotify() {
		if (screenId == 5 && gameState != 2 && gameState != 9) {
			setGameState(10);
			if (SoundMenu.soundLevel[0] > 0) {
				SoundMenu.shutdownSound();
			}
		}
		stopMusic = true;
	}
	
	/**
	 * Creates and starts the frame thread that runs run on this canvas; startTime records when it
	 * began.
	 */
	public synchronized void startThread() {
	      gameThread = new Thread(this);
	      long l = ResourceLoader.currentTime();
	      startTime = l;
	      gameThread.start();
	}
	
	/**
	 * Frame loop. repaint and serviceRepaints paint synchronously, then the thread sleeps for
	 * whatever is left of an 80 ms budget measured from the end of the previous frame. If the
	 * frame overran or the clock went backwards, it sleeps 1 ms and reports the real duration in
	 * elapsed. Once running is cleared the loop exits and the MIDlet quits.
	 */
	public final void run() {
		  long l = ResourceLoader.currentTime();
	      do {
	         if(!running) {
	            break;
	         }
	   
	         repaint();
	         serviceRepaints();
	    	  try {
	    		  // A frame that took 30 ms sleeps 50 ms and sets elapsed to 20. A frame that took
	    		  // 95 ms sleeps 1 ms and sets elapsed to the measured 96 or so.
	    		  if(ResourceLoader.currentTime() < l+80L && ResourceLoader.currentTime() >= l) {
	    			  Thread.sleep(l+80L - ResourceLoader.currentTime());
	    			  this.elapsed=20;
	    		  }
		          else {
		            Thread.sleep(1);
		            this.elapsed=(int)(ResourceLoader.currentTime() - l);
		          }
	    	  }
	    	  catch(Exception ex) {
	    	  
	    	  }
	         l = ResourceLoader.currentTime();
	      } while(true);
	
	      midlet.quit();
	}
	/**
	 * Draws the bottom soft-key labels. keyCode is split into decimal digits, and each digit picks
	 * a 25 by 11 strip of gameText drawn in the left or right corner. Digits 1, 3, 4 and 7 draw on
	 * the left, 2, 5 and 8 on the right, and 0, 6 and 9 draw nothing. For example, 12 draws the
	 * left label from source x 25 and the right one from x 50, and 78 draws x 100 on the left and
	 * x 125 on the right.
	 */
	public static void drawNumber(Graphics g,int keyCode)
	{
		String xSt=keyCode+"";
		int numLen=xSt.length();
		int[] drawX={4,137};
		for(int i=0;i<numLen;i++)
		{
			switch(Integer.parseInt(xSt.substring(i,i+1)))
			{
			case 1:
				CodeUtils.drawImageClipped(g, gameText, 4, GameConfig.screenHeight-11, 25, 0,25,11);
				break;
			case 2:
				CodeUtils.drawImageClipped(g, gameText, GameConfig.screenWidth-30, GameConfig.screenHeight-11, 50, 0,25,11);
				break;
			case 3:
				// Digit 3 also draws the current map name in a panel at the top right. animFrame
				// counts frames, and after 30 the panel rises 2 px per frame, so at animFrame 40
				// it sits 20 px higher. A tap resets animFrame and shows the banner again.
				animFrame++;
				int frame= 0;
				if(animFrame<30)
					frame=0;
				else
					frame= animFrame-30;
				// mapId is 1-based, so map 1 uses mapNames[0].
				hud.paintPanel(g,0,GameConfig.screenWidth - g.getFont().stringWidth(mapNames[mapId - 1]) - 15, 2 - frame * 2, g.getFont().stringWidth(mapNames[mapId - 1]) + 15, GameConfig.hudHeight+15, 0xf1eb9c);
				g.setColor(0);
				dialog.drawClippedText(g,mapNames[mapId - 1], GameConfig.screenWidth - g.getFont().stringWidth(mapNames[mapId - 1]) - 8, 8 - frame * 2, g.getFont().stringWidth(mapNames[mapId - 1]), GameConfig.hudHeight);
				CodeUtils.drawImageClipped(g, gameText, 4, GameConfig.screenHeight-11, 0, 0,25,11);
				break;
			case 4:
				animFrame++;
				// Digit 4 slides the left label down by half a pixel per animFrame.
				CodeUtils.drawImageClipped(g, gameText, 4, GameConfig.screenHeight-11+animFrame/2, 0, 0,25,11);
				break;
			case 5:
				CodeUtils.drawImageClipped(g, gameText, GameConfig.screenWidth-30, GameConfig.screenHeight-11, 75, 0,25,11);
				break;
			case 7:
				CodeUtils.drawImageClipped(g, gameText, 4, GameConfig.screenHeight-11, 100, 0,25,11);
				break;
			case 8:
				CodeUtils.drawImageClipped(g, gameText, GameConfig.screenWidth-30, GameConfig.screenHeight-11, 125, 0,25,11);
				break;
			default:
				break;
    		
			}
		}
	}
		
	/**
	 * Draws one frame of the current screen and handles the key recorded since the last frame.
	 * Each case uses firstFrame for one-time setup, subState and frame for its phases, and
	 * CodeUtils.fillPixelBuffer with drawPixelBuffer for transitions. Exceptions are logged and
	 * swallowed, so the next frame retries the same state.
	 */
	public void paint(Graphics g) {
		try {
			switch (screenId) {
			case -1://load img
			{
				// Screen -1 is the startup loader.
				if (firstFrame) {
					firstFrame = false;
					frame      = 0;
					subState   = 0;
				}
				
				switch (subState) {
				case 0:
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(frame * 8, frame * 8, GameConfig.screenHeight - frame * 16, GameConfig.screenHeight - frame * 16);
					frame++;
					// frame is moved to h / 16 + 1, the first value at which the square's size h -
					// 16 * frame turns negative; a height of 320 gives 21.
					frame = GameConfig.screenHeight / 16 + 1;
					subState++;
					// The loader thread and the hud are created here on the first paint, because
					// later screens and runStep draw through hud.
					loadingThread = new RenderThread(this);
					loadingThread.start();
					hud = new MainCanvas();
					hud.paintFrame(g);
					break;
				case 1:
					g.setColor(255, 255, 255);
					frame++;
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(255, 255, 255);
					// The bar grows by GameConfig.screenWidth / 30 + 1 per progress step.
					g.fillRect(0, GameConfig.screenHeight - 6, loadProgress * (GameConfig.screenWidth / 30 + 1), 6);
					// Once loadImages has finished, startup goes to sound screen 20 if sound is
					// enabled, otherwise straight to menu 3.
					if (loaded) {
						if (GameConfig.soundEnabled) {
							changeScreen(20);
						} else {
							changeScreen(3);
						}
						subState = 0;
					}
					break;
				}
				break;
			}
			case 0:
			{
				if (firstFrame) {
					// The font height becomes the global text line height used by later screens
					// and by the HUD layout.
					GameConfig.hudHeight = g.getFont().getHeight();
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - background.getWidth()) / 2, (GameConfig.screenHeight - background.getHeight()) / 2, 0, 0, background.getWidth(), background.getHeight());
					firstFrame = false;
					frame      = 0;
				}
				// Each splash screen stays until checkTimer has summed more than 900 ms of
				// elapsed; at 20 ms per frame that happens on the 46th frame.
				if (checkTimer(900)) {
					changeScreen(1);
				}
				break;
			}
			case 1:
			{
				if (firstFrame) {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - background.getWidth()) / 2, (GameConfig.screenHeight - background.getHeight()) / 2, 0, 0, background.getWidth(), background.getHeight());
				}
				if (checkTimer(900)) {
					changeScreen(-1);
				}
				break;
			}
			case 2:
				// Screen 2 drops the pending key and passes through screen 4 to in-game screen 5
				// with gameState 0, one frame each.
				pendingKey = 999;
				changeScreen(4);
				break;
			case 3://主菜单
				// Entering the main menu stops sound, reloads the menu text image and replaces
				// both players with fresh objects, so any earlier game is discarded.
				if (firstFrame) {
					firstFrame = false;
					if (SoundMenu.soundLevel[0] > 0) {
						SoundMenu.shutdownSound();
					}
					subState  = 0;
					menuText  = loadImage("/menutext.png");
					frame     = 0;
					dialog.releaseData();
					players[0] = new PlayerCharacter();
					players[1] = new PlayerCharacter();
				}
				switch (subState) {
				case 0:
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					// Five dimmed rows are drawn at y 111 + 29i, then the highlighted strip over
					// row frame; for frame 2 the highlight sits at y 169.
					for (int i = 0; i < 5; i++) {
						CodeUtils.drawImageClipped(g, menuText, 68, 111 + i * 29, 0, 27, 106, 27);
					}
					CodeUtils.drawImageClipped(g, menuText, 68, 111 + frame * 29, 0, 0, 106, 27);
					CodeUtils.drawImageClipped(g, menuText, 68, 112, 0, 56, 106, 140);
					break;
				}
				drawNumber(g,1);
				if (pendingKey == 999) {
					break;
				}
				// Keys 1 and 50 move the cursor up, and 2 and 56 move it down, wrapping between 0
				// and 4; 50 and 56 are the MIDP codes of number keys 2 and 8.
				switch (pendingKey) {
				case 1:
				case 50:
					frame--;
					if (frame < 0) {
						frame = 4;
					}
					break;
				case 2:
				case 56:
					frame++;
					if (frame > 4) {
						frame = 0;
					}
					break;
				case 5:
				case 6:
				case 53:
					// Confirm opens the entry under the cursor: 0 starts intro 16, 1 opens screen
					// 18, 2 the sound screen 6, 3 help 8 and 4 exit 9. The menu image is released
					// before leaving.
					switch (subState) {
					case 0:
						switch (frame) {
						case 0:
							menuText = null;
							dialog   = null;
							changeScreen(16);
							break;
						case 1:
							menuText = null;
							changeScreen(18);
							break;
						case 2:
							menuText = null;
							changeScreen(6);
							break;
						case 4:
							menuText = null;
							changeScreen(9);
							break;
						case 3:
							menuText = null;
							changeScreen(8);
							break;
						}
						break;
					}
					break;
				}
				pendingKey = 999;
				break;
			// Screen 4 enters in-game screen 5 with gameState 0.
			case 4:
				changeScreen(5);
				setGameState(0);
				break;
			case 5:
				// In-game sub-states: 0 setup, 8 map loading, 2 fade-in onto the map, 4 walking, 9
				// dialog, 10 HUD and 11 fight.
				switch (gameState) {
				case 0:
					// State 0 moves to map loading 8 at once; the rest of the case prepares what
					// loading needs.
					stopMusic = true;
					setGameState(8);
					hud.clearDirty();
					frame = 1;
					// When newGame is set by startNewGame, save slot selectedMode is loaded into
					// players, hud and dialog, and the partner counts when slot 1 is flagged as a
					// player.
					if (newGame) {
						subState = 0;
						SaveManager.loadGame(selectedMode, players, hud, dialog);
						currentMap = GameConfig.mapNames[mapId - 1];
						if (players[1].isPlayer) {
							partyCount = 2;
						} else {
							partyCount = 1;
						}
					} else {
						// Otherwise a fresh game starts on map 1 at tile (25, 10), with two stock
						// entries and the player loaded with fixed starting values.
						mapId = 1;
						subState = 0;
						spawnX = 25;
						spawnY = 10;
						currentMap = GameConfig.mapNames[mapId - 1];
						hud.addStock(2, 2);
						hud.addStock(3, 2);
						partyCount = 1;
						players[0].loadPlayer(0, 1, 150, 150, 100, 100, 90, 50, 0, 20, 7, 13, 17);
						animFrame  = 0;
					}
					System.out.println((new StringBuffer("player[0]1=")).append(players[0].hp).toString());
					// The battle scene and map view are created before state 8, whose runStep
					// steps use mapScene.
					fightScreen = new BattleScene();
					mapScene    = new MapView();
					break;
					
				case 2:
					// State 2 places the player at the spawn tile once and shows the overlay for
					// four frames. It then fades in the map over frames 0 to 10 as the overlay
					// value falls by 25 from 250, before entering walking state 4.
					if (needInit) {
						needInit = false;
						subState = 0;
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 128, 5);
						frame = 0;
						players[0].place(mapScene, spawnX, spawnY);
					}
					switch (subState) {
					case 0:
						frame++;
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
						if (frame > 3) {
							frame    = 0;
							subState = 1;
						}
						break;
					case 1:
						mapScene.render(g, players[0], dialog, false);
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 25, 5);
						frame++;
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
						if (frame > 10) {
							frame        = 0;
							subState     = 0;
							CodeUtils.pixelBuffer = null;
							setGameState(4);
						}
						break;
					}
					break;
				case 4:
					// stopMusic, set by loading, the HUD and fights, makes walking restart music
					// track 1 once.
					if (stopMusic) {
						if (SoundMenu.soundLevel[0] > 0) {
							SoundMenu.shutdownSound();
						}
						stopMusic = false;
						SoundMenu.playSound(1);
					}
					// On entry the overlay flag is cleared and any events queued meanwhile are
					// run.
					if (needInit) {
						needInit = false;
						mapScene.fadeOverlay = false;
						if (dialog.pendingEvents.size() > 0) {
							dialog.runPendingEvents(g);
						}
					}
					mapScene.render(g, players[0], dialog, true);
					// Digit 3 draws the map-name banner and the left label.
					drawNumber(g,3);
					if (pendingKey != 999) {
						// Key 6 resets the HUD and opens it as state 10; keys 5 and 53 call
						// tryInteract for the player.
						switch (pendingKey) {
						case 6:
							hud.setState(-1, 0, partyCount);
							setGameState(10);
							break;
						case 5:
						case 53:
							players[0].tryInteract(g, mapScene, 0);
							break;
						}
						pendingKey = 999;
					}
					// Held keys move the player: 56/55/2 give direction 11, 52/49/3 give 9,
					// 50/51/1 give 12, and 54/57/4 give 10 (number keys 1 to 9 are MIDP codes 49
					// to 57). While levelUp is set, for example after enterFight, movement is
					// ignored.
					if (heldKey != 999) {
						switch (heldKey) {
				    	case 2:
				    	case 55:
				    	case 56:
				    		if (!players[0].levelUp) {
				    			players[0].setDirection(11);
				    		}
				    		break;
				    	case 3:
				    	case 49:
				    	case 52:
				    		if (!players[0].levelUp) {
				    			players[0].setDirection(9);
				    		}
				    		break;
				    	case 1:
				    	case 50:
				    	case 51:
				    		if (!players[0].levelUp) {
				    			players[0].setDirection(12);
				    		}
				    		break;
				    	case 4:
				    	case 57:
				    	case 54:
				    		if (!players[0].levelUp) {
				    			players[0].setDirection(10);
				    		}
				    		break;
				    	}
					}
					if (releasedKey == 999) {
				      	break;
				    }
				    // On key release, a walking action 9 to 12 becomes that action minus 4, so 11
				    // becomes 7, which stops the walk.
				    switch (players[0].action) {
				    case 9:
				    case 10:
				    case 11:
				    case 12:
				    	players[0].setDirection(players[0].action - 4);
				      	break;
				    }
				    releasedKey = 999;
				    break;
				case 8:
					// On entry, state 8 frees the battle scene, tiles and tile layers, resets
					// loadProgress and loaded, and starts the runner animation. subState 0 then
					// shows the overlay for four frames, and subState 1 fades in the loading
					// screen over frames 0 to 5.
					if (needInit) {
						needInit = false;
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 128, 5);
						frame     = 0;
						loadProgress = 0;
						tilesImage  = null;
						fightScreen = null;
						mapScene.tileLayers = null;
						loaded = false;
						loadingBar    = new Animation();
						loadingBar.start();
					}
					switch (subState) {
					case 0:
						frame++;
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
						if (frame > 3) {
							frame    = 0;
							subState = 1;
						}
						break;
					case 1:
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						g.setColor(0x999966);
						g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2, (GameConfig.screenHeight - 26) / 2, 0, 0, 103, 26);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2 + 110, (GameConfig.screenHeight - 26) / 2, 103, 0, 6, 26);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2 + 110 + 10, (GameConfig.screenHeight - 26) / 2, 103, 0, 6, 26);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2 + 110 + 20, (GameConfig.screenHeight - 26) / 2, 103, 0, 6, 26);
						CodeUtils.drawImageClipped(g, loadingImage, 0, GameConfig.screenHeight - 40, 0, 40 + 11, 30, 26);
						loadingBar.drawFrame(g, loadingImage, 0, GameConfig.screenHeight - 90, new int[][]{
								{
									109,0,1},
						{
							150,0,1},
						{
						191,0,1}
							}, 50 - 9, 40 + 11);
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
						frame++;
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
						if (frame > 5) {
							frame    = 0;
							subState = 2;
						}
						break;
					case 2:
						g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						g.setColor(0x999966);
						g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2, (GameConfig.screenHeight - 26) / 2, 0, 0, 103, 26);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2 + 110, (GameConfig.screenHeight - 26) / 2, 103, 0, 6, 26);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2 + 110 + 10, (GameConfig.screenHeight - 26) / 2, 103, 0, 6, 26);
						CodeUtils.drawImageClipped(g, loadingImage, (GameConfig.screenWidth - 130) / 2 + 110 + 20, (GameConfig.screenHeight - 26) / 2, 103, 0, 6, 26);
						// The bar is 30 + 8 * loadProgress px wide and the runner is drawn at x =
						// 8 * (loadProgress + 1); at progress 10 that gives 110 and 88.
						CodeUtils.drawImageClipped(g, loadingImage, 0, GameConfig.screenHeight - 40, 0, 40 + 11, 30 + 8 * loadProgress, 26);
						loadingBar.drawFrame(g, loadingImage, 8 * (loadProgress + 1), GameConfig.screenHeight - 90 + 12, new int[][]{
								{
									109,0,1},
						{
							150,0,1},
						{
						191,0,1}
							}, 50 - 9, 40 + 11);
						// Once step 31 has set loaded, state 2 fades in the map. runStep is still
						// called this frame, but step 31 only repeats itself.
						if (loaded) {
							setGameState(2);//start game
							System.out.println((new StringBuffer("player[0]2=")).append(players[0].hp).toString());
							animFrame = 0;
							loadingBar = null;
						}
						// Runs one loading step per frame, for mapId at the spawn tile.
						runStep(g, mapId, currentMap, spawnX, spawnY);
						break;
					}
					break;
				case 9:
					if (needInit) {
						needInit = false;
					}
					if (stopMusic) {
						if (SoundMenu.soundLevel[0] > 0) {
							SoundMenu.shutdownSound();
						}
						stopMusic = false;
						SoundMenu.playSound(1);
					}
					mapScene.render(g, players[0], dialog, false);
					// The dialog consumes the key when handleKey returns true. Otherwise confirm
					// keys reveal the current line in full by moving textOffset past its width.
					if (dialog.handleKey(g, pendingKey)) {
						pendingKey = 999;
					}
					if (pendingKey != 999) {
						switch (pendingKey) {
						case 5:
						case 6:
						case 53:
							if (dialog.scrollLine < dialog.pageLines.length) {
								dialog.textOffset = g.getFont().stringWidth(dialog.pageLines[dialog.scrollLine]) + 10;
							}
							break;
						}
						pendingKey = 999;
					}
					break;
				case 10:
					// HUD state. On entry it stops sound and sets stopMusic so that walking
					// restarts music. The map is drawn behind the HUD only while hud.state is
					// negative, and hud.paintState receives the raw key to handle itself.
					if (needInit) {
						needInit = false;
						if (SoundMenu.soundLevel[0] > 0) {
							SoundMenu.shutdownSound();
						}
						stopMusic = true;
					}
					mapScene.fadeOverlay = true;
					if (hud.state < 0) {
						mapScene.render(g, players[0], dialog, false);
					}
					hud.paintState(g, players, pendingKey);
					drawNumber(g,12);
					if (pendingKey != 999) {
						pendingKey = 999;
					}
					break;
				case 11:
					// Fight state. On entry it clears levelUp, which enterFight set to block
					// walking, and stops sound.
					if (needInit) {
						needInit = false;
						frame = 1;
						players[0].levelUp = false;
						if (SoundMenu.soundLevel[0] > 0) {
							SoundMenu.shutdownSound();
						}
						stopMusic = true;
					}
					switch (subState) {
					case 0:
						// updateFrame returns true when the fight is over. If the fight came from
						// a map encounter, that sprite is deactivated and its event state for this
						// map is set to -1.
						if (fightScreen.updateFrame(g, players, pendingKey, 0)) {
							if (fightId > -1) {
								System.out.println((new StringBuffer("FightID=")).append(fightId).toString());
								// spriteIds values are offset by 1000 from their index in sprites,
								// so an id of 1003 deactivates sprites[3].
								mapScene.spriteManager.sprites[mapScene.spriteManager.spriteIds[fightId] - 1000].deactivate();
								dialog.eventStates[mapId - 1][fightId] = -1;
							}
							subState = 1;
							frame    = 0;
							CodeUtils.pixelBuffer = null;
						}
						break;
					case 1:
						// The overlay is built once and shown until frame passes 4, then queued
						// events run, and the map fades back in over frames 0 to 10 before walking
						// resumes with music restarted.
						if (frame == 0) {
							CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 128, 5);
						}
						frame++;
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
						if (frame > 4) {
							frame        = 0;
							CodeUtils.pixelBuffer = null;
							subState     = 2;
							if (dialog.pendingEvents.size() > 0) {
								dialog.runPendingEvents(g);
							}
						}
						break;
					case 2:
						mapScene.render(g, players[0], dialog, false);
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 25, 5);
						frame++;
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
						if (frame > 10) {
							frame        = 0;
							subState     = 0;
							CodeUtils.pixelBuffer = null;
							setGameState(4);
							stopMusic    = true;
						}
						break;
					}
					if (pendingKey != 999) {
						pendingKey = 999;
					}
					break;
				}
				// For a state set during an earlier frame, stateEntered is already false here, so
				// needInit is dropped after its init block has run once. A state set during this
				// frame keeps needInit for the next paint.
				if (!stateEntered) {
					needInit = false;
					break;
				} else {
					stateEntered = false;
				}
				break;
			case 6:
			
				// Screen 6 is the sound setting reached from the menu. The background and sound
				// menu fade in over frames 0 to 5, then the screen waits in subState 1.
				if (firstFrame) {
					firstFrame = false;
					subState = 0;
					frame = 0;
					zhongImage = loadImage("/zhong.png");
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
				}
				System.out.println((new StringBuffer("movieState")).append(subState).append(" intTe").append(frame).toString());
				switch (subState) {
				case -1:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case 0:
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					soundMenu.paint(g);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 1;
						frame = 0;
					}
					break;
				case 1:
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					soundMenu.paint(g);
					drawNumber(g,12);
					break;
				}
				// Left and right (3/52, 4/54) are passed to soundMenu. Confirm works only once
				// the fade-in has finished (subState 1).
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 3:
					case 52:
						soundMenu.handleKey(0);
						break;
					case 4:
					case 54:
						soundMenu.handleKey(1);
						break;
					case 5:
					case 6:
					case 7:
					case 53:
						if (subState == 1) {
							changeScreen(3);
							zhongImage = null;
							subState = 1;
						}
						break;
					}
					pendingKey = 999;
				}
				break;
			case 8://help
			case 19:
				if (firstFrame) {
					// Help screens 8 and 19 lay out /help.txt into pages once, then fade each page
					// in.
					helpScreen = new TextPager(GameConfig.screenWidth, GameConfig.screenHeight);
					helpScreen.layout(g, "/help.txt");
					subState     = -1;
					frame        = 0;
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
				}
				switch (subState) {
				case -1:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case 0:
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					hud.paintPanel(g,0,20, 102, 200, 200, 0);
					helpScreen.drawPage(g);
					
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 1;
						frame = 0;
					}
					break;
				case 1:
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					hud.paintPanel(g,0,20, 102, 200, 200, 0);
					helpScreen.drawPage(g);
					drawNumber(g,12);
					break;
				}
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 3:
					case 52:
						// Up turns back a page while firstLine is above 0, and down turns forward
						// while firstLine is below pageCount times the lines per page. Each turn
						// restarts the fade from subState -1.
						if (helpScreen.firstLine > 0) {
							subState = -1;
							CodeUtils.pixelBuffer = null;
							CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
							helpScreen.pageUp();
							frame = 0;
						}
						break;
					case 4:
					case 54:
					case 5:
					case 53:
						if (helpScreen.firstLine < helpScreen.pageCount * helpScreen.linePositions.length) {
							subState = -1;
							helpScreen.pageDown();
							frame = 0;
							CodeUtils.pixelBuffer = null;
							CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
						}
						break;
					case 6:
					// Keys 6 and 7 return to the main menu.
					case 7:
						changeScreen(3);
						subState = 1;
						break;
					}
					pendingKey = 999;
				}
				break;
			case 9://exit
				// Clearing running makes run exit its loop after this frame and quit the MIDlet;
				// return skips the end-of-frame bookkeeping.
				running = false;
				return;
			case 10:
				if (firstFrame) {
					// The pause menu is built on entry from pauseLabels with the values in
					// pauseTargets. Sound is stopped and the battle scene is marked for a fresh
					// first update.
					pauseMenu = new ListPanel(63, 68, pauseLabels, pauseTargets);
					if (SoundMenu.soundLevel[0] > 0) {
						SoundMenu.shutdownSound();
					}
					stopMusic = true;
					fightScreen.firstUpdate = true;
				}
				pauseMenu.paint(g);
				System.out.println((new StringBuffer("bZuoBi=")).append(cheatEnabled).toString());
				drawNumber(g,12);
				if (pendingKey != 999) {
					// Every key is written to the four-slot ring keySequence at keyIndex before
					// the index advances. The toggle therefore fires only when the four codes land
					// in slots 0 to 3 in order, and a confirm key resets the index to 0.
					keySequence[keyIndex] = pendingKey;
					// 按键缓冲依次为 3、7、3、6 时切换作弊
					if (keySequence[0] == 51 && keySequence[1] == 55 && keySequence[2] == 51 && keySequence[3] == 54) {
						if (cheatEnabled == true) {
							cheatEnabled = false;
						} else {
							cheatEnabled = true;
						}
					}
					keyIndex++;
					if (keyIndex >= 4) {
						keyIndex = 0;
					}
					// Keys 1/50 and 2/56 move the selection, and 7 resumes play with a fresh init.
					// Confirm acts on the selected value: 3 returns to the menu and resets
					// gameState, 11 goes to screen 11, and 5 resumes.
					switch (pendingKey) {
					case 1:
					case 50:
						pauseMenu.selectPrevious();
						break;
					case 7:
						changeScreen(5);
						pauseMenu = null;
						needInit = true;
						break;
					case 2:
					case 56:
						pauseMenu.selectNext();
						break;
					case 5:
					case 6:
					case 53:
						keyIndex = 0;
						switch (pauseMenu.getSelectedValue()) {
						case 3:
							if (SoundMenu.soundLevel[0] > 0) {
								SoundMenu.shutdownSound();
							}
							changeScreen(3);
							gameState  = 0;
							pauseMenu = null;
							break;
						case 11:
							keyIndex = 0;
							changeScreen(11);
							pauseMenu = null;
							break;
						case 5:
							keyIndex  = 0;
							needInit   = true;
							changeScreen(5);
							pauseMenu = null;
							break;
						}
						break;
					
					}
					pendingKey = 999;
				}
				break;
			case 13:
			{
				// Ending screen. The first endTexts entry is wrapped into the two-line typewriter,
				// and the code lines for screen 21 are built from the player's state.
				if (firstFrame) {
					firstFrame = false;
					lineCount   = 2;
					wrapText(g, endTexts[0]);
					choiceLabels = buildCode();
				}
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				drawNumber(g,1);
				boolean baskCfm = false; // 确认键标记
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 5:
					case 6:
					case 7:
					case 53:
						baskCfm   = true;
						// A confirm key reveals the current line fully; the screen moves on only
						// if drawText also reports that every line is shown.
						charsShown = g.getFont().stringWidth(wrappedLines[currentLine]) + 10;
						break;
					default:
						break;
					}
					pendingKey = 999;
				}
				// drawText is the left operand, so it runs every frame whether or not a key was
				// pressed.
				if (drawText(g) && baskCfm) {
					changeScreen(21);
					return;
				}
				break;
			}
				
			case 15:
				// On entry, screen 15 switches straight to the main menu.
				if (firstFrame) {
					firstFrame = false;
					changeScreen(3);
					subState = 0;
					return;
				}
				System.out.println((new StringBuffer("movieState")).append(subState).append(" intTe").append(frame).toString());
				switch (subState) {
				case -1:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case 0:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - 156) / 2, (GameConfig.screenHeight - 108) / 2, 0, 0, 156, 108);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 1;
						frame = 0;
					}
					break;
				case 1:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - 156) / 2, (GameConfig.screenHeight - 108) / 2, 0, 0, 156, 108);
					CodeUtils.drawArrow(g, 10 + frame * (GameConfig.screenWidth - 30), GameConfig.screenHeight - 20, 3, 0xff0000);
					drawNumber(g,78);
					break;
				case 2:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - 70) / 2, (GameConfig.screenHeight - 15) / 2, 0, 108, 70, 15);
					if (dialog.waitThread.success) {
						if (dialog.waitThread.isSent()) {
							g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
							g.setColor(0);
							g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
							CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - 70) / 2, (GameConfig.screenHeight - 15) / 2, 0, 123, 70, 15);
						}
						break;
					}
					subState = 3;
					break;
				case 3:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, (GameConfig.screenWidth - 70) / 2, (GameConfig.screenHeight - 15) / 2, 0, 138, 70, 15);
					break;
				}
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 3:
					case 4:
					case 52:
					case 54:
						// Left and right toggle frame between 0 and 1, which picks the highlighted
						// option.
						frame = 1 - frame;
						break;
					case 5:
					case 6:
					case 53:
						switch (subState) {
						case 2:
							players[0].addHp(999);
							players[0].addMp(999);
							if (players[1].isPlayer) {
								players[1].addHp(999);
								players[1].addMp(999);
							}
							hud.addStock(7, 2);
							hud.addStock(9, 1);
							hud.addStock(10, 1);
							changeScreen(5);
							setGameState(8);
							background = null;
							break;
						case 1:
							if (frame == 0) {
								dialog.waitThread = null;
								dialog.waitThread = new SmsSender("", dialog.testNames[dialog.subIndex], dialog.phoneNumber);
								dialog.waitThread.start();
								subState = 2;
								break;
							}
							changeScreen(3);
							break;
						case 3:
							subState = 1;
							break;
						}
						break;
					case 7:
						switch (subState) {
						case 1:
							changeScreen(3);
							break;
						}
						break;
					}
					pendingKey = 999;
				}
				break;
			case 16:
			{
				// Intro story. m1 is shown, the first start text is wrapped, and textColumn =
				// startIndices[0] - 1 chooses where it is drawn. The phases run -2 (overlay, 7
				// frames), then -1 (the image fades in over frames 0 to 5), then 1 (waits until
				// frame passes 30), then 2 (typewriter text).
				if (firstFrame) {
					firstFrame = false;
					background = null;
					mapImage   = loadImage("/m1.png");
					frame      = 0;
					lineCount  = 2;
					wrapText(g, startTexts[0]);
					textColumn = startIndices[0] - 1;
					subState   = -2;
					animFrame  = 0;
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
					// stopMusic is set so that the block below starts intro track 0 on this same
					// frame.
					stopMusic = true;
				}
				if (stopMusic) {
					if (SoundMenu.soundLevel[0] > 0) {
						SoundMenu.shutdownSound();
					}
					stopMusic = false;
					SoundMenu.playSound(0);
				}
				boolean baseSt = false;
				switch (subState) {
				case 1:
					CodeUtils.drawImageClipped(g, mapImage, 0, 0, 0, 0, mapImage.getWidth(), mapImage.getHeight());
					hud.paintPanel(g,1,0, mapImage.getHeight(), GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					frame++;
					// Only frames below 6 draw the fade. Entering from subState 0 with frame 0
					// therefore fades the new image in, while entering from -1 with frame 6 skips
					// the fade.
					if (frame < 6) {
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					}
					if (frame > 25 && frame > 30) {
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 90, 5);
						frame    = 0;
						subState++;
					}
					break;
				case -2:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case -1:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, mapImage, 0, 0, 0, 0, mapImage.getWidth(), mapImage.getHeight());
					hud.paintPanel(g,1,0, mapImage.getHeight(), GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 1;
						frame = 6;
					}
					break;
				case 0:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState = 1;
					}
					break;
				case 2:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, mapImage, 0, 0, 0, 0, mapImage.getWidth(), mapImage.getHeight());
					hud.paintPanel(g, 1, 0, mapImage.getHeight(), GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					// With textColumn 0 the text sits at the top, so a second panel is painted
					// there behind it.
					if (textColumn == 0) {
						hud.paintPanel(g, 1, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					}
					if (drawText(g)) {
						baseSt = true;
					}
					break;
				}
				drawNumber(g,15);
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 5:
					case 6:
					case 53:
						switch (subState) {
						case 2:
							if (baseSt) {
								// Confirm on finished text moves animFrame to the next start text,
								// up to entry 19; entries 1 and 16 also swap in m2 and m3 through
								// subState 0, which shows the overlay and fades the new image in.
								// After entry 19, skills are reset, a new EventScreen is created
								// and a fresh game starts through screen 2. startTexts needs at
								// least 20 entries.
								if (animFrame < 19) {
									animFrame++;
									wrapText(g, startTexts[animFrame]);
									textColumn = startIndices[animFrame] - 1;
									switch (animFrame) {
									case 16:
										subState = 0;
										CodeUtils.pixelBuffer = null;
										CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
										mapImage  = loadImage("/m3.png");
										break;
									case 1:
										subState = 0;
										CodeUtils.pixelBuffer = null;
										CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
										mapImage  = loadImage("/m2.png");
										break;
									}
								} else {
									animFrame = 0;
									subState   = 0;
									frame      = 0;
									mapImage    = null;
									resetSkills();
									dialog      = new EventScreen();
									changeScreen(2);
								}
							} else {
								// Confirm on unfinished text jumps charsShown past the line's
								// width to show it whole.
								charsShown = g.getFont().stringWidth(wrappedLines[currentLine]) + 10;
							}
							break;
						case 1:
							// Confirm while the picture is shown adds 3 to frame, cutting the wait
							// short.
							frame += 3;
							break;
						}
						break;
					case 7:
						// Key 7 skips the intro and starts the game exactly as its end does.
						animFrame = 0;
						subState   = 0;
						frame      = 0;
						mapImage    = null;
						resetSkills();
						dialog      = new EventScreen();
						changeScreen(2);
						break;
					}
					pendingKey = 999;
				}
				break;
			}
				
			case 17:
			{
				// Screen 17 plays the same story sequence on m3 without picture changes, and
				// starts track 0 directly on entry.
				if (firstFrame) {
					firstFrame = false;
					if (SoundMenu.soundLevel[0] > 0) {
						SoundMenu.shutdownSound();
					}
					background = null;
					mapImage   = loadImage("/m3.png");
					frame = 0;
					wrapText(g, startTexts[0]);
					textColumn  = startIndices[0] - 1;
					subState    = -2;
					animFrame  = 0;
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
					SoundMenu.playSound(0);
				}
				boolean bstate = false;
				switch (subState) {
				case 1:
					CodeUtils.drawImageClipped(g, mapImage, 0, 0, 0, 0, mapImage.getWidth(), mapImage.getHeight());
					hud.paintPanel(g,1,0, mapImage.getHeight(), GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					frame++;
					if (frame < 6) {
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
						CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					}
					if (frame > 25 && frame > 30) {
						CodeUtils.pixelBuffer = null;
						CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 90, 5);
						frame = 0;
						subState++;
					}
					break;
				case -2:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case -1:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, mapImage, 0, 0, 0, 0, mapImage.getWidth(), mapImage.getHeight());
					hud.paintPanel(g,1,0, mapImage.getHeight(), GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 1;
						frame = 6;
					}
					break;
				case 0:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState = 1;
					}
					break;
				case 2:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, mapImage, 0, 0, 0, 0, mapImage.getWidth(), mapImage.getHeight());
					hud.paintPanel(g,1,0, mapImage.getHeight(), GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					if (textColumn == 0) {
						hud.paintPanel(g,1, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight - mapImage.getHeight(), 0);
					}
					if (drawText(g)) {
						bstate = true;
					}
					break;
				}
				drawNumber(g,15);
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 5:
					case 6:
					case 53:
						switch (subState) {
						case 1:
							frame += 3;
							break;
						case 2:
							if (bstate) {
								if (animFrame < 19) {
									animFrame++;
									wrapText(g, startTexts[animFrame]);
									textColumn = startIndices[animFrame] - 1;
								} else {
									animFrame = 0;
									subState   = 0;
									frame      = 0;
									mapImage    = null;
									resetSkills();
									dialog      = new EventScreen();
									changeScreen(2);
								}
							} else {
								charsShown = g.getFont().stringWidth(wrappedLines[currentLine]) + 10;
							}
							break;
						}
						break;
					case 7:
						animFrame = 0;
						subState   = 0;
						frame      = 0;
						mapImage    = null;
						resetSkills();
						dialog      = new EventScreen();
						changeScreen(2);
						break;
					}
					pendingKey = 999;
				}
				break;
			}
				
			case 18:
				if (firstFrame) {
					firstFrame = false;
					if (SoundMenu.soundLevel[0] > 0) {
						SoundMenu.shutdownSound();
					}
					// Screen 18 shows HUD state 13 full screen: overlay for seven frames, fade-in
					// over frames 0 to 5, then idle in subState 2, where hud.paintState handles
					// keys.
					hud.setState(13, 0, partyCount);
					subState = 0;
					frame     = 0;
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
				}
				switch (subState) {
				case 1:
					hud.paintState(g, players, pendingKey);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						frame = 0;
						subState++;
					}
					break;
				case 2:
					hud.paintState(g, players, pendingKey);
					drawNumber(g,12);
					break;
				case 0:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case 3:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						changeScreen(3);
						subState = 2;
					}
					break;
				}
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 7:
						// Key 7 resets the HUD state and returns to the menu.
						hud.setState(13, 0, partyCount);
						changeScreen(3);
						subState = 1;
						break;
					}
					pendingKey = 999;
				}
				break;
			case 20:
				// Sound setup shown after startup when sound is enabled; confirm goes to the menu
				// and releases zhongImage.
				if (firstFrame) {
					zhongImage = loadImage("/zhong.png");
				}
				CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				soundMenu.paint(g);
				drawNumber(g,1);
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 3:
					case 52:
						soundMenu.handleKey(0);
						break;
					case 5:
					case 6:
					case 53:
						changeScreen(3);
						zhongImage = null;
						break;
					case 4:
					case 54:
						soundMenu.handleKey(1);
						break;
					}
					pendingKey = 999;
				}
				break;
			case 21:
				if (firstFrame) {
					firstFrame = false;
					// Final screen. subState -2 shows the overlay, -1 fades textImage in, and 0
					// waits. Confirm moves to 1 (overlay), then 2 fades in choiceLabels through
					// drawChoices, and 3 waits. A further confirm goes to 4, which shows the
					// overlay and then returns to the menu.
					textImage  = loadImage("/wenzi.png");
					subState   = -2;
					frame      = 0;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 60, 5);
				}
				switch (subState) {
				case -2:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case 1:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						subState++;
					}
					break;
				case 2:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					drawChoices(g, 10, 106);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 3;
						frame = 6;
					}
					break;
				case 3:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					drawChoices(g, 10, 106);
					frame = 0;
					break;
				case -1:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, textImage, 10, 104, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.pixelBuffer = null;
					CodeUtils.fillPixelBuffer(GameConfig.screenWidth, GameConfig.screenHeight, 0, 250 - frame * 50, 5);
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 5) {
						subState = 0;
						frame = 6;
					}
					break;
				case 0:
					g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					g.setColor(0);
					g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, background, 0, 0, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					CodeUtils.drawImageClipped(g, textImage, 10, 104, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					frame = 0;
					break;
				case 4:
					CodeUtils.drawPixelBuffer(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 5);
					frame++;
					if (frame > 6) {
						frame = 0;
						changeScreen(3);
						textImage = null;
						subState  = 0;
					}
					break;
				}
				if (pendingKey != 999) {
					switch (pendingKey) {
					case 7:
						changeScreen(3);
						break;
					case 5:
					case 6:
					case 53:
						// Confirm also skips ahead: during the first fade it jumps to 0, and
						// during the second to 3.
						switch (subState) {
						case -1:
						case -2:
							subState = 0;
							break;
						case 0:
							subState = 1;
							break;
						case 1:
						case 2:
							subState = 3;
							break;
						case 3:
							subState = 4;
							break;
						}
						break;
					}
					pendingKey = 999;
				}
				break;
			}
			// Keys not handled this frame are dropped.
			pendingKey = 999;
			// If the screen did not change this frame, firstFrame turns off so setup blocks run
			// only once. After changeScreen, stateChanged is cleared and firstFrame stays true for
			// the new screen's first paint.
			if (!stateChanged) {
				firstFrame = false;
			} else {
				stateChanged = false;
			}
		} catch (Exception e) {
			System.out.println((new StringBuffer("paint")).append(screenId).append("gamestate").append(gameState).toString());
			e.printStackTrace();
		}
	}
	/**
	 * Zeroes every hud.skillLearned entry; called before a fresh game starts from the intro.
	 */
	public void resetSkills()
	{
		for(int i=0;i<hud.skillLearned.length;i++)
		{
			hud.skillLearned[i]=0;
		}
	}
	/**
	 * Prepares a fight without changing state. It stops walking, blocks movement through
	 * levelUp until state 11 clears it, and stores fightIndex so the encounter can be marked
	 * when the fight ends.
	 */
	public static void enterFight(int fightIndex, int speed, int battleId) {
		frame         = 0;
		subState      = 0;
		fightId        = fightIndex;
		players[0].levelUp = true;
		// speed and battleId are handed to the battle scene as lossMode and fightId.
		fightScreen.lossMode = speed;
		fightScreen.fightId = battleId;
		// A walking action 9 to 12 is turned into that action minus 4, as on key release.
		switch (players[0].action) {
		case 9:
		case 10:
		case 11:
		case 12:
			players[0].setDirection(players[0].action - 4);
			break;
		}
	}
	
	/**
	 * Sets newGame so that gameState 0 loads save slot mode through SaveManager.loadGame, replaces
	 * both players, and enters the game, which goes on to map loading.
	 */
	public static void startNewGame(int mode) {
		selectedMode = mode;
		newGame      = true;
		dialog.releaseData();
		players[0]   = new PlayerCharacter();
		players[1]   = new PlayerCharacter();
		changeScreen(5);
		setGameState(0);
	}
	/**
	 * Moves the player to tile (x, y) of mapName. For the same map, only fade-in state 2 is
	 * replayed at the new spawn. For another map, its 1-based id is looked up in
	 * GameConfig.mapNames and the map is reloaded through state 8; a name not in the table keeps
	 * the previous mapId.
	 */
	public static void loadMap(String mapName,int x,int y) throws Exception {
		spawnX=x;
		spawnY=y;
		if (!mapName.equals(currentMap)) {
  	      	currentMap = mapName;
        	for (int i = 0; i < GameConfig.mapNames.length; i++) {
            	if (mapName.equals(GameConfig.mapNames[i])) {
          			System.out.println((new StringBuffer("mapID ")).append(mapId).toString());
        			System.out.println((new StringBuffer("map ")).append(GameConfig.mapNames[i]).append("  ").append(mapName).toString());
            		mapId = i+1;
            		break;
            	}
        	}
        	System.out.println((new StringBuffer("mapID ")).append(mapId).toString());
        	subState = 0;
          	setGameState(8);
		}else
		{
      		setGameState(2);
		}
	}
	
	
	/**
	 * Partner control. Mode -1 removes the partner and shrinks the party to 1. Any other negative
	 * mode creates partner index at the player's level with zero experience and sets the party to
	 * 2. A mode of 0 or more re-creates the partner the same way but leaves isPlayer and
	 * partyCount unchanged.
	 */
	public static void spawnPartner(int index, int mode) {
		if (mode < 0) {
			
			if (mode == -1) {
				players[1].isPlayer = false;
				partyCount  = 1;
			} else {
				players[1].isPlayer = true;
				players[1].init(index, mapScene, 0, 0);
				players[1].convertLevel(players[0].level);
				players[1].cur_ex    = 0;
				partyCount = 2;
			}
		} else {
			players[1].init(index, mapScene, 0, 0);
			players[1].convertLevel(players[0].level);
			players[1].cur_ex    = 0;
		}
	}
	
	public void wrapText(Graphics g, String text) {
		wrappedLines = CodeUtils.splitLines(text,180, g,false);
		charsShown   = 0;
		visibleLines  = new String[lineCount];
		for (int i = 0; i < lineCount; i++) {
			if (i < wrappedLines.length) {
				visibleLines[i] = wrappedLines[i];
			}
		}
		currentLine = 0;
	}
	
	/**
	 * Draws one typewriter frame and returns true once the last line is fully revealed. Lines
	 * before currentLine are drawn whole, and the current one is clipped to charsShown px, which
	 * grows by 8 on each call. Once currentLine has passed the window, the last window row is the
	 * one being revealed.
	 */
	public boolean drawText(Graphics g) {
		System.out.println((new StringBuffer("curLine=")).append(currentLine).toString());
		g.setColor(0xffffff);
		for (int i = 0; i < lineCount; i++) {
			if (currentLine < lineCount) {
				if (i < currentLine) {
					dialog.drawClippedText(g,visibleLines[i], textPositions[textColumn][0], textPositions[textColumn][1] + i * GameConfig.hudHeight, g.getFont().stringWidth(visibleLines[i]), GameConfig.hudHeight);
				}
				if (i == currentLine) {
					dialog.drawClippedText(g, visibleLines[i], textPositions[textColumn][0], (textPositions[textColumn][1] + i * GameConfig.hudHeight), charsShown, GameConfig.hudHeight);
				}
			} else {
				if (i < lineCount - 1) {
					dialog.drawClippedText(g, visibleLines[i], textPositions[textColumn][0], (textPositions[textColumn][1] + i * GameConfig.hudHeight), g.getFont().stringWidth(visibleLines[i]), GameConfig.hudHeight);
				}
				if (i == lineCount - 1) {
					dialog.drawClippedText(g,visibleLines[i], textPositions[textColumn][0], (textPositions[textColumn][1] + i * GameConfig.hudHeight), charsShown, GameConfig.hudHeight);
				}
			}
		}
		charsShown += 8;
		// A line is done when charsShown reaches its width plus 10; a 100 px line takes 14 calls
		// (8 * 14 = 112).
		if (charsShown >= g.getFont().stringWidth(wrappedLines[currentLine]) + 10) {
			charsShown = 0;
			currentLine++;
			// Past the last line, currentLine is clamped and charsShown set to the full width, so
			// later calls keep returning true while showing every line.
			if (currentLine > wrappedLines.length - 1) {
				currentLine = wrappedLines.length - 1;
				charsShown   = g.getFont().stringWidth(wrappedLines[currentLine]) + 10;
				return true;
			}
			if (currentLine > lineCount - 1) {
				for (int i = 0; i < lineCount; i++) {
					visibleLines[i] = wrappedLines[(currentLine - lineCount + 1) + i];
				}
			}
		}
		return false;
	}
	
	/**
	 * choiceLabels[0] is a centred title; the rest are drawn in pairs, the left one at xx and the
	 * right one from the screen centre. Pair k (index 2k - 1) is placed at yy + k * (h + 3).
	 */
	private void drawChoices(Graphics g, int xx, int yy) {
		int num = choiceLabels.length;
		int pw  = g.getFont().stringWidth(choiceLabels[0]);
		g.getFont().stringWidth(choiceLabels[0]);
		// Each panel is the text height plus 12. With hudHeight 14, h is 26, and pairs 1 and 2 sit
		// 29 and 58 px below yy.
		int h  = GameConfig.hudHeight + 12;
		hud.paintPanel(g,1,(GameConfig.screenWidth - pw - 10) / 2, yy, pw + 10, h, 0xff9900);
		g.setColor(0xffffff);
		dialog.drawClippedText(g, choiceLabels[0], (GameConfig.screenWidth - pw - 10) / 2 + 5, yy + 6, g.getFont().stringWidth(choiceLabels[0]), GameConfig.hudHeight);
		// index steps through 1, 3, 5 and so on, so (index + 1) / 2 is row 1, 2, 3. An odd number
		// of labels after the title leaves the last row with only a left panel.
		for (int index = 1; index < num; index += 2) {
			int w = g.getFont().stringWidth(choiceLabels[index]);
			hud.paintPanel(g,1, xx, yy + (index + 1) / 2 * (h + 3), w + 10, h, 0xff9900);
			g.setColor(0xffffff);
			dialog.drawClippedText(g, choiceLabels[index], xx + 5, yy + (index + 1) / 2 * (h + 3) + 6, w, GameConfig.hudHeight);
			if (index + 1 < num) {
				int w2 = g.getFont().stringWidth(choiceLabels[index + 1]);
				hud.paintPanel(g,1, GameConfig.screenWidth / 2, yy + (index + 1) / 2 * (h + 3), w2 + 10, h, 0xff9900);
				g.setColor(0xffffff);
				dialog.drawClippedText(g, choiceLabels[index + 1], GameConfig.screenWidth / 2 + 5, yy + (index + 1) / 2 * (h + 3) + 6, w2, GameConfig.hudHeight);
			}
		}
	}
	
	/**
	 * Draws a 160 by 70 yes/no box centred on screen and applies keyCode. It returns 0 while still
	 * open, 1 when confirmed on the first choice (langStrings[6]), and 2 for the second choice or
	 * key 7. Left and right toggle menuChoice between 0 and 1, which also places the cursor at x +
	 * 43 + 41 * menuChoice.
	 */
	public static int drawConfirm(Graphics g, String msg, int keyCode) {
		int x = (GameConfig.screenWidth - 160) / 2;
		int y = (GameConfig.screenHeight - 70) / 2;
		hud.paintPanel(g, 0, x, y, 160, 70, 0xeee69c);
		g.setColor(0);
		CodeUtils.drawText(g, msg, (GameConfig.screenWidth - g.getFont().stringWidth(msg)) / 2, y + 8);
		CodeUtils.drawText(g, langStrings[6], x + 45, y + 42);
		CodeUtils.drawText(g, langStrings[7], x + 86, y + 42);
		CodeUtils.drawImageClipped(g, uiImage, x + 43 + menuChoice * 41, y + 43, 212, 64, 28, 23);
		switch (keyCode) {
		case 3:
		case 52:
			menuChoice--;
			if (menuChoice < 0) {
				menuChoice = 1;
			}
			break;
		case 4:
		case 54:
			menuChoice++;
			if (menuChoice > 1) {
				menuChoice = 0;
			}
			break;
		case 7:
			return 2;
		case 6:
		case 5:
		case 53:
			if (menuChoice == 0) {
				return 1;
			}
			return 2;
		}
		keyCode = 999;
		return 0;
	}
	
	/**
	 * Negative key codes are made positive so the same switch cases cover both signs. The code is
	 * stored both as the one-shot pending key, cleared after a frame, and as the held key, which
	 * stays until release.
	 */
	public void keyPressed(int keyCode) {
		System.out.println((new StringBuffer("aKeyCode  ")).append(keyCode).toString());
		if (keyCode < 0) {
			keyCode = -keyCode;
		}
		pendingKey = keyCode;
		heldKey     = keyCode;
		
	}
	
	/**
	 * Clearing heldKey stops walking input, and releasedKey lets gameState 4 turn a walking action
	 * into action minus 4 once.
	 */
	public void keyReleased(int keyCode) {
		heldKey = 999;
		if (keyCode < 0) {
			keyCode = -keyCode;
		}
		releasedKey = keyCode;
	}
	
	/**
	 * A tap anywhere except on screen 16 resets animFrame, which replays the map-name banner;
	 * screen 16 uses animFrame as its story index, so it is left alone there.
	 */
	public void pointerPressed(int px, int py) {
	    if (screenId != 16) {
	      if (px > 0 && py > 0) {
	         animFrame = 0;
	      }
	    }
	    // The bottom-left corner strip acts as key 6 and the bottom-right one as key 7, and
	    // neither sets a pointer position; other taps are stored in pointerX and pointerY.
	    if (px > 0 && px < buttonWidth && py < GameConfig.screenHeight && py > GameConfig.screenHeight - buttonHeight) {
	    	pendingKey = 6;
	    	pointerX   = -1;
	    	pointerY   = -1;
	    } else if (px >= GameConfig.screenWidth - buttonWidth && px <= GameConfig.screenWidth && py >= GameConfig.screenHeight - buttonHeight && py <= GameConfig.screenHeight) {
	    	pendingKey = 7;
	    	pointerX   = -1;
	    	pointerY   = -1;
	    } else {
	    	pointerX = px;
	    	pointerY = py;
	    }
	}
	
	public void pointerReleased(int px, int py) {
	    pointerX = -1;
	    pointerY = -1;
	}
	
	/**
	 * Switches screenId and arms the new screen's first frame. It finds the groups of the old and
	 * new screens in stateGroups, and swaps background only when the new screen is in a group that
	 * differs from the old one. For example, 13 to 21 goes from row 4 to row 2 and loads the menu
	 * image, while 3 to 6 stays in row 2 and keeps it. Pending and released keys are dropped so
	 * the new screen does not act on them.
	 */
	public static void changeScreen(int nextState) {
		int oldGroup = -1;
		int newGroup = -1;
		pendingKey     = 999;
		releasedKey    = 999;
		for (int i = 0; i < stateGroups.length; i++) {
			for (int j = 0; j < stateGroups[i].length; j++) {
				if (screenId == stateGroups[i][j]) {
					oldGroup = i;
				}
				if (nextState == stateGroups[i][j]) {
					newGroup = i;
				}
				
				if (oldGroup != -1 && newGroup != -1) {
					break;
				}
			}
			if (oldGroup != -1 && newGroup != -1) {
				break;
			}
		}
		if (newGroup != -1 && newGroup != oldGroup) {
			switch (newGroup) {
			case 1:
				background = loadImage("/copyright.png");
				break;
			case 3:
				background = null;
				break;
			case 2:
				tilesImage = null;
				// dialog may be null here, since the menu drops it before the intro.
				if (dialog != null) {
					dialog.eventArgs = null;
					dialog.eventTable = null;
					dialog.eventTiles = null;
				}
				for (int i = 0; i < npcImages.length; i++) {
					npcImages[i] = null;
				}
				for (int i = 0; i < effectImages.length; i++) {
					effectImages[i] = null;
				}
				background = loadImage("/menu.png");
				break;
			case 4:
				background = loadImage("/m3.png");
				break;
			}
		}
		firstFrame     = true;
		timer          = 0L;
		stateChanged   = true;
		screenId = nextState;
	}
	
	/**
	 * Enters in-game sub-state nextState. needInit and stateEntered make its init block run on the
	 * next paint, and pending and released keys are dropped.
	 */
	public static void setGameState(int nextState) {
		needInit    = true;
		stateEntered = true;
		gameState = nextState;
		pendingKey  = 999;
		releasedKey = 999;
		System.out.println((new StringBuffer("gameState=")).append(gameState).toString());
	}
	
	/**
	 * Adds the last frame time and returns true once the total exceeds limit, then starts over;
	 * with elapsed 20 and limit 900, the 46th call is the first to return true.
	 */
	public boolean checkTimer(int limit) {
		timer += elapsed;
		if (timer > limit) {
			timer = 0L;
			return true;
		}
		return false;
	}
	/**
	 * Loads an image from the application's resources with Image.createImage; failures are logged
	 * with the path.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			System.out.println((new StringBuffer("initMap")).append(path).toString());
			ex.printStackTrace();
			return loadImage(path);
		}
	}
	/**
	 * Returns a value from 0 to limit - 1. The shift pair clears the sign bit of nextInt, so the
	 * remainder is never negative: for nextInt -5 the shifts give 2147483643, and with limit 10
	 * the result is 3. A limit of 0 throws ArithmeticException.
	 */
	public static int randomInt(int limit) {
		return (random.nextInt() << 1 >>> 1) % limit;
	}
	
	/**
	 * Clears the thread reference under the same lock as startThread.
	 */
	public synchronized void stopThread() {
	    gameThread = null;
	}
	/**
	 * Builds the lines shown on the final screen. Entry 0 is the encoded header holding the
	 * player's level, equipment and money, and the rest are 9-character slices of the item part.
	 */
	public String[] buildCode()
	{
		// Fields are zero-padded to fixed widths, 5 for money and 2 for the others; a longer value
		// keeps all its digits and widens its field.
		String moneyText=players[0].money+"";
		String header="";
		while(moneyText.length()<5)
			moneyText="0"+moneyText;
		String levelText=players[0].level+"";
		while(levelText.length()<2)
			levelText="0"+levelText;
		String slot0Text=players[0].equipped[0]+"";
		while(slot0Text.length()<2)
			slot0Text="0"+slot0Text;
		String slot1Text=players[0].equipped[1]+"";
		while(slot1Text.length()<2)
			slot1Text="0"+slot1Text;
		String slot2Text=players[0].equipped[2]+"";
		while(slot2Text.length()<2)
			slot2Text="0"+slot2Text;
		int r=players[0].level+players[0].equipped[1]+players[0].equipped[2]+players[0].equipped[0];
		// Header layout: the digit count of the sum r, then r, then level, then the three equipped
		// item ids (2 digits each), then money (5 digits). Level 3, ids 1, 2, 4 and money 120 give
		// r = 10 and "2100301020400120".
		String code=""+(String.valueOf(r).length())+r+levelText+slot0Text+slot1Text+slot2Text+moneyText;
		System.out.println("t1="+code);
		header=CodeUtils.encode(code);
		System.out.println("xt1="+header);
		String itemPart="";
		int entryCount=0;
		// Each cloth and item stock entry with a positive count adds 1, its 2-digit id and its
		// 2-digit count, encoded separately; id 5 with count 3 becomes the encoding of 10503.
		for(int i=0;i<hud.clothStock.length;i++)
		{
			if(hud.clothStock[i][1]>0)
			{
				String idText=hud.clothStock[i][0]+"";
				while(idText.length()<2)
					idText="0"+idText;
				String countText=hud.clothStock[i][1]+"";
				while(countText.length()<2)
					countText="0"+countText;
				entryCount++;
				code="1"+idText+countText;
				code=CodeUtils.encode(code);
				itemPart+=code;
			}
		}
		for(int i=0;i<hud.itemStock.length;i++)
		{
			if(hud.itemStock[i][1]>0)
			{
				String idText=hud.itemStock[i][0]+"";
				while(idText.length()<2)
					idText="0"+idText;
				String countText=hud.itemStock[i][1]+"";
				while(countText.length()<2)
					countText="0"+countText;
				entryCount++;
				code="1"+idText+countText;
				code=CodeUtils.encode(code);
				itemPart+=code;
			}
		}
		// The item part is prefixed with the digit count of entryCount and then entryCount itself,
		// so 12 entries give "212".
		code=""+String.valueOf(entryCount).length()+entryCount+itemPart;
		// The slice count rounds up: a 20-character string gives 3 slices of 9, 9 and 2
		// characters.
		r=code.length()/9;
		if(code.length()%9>0)
			r++;
		String[] slices=new String[r];
		for(int i=0;i<slices.length;i++)
		{
			slices[i]=new String();
			int sliceEnd=i*9+9;
			if(i==slices.length-1)
				sliceEnd=code.length();
			slices[i]=code.substring(i*9,sliceEnd);
		}
		System.out.println("t2="+code);
		String[] lines=new String[1+slices.length];
		lines[0]=header;
		System.out.println("tmp "+0+" = "+lines[0]);
		for(int i=1;i<lines.length;i++)
		{
			lines[i]=slices[i-1];
			System.out.println("tmp "+i+" = "+lines[i]);
		}
		return lines;
	}
}
