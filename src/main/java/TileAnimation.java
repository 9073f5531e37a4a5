/*
 * Builds a looping tile animation from a comma-separated script parsed with ScriptReader, then
 * draws its current frame onto the map each time drawFrame is called. The constructor fills
 * imageIds, indexed [frame][column][row], with tile numbers, and imageSteps with how many calls
 * each frame lasts. drawFrame combines these with MapView's width, scroll and tilesPerRow values
 * to cut tiles out of GameCanvas.tilesImage. drawFrame draws only when started is set, which the
 * constructor does after parsing.
 */
import javax.microedition.lcdui.Graphics;

public class TileAnimation {
      public int drawTimes, imageX, imageY;
      public int[][][] imageIds;
      public int[] imageSteps;
      public int tileWidth = 16, tileHeight = 16;
      /**
       * currentImage selects the first index of imageIds and imageSteps; stepCounter counts
       * drawFrame calls since the last frame change.
       */
      public int currentImage = 0, stepCounter = 0;
      public boolean started = false;

      /*
      Constructs an animation object from a comma-separated script string.
       */
      public TileAnimation(String script) {
        System.out.println("input" + script);
        ScriptReader reader = new ScriptReader();
        reader.reset();
        reader.setText(script);
        // Script layout: frame count, columns, rows, then frames*columns*rows tile numbers in
        // frame, column, row order, then one step count per frame. For example, "1,1,1,7,3" gives
        // one 1x1 frame showing tile 7 with step 3.
        this.drawTimes = reader.readIntUntil(",", true);
        this.imageX    = reader.readIntUntil(",", true);
        this.imageY    = reader.readIntUntil(",", true);
        System.out.println("drawTimes=" + this.drawTimes + " imageX=" + this.imageX + " imageY" + this.imageY);

        this.imageIds = new int[this.drawTimes][this.imageX][this.imageY];
        for(int k = 0; k < this.drawTimes; k++)
          for(int i = 0; i < this.imageX; i++)
            for(int j = 0; j < this.imageY; j++) {
              this.imageIds[k][i][j] = reader.readIntUntil(",", true);
              System.out.println("imageID i=" + i + " j=" + j + " k=" + k + " id" + this.imageIds[k][i][j]);
            }

        this.imageSteps = new int[this.drawTimes];
        for(int k = 0; k < this.drawTimes; k++) {
            // The last step has no trailing delimiter; it is read as a single digit
            if(k == this.drawTimes - 1) this.imageSteps[k] = reader.readIntUntil("", true);
            else                        this.imageSteps[k] = reader.readIntUntil(",", true);
          System.out.println("imageStep i=" + k + " Step=" + this.imageSteps[k]);
        }

        reader = null;
        this.started = true;
      }

      public int drawFrame(Graphics g, int frameNum) {
        int r=0;
        if(this.started) {
          for(int c = 0; c < this.imageX; c++) {
            for(int r2 = 0; r2 < this.imageY; r2++) {
              // frameNum is treated as a map cell index: frameNum % mapWidth gives the column and
              // frameNum / mapWidth the row of the block's top-left tile, minus the scroll
              // offsets. An odd column inside the block and an odd map column each shift the tile
              // down 8 pixels.
              if(frameNum % MapView.mapWidth % 2 == 0) {
                // Tile numbers are 1-based, row-major indices into the sheet of 16-pixel tiles.
                // With tilesPerRow 4, tile 5 becomes index 4, source x (4 % 4) * 16 = 0 and source
                // y (4 / 4) * 16 = 16.
                CodeUtils.drawImageClipped(g, GameCanvas.tilesImage, (frameNum % MapView.mapWidth + c) * this.tileWidth  - MapView.scrollX,
                                      (frameNum / MapView.mapWidth + r2) * this.tileHeight - MapView.scrollY + c % 2 * 8 + frameNum % MapView.mapWidth % 2 * 8,
                                      ((this.imageIds[this.currentImage][c][r2] - 1) % MapView.tilesPerRow) * 16,
                                      ((this.imageIds[this.currentImage][c][r2] - 1) / MapView.tilesPerRow) * 16, this.tileWidth, this.tileHeight);
              } else {
                CodeUtils.drawImageClipped(g, GameCanvas.tilesImage, (frameNum % MapView.mapWidth + c) * this.tileWidth  - MapView.scrollX,
                                      (frameNum / MapView.mapWidth + r2) * this.tileHeight - MapView.scrollY + c % 2 * 8 + frameNum % MapView.mapWidth % 2 * 8,
                                      ((this.imageIds[this.currentImage][c][r2] - 1) % MapView.tilesPerRow) * 16,
                                      ((this.imageIds[this.currentImage][c][r2] - 1) / MapView.tilesPerRow) * 16, this.tileWidth, this.tileHeight);
              }
            }
          }
          this.stepCounter++;
          // A frame advances only when stepCounter exceeds its step value, so a step of 2 keeps
          // that frame for three calls.
          if(this.stepCounter > this.imageSteps[this.currentImage]) {
            this.currentImage++;
            this.stepCounter = 0;
            // Returns 1 on the call that wraps back to frame 0, marking one completed cycle; every
            // other call returns 0.
            if(this.currentImage > this.drawTimes - 1) {
              this.currentImage = 0;
              r=1;
            }
          }
        }
        return r;
      }
    }
