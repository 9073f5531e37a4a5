/**
 * Runs the canvas main loop on its own thread at maximum priority.
 */
public class GameThread extends Thread{
	
	private GameCanvas canvas;
	
	public GameThread( GameCanvas canvas ){
		
		//控制线程优先级（1到10）---最低1，最高10
		setPriority(MAX_PRIORITY);

		this.canvas = canvas;
	}
	
	
	public void run(){

		canvas.run(); //运行画布的主循环

	}
	
}
