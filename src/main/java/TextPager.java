/*
 * Shows text loaded from a file as pages of seven lines, one line per entry in linePositions. Each
 * row is underlined, and arrow icons appear when there are earlier or later pages. layout must run
 * before drawPage: it resets the scroll state, loads and wraps the text, and sets pageCount to the
 * index of the last page. pageUp and pageDown move firstLine by one page, kept within 0 and
 * pageCount*7. drawPage draws the lines from firstLine to firstLine+6, stopping at the end of the
 * text.
 */
import javax.microedition.lcdui.Graphics;

/**
 *多个文本行分页显示的UI组件
 *支持上下翻页
 */
public class TextPager {
    public int width=0;//宽度
    public int index=0;//标志位
    public int selected=0;//选中状态
    public int pressed=0;//按下状态
    public int mode=0;//当前模式
    public int pageCount=0;//总页数
    public int lineHeight=18;//行高
    public int gap=2;//行间距
    public int textColor=0xf7ff1a;//文字颜色
    public boolean visible=true;//可见性
    public int fontSize=9;//字体大小
    public int backColor=0xf7ff1a;//背景颜色
    public int highlightColor=0xff6e0c;//高亮颜色
    public int maxLines=6;//最大显示行数
    /**
     * lineHeight is declared above, so this starts at -18.
     */
    public int startY=0-lineHeight;//起始Y坐标
    public int scrollOffset=0;//滚动偏移量
    public int firstLine=0;//首行索引
    public int touchState=0;//触摸状态
    public boolean dirty=false;//是否需要重绘
    /**
     * Field initializers run before the constructor sets width, so this is 0 until reset
     * recomputes it.
     */
    public int centerX=width/2;//中心点X坐标
    public int[] itemCounts=new int[3];//各模式的项目数
    public boolean[] pressedFlags=new boolean[3];//各模式的按下状态
    public String[] lines;//文本行数组
    public int lineWidth=165;//行宽
    public int[][] linePositions={{28,110},{28,135},{28,160},{28,185},{28,210},{28,235},{28,260}};//文本行起始坐标数组（多行）
    public int[][] arrowPositions = { { 27, 285 }, { 205, 285 } }; // 翻页箭头的位置坐标数组
    /*-----方法-------*/
    /**
     * 构造函数：初始化一个本组件
     */
    public TextPager(int index, int w) {
        this.index = index;
        width = w;
    }
    /**
     * 默认初始化各属性
     */
    private void reset() {
        visible = true;//可见性
        firstLine = 0;
        scrollOffset = 0;
        touchState = 0;
        dirty = false;
        this.centerX = width / 2;
    }

    /**
     * 布局方法：从字符串加载文本并计算页数
     * 文本行数除以每页行数，不定页数的情况+1，总页数减一
     */
    public void layout(Graphics g, String desc) {//layout作为布局
        reset();//重置
        loadText(g, desc);//加载文本
        // E.g. 15 lines: 15/7 = 2 with remainder 1 gives 3 pages, so pageCount is 2.
        int nPages = lines.length / linePositions.length;
        if (lines.length % linePositions.length > 0) {//不是整页的剧情，+1页
            nPages += 1;
        }
        this.pageCount = (nPages - 1);//下标-1
    }

    /**
     * 翻页方法
     */
    public void pageDown() {
        this.firstLine += linePositions.length;//到下一页
        if (this.firstLine > (this.pageCount * linePositions.length)) {
            this.firstLine = (this.pageCount * linePositions.length);
        }
    }

    public void pageUp() {
        this.firstLine -= linePositions.length;//回到上一页
        if (this.firstLine < 0) {
            this.firstLine = 0;
        }
    }

    /**
     * 绘制当前页的所有文本行
     */
    public void drawPage(Graphics g) {
        if (visible) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The underline is drawn under every row, filled or not, one pixel below the font
            // height.
            for (int i = 0; i < linePositions.length; i++) {
                g.setColor(0x0);//分割线
                g.drawLine(linePositions[i][0], 1 + g.getFont().getHeight() + linePositions[i][1], linePositions[i][0] + lineWidth, 1 + linePositions[i][1] + g.getFont().getHeight());
            }


            if (this.firstLine > 0) {//上一页箭头
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, arrowPositions[0][0], arrowPositions[0][1], 218, 46, 9, 10);
            }
            if (this.firstLine < (this.pageCount * linePositions.length)) {//下一页箭头
                CodeUtils.drawImageClipped(g, GameCanvas.uiImage, arrowPositions[1][0], arrowPositions[1][1], 226, 46, 9, 10);
            }
            // E.g. 15 lines at firstLine 14: min(15, 21) = 15, so one line is drawn.
            int count = Math.min(lines.length, this.firstLine + linePositions.length);//要最小，如果在最后一页
            for (int i = this.firstLine; i < count; i++) {
                g.setColor(0x0);//黑色
                CodeUtils.drawText(g, lines[i], linePositions[i - this.firstLine][0], linePositions[i - this.firstLine][1]);//绘制每个点的文本
            }//最终绘制的其实是从起始点到结束点的区间
        }
    }

    /**
     * 加载文本文件并分割为行
     */
    public void loadText(Graphics g, String fn) {
        try {
            TextParser tp = new TextParser();
            tp.clear();
            // The argument is a file name. It is loaded and then wrapped to lineWidth pixels.
            tp.loadFile(fn);
            this.lines = CodeUtils.splitLines(tp.text, lineWidth, g, false);//分割
        } catch (Exception e) {
            System.out.println("read map:");
            e.printStackTrace();
        }
    }
}
