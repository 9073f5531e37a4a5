/**
 * Loads the map's tile animations and builds an AnimatedActor for each active event whose sprite
 * value is over 1000.
 */
public class SceneLoader {
    public TileAnimation animations[];
    public AnimatedActor sprites[];
    public int spriteIds[];

    /** Initialize animated sprite objects for this map.
     * 初始化此地图的动画精灵对象。
     */
    public SceneLoader(String basePath, EventScreen mapView, boolean loadAnimationData) throws Exception {
        // Load tile animation data from an external file
        // 从外部文件加载图块动画数据
        if (loadAnimationData) {
            loadAnimations(basePath);
        }

        // Create animated actors for this map
        // 为此地图创建动画actor
        if (mapView.eventTable != null) {
            // Determine how many sprites are need total for this map
            // 确定此映射总共需要多少个sprite
            spriteIds = new int[mapView.eventTable.length];
            // A state of -1 marks an inactive event, and its spriteIds entry stays 0. This
            // counting pass and the creation pass below must test the same conditions, or
            // spriteIndex would overrun the array.
            int spritesNeeded = 0;
            for (int i = 0; i < mapView.eventTable.length; i++) {
                if (mapView.eventStates[mapView.mapIndex][i] > -1) {
                    if (mapView.eventTable[i][mapView.eventStates[mapView.mapIndex][i]][1] > 1000) {
                        spritesNeeded++;
                    } else {
                        spriteIds[i] = mapView.eventTable[i][mapView.eventStates[mapView.mapIndex][i]][1];
                    }
                }
            }

            // Re-create the AnimatedActor array for this map
            // 重新创建此映射的AnimatedActor数组
            sprites = null;
            sprites = new AnimatedActor[spritesNeeded];

            // Allocate space for each animated actor
            // 为每个动画演员分配空间
            int spriteIndex = 0;
            for (int i = 0; i < mapView.eventTable.length; i++) {
                if (mapView.eventStates[mapView.mapIndex][i] > -1) {
                    if (mapView.eventTable[i][mapView.eventStates[mapView.mapIndex][i]][1] > 1000) {
                        // Create the animated actor object
                        // 创建动画actor对象
                        sprites[spriteIndex] = new AnimatedActor();

                        // Initialize actor sprite data
                        // 初始化actor精灵数据
                        TextParser parser = new TextParser();
                        parser.setText(mapView.eventArgs[i][0]);
                        // A negative first argument means the rest of the argument holds the
                        // default sprite. If it is absent or 0, 8 is used.
                        int firstArg = parser.readInt(",", true);
                        int defaultSprite = 8;
                        if (firstArg < 0) {
                            defaultSprite = parser.readRestInt();
                        }
                        if (defaultSprite == 0) {
                            defaultSprite = 8;
                        }
                        // A sprite value of 1001 gives actor type 0. The tile index becomes pixels
                        // at 16 px per tile, with odd columns 8 px lower, matching drawFrame.
                        sprites[spriteIndex].spawn(
                                mapView.eventTable[i][mapView.eventStates[mapView.mapIndex][i]][1] - 1001,
                                (mapView.eventTiles[i] % MapView.mapWidth) * 16,
                                (mapView.eventTiles[i] / MapView.mapWidth) * 16 + (mapView.eventTiles[i] % MapView.mapWidth % 2) * 16 / 2,
                                defaultSprite,
                                0);
                        // A non-negative first argument makes the actor unpushable
                        if (firstArg > -1) {
                            sprites[spriteIndex].canPush = false;
                        }
                        // Values of 1000 and up here point into sprites at value-1000. Lower
                        // values are the table's own sprite id.
                        spriteIds[i] = spriteIndex + 1000;
                        spriteIndex++;
                        parser = null;
                    } else {
                        spriteIds[i] = mapView.eventTable[i][mapView.eventStates[mapView.mapIndex][i]][1];
                    }
                }
            }
        }
    }

    /** Initialize all animation objects.
     * 初始化所有动画对象。
     * @param path 数据文件路径
     */
    public void loadAnimations(String path) {
        // 从单个文件中读取图块动画数据
        try {
            TextParser parser = new TextParser();
            parser.clear();
            // The first line of DM.txt gives the count. Each following line holds one animation.
            parser.loadFile(path+"/DM.txt");

            // Determine how many animations there are in the file
            // 确定文件中有多少个动画
            int animCount = parser.readIntLine();
            System.out.println("image num=" + animCount);

            // Allocate room for N TileAnimation object pointers
            // 为N个TileAnimation对象指针分配空间
            animations = new TileAnimation[animCount];

            // Create the animation objects by parsing each line of the file
            // 通过解析文件的每一行来创建动画对象
            for (int a = 0; a < animCount; a++) {
                animations[a] = new TileAnimation(parser.readLine());
            }

            parser = null;
        } catch (Exception e) {
            System.out.println("read map:");
            e.printStackTrace();
        }

    }
}
