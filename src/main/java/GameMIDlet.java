/*
 * Drives the application lifecycle: the first startApp hands loading to ResourceLoader, and later
 * calls go to showDisplay, which on first use runs a welcome alert, gets the Display and starts
 * the canvas thread. The canvas must exist, via createCanvas or setupCanvas, before showDisplay,
 * destroyApp or quit run.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet 
{

	private GameCanvas gameCanvas;
	public static Display display;

	private static boolean assetsLoaded;
	public static int startCount = 0;

	
	public void startApp() {

		if (startCount == 0)
		{

			ResourceLoader rl = new ResourceLoader(this);

			rl.load();

			startCount++;

		}
		else showDisplay();

	}

	
	public void pauseApp()
	{
	}

	
	public void destroyApp(boolean unconditional)
	{

		gameCanvas.stopThread();
		 
	}

	public void quit(){
		gameCanvas.stopThread();
		destroyApp(true);
		notifyDestroyed();
	}


	public void createCanvas(){
		gameCanvas=new GameCanvas(this); //新建一个画布
	}

	public void showDisplay(){

		if (display == null)
		{

			if (!assetsLoaded) { //首次显示前运行启动提示
				// If this returns true, display stays null and the next call repeats the
				// first-time path.
				if(StartupAlert.runWelcome(this)) return;
				assetsLoaded = true;

				StartupAlert.restoreScreen();
			}

			display = Display.getDisplay(this); //设置显示

			gameCanvas.startThread();
		}

		display.setCurrent(gameCanvas);
	}


	public void setupCanvas(){
		createCanvas();
	}

	public void resumeDisplay(){

		showDisplay();

	}

}
