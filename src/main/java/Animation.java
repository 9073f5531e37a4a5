/*
 * Plays a sprite-sheet animation. Each call draws one frame and counts down that frame's tick
 * budget by speed. When the budget runs out it moves to the next row of a caller-supplied frame
 * table. start must run before drawing, because stop leaves frameIndex at -1. A frameTicks value
 * of -9999 marks a frame whose ticks have not been loaded yet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {

	public int speed=1;
	public static int globalTicks = 0;
	public static int globalLoops = 0;

	public boolean running = false;
	public int loopCount = 0;
	public boolean frameChanged = false;
	public boolean looping = true;
	public int frameTicks = -9999;
	public int frameIndex = -1;


	public void start() {
		running = true;
		loopCount = 0;
		frameIndex = 0;
		frameTicks = -9999;
		looping = true;
	}

	public void stop() {
		running = false;
		loopCount = 0;
		frameTicks = -9999;
		frameIndex = -1;
	}

	/**
	 * frameInfo rows are {srcX, srcY, ticks}, and each frame's ticks must be positive or the while
	 * loop never ends. With speed 1 and ticks 2, a frame is drawn on two calls. When looping is
	 * false the index holds and the same frame's ticks are added again. Returns 1 only on the call
	 * that wraps back to frame 0.
	 */
	public int drawFrame(Graphics g, Image image, int x, int y, int[][] frameInfo,int width,int height) {
		int i = 0;

		if (running) {
			if (frameTicks == -9999) {
				frameTicks = frameInfo[frameIndex][2];
			}

			if (frameTicks > 0) {
				CodeUtils.drawImageClipped(g, image, x, y,
							     frameInfo[frameIndex][0],
							     frameInfo[frameIndex][1],
							     width,
							     height);
			}

			frameTicks -= speed;
			if (frameTicks <= 0) {
				while (frameTicks <= 0) {
					if (looping) {
						frameIndex++;
						frameChanged = true;
						if(frameIndex == frameInfo.length){
							frameIndex=0;
							loopCount++;
							i=1;

						}
					}
					frameTicks += frameInfo[frameIndex][2];
				}
			} else {
				frameChanged = false;
			}
		}

		return  i;
	}

	/**
	 * Rows also carry width and height at [3] and [4], so (x, y) is the frame's bottom-right
	 * corner. It is shifted left by offsetY/2 and up by offsetY, or by a third of it when
	 * negative. With offsetY -6 it moves 3 px right and 2 px down.
	 */
	public int drawFrameCentered(Graphics g, Image image, int x, int y, int[][] frameInfo,int offsetY) {
		int loop=0;
		if (running) {
			if (frameTicks == -9999) {
				frameTicks = frameInfo[frameIndex][2];
			}

			int liftY=offsetY;
			if(liftY<0){
				liftY=offsetY/3;
			}
			if (frameTicks > 0) {
				CodeUtils.drawImageClipped(g, image,
					x-frameInfo[frameIndex][3]-offsetY/2,
					y-frameInfo[frameIndex][4]-liftY,
					frameInfo[frameIndex][0],
					frameInfo[frameIndex][1],
					frameInfo[frameIndex][3],
					frameInfo[frameIndex][4]);
			}

			frameTicks -= speed;
			if (frameTicks <= 0) {
				while (frameTicks <= 0) {
					if (looping) {
						frameIndex++;
						frameChanged = true;
						if(frameIndex == frameInfo.length){
							frameIndex = 0;
							loopCount++;
							loop=1;
						}
					}
					frameTicks += frameInfo[frameIndex][2];
				}
			} else {
				frameChanged = false;
			}
		}
		return loop;
	}
}
