/*
 * Builds one record from a comma-separated script string read by ScriptReader, keeping its title,
 * counts, effect pairs and a description wrapped into lines, and draws its 24-pixel icon from a
 * shared image strip. The Graphics passed to the constructor is used only for wrapping the text.
 */
import javax.microedition.lcdui.Graphics;

public class Chapter {

	public int column =0;

	public String title=new String();

	public String[] textLines;
	
	public int total=0;
	/**
	 * One row per pair, so a count of zero gives an empty array.
	 */
	public int[][] effects;  //每项两个数值，以"#"分隔


	public int limit=999;
	public int duration=0;
	public int extra=0;

	
	/**
	 * Parses "title,total,limit,description,effectCount," then effectCount pairs "a#b," and then
	 * "extra,duration". For example "X,3,10,d,2,1#2,3#4,5,6" gives effects {{1,2},{3,4}}, extra 5
	 * and duration 6.
	 */
	public Chapter(	Graphics g,String input,int column)
	{

		System.out.println("input"+input);
		
		this.column=column;
		int charCount = 0;
		ScriptReader sr = new ScriptReader();  //构造对象

		sr.reset(); //重置
		sr.setText(input); //设置脚本
		
		//解析脚本
		title = sr.readStringUntil(",", true); //读取名称
		total = sr.readIntUntil(",", true);
		limit = sr.readIntUntil(",", true);
		String extraText=sr.readStringUntil(",", true); //读取附加描述
		String text=title+" "+extraText; //拼接描述
		// This count sizes the effects array, so the script must hold that many a#b entries before
		// extra and duration.
		charCount = sr.readIntUntil(",", true);  //读取链接数量
		
		//读取链接数组
		effects = new int[charCount][2]; 
		for (int j = 0; j < charCount; j++)
		{
			if (j == (charCount - 1))
			{
				effects[j][0] = sr.readIntUntil("#", true);
				effects[j][1] = sr.readIntUntil(",", true);
			}
			else
			{
				effects[j][0] = sr.readIntUntil("#", true);
				effects[j][1] = sr.readIntUntil(",", true);
			}

			System.out.println("useTo:"+j+" "+effects[j][0]+" "+effects[j][1]);
		}

		extra = sr.readIntUntil(",", true);
		// Everything after the last comma becomes duration.
		duration = sr.readRestInt();  //读取剩余的数值

		//设置描述文本
		textLines = CodeUtils.splitLines(text, 200, g,false);

		g=null;
		
	}


	//绘制图标
	public void paint(	Graphics g,int x,int y){

		// Column picks the icon cell: column 2 copies the 24x24 region starting at source x 48,
		// row 0.
		CodeUtils.drawImageClipped(
			g,GameCanvas.clothImage,
			x, 
			y, 
			column*24,
			0, 
			24, 24);
	}

}
