import javax.microedition.lcdui.Graphics;

/*章节数据类*/
public class StageData {
    public int stage = 0;
    public String title = new String();
    public String[] textLines;
    public int mode = 0;
    public int[][] effects;
    public int limit = 999;
    public int count = 0;
    public int extra = 0;

    /**
     * Parses a comma-separated record in this order: title, mode, limit, description, effect count,
     * that many "a#b" pairs, extra, then a trailing int.
     */
    public StageData(Graphics g, String s, int current) throws Exception {
        System.out.println( (new StringBuffer()).append("input").append(s).toString());
        // The chapter number also selects the icon column in drawIcon.
        stage = current;
        TextParser format = new TextParser();
        format.clear();
        format.setText(s);
        title = format.readUntil(",", true);
        mode = format.readInt(",", true);
        limit = format.readInt(",", true);
        // The description is used only to build the wrapped text and is not kept as a field.
        String desc = format.readUntil(",", true);
        String fullText = 
            (new StringBuffer()).append(title).append(" ").append(desc).
                toString();
        // This local shadows the count field, which is set later from the trailing int.
        int count = format.readInt(",", true);//链接组数
        this.effects = new int[count][2];
       // Each pair is read up to '#' and then up to ',', e.g. a count of 2 followed by "3#4,5#6,"
       // gives {{3,4},{5,6}}.
       for (int i = 0; i < count; i += 1) {//每个组读2个数据，"#"为分隔符
            if (i == (count - 1)) {
                this.effects[i][0] = format.readInt("#", true);
                this.effects[i][1] = format.readInt(",", true);
            } else {
                this.effects[i][0] = format.readInt("#", true);
                this.effects[i][1] = format.readInt(",", true);
            }
            System.out.println( (new StringBuffer()).append("useTo:").append(i).
                                append(" ").append(this.effects[i][0]).
                                append(" ").append(this.effects[i][1]).toString());
        } 
        extra = format.readInt(",", true);
        // Reads the rest of the record after the last comma as an int.
        this.count = format.readRestInt();
        this.textLines = CodeUtils.splitLines(fullText, 200, g, false);//按200像素宽度分行
        format = null;
    }

    public void drawIcon(Graphics g, int x, int y) {
    	// Chapter 2 takes source X 48, one 24-pixel column per chapter.
    	CodeUtils.drawImageClipped(g, GameCanvas.clothImage, x, y, this.stage * 24/*源图X坐标*/, 0, 24/*源图宽*/, 24/*源图高*/);
    }
}
