/*
 * Keeps the shared sound setting in a static array, gates sound playback on it, and draws and
 * edits it. With GameData.soundEnabled the setting is a volume level from 0 to 5, shown as a
 * marker over five slots; otherwise it is an on/off value, 0 or 1, flipped by either arrow.
 * Because soundState is static, every instance and the static play methods see the same value.
 */
import javax.microedition.lcdui.Graphics;

public class OptionMenu {

	public static int[] soundState={3,0}; //[0]为声音选项，0为关闭
	/**
	 * Offsets from the panel origin for levels 1 to 5; level n uses row n-1, so level 3 draws at
	 * (112,112).
	 */
	public int[][] optionPositions={ //各音量选项位置x,y
		{48,112},{76,112},{112,112},{144,112},{177,112}
	};

	private int lastKey=0;

	public OptionMenu(){
		if(!GameData.soundEnabled) soundState[0]=1;
		soundState[0]=GameData.defaultOption; //设置为默认选项
	}

	public static void playSound(int index){
		if(soundState[0]>0) SoundManager.playSound(index); //若开启声音，播放音效
	}
	
	public static void playEffect(int index){ //播放音乐
		if(soundState[0]>0) SoundManager.playBackground(index);
	}

	public static void stopSound(){ //停止音乐
		SoundManager.stopBackground();
	}
	
	// 绘制声音设置
	public void render(Graphics g){
		
		if(GameData.soundEnabled ){
			
			// On a 240x320 screen the panel origin is (0,105), and the later offsets are added to
			// it.
			ResourceLoader.drawPanel(g, 0, 
				( GameData.screenWidth - 240)/ 2, //居中
				( GameData.screenHeight - 110)/ 2, //居中
				240,150,0);
			
			g.setColor(0);

			GraphicsUtil.drawRegion(
				g,Game.uiImage,
				( GameData.screenWidth - 240)/ 2 + 12,
				( GameData.screenHeight - 110)/ 2 + 8,
				158,108,
				47,11);

			GraphicsUtil.drawRegion(
			g,Game.volumeImage,
				( GameData.screenWidth - 240)/ 2 + 13,
				( GameData.screenHeight - 110)/ 2 + 31,
				0,0,
				Game.volumeImage.getWidth(),Game.volumeImage.getHeight());



			if(soundState[0]>0){
				GraphicsUtil.drawRegion(
					g,Game.uiImage,
					( GameData.screenWidth - 240)/ 2 + optionPositions[ soundState[0] - 1 ][0],
					( GameData.screenHeight - 110)/ 2 + optionPositions[ soundState[0] - 1 ][1],
					218,93,
					15, 15);
			
			}else{
				// Level 0 draws a different 15x15 sprite at the first slot's position.
				GraphicsUtil.drawRegion(
					g,Game.uiImage,
					( GameData.screenWidth - 240)/ 2 + 48,
					( GameData.screenHeight - 110)/ 2 + 112,
					116,97,
					15, 15);
			}
		}
		else{
			
			ResourceLoader.drawPanel(g, 0, 
				( GameData.screenWidth - 100)/ 2,
				( GameData.screenHeight - 100)/ 2,
				100,100,0);
			
			
			g.setColor(0);

			GraphicsUtil.drawString(g, "声音设置",
				( GameData.screenWidth - g.getFont().stringWidth("游戏设置"))/ 2,
				( GameData.screenHeight - 100)/ 2 + 9
				); 
		
			GraphicsUtil.drawString(g, "音效",
				( GameData.screenWidth - g.getFont().stringWidth("音效"))/ 2,
				( GameData.screenHeight - 100)/ 2 + 40
				);
			

			// The arrows sit 15 pixels outside the width of the label, one on each side.
			GraphicsUtil.drawArrow(g, 
				( GameData.screenWidth- g.getFont().stringWidth("打开"))/ 2-15,
				( GameData.screenHeight - 100)/ 2+68, 0 , 0xff6e0c);
			GraphicsUtil.drawArrow(g,
				( GameData.screenWidth+ g.getFont().stringWidth("打开"))/ 2+15, 
				( GameData.screenHeight - 100)/ 2+68, 1 , 0xff6e0c);
			g.setColor( 0 );
	
			// Any nonzero value shows as on.
			if(soundState[0]==0) //若未开启声音，绘制关闭
			 GraphicsUtil.drawString(g, "关闭",
				 (GameData.screenWidth- g.getFont().stringWidth("打开"))/ 2,
				 ( GameData.screenHeight - 100)/ 2+65
				 );
			else GraphicsUtil.drawString(g, "打开",
				(GameData.screenWidth- g.getFont().stringWidth("打开"))/ 2,
				( GameData.screenHeight - 100)/ 2+65);
		
		}

	}
	
	/**
	 * Action 0 lowers and action 1 raises the level, clamped so that 5 plus 1 stays 5 and 0 minus
	 * 1 stays 0; other actions do nothing.
	 */
	public void moveSelection(int action){
		switch( action ){
			case 0:
				if(GameData.soundEnabled){
						soundState[0] = Math.max( soundState[0] - 1, 0 ); //音量最小值为0
						// Background music stops and sound 7 plays as a preview; at level 0,
						// playSound skips it.
						stopSound();
						playSound(7);

				} else soundState[0] = 1 - soundState[0]; //切换开关
				break;
			case 1:

				if(GameData.soundEnabled){
						soundState[0]= Math.min( soundState[0] + 1, 5); //音量最大值为5
						stopSound();
						playSound(7);

				} else soundState[0] = 1 - soundState[0]; //切换开关
				break;
			default:
				break;
		}
	}

}
