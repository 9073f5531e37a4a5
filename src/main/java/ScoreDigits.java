/*
 * Draws a number one digit at a time. Each digit reuses MovingSprite's movement to slide from its
 * column toward a target 20 pixels higher, and its source X is picked from a strip of digit
 * images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreDigits extends MovingSprite {
	public int frame = 0;
	public int startX = -1;
	public int startY = -1;
	public int number = 0;
	public int[][] digitFrame = new int[1][3];

	public void initPosition(int x, int y, int n) {
		setPosition(x, y);
		number = n;
		startX = x;
		// The target row, 20 pixels above the starting Y.
		startY = y - 20;
		digitFrame[0][0] = 0;
		digitFrame[0][1] = 0;
		digitFrame[0][2] = 0;
	}

	public int drawNumber(Graphics g, Image i, int[][] f, int w, int delay,
			int size, int type) {

		if (running) {
			String s = (new StringBuffer()).append("").append(number)
					.toString();
			int status =0;
			int baseX = f[0][0];
			digitFrame[0][0] = f[0][0];
			digitFrame[0][1] = f[0][1];
			digitFrame[0][2] = f[0][2];
			for (int j = 0; j < s.length(); j++) {
				for (int h = 0; h < f.length; h++) {
					// Digit d is taken at baseX + d*w, e.g. '7' with w = 8 uses baseX + 56.
					digitFrame[h][0] = baseX
							+ (Character.digit(s.charAt(j), 10) * w);

				}
				// Each digit is reset to its own column but keeps the shared posY, and the status
				// returned is that of the last digit.
				setPosition(startX + (j * w), posY);
				status = moveAndDraw(g, i, digitFrame, w, delay, startX + (j * w),
						startY, size, type);
			}
			return status;

		}
		return 0;
	}
}
