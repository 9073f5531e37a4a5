import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 移动精灵类，继承自Animation类，用于在游戏中绘制和移动精灵对象
 * 通过扩展Animation的基础功能，实现位置管理和到达目标的状态跟踪
 */
public class MovingSprite extends Animation {

    /**
     * 精灵的X坐标位置
     */
    public int posX = -1;

    /**
     * 精灵的Y坐标位置
     */
    public int posY = -1;

    /**
     * 移动绘制的状态值
     * 到达目标位置时为2，绘制返回1时再加1
     */
    public int animState = 0;

    /**
     * 设置精灵的初始位置并启动动画
     * 
     * @param x 精灵的X坐标位置
     * @param y 精灵的Y坐标位置
     */
    public void setPosition(int x, int y) {
        assignPosition(x, y);
        start();
    }

    /**
     * 在当前位置绘制精灵
     * 调用父类方法绘制
     * 
     * @param g 图形上下文
     * @param img 精灵图像
     * @param frames 帧数据数组
     * @param frameIndex 帧索引控制
     * @return 绘制结果状态码
     */
    public int drawStatic(Graphics g, Image img, int[][] frames, int frameIndex) {
        return (super.drawFrameCentered(g, img, posX, posY, frames, frameIndex));
    }

    /**
     * 移动并绘制精灵（带目标位置检测）
     * 
     * @param g 图形上下文
     * @param img 精灵图像
     * @param frames 帧数据数组
     * @param frameIndex 帧索引控制
     * @param mode 动画模式
     * @param x 目标X坐标
     * @param y 目标Y坐标
     * @param offsetX X方向偏移量
     * @param offsetY Y方向偏移量
     * @return 动画状态码（0-3）
     */
    public int moveAndDraw(Graphics g, Image img, int[][] frames, int frameIndex, int mode, int x, int y, int offsetX, int offsetY) {
        // Returns 0 while moving and 2 once both axes reach the target. Adds 1 when drawFrame
        // returns 1, giving 1 or 3.
        if (running) {
            int status = 0;
            posX += offsetX;
            posY += offsetY;
            
            // A zero offsetX takes the else branch. X then counts as arrived whenever posX is
            // already at or past the target.
            if (offsetX < 0) {
                if (posX <= x) {
                    posX = x;
                    status = 2;
                }
            } else if (posX >= x) {
                posX = x;
                status = 2;
            }
            
            // As for X, Y counts as arrived once posY is at or past the target. animState becomes
            // 2 only if X also arrived this call.
            if (offsetY < 0) {
                if (posY <= y) {
                    posY = y;
                    animState = status;
                }
            } else if (posY >= y) {
                posY = y;
                animState = status;
            }
            
            if (drawFrame(g, img, posX + globalTicks, posY + globalLoops, frames, frameIndex, mode) == 1) {
                animState++;
            }
            
            // animState is cleared, so each call reports only its own frame.
            int currentState = animState;
            animState = 0;
            return currentState;
        }
        return 0;
    }

    /**
     * 移动并绘制精灵（有界限制版本）
     * 偏移量为0的方向不做边界检测
     * 
     * @param g 图形上下文
     * @param img 精灵图像
     * @param frames 帧数据数组
     * @param boundX X方向边界
     * @param boundY Y方向边界
     * @param offsetX X方向偏移量
     * @param offsetY Y方向偏移量
     * @param frameIndex 帧索引控制
     * @return 动画状态码（0-3）
     */
    public int moveAndDrawBounded(Graphics g, Image img, int[][] frames, int boundX, int boundY, int offsetX, int offsetY, int frameIndex) {
        if (running) {
            int status = 0;
            posX += offsetX;
            posY += offsetY;
            
            // Here a zero offset never counts as arrived. With offsetY 0 the result never reaches
            // 2 or 3.
            if (offsetX < 0 ? posX <= boundX : (offsetX > 0 && posX >= boundX)) {
                posX = boundX;
                status = 2;
            }
            
            if (offsetY < 0 ? posY <= boundY : (offsetY > 0 && posY >= boundY)) {
                posY = boundY;
                animState = status;
            }
            
            if (drawFrameCentered(g, img, posX + globalTicks, posY + globalLoops, frames, frameIndex) == 1) {
                animState++;
            }
            
            int currentState = animState;
            animState = 0;
            return currentState;
        }
        return 0;
    }

    /**
     * 内部方法：直接分配精灵的X和Y坐标
     * 
     * @param x X坐标值
     * @param y Y坐标值
     */
    private void assignPosition(int x, int y) {
        posX = x;
        posY = y;
    }
}
