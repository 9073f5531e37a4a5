/*
 * Holds one animated map sprite on a grid of staggered columns, where odd columns sit 8 pixels
 * lower than even ones. configure picks a frame table, size and speed by type, places the sprite
 * and turns the caller's direction index into a direction constant, which sets the velocity. On
 * each graphics tick render calls update, which clamps the position to the map, stores a snapshot
 * whenever the sprite sits exactly on a grid point, and calls move. move probes the cell ahead
 * and, at a wall or the map border, reverses and jumps back to that snapshot. The frame tables are
 * shared static arrays indexed by direction, then frame; drawAndAdvance draws and steps through
 * them, while render only draws.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite
{
    public int direction = 0; // 1 == top left, 2 == bottom right, 3 == bottom left, 4 == top right
    /**
     * Checked by render, drawAndAdvance and isTargeting; configure sets it and stop clears it.
     */
    public boolean active = false;
    /**
     * Chosen in configure; picks both the frame table and the image Game.sprites[type] that frames
     * are cut from.
     */
    public int type = 0;
    /**
     * Pixels added to pixelX and pixelY on each update; only setDirection writes them, from speedX
     * and speedY with signs taken from the direction.
     */
    public int velocityX = 0, velocityY = 0;
    /**
     * Magnitudes used by setDirection; configure sets 4 and 2 for every listed type, so a diagonal
     * step moves 4 pixels across for each 2 up or down.
     */
    public int speedX = 0, speedY = 0;
    /**
     * Map-space pixel position of the tile point the sprite stands on; drawing subtracts the
     * camera and offsets the frame around this point.
     */
    public int pixelY = 0;
    public int pixelX = 0;
    /**
     * Size of the region cut from the sprite image; also used to centre the frame on a 16-pixel
     * tile and to lift it above the tile.
     */
    public int frameWidth = 0, frameHeight = 0;
    /**
     * Nearest staggered-grid cell, recomputed by updateCell; directionTo and isTargeting compare
     * it with player.tileX and player.tileY.
     */
    public int cellX = 0, cellY = 0;
    /**
     * Ticks left on the current frame; any negative value, including this starting one, makes the
     * next draw reload the timer from the current frame's duration.
     */
    public int frameTimer = -9999;
    /**
     * Position within the current direction's row; both draw methods reset it to 0 when it is past
     * the end of the row, for example after a change to a shorter row.
     */
    public int frameIndex = 0;
    /**
     * Counts finished passes through a row; only drawAndAdvance increments it.
     */
    public int loopCount = 0;
    
    /**
     * Table chosen by configure from the static tables below, indexed [direction][frame], each
     * entry being {corner x, corner y, duration}. Every table has 13 rows, so direction values 0
     * to 12 are valid indices.
     */
    private int[][][] frames;
    
    /**
     * Rows 1 to 4, repeated as 5 to 8 and 9 to 12, each cycle four 2-tick frames at x 29, 0, 58,
     * 0, on strips at y 54, 27, 0 and 81 in that order; row 0 has two origin frames.
     */
    private static int[][][] smokeFrames = {
        {   
            {0,0, 2},
            {0,0, 2},
        },
        {   
            {29,54, 2},
            {0,54, 2},
            {58,54, 2},
            {0,54, 2},
            
        },
        {   
            {29,27, 2},
            {0,27, 2},
            {58,27, 2},
            {0,27, 2},
        },
        {   
            {29,0, 2},
            {0, 0, 2},
            {58,0, 2},
            {0, 0, 2},
        },
        {   
            {29,81, 2},
            {0,81, 2},
            {58,81, 2},
            {0,81, 2},
        },
        {   
            {29,54, 2},
            {0,54, 2},
            {58,54, 2},
            {0,54, 2},
        },
        {   
            {29,27, 2},
            {0,27, 2},
            {58,27, 2},
            {0,27, 2},
        },
        {   
            {29,0, 2},
            {0, 0, 2},
            {58,0, 2},
            {0, 0, 2},
        },
        {   
            {29,81, 2},
            {0,81, 2},
            {58,81, 2},
            {0,81, 2},
        },
        {   
            {29,54, 2},
            {0,54, 2},
            {58,54, 2},
            {0,54, 2},
        },
        {   
            {29,27, 2},
            {0,27, 2},
            {58,27, 2},
            {0,27, 2},
        },
        {   
            {29,0, 2},
            {0, 0, 2},
            {58,0, 2},
            {0, 0, 2},
        },
        {   
            {29,81, 2},
            {0,81, 2},
            {58,81, 2},
            {0,81, 2},
        },
        
    };
    
    
    /**
     * Every row is one 4-tick frame at the image origin, so sprites using this table never change
     * appearance with direction.
     */
    private static int[][][] idleFrames = {
        {   
            {0,0, 4},
        },
        { 
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        { 
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        { 
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        {   
            {0,0, 4},
        },
        { 
            {0,0, 4},
        },
        
    };
    
    /**
     * Rows 1 to 12 alternate the frame at x 18 with the one at x 0, 2 ticks each; row 0 shows only
     * the origin frame.
     */
    private static int[][][] runLeftFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        { 
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        { 
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        {   
            {18,0, 2},
            {0,0, 2},
        },
        { 
            {18,0, 2},
            {0,0, 2},
        },
        
    };
    
    /**
     * Same layout as runLeftFrames, with the second frame at x 21.
     */
    private static int[][][] runRightFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        { 
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        { 
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        {   
            {21,0, 2},
            {0,0, 2},
        },
        { 
            {21,0, 2},
            {0,0, 2},
        },
        
    };
    
    /**
     * Same layout as runLeftFrames, with the second frame at x 27.
     */
    private static int[][][] jumpFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        { 
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        { 
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        {   
            {27,0, 2},
            {0,0, 2},
        },
        { 
            {27,0, 2},
            {0,0, 2},
        },
        
    };
    
    /**
     * Same layout as runLeftFrames, with the second frame at x 36.
     */
    private static int[][][] fallFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        { 
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        { 
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        {   
            {36,0, 2},
            {0,0, 2},
        },
        { 
            {36,0, 2},
            {0,0, 2},
        },
        
    };
    
    /**
     * The frame at x 34 shows for 2 ticks, then the origin frame is held for 8, so each cycle
     * lasts 10 ticks.
     */
    private static int[][][] hitFrames = {
        {   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        { 
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        { 
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        {   
            {34,0, 2},
            {0,0, 8},
            
        },
        { 
            {34,0, 2},
            {0,0, 8},
            
        },
        
    };
    
        
            
    /**
     * Same two-frame layout as runLeftFrames, with the second frame at x 16; configure uses it for
     * types 7, 8 and 16.
     */
    private static int[][][] spinFrames= {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        { 
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        { 
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        {   
            {16,0, 2},
            {0,0, 2},
        },
        { 
            {16,0, 2},
            {0,0, 2},
        },
        
    };

    /**
     * The frame at x 24 shows for 3 ticks, then the origin frame for 8.
     */
    private static int[][][] flashFrames= {
        {   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        { 
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        { 
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        {   
            {24,0, 3},
            {0,0, 8},
            
        },
        { 
            {24,0, 3},
            {0,0, 8},
            
        },
        
    };

    /**
     * Same source corner as flashFrames but with different timing: x 24 for 7 ticks, then the
     * origin for 4.
     */
    private static int[][][] burstFrames= {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        { 
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        { 
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        {   
            {24,0, 7},
            {0,0, 4},
            
        },
        { 
            {24,0, 7},
            {0,0, 4},
            
        },
        
    };
    
    /**
     * The frame at x 51 shows for 7 ticks, then the origin frame for 4.
     */
    private static int[][][] dashFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        { 
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        { 
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        {   
            {51,0, 7},
            {0,0, 4},
            
        },
        { 
            {51,0, 7},
            {0,0, 4},
            
        },
        
    };
        
    /**
     * Same timing as dashFrames, with the first frame at x 23.
     */
    private static int[][][] bounceFrames = {
        {   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        { 
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        { 
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        { 
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        { 
            {23,0, 7},
            {0,0, 4},
            
        },
        {   
            {23,0, 7},
            {0,0, 4},
            
        },
        
    };
    
    /**
     * Same timing as dashFrames, with the first frame at x 33.
     */
    private static int[][][] sinkFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        { 
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        { 
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        { 
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        { 
            {33,0, 7},
            {0,0, 4},
            
        },
        {   
            {33,0, 7},
            {0,0, 4},
            
        },
        
    };
    
    
    
    /**
     * Same timing as dashFrames, with the first frame at x 19.
     */
    private static int[][][] splashFrames = { {   
            {0,0, 2},
            {0,0, 2},
        },
        { 
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        { 
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        { 
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        { 
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        { 
            {19,0, 7},
            {0,0, 4},
            
        },
        {   
            {19,0, 7},
            {0,0, 4},
            
        },
        
    };
    
    
    
    /**
     * Moving rows 1 to 4 and 9 to 12 cycle x 34, 0, 68, 0 on strips at y 50, 25, 0 and 75.
     * Stationary rows 5 to 8 hold one frame each: x 34 on the y 50 strip for row 5, and x 0 on the
     * other strips for rows 6 to 8.
     */
    private static int[][][] cornerFrames = {{   
            {0,0, 2},
            {0,0, 2},
        },
        {   
            {34,50, 2},
            {0,50, 2},
            {68,50, 2},
            {0,50, 2},
            
        },
        {   
            {34,25, 2},
            {0,25, 2},
            {68,25, 2},
            {0, 25, 2},
        },
        {   
            {34,0, 2},
            {0,0, 2},
            {68,0, 2},
            {0, 0, 2},
        },
        {   
            {34,75, 2},
            {0,75, 2},
            {68,75, 2},
            {0, 75, 2},
        },
        {   
            {34,50, 2},
            {34,50, 2},
            {34,50, 2},
            {34,50, 2},
            },
        {   
            {0,25, 2},
            {0,25, 2},
            {0,25, 2},
            {0,25, 2},
            },
        {   
            {0,0, 2},
            {0,0, 2},
            {0,0, 2},
            {0, 0, 2},
        },
        {   
            {0,75, 2},
            {0,75, 2},
            {0,75, 2},
            {0, 75, 2},
        },
        {   
            {34,50, 2},
            {0,50, 2},
            {68,50, 2},
            {0,50, 2},
            
        },
        {   
            {34,25, 2},
            {0,25, 2},
            {68,25, 2},
            {0, 25, 2},
        },
        {   
            {34,0, 2},
            {0,0, 2},
            {68,0, 2},
            {0, 0, 2},
        },
        {   
            {34,75, 2},
            {0,75, 2},
            {68,75, 2},
            {0, 75, 2},
        },
        
    };
    
    /**
     * Leaves frames null, so configure must run before any draw or render call, because those
     * index into frames.
     */
    public AnimatedSprite()
    {
        
    }
    
    /**
     * Last grid point passed, as {x, y} in pixels; revertPosition moves the sprite back here after
     * a bounce.
     */
    public int[] lastPosition = new int[2];
    
    /**
     * Set per type in configure; isTargeting always returns false while this is false.
     */
    public boolean canInteract = false;
    
    /**
     * Resets the movement state, chooses the table, size and speed for emType, places the sprite
     * at pixel (x, y) and applies directionIndex.
     */
    public void configure(int emType, int x, int y , int directionIndex, int attribute) 
    {
        this.type = emType;
        System.out.println("emType=" + this.type);

        active = true;
        direction = 0;
        velocityX = 0;
        velocityY = 0;

        // Types 7 and 8 share one case. Types 1, 17, 18, 20 and 21 all use idleFrames with
        // different sizes, and types 6 and 12 share hitFrames. A value outside 0 to 21 matches no
        // case, so frames, sizes, speeds and canInteract keep their earlier values.
        switch(this.type)
        {
            // Types 2, 3, 4 and 6 are the only ones that configure marks as unable to interact.
            case 0: 
                frames = smokeFrames;
                frameWidth = 29;
                frameHeight = 27;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 1:
                frames = idleFrames;
                frameWidth = 33;
                frameHeight = 41;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 2: 
                frames = runLeftFrames;
                frameWidth = 18;
                frameHeight = 36;
                speedX = 4;
                speedY = 2;
                canInteract = false;
            break;
            case 3: 
                frames = runRightFrames;
                frameWidth = 21;
                frameHeight = 36;
                speedX = 4;
                speedY = 2;
                canInteract = false;
            break;
            case 4: 
                frames = jumpFrames;
                frameWidth = 27;
                frameHeight = 40;
                speedX = 4;
                speedY = 2;
                canInteract = false;
            break;
            case 5: 
                frames = fallFrames;
                frameWidth = 36;
                frameHeight = 36;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 6: 
                frames = hitFrames;
                frameWidth = 34;
                frameHeight = 34;
                speedX = 4;
                speedY = 2;
                canInteract = false;
            break;  
            case 7:  
            case 8:
                frames = spinFrames;
                frameWidth = 16;
                frameHeight = 16;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 9:
                frames = flashFrames;
                frameWidth = 24;
                frameHeight = 25;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 10:
                frames = burstFrames;
                frameWidth = 24;
                frameHeight = 25;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 11:
                frames = dashFrames;
                frameWidth = 51;
                frameHeight = 45;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
            case 12:
                frames = hitFrames;
                frameWidth = 34;
                frameHeight = 39;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
         case 13:
                frames = bounceFrames;
                frameWidth = 23;
                frameHeight = 39;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
        case 14:
                frames = sinkFrames;
                frameWidth = 33;
                frameHeight = 43;
                speedX = 4;
                speedY = 2;
                canInteract = true;
            break;
        case 15:
            frames = splashFrames;
            frameWidth = 19;
            frameHeight = 27;
            speedX = 4;
            speedY = 2;
            canInteract = true;
        break;    
        // Same table as types 7 and 8, but the region cut is twice as tall.
        case 16:
            frames = spinFrames;
            frameWidth = 16;
            frameHeight = 32;
            speedX = 4;
            speedY = 2;
            canInteract = true;
        break;  
        case 17: 
            frames = idleFrames;
            frameWidth = 16;
            frameHeight = 16;
            speedX = 4;
            speedY = 2;
            canInteract = true;
        break;
        case 18:
            frames = idleFrames;
            frameWidth = 16;
            frameHeight = 16;
            speedX = 4;
            speedY = 2;
            canInteract = true;
            
        break;
        case 19:
            frames = cornerFrames;
            frameWidth = 34;
            frameHeight = 25;
            speedX = 4;
            speedY = 2;
            canInteract = true;
        break;
        case 20:
            frames = idleFrames;
            frameWidth = 76;
            frameHeight = 49;
            speedX = 4;
            speedY = 2;
            canInteract = true;
        break;  
        case 21:
            frames = idleFrames;
            frameWidth = 18;
            frameHeight = 32;
            speedX = 4;
            speedY = 2;
            canInteract = true;
        break;
        }
    
        // frameIndex, frameTimer and loopCount are not reset here, so a reconfigured sprite
        // carries its old counters; the draw methods reset frameIndex if it is past the new row.
        this.pixelX = x;
        this.pixelY = y;
        // Snaps the start to the 16-pixel grid so a later bounce has a grid position to return to.
        // For example, (37, 50) gives (32, 48); an odd column adds 8 to y.
        lastPosition[0] = (pixelX / 16) * 16; 
        lastPosition[1] = ((pixelY / 16) * 16) + ((lastPosition[0] / 16 % 2) * 8);
        // The cell must match the new position before any targeting or facing check reads it.
        updateCell();

        // maps the given direction index to a movement direction
        switch (directionIndex)
        {
            // The caller's numbering differs from the DIR_ constants: 1 becomes top right (4), 2
            // bottom left (3), 3 top left (1) and 4 bottom right (2). Any other value, such as a
            // stationary 5 to 8, passes through unchanged. For example, index 1 ends with velocity
            // (4, -2).
            case 1: directionIndex = DIR_TOPRIGHT;
            break;
            case 2: directionIndex = DIR_BOTTOMLEFT;
            break;
            case 3:  directionIndex = DIR_TOPLEFT;
            break;
            case 4:  directionIndex = DIR_BOTTOMRIGHT;
            break;
        }
    
        // direction was reset to 0 above, so any nonzero index counts as a change and sets the
        // velocity. With index 0 nothing changes, and the sprite stands still.
        setDirection(directionIndex);
    }
    

    
    /**
     * Changes the direction and, for moving and stationary diagonals, the velocity. The body runs
     * only when dir differs from the current direction, so repeating the current one leaves the
     * velocity alone even if the speeds changed. Directions 0 and 9 to 12 fall to the default and
     * keep the previous velocity. Example: at direction 1 with velocity (-4, -2), setDirection(5)
     * sets velocity to zero while the sprite still faces top left.
     */
    public void setDirection(int dir)
    {
        if (direction != dir)
        {
            direction = dir;

            switch (direction)
            {
                case DIR_TOPLEFT: // top left
                // Smaller y is higher on screen, so both top directions use -speedY.
                velocityY = -speedY;
                velocityX = -speedX;
                break;
                case DIR_BOTTOMRIGHT: // bottom right
                velocityY = speedY;
                velocityX = speedX;
                break;
                case DIR_BOTTOMLEFT: // bottom left
                velocityY = speedY;
                velocityX = -speedX;
                break;
                case DIR_TOPRIGHT: // top right
                velocityY = -speedY;
                velocityX = speedX;
                break;
                // stationary variants of the four directions
                case DIR_TOPLEFT + 4: // top left
                case DIR_BOTTOMRIGHT + 4: // bottom right
                case DIR_BOTTOMLEFT + 4: // bottom left
                case DIR_TOPRIGHT + 4: // top right
                velocityY = 0;
                velocityX = 0;
                break;
                default:
                break;
            }
        }
    }
    
    /**
     * Direction 0 selects row 0 of the frame table and gets no wall check in move.
     */
    public final static int DIR_NONE = 0;
    public final static int DIR_TOPLEFT = 1;
    public final static int DIR_BOTTOMRIGHT = 2;
    public final static int DIR_BOTTOMLEFT = 3;
    public final static int DIR_TOPRIGHT = 4;
    /**
     * Offset from a moving direction to its stationary variant, 5 to 8; render also accepts twice
     * this offset, 9 to 12.
     */
    public final static int DIR_MASK = 4;

    
    /**
     * Render, drawAndAdvance and isTargeting all check active, so each of them skips a stopped
     * sprite until configure runs again; position and direction are kept.
     */
    public void stop()
    {
        active = false;
    }
        
    /**
     * Takes one velocity step, clamps to the map, stores grid snapshots and then lets move react
     * to walls and the border.
     */
    public void update(MapRenderer map, Player player)
    {
        int x = pixelX, y = pixelY;
        int camx = map.cameraX, camy = map.cameraY;

        // The right edge is mapCols * 16 and the left edge is 0; a zero velocity takes the else
        // branch and only clamps.
        if (velocityX > 0)
            pixelX = Math.min(map.mapCols * 16, pixelX + velocityX);
        else
            pixelX = Math.max(0, pixelX + velocityX);
   
        // y is kept between 8 and mapRows * 16.
        if (velocityY > 0)
            pixelY = Math.min(map.mapRows * 16, pixelY + velocityY);
        else
            pixelY = Math.max(8, pixelY + velocityY);
        // Snapshot test: x must be a multiple of 16, and y, after removing the 8-pixel shift of
        // odd columns, a multiple of tolerance. Tolerance is 8 in general but 16 at x 0, so at the
        // left edge only whole-tile rows count. Example: (48, 56) is odd column 3, and 56 - 8 = 48
        // divides by 8, so it is stored; (0, 40) fails because 40 is not a multiple of 16.
        int tolerance = 8;
        if (pixelX == 0) tolerance = 16;
        if (   ((pixelX % 16) < 1)
            && (((pixelY - ((pixelX / 16) % 2) * 8) % tolerance) < 1)
            )
        {
            lastPosition[0] = pixelX;
            lastPosition[1] = pixelY;
            // Only configure and this branch call updateCell, so between grid points cellX and
            // cellY keep the cell of the last snapshot.
            updateCell();
        }
        // The wall check runs after the step, so a blocked step is undone in the same call.
        move(map);
    }
    
    /**
     * Rounds the pixel position to the nearest cell of the staggered grid. The column rounds up on
     * a remainder above 7, and the row is worked out after removing the 8-pixel shift of odd
     * columns. Example: (40, 60) gives column 2 with remainder 8, so cellX is 3, an odd column;
     * then 60 - 8 = 52 gives row 3 with remainder 4, so cellY is 3.
     */
    public void updateCell()
    {
        cellX = (pixelX / 16);
        if ((pixelX % 16) > 7)
            cellX += 1;                
        // Parity comes from the rounded cellX, not from pixelX / 16, so a sprite past a column's
        // midpoint uses the next column's shift.
        cellY = ((pixelY - ((cellX % 2) * 8)) / 16);
        if  (((pixelY - ((cellX % 2) * 8)) % 16) > 7)
            cellY += 1;         
    }
    
    /**
     * Picks one of the four moving directions toward the player's tile. Cases where both the
     * column and the row differ are settled first; a shared row or column is then resolved by
     * column parity, because of the staggered layout. Equal cells fail every test and return top
     * right. Example: cell (5, 4) with the player at (3, 6) gives bottom left.
     */
    public int directionTo(Player player)
    {
        int result = DIR_TOPRIGHT;
        if ((cellX > player.tileX) && (cellY > player.tileY))
        {
            result = DIR_TOPLEFT;
        }
        else if ((cellX > player.tileX) && (cellY < player.tileY))
        {
            result = DIR_BOTTOMLEFT; 
        }
        else if ((cellX < player.tileX) && (cellY > player.tileY))
        {
            result = DIR_TOPRIGHT; 
        }
        else if ((cellX < player.tileX) && (cellY < player.tileY))
        {
            result = DIR_BOTTOMRIGHT;
        }
        else if ((cellX % 2) == 0)
        {
            // In an even column, neighbours with the same row index lie lower, so left and right
            // become bottom left and bottom right.
            if ((cellX > player.tileX) && (cellY == player.tileY))
            {
                result = DIR_BOTTOMLEFT;
            }
            else if ((cellX < player.tileX) && (cellY == player.tileY))
            {
                result = DIR_BOTTOMRIGHT; 
            }
            else if ((cellX == player.tileX) && (cellY > player.tileY))
            {
                // Straight up or down has no matching diagonal, so in either parity a player above
                // gives top left and a player below gives bottom right.
                result = DIR_TOPLEFT; 
            }
            else if ((cellX == player.tileX) && (cellY < player.tileY))
            {
                result = DIR_BOTTOMRIGHT;
            }
        }
        else // odd column
        {
            // In an odd column, neighbours with the same row index lie higher, so left and right
            // become top left and top right.
            if ((cellX > player.tileX) && (cellY == player.tileY))
            {
                result = DIR_TOPLEFT;
            }
            else if ((cellX < player.tileX) && (cellY == player.tileY))
            {
                result = DIR_TOPRIGHT; 
            }
            else if ((cellX == player.tileX) && (cellY > player.tileY))
            {
                result = DIR_TOPLEFT; 
            }
            else if ((cellX == player.tileX) && (cellY < player.tileY))
            {
                result = DIR_BOTTOMRIGHT;
            }
            
        }
        return result;
    }
    
    /**
     * Draws the current frame of frameSet from the given image but never moves frameIndex or
     * frameTimer on; render draws through this method, so only drawAndAdvance steps an animation.
     * It always returns 0.
     */
    public int drawFrame(Graphics g, Image sprite, int[][] frameSet, int cameraX, int cameraY)
    {
        int result = 0;
        if (frameIndex >= frameSet.length)
            frameIndex = 0;
        // A negative timer, such as the starting -9999, is replaced by the frame's duration; a
        // timer of exactly 0 skips drawing for this call.
        if (frameTimer < 0)
            frameTimer = frameSet[frameIndex][2];
        
        // The frame is centred on the 16-pixel tile, with its bottom edge 10 pixels below pixelY.
        // Example: frameWidth 34 at pixelX 64 with camera 0 starts at x 55; frameHeight 36 at
        // pixelY 48 gives a top of 22 and a bottom of 58.
        if (frameTimer > 0)
        {
            
            // draw frame
            GraphicsUtil.drawRegion(g, sprite,
            pixelX  - ((this.frameWidth - 16) / 2) - cameraX,
            pixelY - frameHeight + 16 - cameraY - 6,
            frameSet[frameIndex][0] /*corner x*/, frameSet[frameIndex][1], /*corner y*/
            this.frameWidth, this.frameHeight);
            
        }
        
        
        return result;
    }
    
    /**
     * Draws the current frame of the row for direction from Game.sprites[type], then uses up one
     * tick if advanceSprites is set. Returns 1 on the call that wraps the row back to frame 0 and
     * 0 otherwise, including when the sprite is inactive. Example: a smoke row of four 2-tick
     * frames returns 1 on every eighth advancing call.
     */
    public int drawAndAdvance(Graphics g, int cameraX, int cameraY, boolean advanceSprites)
    {
        int result = 0;
        if (active)
        {
            // Handles a change of direction to a row shorter than the current frameIndex.
            if (frameIndex >= frames[direction].length)
            {
                frameIndex = 0;
            }
            if (frameTimer < 0)
                frameTimer = frames[direction][frameIndex][2];

            // render first
            if (frameTimer > 0)
            {
                
                // draw frame
                GraphicsUtil.drawRegion(g, Game.sprites[type],
                pixelX - (frameWidth - 16) / 2 - cameraX,
                pixelY - frameHeight + 16 - cameraY - 6,
                frames[direction][frameIndex][0] /*corner x*/, frames[direction][frameIndex][1], /*corner y*/
                frameWidth, frameHeight);
                
            }

            // frame entries: {corner x, corner y, duration}
            
            if (advanceSprites) frameTimer--;
            // Without advanceSprites a positive timer never reaches 0 here, so the current frame
            // holds.
            if (frameTimer <= 0)
            {
                frameIndex++;
                // The length is tested first, so the duration check never reads past the row; an
                // entry whose duration is -1 also ends the row.
                if ((frameIndex == frames[direction].length) 
                    || (frames[direction][frameIndex][2] == -1))
                {
                    frameIndex = 0;
                    result = 1;
                    loopCount++;
                }
                // The new frame's duration is loaded at once, so the next call draws it with a
                // full timer.
                frameTimer = frames[direction][frameIndex][2];
            }
        }
        return result;
    }
    
    /**
     * Runs movement on graphics ticks, then draws the row for the current direction through
     * drawFrame, which leaves the frame as it is. A direction outside 0 to 12 matches no case and
     * draws nothing.
     */
    public void render(Graphics g, MapRenderer map, Player player, boolean isGraphicsTick)
    {
        if (active)
        {
            // Movement depends on isGraphicsTick, so calls without it only redraw at the current
            // position.
            if (isGraphicsTick)
                update(map, player);

            switch(direction)
            {
                
                case DIR_NONE: 
                    drawFrame(g, Game.sprites[type],  frames[direction], map.cameraX, map.cameraY);
                break;
                
                case DIR_TOPLEFT: // moving up left
                case DIR_BOTTOMRIGHT: // moving down right
                case DIR_BOTTOMLEFT: // moving down left
                case DIR_TOPRIGHT: // moving up right
                drawFrame(g, Game.sprites[type], frames[direction], map.cameraX, map.cameraY);
                break;
                
                // Stationary rows turn toward the player on every call; setDirection keeps the
                // velocity at zero for 5 to 8, so turning never starts movement.
                case DIR_TOPLEFT + DIR_MASK: // top left
                case DIR_BOTTOMRIGHT + DIR_MASK: // bottom right
                case DIR_BOTTOMLEFT + DIR_MASK: // bottom left
                case DIR_TOPRIGHT + DIR_MASK: // top right
                // face the player while stationary
                setDirection(directionTo(player) + DIR_MASK);
                drawFrame(g, Game.sprites[type], frames[direction], map.cameraX, map.cameraY);
                break;  
                // Rows 9 to 12 are drawn without turning; setDirection leaves the velocity
                // unchanged for these values.
                case DIR_TOPLEFT + (2 * DIR_MASK):
                case DIR_BOTTOMRIGHT + (2 * DIR_MASK):
                case DIR_BOTTOMLEFT + (2 * DIR_MASK):
                case DIR_TOPRIGHT + (2 * DIR_MASK):
                drawFrame(g, Game.sprites[type], frames[direction], map.cameraX, map.cameraY);
                
                break;
            }
        }
    }
    


    /**
     * Swaps each moving direction for its opposite diagonal, which through setDirection negates
     * both velocity components, so (4, -2) becomes (-4, 2). Direction 0 and the stationary values
     * 5 to 12 stay as they are.
     */
    public void reverseDirection()
    {
        switch(direction)
        {
            
            case DIR_NONE: 
            break;
                
            case DIR_TOPLEFT: // moving up left
                setDirection(DIR_BOTTOMRIGHT); // moving down right
            break;
            case DIR_BOTTOMRIGHT: // moving down right
                setDirection(DIR_TOPLEFT); // moving up left
            break;
            case DIR_BOTTOMLEFT: // moving down left
                setDirection(DIR_TOPRIGHT); // moving up right
            break;
            case DIR_TOPRIGHT: // moving up right
                setDirection(DIR_BOTTOMLEFT); // moving down left
            break;
        }

    }
    
    /**
     * Reports whether the player stands on this sprite's cell or on the neighbouring cell it
     * faces, for active sprites whose type allows interaction. The neighbour depends on column
     * parity: in an even column, neighbours with the same row index lie lower; in an odd column
     * they lie higher.
     */
    public boolean isTargeting(Player player)
    {
        boolean result = false;
        if (active && canInteract)
        {
            // this calculation is in cell coordinates
            int[] t = new int[2];
            // get target cell
            t[0] = cellX;
            t[1] = cellY;
            // Each moving direction shares a case with its stationary variant; directions 0 and 9
            // to 12 leave the target on the sprite's own cell, so only an exact overlap counts.
            switch (direction)
            {
                case DIR_TOPLEFT:
                case DIR_TOPLEFT + 4:
                    // Example: even cell (4, 3) facing top left targets (3, 2), while odd cell (5,
                    // 3) targets (4, 3).
                    if ((cellX % 2) == 0)
                    {
                        t[0] = cellX - 1;
                        t[1] = cellY - 1;
                    }
                    else
                    {
                        t[0] = cellX - 1;
                        t[1] = cellY;
                    }   
                break; 
                case DIR_BOTTOMRIGHT:
                case DIR_BOTTOMRIGHT + 4:
                    if ((cellX % 2) == 0)
                    {
                        t[0] = cellX + 1;
                        t[1] = cellY;
                    }
                    else
                    {
                        t[0] = cellX + 1;
                        t[1] = cellY + 1;
                    }   

                break;  
                case DIR_BOTTOMLEFT:
                case DIR_BOTTOMLEFT + 4:
                    if ((cellX % 2) == 0)
                        {
                            t[0] = cellX - 1;
                            t[1] = cellY;
                        }
                        else
                        {
                            t[0] = cellX - 1;
                            t[1] = cellY + 1;
                        }   
                
                break;
                case DIR_TOPRIGHT:
                case DIR_TOPRIGHT + 4:
                    if ((cellX % 2) == 0)
                        {
                            t[0] = cellX + 1;
                            t[1] = cellY - 1;
                        }
                        else
                        {
                            t[0] = cellX + 1;
                            t[1] = cellY;
                        }   
                
                break;
            }

            
            if ((((player.tileX == cellX) && (player.tileY == cellY)))
            || (player.tileX == t[0]) && (player.tileY == t[1]))
            {
                result = true;
            }

        }
        return result;
        
    }    

    /**
     * Probes the cell the sprite is heading into and, on a border cell or a wall, reverses
     * direction and jumps back to the last grid point. Only directions 1 to 4 are checked for
     * walls, but every direction, stationary ones included, bounces at the border.
     */
    public void move(MapRenderer map) 
    { 
        boolean result = false;        
            // The column looks two velocity steps ahead when rounding. Example: pixelX 36 with
            // velocityX 4 gives 2, and (36 + 8) % 16 = 12 lifts it to 3.
            int x = pixelX/16;
            // check if we need to move right
            if (((pixelX + (2 * velocityX)) % 16) > 7)
                x++;
            
            // The row uses the probed column's parity and adds two velocity steps, but its
            // round-up test uses only the current pixelY. Example: pixelY 56 in odd column 3 with
            // velocityY -2 gives (48 - 4) / 16 = 2, and 48 % 16 = 0 adds nothing.
            int y = ((pixelY - ((x % 2) * 8) + (2 * velocityY)) / 16);
            if ((pixelY - ((x % 2) * 8)) % 16 > 7)
                y++;
            // Cells in column 0, row 0, column mapCols or row mapRows count as border.
            if ((!(x == 0) && !(y == 0)
            && !(x == map.mapCols) && !(y == map.mapRows)
            ))
            {
                {
                    switch(direction)
                    {
                        
                        case DIR_NONE: 
                            result = false;
                        break;
                            
                        case DIR_TOPLEFT: // moving up left
                            // A wall ahead reverses the sprite and puts it back on its snapshot,
                            // so it leaves from a grid point; the other three moving cases do the
                            // same.
                            if (isWallAt(map, x, y))
                            {
                                reverseDirection();
                                revertPosition();
                                result = true;
                            }
                            else 
                                result = false;
                        break;
                        case DIR_BOTTOMRIGHT: // moving down right
                            if (isWallAt(map, x, y))
                            {
                                reverseDirection();
                                revertPosition();
                                result = true;
                            }
                            else 
                                result = false;
                        break;
                        case DIR_BOTTOMLEFT: // moving down left
                            if (isWallAt(map, x, y))
                            {
                                reverseDirection();
                                revertPosition();
                                result = true;
                            }
                            else 
                                result = false;
                        break;
                        case DIR_TOPRIGHT: // moving up right
                            if (isWallAt(map, x, y))
                            {
                                reverseDirection();
                                revertPosition();
                                result = true;
                            }
                            else 
                                result = false;
                        break;
                    }
                }    
           
            }
            else 
            {
                // at the map edge: bounce back
                reverseDirection();
                revertPosition();
                result = true;
            }

    }
    
    /**
     * Restores the last snapshot taken by update; while ResourceLoader.isLoading() returns true,
     * the position is left as it is.
     */
    private void revertPosition()
    {
        Object context = null;
        if (ResourceLoader.isLoading()) return;
        pixelX = lastPosition[0]; 
        pixelY = lastPosition[1];
    }
    
    /**
     * Layer 3 of map.tileGrid, indexed [layer][column][row], marks blocking tiles: any positive
     * value counts as a wall, and zero or a negative value as free.
     */
    public boolean isWallAt(MapRenderer map, int x, int y)
    {
        boolean result = false;

        if (map.tileGrid[3][x][y] > 0) 
        {
            result = true;
        }
            
        return result;
    }   
    
}
