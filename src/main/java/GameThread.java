public class GameThread extends Thread{
	
	private Game canvas;
	
	public GameThread( Game canvas ){
		
		//控制线程优先级（1到10）---最低1，最高10
		setPriority(MAX_PRIORITY);

		this.canvas = canvas;
	}
	
	
	public void run(){

		canvas.runLoop(); //运行画布的主循环

	}
	
}
