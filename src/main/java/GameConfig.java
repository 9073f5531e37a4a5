/** Configuration Properties of a game project.
 * 游戏项目的配置属性。
 */
public class GameConfig {
    /** Tile size in pixels
     * 块大小(以像素为单位)
     */
    public static int tileSize = 10;
    /** Screen size in pixels
     * 屏幕尺寸(以像素为单位)
     * */

    public static int screenWidth = 240;
    /**
     * These are mutable statics shared by every reader. The screen is 240 by 320, portrait.
     * mapNames and mapImageCounts are parallel arrays, so they must keep the same length and
     * order.
     */
    public static int screenHeight = 320;

    /** Heads-up display height in pixels
     * 以像素为单位的平视显示器高度
     */
    public static int hudHeight = 20;
    /** Sound effects enabled? 是否启用声音?
     * */
    //音效
    public static boolean soundEnabled = true;
    /** Music enabled? 是否启用音乐?
     * */
    //音乐
    public static boolean musicEnabled = true;
    /** First map to load.
     * 首先加载的地图。
     */
    public static int startLevel = 1;

    /** Map folder names
     * 地图文件夹名称
     */
    public static String mapNames[] = {
        "shanpo","gecun","yao","zhuangbei","caofang","heixianshan","shulin"};

    /** tile counts for each image 每个图像的块计数
     * */
    public static int mapImageCounts[] = {
            18,
            24,
            7,
            5,
            3,
            27,
            19
    };

    /** Intro story texts 介绍故事 */
    // 介绍
    public static String introStories[] = {
            "一座云雾缭绕的山顶，一个白发老者守着一个大丹炉，突然天上电闪雷鸣，无数闪电汇入炉中，霎时间丹炉炸成碎片。瓢泼大雨中，烟雾逐渐散去，山顶上出现了一面泛着五彩流光的镜子。老者轻轻抚摸镜子，镜子中出现了风云变幻，烧杀征战的战争场面……………………",
            "临漳附近，一片荒凉的黄土地上，散布着一些已经挖开的古墓。一阵风刮过，扬起许多尘土。许多人正在进行考古发掘。、\n 小董：剑风，这次，我们可真的挖到宝了！\n 剑风：嗯，这一个多月的辛苦没有白干，这片古墓很可能出自楚汉相争的年代，这个兵荒马乱的时代存世的文物很少，我们如果有什么发现，很可能会填补空白啊。\n 小董：嗯。这片古墓离楚汉战争的古战场不远，看地质年代也符合，说不定我们挖到了楚霸王的墓了。\n 剑风：嗬嗬，传说楚霸王自刎乌江岸，这里离乌江岸可有一段距离呢。\n墓门打开了，一阵风吹来，扬起很多黄沙，日光也暗淡了下去。\n小董：剑风，我突然有点冷，这墓里不会有僵尸之类的吧。\n 剑风：我看你是《鬼吹灯》看多了，亏你还是个考古学家，怎么能相信那些邪门歪道的事情。\n 小董：《鬼吹灯》虽然是虚构的，埃及金字塔可是确有其事吧。这些几千年的古墓里，谁知道有些什么东西，我看还是小心点好。\n 剑风：嗬嗬，你这个胆小鬼，那你等在外面，我一个人下去了。\n 小董：谁说我是胆小鬼，我跟你下去！\n 剑风：跟你开玩笑的。你留在外面帮我望风，我先下去看看，如果有问题，我们也好有个照应。\n 小董：可是……\n 剑风：放心吧。你忘了我可是从小练功夫的？\n 小董：好吧，我在墓门口守着。",
            "雪灵族的长老在废墟中发现了污浊不堪的九眼天珠。宝珠的可怕力量吓跑了周围的部族，雪灵谷也渐渐被人们遗忘。九眼天珠的秘密变成了种种传说流传于世界的各个角落。直到很多年后，雪灵族的后人出现在中原，因为那颗传说中的九眼天珠不翼而飞了……",
            ""
    };
    /** Ending story texts 结尾故事
     * */

    //结尾
    public static String endingStories[] = {
            "白展吉用神石封印了九眼天珠，他不敢想象邪将统治的世界会是什么样子。世界重回平静，人们其乐融融，除了神龙教没有人知道世界曾经笼罩在危险之中。可白展吉做到了。",
            "南宫雪终于和她的展吉走到了一起，白展吉接过了神龙教的使命，守护这九眼天珠，自此俩人过上了幸福的生活。南宫飞龙放心的退隐山林。",
            "黑暗中有一双眼睛在注视着世界，他在等待机会。虽然已经失去力量，但是邪将是不会灭亡的，他在积蓄着力量，等待着贪心者的出现，好利用他们的贪心实现自己的理想。",
            ""
    };
}
