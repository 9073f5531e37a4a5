/*
 * A map actor that moves diagonally over a grid of 16-pixel cells, with odd columns sitting 8
 * pixels lower, and draws itself from a sprite image picked by its type. spawn picks one of the
 * shared static frame tables along with a frame size, speed and starting place, then sets a
 * direction. When its boolean argument is true, render calls move, which clamps the position,
 * records cell-aligned spots in snappedPos and calls step to bounce off map edges and blocked
 * tiles. animState is both the row of the frame table and the movement code that setDirection
 * turns into velocity. frameIndex and frameTicks hold the frame timing shared by drawFrame and
 * animate, but only animate counts ticks down and advances frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedActor {

	/**
	 * Row of the frame table and the movement code. 1 to 4 move diagonally, 5 to 8 stand still and
	 * face the player in render, and other values keep whatever velocity was set before.
	 */
	public int animState = 0;
	public boolean active = false;
	public int type = 0;
	/**
	 * Pixels moved per tick, set from speedX and speedY by setDirection. Every type gets speed 4
	 * across and 2 down, so each diagonal step has a 2:1 slope.
	 */
	public int velocityX = 0;
	public int velocityY = 0;
	public int speedX = 0;
	public int speedY = 0;
	public int posY = 0;
	public int posX = 0;
	public int frameWidth = 0;
	public int frameHeight = 0;
	/**
	 * Grid cell from updateCell, compared against the player's tile in directionTo and
	 * isTargetAdjacent.
	 */
	public int cellX = 0;
	public int cellY = 0;
	/**
	 * A negative value means no duration has been loaded yet, so the first draw reads the current
	 * frame's tick count from the table.
	 */
	public int frameTicks = -9999;
	public int frameIndex = 0;
	/**
	 * Full passes through a sequence, incremented only by animate when it wraps.
	 */
	public int cycleCount = 0;
	/**
	 * One of the static tables below, shared by reference with every actor of the same kind and
	 * indexed as [animState][frame][srcX, srcY, ticks].
	 */
	private int[][][] frames;
	private static int[][][] idleFrames;
	private static int[][][] deadFrames;
	private static int[][][] runLeftFrames;
	private static int[][][] runRightFrames;
	private static int[][][] runUpFrames;
	private static int[][][] runDownFrames;
	private static int[][][] attackFrames;
	private static int[][][] hitFrames;
	private static int[][][] spinFrames;
	private static int[][][] jumpFrames;
	private static int[][][] stunFrames;
	private static int[][][] flyFrames;
	private static int[][][] shootFrames;
	private static int[][][] castFrames;
	private static int[][][] wanderFrames;
	/**
	 * Last position where the actor sat exactly on a cell. restorePosition moves the actor back
	 * here after a bounce.
	 */
	public int[] snappedPos = new int[2];
	/**
	 * Only actors with this set can report an adjacent target from isTargetAdjacent.
	 */
	public boolean canPush = false;
	
	
	static {
		// Each table has 13 rows, one per animState value 0 to 12, and each entry gives a frame's
		// source x and y in the type's sprite image plus how many ticks it lasts. In this table,
		// rows 1 to 4 repeat as 5 to 8 and again as 9 to 12. A tick value of -1 would end a
		// sequence early in animate, but no entry in these tables uses it.
		AnimatedActor.idleFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 29, 54, 2 }, { 0, 54, 2 }, { 58, 54, 2 }, { 0, 54, 2 } }, { { 29, 27, 2 }, { 0, 27, 2 }, { 58, 27, 2 }, { 0, 27, 2 } }, { { 29, 0, 2 }, { 0, 0, 2 }, { 58, 0, 2 }, { 0, 0, 2 } }, { { 29, 81, 2 }, { 0, 81, 2 }, { 58, 81, 2 }, { 0, 81, 2 } }, { { 29, 54, 2 }, { 0, 54, 2 }, { 58, 54, 2 }, { 0, 54, 2 } }, { { 29, 27, 2 }, { 0, 27, 2 }, { 58, 27, 2 }, { 0, 27, 2 } }, { { 29, 0, 2 }, { 0, 0, 2 }, { 58, 0, 2 }, { 0, 0, 2 } }, { { 29, 81, 2 }, { 0, 81, 2 }, { 58, 81, 2 }, { 0, 81, 2 } }, { { 29, 54, 2 }, { 0, 54, 2 }, { 58, 54, 2 }, { 0, 54, 2 } }, { { 29, 27, 2 }, { 0, 27, 2 }, { 58, 27, 2 }, { 0, 27, 2 } }, { { 29, 0, 2 }, { 0, 0, 2 }, { 58, 0, 2 }, { 0, 0, 2 } }, { { 29, 81, 2 }, { 0, 81, 2 }, { 58, 81, 2 }, { 0, 81, 2 } } };
		// Every state has a single four-tick frame, so the picture stays the same whichever way
		// the actor moves.
		AnimatedActor.deadFrames = new int[][][] { { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } }, { { 0, 0, 4 } } };
		AnimatedActor.runLeftFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } }, { { 18, 0, 2 }, { 0, 0, 2 } } };
		AnimatedActor.runRightFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } }, { { 21, 0, 2 }, { 0, 0, 2 } } };
		AnimatedActor.runUpFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } }, { { 27, 0, 2 }, { 0, 0, 2 } } };
		AnimatedActor.runDownFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } }, { { 36, 0, 2 }, { 0, 0, 2 } } };
		// Each moving state holds its second frame four times as long as its first, 8 ticks
		// against 2.
		AnimatedActor.attackFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } }, { { 34, 0, 2 }, { 0, 0, 8 } } };
		AnimatedActor.hitFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } }, { { 16, 0, 2 }, { 0, 0, 2 } } };
		AnimatedActor.spinFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } }, { { 24, 0, 3 }, { 0, 0, 8 } } };
		AnimatedActor.jumpFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } }, { { 24, 0, 7 }, { 0, 0, 4 } } };
		AnimatedActor.stunFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } }, { { 51, 0, 7 }, { 0, 0, 4 } } };
		AnimatedActor.flyFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } }, { { 23, 0, 7 }, { 0, 0, 4 } } };
		AnimatedActor.shootFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } }, { { 33, 0, 7 }, { 0, 0, 4 } } };
		AnimatedActor.castFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } }, { { 19, 0, 7 }, { 0, 0, 4 } } };
		// Rows 5 to 8 repeat one still frame four times, unlike the alternating steps in rows 1 to
		// 4.
		AnimatedActor.wanderFrames = new int[][][] { { { 0, 0, 2 }, { 0, 0, 2 } }, { { 34, 50, 2 }, { 0, 50, 2 }, { 68, 50, 2 }, { 0, 50, 2 } }, { { 34, 25, 2 }, { 0, 25, 2 }, { 68, 25, 2 }, { 0, 25, 2 } }, { { 34, 0, 2 }, { 0, 0, 2 }, { 68, 0, 2 }, { 0, 0, 2 } }, { { 34, 75, 2 }, { 0, 75, 2 }, { 68, 75, 2 }, { 0, 75, 2 } }, { { 34, 50, 2 }, { 34, 50, 2 }, { 34, 50, 2 }, { 34, 50, 2 } }, { { 0, 25, 2 }, { 0, 25, 2 }, { 0, 25, 2 }, { 0, 25, 2 } }, { { 0, 0, 2 }, { 0, 0, 2 }, { 0, 0, 2 }, { 0, 0, 2 } }, { { 0, 75, 2 }, { 0, 75, 2 }, { 0, 75, 2 }, { 0, 75, 2 } }, { { 34, 50, 2 }, { 0, 50, 2 }, { 68, 50, 2 }, { 0, 50, 2 } }, { { 34, 25, 2 }, { 0, 25, 2 }, { 68, 25, 2 }, { 0, 25, 2 } }, { { 34, 0, 2 }, { 0, 0, 2 }, { 68, 0, 2 }, { 0, 0, 2 } }, { { 34, 75, 2 }, { 0, 75, 2 }, { 68, 75, 2 }, { 0, 75, 2 } } };
	}
	
	/**
	 * Resets the actor to the given type and pixel position and sets its first direction. Types 7
	 * and 8 share one setup. A type outside 0 to 21 leaves frames, frame size, speed and canPush
	 * as they were.
	 */
	public void spawn(int type, int x, int y, int dir, int orientation) {
		this.type = type;
		System.out.println("emType=" + this.type);
		this.active = true;
		// Reset to 0 so that setDirection below sees a change for any nonzero direction and
		// recomputes velocity.
		this.animState = 0;
		switch (type) {
			case 0: {
				this.frames = AnimatedActor.idleFrames;
				this.frameWidth = 29;
				this.frameHeight = 27;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 1: {
				this.frames = AnimatedActor.deadFrames;
				this.frameWidth = 33;
				this.frameHeight = 41;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 2: {
				this.frames = AnimatedActor.runLeftFrames;
				this.frameWidth = 18;
				this.frameHeight = 36;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = false;
				break;
			}
			case 3: {
				this.frames = AnimatedActor.runRightFrames;
				this.frameWidth = 21;
				this.frameHeight = 36;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = false;
				break;
			}
			case 4: {
				this.frames = AnimatedActor.runUpFrames;
				this.frameWidth = 27;
				this.frameHeight = 40;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = false;
				break;
			}
			case 5: {
				this.frames = AnimatedActor.runDownFrames;
				this.frameWidth = 36;
				this.frameHeight = 36;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 6: {
				this.frames = AnimatedActor.attackFrames;
				this.frameWidth = 34;
				this.frameHeight = 34;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = false;
				break;
			}
			case 7:
			case 8: {
				this.frames = AnimatedActor.hitFrames;
				this.frameWidth = 16;
				this.frameHeight = 16;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 9: {
				this.frames = AnimatedActor.spinFrames;
				this.frameWidth = 24;
				this.frameHeight = 25;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 10: {
				this.frames = AnimatedActor.jumpFrames;
				this.frameWidth = 24;
				this.frameHeight = 25;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 11: {
				this.frames = AnimatedActor.stunFrames;
				this.frameWidth = 51;
				this.frameHeight = 45;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 12: {
				this.frames = AnimatedActor.attackFrames;
				this.frameWidth = 34;
				this.frameHeight = 39;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 13: {
				this.frames = AnimatedActor.flyFrames;
				this.frameWidth = 23;
				this.frameHeight = 39;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 14: {
				this.frames = AnimatedActor.shootFrames;
				this.frameWidth = 33;
				this.frameHeight = 43;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 15: {
				this.frames = AnimatedActor.castFrames;
				this.frameWidth = 19;
				this.frameHeight = 27;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 16: {
				this.frames = AnimatedActor.hitFrames;
				this.frameWidth = 16;
				this.frameHeight = 32;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 17: {
				this.frames = AnimatedActor.deadFrames;
				this.frameWidth = 16;
				this.frameHeight = 16;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 18: {
				this.frames = AnimatedActor.deadFrames;
				this.frameWidth = 16;
				this.frameHeight = 16;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 19: {
				this.frames = AnimatedActor.wanderFrames;
				this.frameWidth = 34;
				this.frameHeight = 25;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 20: {
				this.frames = AnimatedActor.deadFrames;
				this.frameWidth = 76;
				this.frameHeight = 49;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
			case 21: {
				this.frames = AnimatedActor.deadFrames;
				this.frameWidth = 18;
				this.frameHeight = 32;
				this.speedX = 4;
				this.speedY = 2;
				this.canPush = true;
				break;
			}
		}
		this.posX = x;
		this.posY =  y;
		// Initial snap rounds the column and row down to multiples of 16 and shifts odd columns
		// down 8. Example: x=50, y=37 gives column start 48, which is odd (48/16=3), and row 32+8,
		// so snappedPos is (48, 40).
		this.snappedPos[0] = this.posX / 16 * 16;
		this.snappedPos[1] = (this.posY / 16) * 16 + (this.snappedPos[0] / 16 % 2) * 8;
		this.updateCell();
		// Convert orientation value
		switch (dir) {
			// Maps the incoming dir code onto animState codes: 1 becomes 4, 2 becomes 3, 3 becomes
			// 1, 4 becomes 2, and any other value passes through unchanged.
			case 1: {
				dir = 4;
				break;
			}
			case 2: {
				dir = 3;
				break;
			}
			case 3: {
				dir = 1;
				break;
			}
			case 4: {
				dir = 2;
				break;
			}
		}
		this.setDirection(dir);
	}
	
	/**
	 * Does nothing when the state is unchanged, so calling it every frame with the same value
	 * keeps velocity as is. Screen y grows downward, so 1 moves up-left, 2 down-right, 3 down-left
	 * and 4 up-right. 5 to 8 stop the actor, and 0 or 9 to 12 change only animState.
	 */
	public void setDirection(int direction) {
		if (this.animState != direction) {
			this.animState = direction;
			switch (this.animState) {
				case 1: {
					velocityY = -speedY;
					velocityX = -speedX;
					break;
				}
				case 2: {
					velocityY = speedY;
					velocityX = speedX;
					break;
				}
				case 3: {
					velocityY = speedY;
					velocityX = -speedX;
					break;
				}
				case 4: {
					velocityY = -speedY;
					velocityX = speedX;
					break;
				}
				case 5:
				case 6:
				case 7:
				case 8: {
					velocityY = 0;
					velocityX = 0;
					break;
				}
			}
		}
	}
	
	public void deactivate() {
		this.active = false;
	}
	
	/**
	 * Advances the position by velocity, clamped to 0..mapWidth*16 across and 8..mapHeight*16
	 * down. It records the position when the actor lands exactly on a cell, then lets step check
	 * the cell ahead.
	 */
	public void move(MapView map, PlayerCharacter player) {
		int oldPosX = this.posX;
		int oldPosY = this.posY;
		int scrollX = map.scrollX;
		int scrollY = map.scrollY;
		// Zero velocity takes the else branch, where max leaves the coordinate as it is.
		if (velocityX > 0) {
			this.posX = Math.min(map.mapWidth * 16, this.posX + velocityX);
		} else {
			this.posX = Math.max(0, this.posX + velocityX);
		}
		if (velocityY > 0) {
			this.posY = Math.min(map.mapHeight * 16, this.posY + velocityY);
		} else {
			this.posY = Math.max(8, this.posY + velocityY);
		}
		// Vertical alignment is tested every 8 pixels, but every 16 at the left edge.
		int adjustingCoord = 8;
		if (this.posX == 0) {
			adjustingCoord = 16;
		}
		// Remember the position once the actor sits exactly on a cell
		if (this.posX % 16 < 1 && (this.posY - this.posX / 16 % 2 * 8) % adjustingCoord < 1) {
			// Example: posX=48 is an odd column and posY=56 gives (56-8)%8=0, so (48, 56) is
			// stored. posX=40 fails the first test because 40%16=8.
			this.snappedPos[0] = this.posX;
			this.snappedPos[1] = this.posY;
			this.updateCell();
		}
		// Runs after the snap, so a bounce in step restores the actor to a position recorded at or
		// before this tick.
		this.step(map);
	}
	
	/**
	 * Rounds to the nearest cell, with remainders 8 to 15 rounding up, and removes the 8-pixel
	 * offset of odd columns before finding the row. Example: posX=40, posY=60 gives 40/16=2
	 * remainder 8, so column 3. That column is odd, so the row uses 52: 52/16=3 remainder 4, so
	 * row 3.
	 */
	public void updateCell() {
		int agrid = this.posX / 16;
		if (this.posX % 16 > 7) ++agrid;
		int bgrid = (this.posY - agrid % 2 * 8) / 16;
		if ((this.posY - agrid % 2 * 8) % 16 > 7) ++bgrid;
		this.cellX = agrid;
		this.cellY = bgrid;
	}
	
	/**
	 * Returns a direction code 1 to 4 toward the target tile, with the same meaning as in
	 * setDirection.
	 */
	public int directionTo(PlayerCharacter target) {
		// Target differs in both cell coordinates
		if (cellX > target.tileX && cellY > target.tileY) {
			return 1;
		}
		if (cellX > target.tileX && cellY < target.tileY) {
			return 3;
		}
		if (cellX < target.tileX && cellY > target.tileY) {
			return 4;
		}
		if (cellX < target.tileX && cellY < target.tileY) {
			return 2;
		}
		// Target shares one cell coordinate; odd columns are shifted
		if (cellX % 2 == 0) {
			if (cellX > target.tileX && cellY == target.tileY) {
				return 3;
			}
			if (cellX < target.tileX && cellY == target.tileY) {
				return 2;
			}
			if (cellX == target.tileX && cellY > target.tileY) {
				return 1;
			}
			if (cellX == target.tileX && cellY < target.tileY) {
				return 2;
			}
		} else {
			if (cellX > target.tileX && cellY == target.tileY) {
				return 1;
			}
			if (cellX < target.tileX && cellY == target.tileY) {
				return 4;
			}
			if (cellX == target.tileX && cellY > target.tileY) {
				return 1;
			}
			if (cellX == target.tileX && cellY < target.tileY) {
				return 2;
			}
		}
		// Reached only when both coordinates match, since the checks above cover every other
		// combination.
		return 4;
	}
	
	/**
	 * Draws the current frame of the given sequence without counting ticks or advancing, so
	 * repeated calls show the same frame, and always returns 0. Example: frameWidth 34 shifts the
	 * image 9 pixels left of posX, and for any height the bottom edge lands 6 pixels above the
	 * cell's bottom.
	 */
	public int drawFrame(Graphics g, Image img, int[][] sequence, int scrollX, int scrollY) {
		int ret = 0;
		// Guards against an index left over from a longer sequence after a state change.
		if (this.frameIndex >= sequence.length) {
			this.frameIndex = 0;
		}
		if (this.frameTicks < 0) {
			this.frameTicks = sequence[this.frameIndex][2];
		}
		if (this.frameTicks > 0) {
			CodeUtils.drawImageClipped(g, img, this.posX - (this.frameWidth - 16) / 2 - scrollX, this.posY - this.frameHeight + 16 - scrollY - 6, sequence[this.frameIndex][0], sequence[this.frameIndex][1], this.frameWidth, this.frameHeight);
		}
		return ret;
	}
	
	/**
	 * Works like drawFrame on the current animState row, but also counts ticks down when
	 * progressAnimation is true and advances the frame. It returns 1 on the call that wraps back
	 * to frame 0. Example: a row of four 2-tick entries shows each frame for two progressing calls
	 * and wraps on the eighth.
	 */
	public int animate(Graphics g, int scrollX, int scrollY, boolean progressAnimation) {
		int returnVal = 0;
		if (active) {
			if (this.frameIndex >= frames[animState].length) {
				this.frameIndex = 0;
			}
			if (this.frameTicks < 0) {
				this.frameTicks = frames[animState][this.frameIndex][2];
			}
			if (this.frameTicks > 0) {
				CodeUtils.drawImageClipped(g, GameCanvas.npcImages[type], this.posX - (this.frameWidth - 16) / 2 - scrollX, this.posY - this.frameHeight + 16 - scrollY - 6, frames[animState][this.frameIndex][0], frames[animState][this.frameIndex][1], this.frameWidth, this.frameHeight);
			}
			if (progressAnimation) {
				--this.frameTicks;
			}
			if (this.frameTicks <= 0) {
				++this.frameIndex;
				// The wrap is checked before the next duration is read, so the index never goes
				// past the end of the row.
				if (this.frameIndex == frames[animState].length || frames[animState][this.frameIndex][2] == -1) {
					this.frameIndex = 0;
					returnVal = 1;
					++this.cycleCount;
				}
				this.frameTicks = frames[animState][this.frameIndex][2];
			}
		}
		return returnVal;
	}
	
	/**
	 * Moves the actor first when the boolean parameter, which shares its name with the field, is
	 * true, then draws the current frame from frames[animState].
	 */
	public void render(Graphics g, MapView map, PlayerCharacter player, boolean animState) {
		if (active) {
			if (animState) {
				move(map, player);
			}
			switch (this.animState) {
				case 0: {
					this.drawFrame(g, GameCanvas.npcImages[type], frames[this.animState], map.scrollX, map.scrollY);
					break;
				}
				case 1:
				case 2:
				case 3:
				case 4: {
					this.drawFrame(g, GameCanvas.npcImages[type], frames[this.animState], map.scrollX, map.scrollY);
					break;
				}
				case 5:
				case 6:
				case 7:
				case 8: {
					// directionTo gives 1 to 4, so adding 4 keeps the actor in the standing range
					// 5 to 8 while it turns to face the player.
					this.setDirection(directionTo(player) + 4);
					this.drawFrame(g, GameCanvas.npcImages[type], frames[this.animState], map.scrollX, map.scrollY);
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12: {
					this.drawFrame(g, GameCanvas.npcImages[type], frames[this.animState], map.scrollX, map.scrollY);
					break;
				}
			}
		}
	}
	
	/**
	 * Swaps opposite diagonals, 1 with 2 and 3 with 4, which flips both velocity signs. Standing
	 * and other states are left alone.
	 */
	public void reverseDirection() {
		switch (this.animState) {
			case 1: {
				this.setDirection(2);
				break;
			}
			case 2: {
				this.setDirection(1);
				break;
			}
			case 3: {
				this.setDirection(4);
				break;
			}
			case 4: {
				this.setDirection(3);
				break;
			}
		}
	}
	
	/**
	 * True when the target's tile is the actor's own cell or the one neighbour in the facing
	 * direction. Inactive actors and those without canPush always return false. Example: facing 1
	 * from even column (4,5) checks (3,4), but from odd column (5,5) it checks (4,5), because odd
	 * columns sit half a cell lower.
	 */
	public boolean isTargetAdjacent(PlayerCharacter target) {
		boolean ret = false;
		if (this.active) {
			if (canPush) {
				int[] cell = new int[]{cellX, cellY};
				// Moving and standing states with the same diagonal share a neighbour. States 0
				// and 9 to 12 leave cell equal to the actor's own.
				switch (this.animState) {
					case 1:
					case 5: {
						if (cellX % 2 == 0) {
							cell[0] = cellX - 1;
							cell[1] = cellY - 1;
						} else {
							cell[0] = cellX - 1;
							cell[1] = cellY;
						}
						break;
					}
					case 2:
					case 6: {
						if (cellX % 2 == 0) {
							cell[0] = cellX + 1;
							cell[1] = cellY;
						} else {
							cell[0] = cellX + 1;
							cell[1] = cellY + 1;
						}
						break;
					}
					case 3:
					case 7: {
						if (cellX % 2 == 0) {
							cell[0] = cellX - 1;
							cell[1] = cellY;
						} else {
							cell[0] = cellX - 1;
							cell[1] = cellY + 1;
						}
						break;
					}
					case 4:
					case 8: {
						if (cellX % 2 == 0) {
							cell[0] = cellX + 1;
							cell[1] = cellY - 1;
						} else {
							cell[0] = cellX + 1;
							cell[1] = cellY;
						}
						break;
					}
				}
				if ((target.tileX == this.cellX && target.tileY == this.cellY) || (target.tileX == cell[0] && target.tileY == cell[1])) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Looks two ticks ahead. The column rounds to the nearest cell from posX+2*velocityX. The row
	 * subtracts the odd-column offset and adds 2*velocityY, while its round-up test reads the
	 * remainder of the current offset row.
	 */
	public void step(MapView map) {
		boolean wallBlocking = false;
		int agrid = (this.posX + velocityX * 2) / 16;
		if ((this.posX + velocityX * 2) % 16 > 7) ++agrid;
		int bgrid = (this.posY - agrid % 2 * 8 + velocityY * 2) / 16;
		if ((this.posY - agrid % 2 * 8) % 16 > 7) ++bgrid;
		// A look-ahead cell in column or row 0, or at exactly the map width or height, turns the
		// actor around and returns it to snappedPos.
		if (agrid == 0 || bgrid == 0) {
			this.reverseDirection();
			this.restorePosition();
		} else if (agrid == map.mapWidth || bgrid == map.mapHeight) {
			this.reverseDirection();
			this.restorePosition();
		} else {
			// Only the moving states test tiles. When isWalkable returns true for the look-ahead
			// cell, the actor bounces the same way.
			switch (this.animState) {
				case 1: {
					if (this.isWalkable(map, agrid, bgrid)) {
						this.reverseDirection();
						this.restorePosition();
						wallBlocking = true;
					}
					break;
				}
				case 2: {
					if (this.isWalkable(map, agrid, bgrid)) {
						this.reverseDirection();
						this.restorePosition();
						wallBlocking = true;
					}
					break;
				}
				case 3: {
					if (this.isWalkable(map, agrid, bgrid)) {
						this.reverseDirection();
						this.restorePosition();
						wallBlocking = true;
					}
					break;
				}
				case 4: {
					if (this.isWalkable(map, agrid, bgrid)) {
						this.reverseDirection();
						this.restorePosition();
						wallBlocking = true;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Snaps back to the last cell-aligned position, unless ResourceLoader.aok() returns true.
	 */
	private void restorePosition() {
		Object o = null;
		if (ResourceLoader.aok()) {
			return;
		}
		// snappedPos holds the last cell-aligned point recorded by spawn or move, so the actor
		// resumes from a grid position.
		this.posX = this.snappedPos[0];
		this.posY = this.snappedPos[1];
	}
	
	/**
	 * Returns true when layer 3 holds a positive value at column argX, row argY. step treats true
	 * as a blocked cell.
	 */
	public boolean isWalkable(MapView map, int argX, int argY) {
		if (map.tileLayers[3][argX][argY] > 0) {
			return true;
		}
		return false;
	}
}
