/*
 * A full-screen MIDP Canvas that serves both as a startup splash screen and as a holder of item,
 * quest and skill state loaded from text resources. When it is built with a MIDlet, the
 * constructor decrypts the built-in byte table: loadKey passes a 16-byte key to decryptData, which
 * uses the SHA-1 routines to derive an RC4 key and to check a trailer. The payload yields twenty
 * numeric strings and an image. After load starts the thread, run repaints the splash for a fixed
 * count of shown frames, then raises the static licenseLevel and hands control to the GameMIDlet.
 * currentTime, getResource and paint's drawing all branch on that level, so their results change
 * once run leaves its loop. The no-argument constructor builds only the item and shop tables that
 * loadMap, addToSlot and the other loaders fill.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ResourceLoader extends Canvas implements Runnable {

    /**
     * Four rows of six ints. The table is static and public, so every instance and any outside
     * code index the same rows.
     */
    public static int[][] levelTable  =  {
        {17, 4, 0, 81, 49, 23},  {5, 16, 105, 0, 24, 49},  {53, 16, 81, 0, 23, 49},  {17, 53, 81, 49, 49, 23}
    };

    public static int[][] buttonRects  =  {
        {32, 7, 93, 89, 17, 17},  {5, 27, 50, 81, 24, 23},  {55, 27, 74, 81, 18, 22},  {32, 58, 111, 72, 20, 17}
    };

    /**
     * Eight rows of four ints. cellSpans and altKeyRects below have the same eight-row layout, but
     * their first two columns step by 5 where this table's step by 10, for example 86 then 106
     * here against 56 then 66 in cellSpans.
     */
    public static int[][] cellOffsets  =  {
        {86, 83, 10, 10},  {106, 83, 10, 10},  {86, 103, 10, 10},  {106, 103, 10, 10},  {96, 83, 10, 10},  {86, 93, 10, 10},  {96, 103, 10, 10},  {106, 93, 10, 10}
    };

    public static int[][] cellSpans  =  {
        {56, 83, 5, 5},  {66, 83, 5, 5},  {56, 93, 5, 5},  {66, 93, 5, 5},  {61, 83, 5, 5},  {56, 88, 5, 5},  {61, 93, 5, 5},  {66, 88, 5, 5}
    };

    public static int[][] altKeyRects  =  {
        {71, 83, 5, 5},  {81, 83, 5, 5},  {71, 93, 5, 5},  {81, 93, 5, 5},  {76, 83, 5, 5},  {71, 88, 5, 5},  {76, 93, 5, 5},  {81, 88, 5, 5}
    };

    /**
     * Three rows of four ints; unlike the two-column tables above, the rows do not follow a common
     * step.
     */
    public static int[][] cellFrames  =  {
        {122, 46, 40, 37},  {162, 46, 40, 37},  {202, 46, 10, 35}
    };

    public static int[][] bannerFrames  =  {
        {56, 46, 20, 15},  {76, 49, 20, 10},  {96, 49, 20, 10}
    };

    public static int[][] barFillSprites  =  {
        {48, 47, 8, 8},  {48, 87, 8, 3}
    };

    /**
     * Static four-int row; the instance field barRect2, set in the no-argument constructor to
     * {0,106,24,12}, differs from it only in the second value.
     */
    public static int[] barRect  =  {0, 46, 24, 12};

    /**
     * Like the other instance tables below, this is assigned only in the no-argument constructor,
     * so an instance built from a MIDlet leaves it null.
     */
    public int[][] barIcons;

    public int[][] barFrames;

    public int cursorX;

    public int cursorY;

    public int[] barRect2;

    public int[] cellTimers;

    public int[] cellCounts;

    /**
     * One Chapter per line of item.txt, in file order, so an item's position here is the index
     * that availableData, altStockCounts and addToSlot (as dbIndx-1) refer to.
     */
    public Chapter[] clothes;

    /**
     * Thirty rows of {item index, count} for items whose total is 10. Column 0 is -1 while a row
     * is free; loadMap claims rows in order and addToSlot raises the counts.
     */
    public int[][] availableData;

    /**
     * Fifty rows with the same {item index, count} layout as availableData, used for items whose
     * total is 30, 31 or 32.
     */
    public int[][] altStockCounts;

    public int[][] cart;

    public int blinkPhase;

    public int cursorY2;

    public int cursorRow;

    public int pageCount;

    public int activeAvatar;

    /**
     * Skill names from skil.txt, one per line and in file order; animFrames and descriptions share
     * the same index.
     */
    public String[] messages;

    /**
     * Per-skill description lines, wrapped by CodeUtils.splitLines at width 200 using the Graphics
     * passed to loadSkil.
     */
    public String[][] descriptions;

    /**
     * Six ints per skill: slot 0 is the first field of the line, and slots 1 to 5 are the five
     * ints that follow the name and description.
     */
    public int[][] animFrames;

    /**
     * One slot per skill, sized in loadSkil alongside the other skill arrays.
     */
    public int[] counts;

    /**
     * Wrapped quest description lines, indexed like menuLabels and ownedFlags.
     */
    public String[][] descriptions2;

    /**
     * Quest labels: for each quest.txt entry, the text read up to the first comma.
     */
    public String[] menuLabels;

    /**
     * Quest status per entry, starting at -1 for every quest; setQuestStatus writes it with a
     * 1-based quest number.
     */
    public int[] ownedFlags;

    /**
     * Two lists of item positions, {0..4} and {0..6}; categoryIndex is set to 0 beside them in the
     * constructor.
     */
    public int[][] categoryItems;

    /**
     * Two lists of item positions paired with categoryItems. The first list skips 12, 15, 16, 19
     * and 20, which the second list includes.
     */
    public int[][] altCategoryItems;

    public int categoryIndex;

    public boolean confirmPending;

    public boolean paused;

    public int state;

    /**
     * Static and shared by all instances. initResources fills all 20 entries with decimal text,
     * paint then rewrites each entry once through decodeString, and aok and bok hash entries 2 and
     * 3.
     */
    private static String[] stringTable  =  new String[20];

    /**
     * Starts as the 1203-byte encrypted block. initResources swaps it for the decrypted payload
     * and then sets it to null, so it only holds data during construction.
     */
    private static byte[] encodedData  =  new byte[1203];

    /**
     * How many stringTable entries paint has rewritten so far, from 0 up to 20.
     */
    private int decodedCount  =  0;

    /**
     * Milliseconds per splash frame, and also the amount each shown frame adds to elapsed.
     */
    private int frameDelay;

    /**
     * Threshold for elapsed; 2048 divided by a frameDelay of 64 gives 32 shown frames before run
     * leaves its loop.
     */
    private long lastTickMillis;

    /**
     * Static sum of frameDelay over the frames run has drawn. The MIDlet constructor resets it to
     * 0, and aok and bok subtract it from their hashes.
     */
    private static long elapsed;

    /**
     * Static, so stopGame and the failure path in initResources reach the MIDlet that was passed
     * to the constructor.
     */
    private static MIDlet midlet;

    /**
     * Splash image built from the decrypted payload after its first 80 bytes; paint draws it
     * centred.
     */
    private Image image;

    /**
     * Value the first byte of encrypted data must have; decryptData rejects anything else.
     */
    private byte gameMode  =  2;

    /**
     * RC4 permutation of 256 bytes. The values are stored as signed Java bytes, so every index
     * computed from them is masked with 0xff.
     */
    private final byte[] keyBuffer  =  new byte[256];

    /**
     * RC4 index i, saved between rc4Crypt calls so that consecutive calls continue one keystream.
     */
    private int keyStates;

    /**
     * RC4 index j, saved beside keyStates; initRc4Key resets both to 0.
     */
    private int minX;

    /**
     * digestA through digestE are the five SHA-1 chaining words. resetDigest sets them, each
     * processBlock adds into them, and finishDigest writes them out big-endian.
     */
    private int digestA;

    private int digestB;

    private int digestC;

    private int digestD;

    private int digestE;

    /**
     * Despite the name, this counts bits: processBlock adds 512 for each 64-byte block, and
     * finishDigest adds eight per pending byte.
     */
    private long byteCount;

    /**
     * Number of bytes waiting in digestBuffer, always 0 to 63 between calls.
     */
    private int bufferLen;

    /**
     * Holds a partial 64-byte block. finishDigest sets it to null, so resetDigest must run again
     * before the next digest.
     */
    private byte[] digestBuffer;

    /**
     * The 80-word SHA-1 message schedule, reused by each processBlock and released by
     * finishDigest.
     */
    private int[] saveSlots;

    /**
     * Static level, 0 until run's loop ends and incLevel adds one. paint draws only below 1, while
     * currentTime and getResource return real values only at 1 or above.
     */
    private static int licenseLevel  =  0;

    private static int keyMaskA  =  19526;

    private static long keySaltA  =  -1484669029L;

    /**
     * Compared by aok against the hash of stringTable entry 2 minus elapsed.
     */
    private static int checkA  =  -1962140332;

    /**
     * Compared by bok against the hash of stringTable entry 3 minus elapsed.
     */
    private static long checkB  =  -270746416L;

    private static int keyMaskC  =  -639770874;

    private static long keySaltC  =  1207190707L;

    private static int keyMaskD  =  -624049017;

    private static long keySaltD  =  -1357843586L;

    private static int keyMaskE  =  3169520;

    private static long keySaltE  =  1304850268L;

    private static int keyMaskF  =  -1512844567;

    private static long keySaltF  =  3172254L;

    private static int keyMaskG  =  -1357924649;

    private static long keySaltG  =  -779149751L;

    private static int keyMaskH  =  466603866;

    private static long keySaltH  =  -1962140332L;

    private static int keyMaskI  =  225118250;

    private static long keySaltI  =  -1510561877L;

    private static int keyMaskJ  =  -1620181059;

    private static long keySaltJ  =  -624049017L;

    // Fills the encoded resource table byte by byte
    static {
        Object unused  =  null;
        byte[] scratch  =  new byte[1203];
        // Byte 0 is the header byte that decryptData compares with gameMode (2); the block is 1203
        // bytes, well over the 36-byte minimum that decryptData demands.
        encodedData[0]  =  (byte) 2;
        encodedData[1]  =  (byte) 79;
        encodedData[2]  =  (byte) -98;
        encodedData[3]  =  (byte) -20;
        encodedData[4]  =  (byte) 20;
        encodedData[5]  =  (byte) -97;
        encodedData[6]  =  (byte) -42;
        encodedData[7]  =  (byte) -110;
        // From byte 8 on, decryptData treats the bytes as RC4 ciphertext. Bytes 1 to 7, together
        // with the key, are hashed to seed the cipher.
        encodedData[8]  =  (byte) -30;
        encodedData[9]  =  (byte) -51;
        encodedData[10]  =  (byte) 46;
        encodedData[11]  =  (byte) -2;
        encodedData[12]  =  (byte) -124;
        encodedData[13]  =  (byte) 100;
        encodedData[14]  =  (byte) 110;
        encodedData[15]  =  (byte) -79;
        encodedData[16]  =  (byte) 36;
        encodedData[17]  =  (byte) -121;
        encodedData[18]  =  (byte) 44;
        encodedData[19]  =  (byte) -92;
        encodedData[20]  =  (byte) 54;
        encodedData[21]  =  (byte) 47;
        encodedData[22]  =  (byte) -120;
        encodedData[23]  =  (byte) 10;
        encodedData[24]  =  (byte) -38;
        encodedData[25]  =  (byte) 103;
        encodedData[26]  =  (byte) -23;
        encodedData[27]  =  (byte) 43;
        encodedData[28]  =  (byte) -38;
        encodedData[29]  =  (byte) -113;
        encodedData[30]  =  (byte) -81;
        encodedData[31]  =  (byte) -122;
        encodedData[32]  =  (byte) -37;
        encodedData[33]  =  (byte) 24;
        encodedData[34]  =  (byte) 55;
        encodedData[35]  =  (byte) 67;
        encodedData[36]  =  (byte) -80;
        encodedData[37]  =  (byte) 56;
        encodedData[38]  =  (byte) -30;
        encodedData[39]  =  (byte) 89;
        encodedData[40]  =  (byte) 45;
        encodedData[41]  =  (byte) 9;
        encodedData[42]  =  (byte) -127;
        encodedData[43]  =  (byte) -83;
        encodedData[44]  =  (byte) -86;
        encodedData[45]  =  (byte) -17;
        encodedData[46]  =  (byte) 62;
        encodedData[47]  =  (byte) -72;
        encodedData[48]  =  (byte) -49;
        encodedData[49]  =  (byte) -39;
        encodedData[50]  =  (byte) -78;
        encodedData[51]  =  (byte) -97;
        encodedData[52]  =  (byte) -60;
        encodedData[53]  =  (byte) -98;
        encodedData[54]  =  (byte) -14;
        encodedData[55]  =  (byte) 103;
        encodedData[56]  =  (byte) -43;
        encodedData[57]  =  (byte) -25;
        encodedData[58]  =  (byte) -64;
        encodedData[59]  =  (byte) 73;
        encodedData[60]  =  (byte) 87;
        encodedData[61]  =  (byte) -37;
        encodedData[62]  =  (byte) 45;
        encodedData[63]  =  (byte) -46;
        encodedData[64]  =  (byte) 57;
        encodedData[65]  =  (byte) 114;
        encodedData[66]  =  (byte) -54;
        encodedData[67]  =  (byte) 125;
        encodedData[68]  =  (byte) -108;
        encodedData[69]  =  (byte) -57;
        encodedData[70]  =  (byte) -39;
        encodedData[71]  =  (byte) 121;
        encodedData[72]  =  (byte) 54;
        encodedData[73]  =  (byte) 44;
        encodedData[74]  =  (byte) -49;
        encodedData[75]  =  (byte) -117;
        encodedData[76]  =  (byte) 116;
        encodedData[77]  =  (byte) -77;
        encodedData[78]  =  (byte) -4;
        encodedData[79]  =  (byte) -6;
        encodedData[80]  =  (byte) 44;
        encodedData[81]  =  (byte) -63;
        encodedData[82]  =  (byte) -96;
        encodedData[83]  =  (byte) -126;
        encodedData[84]  =  (byte) 31;
        encodedData[85]  =  (byte) 92;
        encodedData[86]  =  (byte) -1;
        encodedData[87]  =  (byte) 30;
        encodedData[88]  =  (byte) 91;
        encodedData[89]  =  (byte) 72;
        encodedData[90]  =  (byte) -41;
        encodedData[91]  =  (byte) -63;
        encodedData[92]  =  (byte) 20;
        encodedData[93]  =  (byte) -127;
        encodedData[94]  =  (byte) 78;
        encodedData[95]  =  (byte) -63;
        encodedData[96]  =  (byte) -113;
        encodedData[97]  =  (byte) -124;
        encodedData[98]  =  (byte) -110;
        encodedData[99]  =  (byte) -121;
        encodedData[100]  =  (byte) 80;
        encodedData[101]  =  (byte) -94;
        encodedData[102]  =  (byte) -59;
        encodedData[103]  =  (byte) 82;
        encodedData[104]  =  (byte) -123;
        encodedData[105]  =  (byte) -110;
        encodedData[106]  =  (byte) 98;
        encodedData[107]  =  (byte) -100;
        encodedData[108]  =  (byte) -26;
        encodedData[109]  =  (byte) -21;
        encodedData[110]  =  (byte) 51;
        encodedData[111]  =  (byte) 65;
        encodedData[112]  =  (byte) -17;
        encodedData[113]  =  (byte) -5;
        encodedData[114]  =  (byte) 52;
        encodedData[115]  =  (byte) 109;
        encodedData[116]  =  (byte) -48;
        encodedData[117]  =  (byte) 8;
        encodedData[118]  =  (byte) -80;
        encodedData[119]  =  (byte) 52;
        encodedData[120]  =  (byte) 55;
        encodedData[121]  =  (byte) -79;
        encodedData[122]  =  (byte) 111;
        encodedData[123]  =  (byte) -101;
        encodedData[124]  =  (byte) 44;
        encodedData[125]  =  (byte) -128;
        encodedData[126]  =  (byte) 71;
        encodedData[127]  =  (byte) -42;
        encodedData[128]  =  (byte) -21;
        encodedData[129]  =  (byte) 59;
        encodedData[130]  =  (byte) 46;
        encodedData[131]  =  (byte) 28;
        encodedData[132]  =  (byte) 30;
        encodedData[133]  =  (byte) 58;
        encodedData[134]  =  (byte) 81;
        encodedData[135]  =  (byte) -37;
        encodedData[136]  =  (byte) 51;
        encodedData[137]  =  (byte) 80;
        encodedData[138]  =  (byte) -111;
        encodedData[139]  =  (byte) 16;
        encodedData[140]  =  (byte) 107;
        encodedData[141]  =  (byte) -77;
        encodedData[142]  =  (byte) -1;
        encodedData[143]  =  (byte) 73;
        encodedData[144]  =  (byte) -82;
        encodedData[145]  =  (byte) -29;
        encodedData[146]  =  (byte) 13;
        encodedData[147]  =  (byte) 106;
        encodedData[148]  =  (byte) 34;
        encodedData[149]  =  (byte) -7;
        encodedData[150]  =  (byte) 125;
        encodedData[151]  =  (byte) 122;
        encodedData[152]  =  (byte) -91;
        encodedData[153]  =  (byte) -115;
        encodedData[154]  =  (byte) 52;
        encodedData[155]  =  (byte) -47;
        encodedData[156]  =  (byte) 53;
        encodedData[157]  =  (byte) -80;
        encodedData[158]  =  (byte) 86;
        encodedData[159]  =  (byte) 43;
        encodedData[160]  =  (byte) -102;
        encodedData[161]  =  (byte) -40;
        encodedData[162]  =  (byte) -6;
        encodedData[163]  =  (byte) -117;
        encodedData[164]  =  (byte) -124;
        encodedData[165]  =  (byte) 73;
        encodedData[166]  =  (byte) 122;
        encodedData[167]  =  (byte) -71;
        encodedData[168]  =  (byte) -48;
        encodedData[169]  =  (byte) 126;
        encodedData[170]  =  (byte) -127;
        encodedData[171]  =  (byte) -31;
        encodedData[172]  =  (byte) 8;
        encodedData[173]  =  (byte) 41;
        encodedData[174]  =  (byte) 61;
        encodedData[175]  =  (byte) -56;
        encodedData[176]  =  (byte) 109;
        encodedData[177]  =  (byte) 88;
        encodedData[178]  =  (byte) 31;
        encodedData[179]  =  (byte) -17;
        encodedData[180]  =  (byte) -61;
        encodedData[181]  =  (byte) -122;
        encodedData[182]  =  (byte) 43;
        encodedData[183]  =  (byte) -124;
        encodedData[184]  =  (byte) -124;
        encodedData[185]  =  (byte) -6;
        encodedData[186]  =  (byte) -27;
        encodedData[187]  =  (byte) 68;
        encodedData[188]  =  (byte) -83;
        encodedData[189]  =  (byte) -49;
        encodedData[190]  =  (byte) 100;
        encodedData[191]  =  (byte) 125;
        encodedData[192]  =  (byte) -63;
        encodedData[193]  =  (byte) 14;
        encodedData[194]  =  (byte) 5;
        encodedData[195]  =  (byte) -81;
        encodedData[196]  =  (byte) -49;
        encodedData[197]  =  (byte) 63;
        encodedData[198]  =  (byte) -29;
        encodedData[199]  =  (byte) -96;
        encodedData[200]  =  (byte) 92;
        encodedData[201]  =  (byte) -26;
        encodedData[202]  =  (byte) 24;
        encodedData[203]  =  (byte) 60;
        encodedData[204]  =  (byte) -123;
        encodedData[205]  =  (byte) 71;
        encodedData[206]  =  (byte) 68;
        encodedData[207]  =  (byte) 1;
        encodedData[208]  =  (byte) -10;
        encodedData[209]  =  (byte) -124;
        encodedData[210]  =  (byte) 127;
        encodedData[211]  =  (byte) -120;
        encodedData[212]  =  (byte) 89;
        encodedData[213]  =  (byte) -128;
        encodedData[214]  =  (byte) -2;
        encodedData[215]  =  (byte) 118;
        encodedData[216]  =  (byte) -72;
        encodedData[217]  =  (byte) 99;
        encodedData[218]  =  (byte) 97;
        encodedData[219]  =  (byte) 96;
        encodedData[220]  =  (byte) 24;
        encodedData[221]  =  (byte) 53;
        encodedData[222]  =  (byte) -35;
        encodedData[223]  =  (byte) 58;
        encodedData[224]  =  (byte) 54;
        encodedData[225]  =  (byte) 100;
        encodedData[226]  =  (byte) -4;
        encodedData[227]  =  (byte) -120;
        encodedData[228]  =  (byte) -48;
        encodedData[229]  =  (byte) 95;
        encodedData[230]  =  (byte) 92;
        encodedData[231]  =  (byte) -91;
        encodedData[232]  =  (byte) -46;
        encodedData[233]  =  (byte) 17;
        encodedData[234]  =  (byte) -2;
        encodedData[235]  =  (byte) 112;
        encodedData[236]  =  (byte) -52;
        encodedData[237]  =  (byte) 41;
        encodedData[238]  =  (byte) -27;
        encodedData[239]  =  (byte) 47;
        encodedData[240]  =  (byte) -115;
        encodedData[241]  =  (byte) -113;
        encodedData[242]  =  (byte) -104;
        encodedData[243]  =  (byte) 116;
        encodedData[244]  =  (byte) -29;
        encodedData[245]  =  (byte) -81;
        encodedData[246]  =  (byte) -30;
        encodedData[247]  =  (byte) -45;
        encodedData[248]  =  (byte) 10;
        encodedData[249]  =  (byte) -60;
        encodedData[250]  =  (byte) 47;
        encodedData[251]  =  (byte) 88;
        encodedData[252]  =  (byte) -12;
        encodedData[253]  =  (byte) 9;
        encodedData[254]  =  (byte) 127;
        encodedData[255]  =  (byte) -13;
        encodedData[256]  =  (byte) 36;
        encodedData[257]  =  (byte) -28;
        encodedData[258]  =  (byte) 28;
        encodedData[259]  =  (byte) -110;
        encodedData[260]  =  (byte) 62;
        encodedData[261]  =  (byte) -27;
        encodedData[262]  =  (byte) -93;
        encodedData[263]  =  (byte) 42;
        encodedData[264]  =  (byte) 29;
        encodedData[265]  =  (byte) 15;
        encodedData[266]  =  (byte) -114;
        encodedData[267]  =  (byte) -12;
        encodedData[268]  =  (byte) 108;
        encodedData[269]  =  (byte) -106;
        encodedData[270]  =  (byte) 11;
        encodedData[271]  =  (byte) 29;
        encodedData[272]  =  (byte) -13;
        encodedData[273]  =  (byte) 74;
        encodedData[274]  =  (byte) 114;
        encodedData[275]  =  (byte) -119;
        encodedData[276]  =  (byte) -87;
        encodedData[277]  =  (byte) 49;
        encodedData[278]  =  (byte) -24;
        encodedData[279]  =  (byte) 88;
        encodedData[280]  =  (byte) -87;
        encodedData[281]  =  (byte) 26;
        encodedData[282]  =  (byte) -14;
        encodedData[283]  =  (byte) -40;
        encodedData[284]  =  (byte) -27;
        encodedData[285]  =  (byte) 8;
        encodedData[286]  =  (byte) 1;
        encodedData[287]  =  (byte) 46;
        encodedData[288]  =  (byte) 116;
        encodedData[289]  =  (byte) 58;
        encodedData[290]  =  (byte) -74;
        encodedData[291]  =  (byte) 103;
        encodedData[292]  =  (byte) 30;
        encodedData[293]  =  (byte) -20;
        encodedData[294]  =  (byte) -33;
        encodedData[295]  =  (byte) -4;
        encodedData[296]  =  (byte) 35;
        encodedData[297]  =  (byte) -70;
        encodedData[298]  =  (byte) 37;
        encodedData[299]  =  (byte) 54;
        encodedData[300]  =  (byte) -58;
        encodedData[301]  =  (byte) 90;
        encodedData[302]  =  (byte) 29;
        encodedData[303]  =  (byte) -3;
        encodedData[304]  =  (byte) -58;
        encodedData[305]  =  (byte) -104;
        encodedData[306]  =  (byte) -52;
        encodedData[307]  =  (byte) -55;
        encodedData[308]  =  (byte) 108;
        encodedData[309]  =  (byte) -21;
        encodedData[310]  =  (byte) 53;
        encodedData[311]  =  (byte) -126;
        encodedData[312]  =  (byte) -91;
        encodedData[313]  =  (byte) -17;
        encodedData[314]  =  (byte) -115;
        encodedData[315]  =  (byte) 15;
        encodedData[316]  =  (byte) 5;
        encodedData[317]  =  (byte) -19;
        encodedData[318]  =  (byte) 45;
        encodedData[319]  =  (byte) -11;
        encodedData[320]  =  (byte) 118;
        encodedData[321]  =  (byte) -124;
        encodedData[322]  =  (byte) -37;
        encodedData[323]  =  (byte) -100;
        encodedData[324]  =  (byte) 13;
        encodedData[325]  =  (byte) -20;
        encodedData[326]  =  (byte) 81;
        encodedData[327]  =  (byte) 112;
        encodedData[328]  =  (byte) -93;
        encodedData[329]  =  (byte) -31;
        encodedData[330]  =  (byte) -7;
        encodedData[331]  =  (byte) -66;
        encodedData[332]  =  (byte) -20;
        encodedData[333]  =  (byte) -76;
        encodedData[334]  =  (byte) -62;
        encodedData[335]  =  (byte) -28;
        encodedData[336]  =  (byte) 1;
        encodedData[337]  =  (byte) 80;
        encodedData[338]  =  (byte) 53;
        encodedData[339]  =  (byte) 41;
        encodedData[340]  =  (byte) 27;
        encodedData[341]  =  (byte) 41;
        encodedData[342]  =  (byte) 107;
        encodedData[343]  =  (byte) -38;
        encodedData[344]  =  (byte) -39;
        encodedData[345]  =  (byte) 49;
        encodedData[346]  =  (byte) 82;
        encodedData[347]  =  (byte) 89;
        encodedData[348]  =  (byte) -4;
        encodedData[349]  =  (byte) 64;
        encodedData[350]  =  (byte) -124;
        encodedData[351]  =  (byte) -36;
        encodedData[352]  =  (byte) -64;
        encodedData[353]  =  (byte) 79;
        encodedData[354]  =  (byte) -26;
        encodedData[355]  =  (byte) 66;
        encodedData[356]  =  (byte) 89;
        encodedData[357]  =  (byte) -15;
        encodedData[358]  =  (byte) -95;
        encodedData[359]  =  (byte) -105;
        encodedData[360]  =  (byte) 96;
        encodedData[361]  =  (byte) -11;
        encodedData[362]  =  (byte) -68;
        encodedData[363]  =  (byte) 91;
        encodedData[364]  =  (byte) -2;
        encodedData[365]  =  (byte) 9;
        encodedData[366]  =  (byte) -46;
        encodedData[367]  =  (byte) 124;
        encodedData[368]  =  (byte) 40;
        encodedData[369]  =  (byte) 99;
        encodedData[370]  =  (byte) -12;
        encodedData[371]  =  (byte) 91;
        encodedData[372]  =  (byte) 54;
        encodedData[373]  =  (byte) 54;
        encodedData[374]  =  (byte) 38;
        encodedData[375]  =  (byte) -54;
        encodedData[376]  =  (byte) 80;
        encodedData[377]  =  (byte) -110;
        encodedData[378]  =  (byte) -27;
        encodedData[379]  =  (byte) 37;
        encodedData[380]  =  (byte) -35;
        encodedData[381]  =  (byte) -45;
        encodedData[382]  =  (byte) 99;
        encodedData[383]  =  (byte) 126;
        encodedData[384]  =  (byte) -120;
        encodedData[385]  =  (byte) -125;
        encodedData[386]  =  (byte) 95;
        encodedData[387]  =  (byte) -63;
        encodedData[388]  =  (byte) -74;
        encodedData[389]  =  (byte) -126;
        encodedData[390]  =  (byte) 7;
        encodedData[391]  =  (byte) 94;
        encodedData[392]  =  (byte) 88;
        encodedData[393]  =  (byte) -34;
        encodedData[394]  =  (byte) -71;
        encodedData[395]  =  (byte) 63;
        encodedData[396]  =  (byte) 84;
        encodedData[397]  =  (byte) 13;
        encodedData[398]  =  (byte) -43;
        encodedData[399]  =  (byte) 99;
        encodedData[400]  =  (byte) -116;
        encodedData[401]  =  (byte) 104;
        encodedData[402]  =  (byte) -35;
        encodedData[403]  =  (byte) 34;
        encodedData[404]  =  (byte) -70;
        encodedData[405]  =  (byte) 20;
        encodedData[406]  =  (byte) 116;
        encodedData[407]  =  (byte) 52;
        encodedData[408]  =  (byte) -91;
        encodedData[409]  =  (byte) -91;
        encodedData[410]  =  (byte) 24;
        encodedData[411]  =  (byte) 51;
        encodedData[412]  =  (byte) 112;
        encodedData[413]  =  (byte) -77;
        encodedData[414]  =  (byte) 25;
        encodedData[415]  =  (byte) -119;
        encodedData[416]  =  (byte) 34;
        encodedData[417]  =  (byte) 15;
        encodedData[418]  =  (byte) 88;
        encodedData[419]  =  (byte) -47;
        encodedData[420]  =  (byte) 107;
        encodedData[421]  =  (byte) -65;
        encodedData[422]  =  (byte) 62;
        encodedData[423]  =  (byte) 44;
        encodedData[424]  =  (byte) 125;
        encodedData[425]  =  (byte) -59;
        encodedData[426]  =  (byte) -17;
        encodedData[427]  =  (byte) 84;
        encodedData[428]  =  (byte) 65;
        encodedData[429]  =  (byte) -51;
        encodedData[430]  =  (byte) -115;
        encodedData[431]  =  (byte) 50;
        encodedData[432]  =  (byte) -29;
        encodedData[433]  =  (byte) -117;
        encodedData[434]  =  (byte) -116;
        encodedData[435]  =  (byte) 7;
        encodedData[436]  =  (byte) 5;
        encodedData[437]  =  (byte) -30;
        encodedData[438]  =  (byte) 71;
        encodedData[439]  =  (byte) -124;
        encodedData[440]  =  (byte) 39;
        encodedData[441]  =  (byte) 46;
        encodedData[442]  =  (byte) 37;
        encodedData[443]  =  (byte) -99;
        encodedData[444]  =  (byte) 86;
        encodedData[445]  =  (byte) -72;
        encodedData[446]  =  (byte) 99;
        encodedData[447]  =  (byte) 112;
        encodedData[448]  =  (byte) 114;
        encodedData[449]  =  (byte) 77;
        encodedData[450]  =  (byte) 18;
        encodedData[451]  =  (byte) -43;
        encodedData[452]  =  (byte) -60;
        encodedData[453]  =  (byte) -80;
        encodedData[454]  =  (byte) 56;
        encodedData[455]  =  (byte) -73;
        encodedData[456]  =  (byte) -3;
        encodedData[457]  =  (byte) -53;
        encodedData[458]  =  (byte) -2;
        encodedData[459]  =  (byte) 123;
        encodedData[460]  =  (byte) 123;
        encodedData[461]  =  (byte) -14;
        encodedData[462]  =  (byte) -8;
        encodedData[463]  =  (byte) 63;
        encodedData[464]  =  (byte) -128;
        encodedData[465]  =  (byte) -45;
        encodedData[466]  =  (byte) 66;
        encodedData[467]  =  (byte) 36;
        encodedData[468]  =  (byte) 54;
        encodedData[469]  =  (byte) -25;
        encodedData[470]  =  (byte) 27;
        encodedData[471]  =  (byte) -80;
        encodedData[472]  =  (byte) -82;
        encodedData[473]  =  (byte) 40;
        encodedData[474]  =  (byte) 122;
        encodedData[475]  =  (byte) -49;
        encodedData[476]  =  (byte) 18;
        encodedData[477]  =  (byte) -64;
        encodedData[478]  =  (byte) -56;
        encodedData[479]  =  (byte) -117;
        encodedData[480]  =  (byte) -59;
        encodedData[481]  =  (byte) 75;
        encodedData[482]  =  (byte) -97;
        encodedData[483]  =  (byte) -52;
        encodedData[484]  =  (byte) -64;
        encodedData[485]  =  (byte) -5;
        encodedData[486]  =  (byte) 107;
        encodedData[487]  =  (byte) -48;
        encodedData[488]  =  (byte) -101;
        encodedData[489]  =  (byte) -46;
        encodedData[490]  =  (byte) -38;
        encodedData[491]  =  (byte) -48;
        encodedData[492]  =  (byte) 24;
        encodedData[493]  =  (byte) 48;
        encodedData[494]  =  (byte) -112;
        encodedData[495]  =  (byte) -115;
        encodedData[496]  =  (byte) -40;
        encodedData[497]  =  (byte) -18;
        encodedData[498]  =  (byte) -108;
        encodedData[499]  =  (byte) -9;
        encodedData[500]  =  (byte) 27;
        encodedData[501]  =  (byte) 36;
        encodedData[502]  =  (byte) -124;
        encodedData[503]  =  (byte) 55;
        encodedData[504]  =  (byte) -103;
        encodedData[505]  =  (byte) 69;
        encodedData[506]  =  (byte) -102;
        encodedData[507]  =  (byte) -66;
        encodedData[508]  =  (byte) -60;
        encodedData[509]  =  (byte) 35;
        encodedData[510]  =  (byte) -76;
        encodedData[511]  =  (byte) 93;
        encodedData[512]  =  (byte) -127;
        encodedData[513]  =  (byte) -51;
        encodedData[514]  =  (byte) 4;
        encodedData[515]  =  (byte) 53;
        encodedData[516]  =  (byte) 6;
        encodedData[517]  =  (byte) -118;
        encodedData[518]  =  (byte) 18;
        encodedData[519]  =  (byte) -102;
        encodedData[520]  =  (byte) 15;
        encodedData[521]  =  (byte) 92;
        encodedData[522]  =  (byte) -72;
        encodedData[523]  =  (byte) -92;
        encodedData[524]  =  (byte) -87;
        encodedData[525]  =  (byte) 125;
        encodedData[526]  =  (byte) 48;
        encodedData[527]  =  (byte) -97;
        encodedData[528]  =  (byte) -70;
        encodedData[529]  =  (byte) 126;
        encodedData[530]  =  (byte) 31;
        encodedData[531]  =  (byte) -91;
        encodedData[532]  =  (byte) -32;
        encodedData[533]  =  (byte) 100;
        encodedData[534]  =  (byte) -70;
        encodedData[535]  =  (byte) -41;
        encodedData[536]  =  (byte) 32;
        encodedData[537]  =  (byte) -8;
        encodedData[538]  =  (byte) -8;
        encodedData[539]  =  (byte) 100;
        encodedData[540]  =  (byte) 97;
        encodedData[541]  =  (byte) 84;
        encodedData[542]  =  (byte) -76;
        encodedData[543]  =  (byte) -96;
        encodedData[544]  =  (byte) -117;
        encodedData[545]  =  (byte) -94;
        encodedData[546]  =  (byte) -93;
        encodedData[547]  =  (byte) -118;
        encodedData[548]  =  (byte) 62;
        encodedData[549]  =  (byte) -22;
        encodedData[550]  =  (byte) -58;
        encodedData[551]  =  (byte) -33;
        encodedData[552]  =  (byte) -72;
        encodedData[553]  =  (byte) -61;
        encodedData[554]  =  (byte) -74;
        encodedData[555]  =  (byte) 39;
        encodedData[556]  =  (byte) 57;
        encodedData[557]  =  (byte) 66;
        encodedData[558]  =  (byte) -31;
        encodedData[559]  =  (byte) 9;
        encodedData[560]  =  (byte) -23;
        encodedData[561]  =  (byte) 28;
        encodedData[562]  =  (byte) 85;
        encodedData[563]  =  (byte) 115;
        encodedData[564]  =  (byte) 95;
        encodedData[565]  =  (byte) 9;
        encodedData[566]  =  (byte) -117;
        encodedData[567]  =  (byte) -117;
        encodedData[568]  =  (byte) 62;
        encodedData[569]  =  (byte) -59;
        encodedData[570]  =  (byte) 68;
        encodedData[571]  =  (byte) 40;
        encodedData[572]  =  (byte) -127;
        encodedData[573]  =  (byte) -54;
        encodedData[574]  =  (byte) -128;
        encodedData[575]  =  (byte) -91;
        encodedData[576]  =  (byte) -110;
        encodedData[577]  =  (byte) 112;
        encodedData[578]  =  (byte) 35;
        encodedData[579]  =  (byte) 67;
        encodedData[580]  =  (byte) 117;
        encodedData[581]  =  (byte) -62;
        encodedData[582]  =  (byte) 68;
        encodedData[583]  =  (byte) -63;
        encodedData[584]  =  (byte) -22;
        encodedData[585]  =  (byte) -54;
        encodedData[586]  =  (byte) 87;
        encodedData[587]  =  (byte) -12;
        encodedData[588]  =  (byte) 38;
        encodedData[589]  =  (byte) 32;
        encodedData[590]  =  (byte) -34;
        encodedData[591]  =  (byte) -41;
        encodedData[592]  =  (byte) 63;
        encodedData[593]  =  (byte) -100;
        encodedData[594]  =  (byte) -91;
        encodedData[595]  =  (byte) 91;
        encodedData[596]  =  (byte) 47;
        encodedData[597]  =  (byte) -123;
        encodedData[598]  =  (byte) -103;
        encodedData[599]  =  (byte) 82;
        encodedData[600]  =  (byte) 127;
        encodedData[601]  =  (byte) 9;
        encodedData[602]  =  (byte) 79;
        encodedData[603]  =  (byte) -110;
        encodedData[604]  =  (byte) -118;
        encodedData[605]  =  (byte) -13;
        encodedData[606]  =  (byte) 111;
        encodedData[607]  =  (byte) -65;
        encodedData[608]  =  (byte) -95;
        encodedData[609]  =  (byte) -100;
        encodedData[610]  =  (byte) 45;
        encodedData[611]  =  (byte) -6;
        encodedData[612]  =  (byte) 22;
        encodedData[613]  =  (byte) -23;
        encodedData[614]  =  (byte) -127;
        encodedData[615]  =  (byte) 109;
        encodedData[616]  =  (byte) -122;
        encodedData[617]  =  (byte) 12;
        encodedData[618]  =  (byte) -86;
        encodedData[619]  =  (byte) 79;
        encodedData[620]  =  (byte) 86;
        encodedData[621]  =  (byte) -89;
        encodedData[622]  =  (byte) 1;
        encodedData[623]  =  (byte) 76;
        encodedData[624]  =  (byte) -75;
        encodedData[625]  =  (byte) -116;
        encodedData[626]  =  (byte) 102;
        encodedData[627]  =  (byte) 27;
        encodedData[628]  =  (byte) -43;
        encodedData[629]  =  (byte) -35;
        encodedData[630]  =  (byte) 122;
        encodedData[631]  =  (byte) 21;
        encodedData[632]  =  (byte) -53;
        encodedData[633]  =  (byte) 115;
        encodedData[634]  =  (byte) -53;
        encodedData[635]  =  (byte) -13;
        encodedData[636]  =  (byte) -42;
        encodedData[637]  =  (byte) -87;
        encodedData[638]  =  (byte) -127;
        encodedData[639]  =  (byte) -6;
        encodedData[640]  =  (byte) -13;
        encodedData[641]  =  (byte) -16;
        encodedData[642]  =  (byte) 118;
        encodedData[643]  =  (byte) -19;
        encodedData[644]  =  (byte) 100;
        encodedData[645]  =  (byte) 48;
        encodedData[646]  =  (byte) 46;
        encodedData[647]  =  (byte) -122;
        encodedData[648]  =  (byte) 55;
        encodedData[649]  =  (byte) -125;
        encodedData[650]  =  (byte) 37;
        encodedData[651]  =  (byte) -22;
        encodedData[652]  =  (byte) -21;
        encodedData[653]  =  (byte) -27;
        encodedData[654]  =  (byte) 93;
        encodedData[655]  =  (byte) 11;
        encodedData[656]  =  (byte) 84;
        encodedData[657]  =  (byte) 127;
        encodedData[658]  =  (byte) -74;
        encodedData[659]  =  (byte) -11;
        encodedData[660]  =  (byte) 68;
        encodedData[661]  =  (byte) -92;
        encodedData[662]  =  (byte) 53;
        encodedData[663]  =  (byte) -101;
        encodedData[664]  =  (byte) -104;
        encodedData[665]  =  (byte) 34;
        encodedData[666]  =  (byte) 123;
        encodedData[667]  =  (byte) 58;
        encodedData[668]  =  (byte) -29;
        encodedData[669]  =  (byte) 112;
        encodedData[670]  =  (byte) 102;
        encodedData[671]  =  (byte) -75;
        encodedData[672]  =  (byte) -47;
        encodedData[673]  =  (byte) 44;
        encodedData[674]  =  (byte) 93;
        encodedData[675]  =  (byte) 105;
        encodedData[676]  =  (byte) -4;
        encodedData[677]  =  (byte) 12;
        encodedData[678]  =  (byte) 13;
        encodedData[679]  =  (byte) -72;
        encodedData[680]  =  (byte) 73;
        encodedData[681]  =  (byte) 67;
        encodedData[682]  =  (byte) -101;
        encodedData[683]  =  (byte) 98;
        encodedData[684]  =  (byte) 110;
        encodedData[685]  =  (byte) -40;
        encodedData[686]  =  (byte) -54;
        encodedData[687]  =  (byte) -28;
        encodedData[688]  =  (byte) -121;
        encodedData[689]  =  (byte) -100;
        encodedData[690]  =  (byte) -86;
        encodedData[691]  =  (byte) -104;
        encodedData[692]  =  (byte) 34;
        encodedData[693]  =  (byte) -103;
        encodedData[694]  =  (byte) -110;
        encodedData[695]  =  (byte) -107;
        encodedData[696]  =  (byte) 100;
        encodedData[697]  =  (byte) 40;
        encodedData[698]  =  (byte) 37;
        encodedData[699]  =  (byte) 108;
        encodedData[700]  =  (byte) 64;
        encodedData[701]  =  (byte) -37;
        encodedData[702]  =  (byte) 65;
        encodedData[703]  =  (byte) -117;
        encodedData[704]  =  (byte) 72;
        encodedData[705]  =  (byte) -35;
        encodedData[706]  =  (byte) -89;
        encodedData[707]  =  (byte) 123;
        encodedData[708]  =  (byte) -23;
        encodedData[709]  =  (byte) 90;
        encodedData[710]  =  (byte) -14;
        encodedData[711]  =  (byte) -116;
        encodedData[712]  =  (byte) -90;
        encodedData[713]  =  (byte) -63;
        encodedData[714]  =  (byte) -87;
        encodedData[715]  =  (byte) -89;
        encodedData[716]  =  (byte) -58;
        encodedData[717]  =  (byte) -124;
        encodedData[718]  =  (byte) 31;
        encodedData[719]  =  (byte) 49;
        encodedData[720]  =  (byte) -112;
        encodedData[721]  =  (byte) -44;
        encodedData[722]  =  (byte) 109;
        encodedData[723]  =  (byte) 103;
        encodedData[724]  =  (byte) -73;
        encodedData[725]  =  (byte) -6;
        encodedData[726]  =  (byte) -96;
        encodedData[727]  =  (byte) -59;
        encodedData[728]  =  (byte) -35;
        encodedData[729]  =  (byte) 84;
        encodedData[730]  =  (byte) -102;
        encodedData[731]  =  (byte) 6;
        encodedData[732]  =  (byte) 12;
        encodedData[733]  =  (byte) 8;
        encodedData[734]  =  (byte) 125;
        encodedData[735]  =  (byte) -128;
        encodedData[736]  =  (byte) 71;
        encodedData[737]  =  (byte) 9;
        encodedData[738]  =  (byte) 86;
        encodedData[739]  =  (byte) -81;
        encodedData[740]  =  (byte) 98;
        encodedData[741]  =  (byte) 95;
        encodedData[742]  =  (byte) 71;
        encodedData[743]  =  (byte) 2;
        encodedData[744]  =  (byte) -70;
        encodedData[745]  =  (byte) -89;
        encodedData[746]  =  (byte) -102;
        encodedData[747]  =  (byte) 26;
        encodedData[748]  =  (byte) 13;
        encodedData[749]  =  (byte) 97;
        encodedData[750]  =  (byte) 0;
        encodedData[751]  =  (byte) -56;
        encodedData[752]  =  (byte) 109;
        encodedData[753]  =  (byte) 109;
        encodedData[754]  =  (byte) 5;
        encodedData[755]  =  (byte) -59;
        encodedData[756]  =  (byte) 115;
        encodedData[757]  =  (byte) -45;
        encodedData[758]  =  (byte) -97;
        encodedData[759]  =  (byte) 59;
        encodedData[760]  =  (byte) -6;
        encodedData[761]  =  (byte) -89;
        encodedData[762]  =  (byte) -123;
        encodedData[763]  =  (byte) -105;
        encodedData[764]  =  (byte) -119;
        encodedData[765]  =  (byte) 49;
        encodedData[766]  =  (byte) -94;
        encodedData[767]  =  (byte) -83;
        encodedData[768]  =  (byte) 105;
        encodedData[769]  =  (byte) 27;
        encodedData[770]  =  (byte) -87;
        encodedData[771]  =  (byte) -26;
        encodedData[772]  =  (byte) 111;
        encodedData[773]  =  (byte) 5;
        encodedData[774]  =  (byte) 103;
        encodedData[775]  =  (byte) 108;
        encodedData[776]  =  (byte) 37;
        encodedData[777]  =  (byte) 114;
        encodedData[778]  =  (byte) 127;
        encodedData[779]  =  (byte) 20;
        encodedData[780]  =  (byte) -55;
        encodedData[781]  =  (byte) 12;
        encodedData[782]  =  (byte) 88;
        encodedData[783]  =  (byte) -39;
        encodedData[784]  =  (byte) 123;
        encodedData[785]  =  (byte) 4;
        encodedData[786]  =  (byte) -62;
        encodedData[787]  =  (byte) 105;
        encodedData[788]  =  (byte) -94;
        encodedData[789]  =  (byte) -19;
        encodedData[790]  =  (byte) -127;
        encodedData[791]  =  (byte) -68;
        encodedData[792]  =  (byte) 83;
        encodedData[793]  =  (byte) 103;
        encodedData[794]  =  (byte) 33;
        encodedData[795]  =  (byte) 118;
        encodedData[796]  =  (byte) 110;
        encodedData[797]  =  (byte) 3;
        encodedData[798]  =  (byte) -43;
        encodedData[799]  =  (byte) 76;
        encodedData[800]  =  (byte) 25;
        encodedData[801]  =  (byte) 76;
        encodedData[802]  =  (byte) 111;
        encodedData[803]  =  (byte) 109;
        encodedData[804]  =  (byte) -120;
        encodedData[805]  =  (byte) -122;
        encodedData[806]  =  (byte) 84;
        encodedData[807]  =  (byte) 68;
        encodedData[808]  =  (byte) 117;
        encodedData[809]  =  (byte) 51;
        encodedData[810]  =  (byte) -117;
        encodedData[811]  =  (byte) 109;
        encodedData[812]  =  (byte) 33;
        encodedData[813]  =  (byte) -121;
        encodedData[814]  =  (byte) 74;
        encodedData[815]  =  (byte) 7;
        encodedData[816]  =  (byte) -13;
        encodedData[817]  =  (byte) 85;
        encodedData[818]  =  (byte) 56;
        encodedData[819]  =  (byte) -33;
        encodedData[820]  =  (byte) -65;
        encodedData[821]  =  (byte) 25;
        encodedData[822]  =  (byte) -67;
        encodedData[823]  =  (byte) 17;
        encodedData[824]  =  (byte) 72;
        encodedData[825]  =  (byte) -60;
        encodedData[826]  =  (byte) -82;
        encodedData[827]  =  (byte) -100;
        encodedData[828]  =  (byte) 16;
        encodedData[829]  =  (byte) -87;
        encodedData[830]  =  (byte) 5;
        encodedData[831]  =  (byte) -5;
        encodedData[832]  =  (byte) 80;
        encodedData[833]  =  (byte) -29;
        encodedData[834]  =  (byte) -61;
        encodedData[835]  =  (byte) 105;
        encodedData[836]  =  (byte) -87;
        encodedData[837]  =  (byte) -10;
        encodedData[838]  =  (byte) 27;
        encodedData[839]  =  (byte) -47;
        encodedData[840]  =  (byte) 120;
        encodedData[841]  =  (byte) 27;
        encodedData[842]  =  (byte) 32;
        encodedData[843]  =  (byte) 110;
        encodedData[844]  =  (byte) 104;
        encodedData[845]  =  (byte) -99;
        encodedData[846]  =  (byte) -108;
        encodedData[847]  =  (byte) -101;
        encodedData[848]  =  (byte) -77;
        encodedData[849]  =  (byte) 13;
        encodedData[850]  =  (byte) -45;
        encodedData[851]  =  (byte) -98;
        encodedData[852]  =  (byte) -123;
        encodedData[853]  =  (byte) 43;
        encodedData[854]  =  (byte) 115;
        encodedData[855]  =  (byte) -116;
        encodedData[856]  =  (byte) -73;
        encodedData[857]  =  (byte) -85;
        encodedData[858]  =  (byte) -66;
        encodedData[859]  =  (byte) 122;
        encodedData[860]  =  (byte) -114;
        encodedData[861]  =  (byte) 35;
        encodedData[862]  =  (byte) 79;
        encodedData[863]  =  (byte) 39;
        encodedData[864]  =  (byte) -18;
        encodedData[865]  =  (byte) -75;
        encodedData[866]  =  (byte) -25;
        encodedData[867]  =  (byte) 85;
        encodedData[868]  =  (byte) -102;
        encodedData[869]  =  (byte) 21;
        encodedData[870]  =  (byte) -81;
        encodedData[871]  =  (byte) 60;
        encodedData[872]  =  (byte) 124;
        encodedData[873]  =  (byte) -40;
        encodedData[874]  =  (byte) -122;
        encodedData[875]  =  (byte) 32;
        encodedData[876]  =  (byte) -126;
        encodedData[877]  =  (byte) 77;
        encodedData[878]  =  (byte) -35;
        encodedData[879]  =  (byte) 36;
        encodedData[880]  =  (byte) -23;
        encodedData[881]  =  (byte) 119;
        encodedData[882]  =  (byte) 92;
        encodedData[883]  =  (byte) -95;
        encodedData[884]  =  (byte) 112;
        encodedData[885]  =  (byte) 64;
        encodedData[886]  =  (byte) 89;
        encodedData[887]  =  (byte) -52;
        encodedData[888]  =  (byte) 33;
        encodedData[889]  =  (byte) -58;
        encodedData[890]  =  (byte) 120;
        encodedData[891]  =  (byte) -49;
        encodedData[892]  =  (byte) -45;
        encodedData[893]  =  (byte) -66;
        encodedData[894]  =  (byte) -64;
        encodedData[895]  =  (byte) -16;
        encodedData[896]  =  (byte) 105;
        encodedData[897]  =  (byte) -24;
        encodedData[898]  =  (byte) 2;
        encodedData[899]  =  (byte) -86;
        encodedData[900]  =  (byte) 87;
        encodedData[901]  =  (byte) -27;
        encodedData[902]  =  (byte) -26;
        encodedData[903]  =  (byte) 18;
        encodedData[904]  =  (byte) -77;
        encodedData[905]  =  (byte) 53;
        encodedData[906]  =  (byte) 100;
        encodedData[907]  =  (byte) -99;
        encodedData[908]  =  (byte) -10;
        encodedData[909]  =  (byte) -45;
        encodedData[910]  =  (byte) -10;
        encodedData[911]  =  (byte) -89;
        encodedData[912]  =  (byte) 54;
        encodedData[913]  =  (byte) 18;
        encodedData[914]  =  (byte) 45;
        encodedData[915]  =  (byte) 25;
        encodedData[916]  =  (byte) 34;
        encodedData[917]  =  (byte) 3;
        encodedData[918]  =  (byte) 14;
        encodedData[919]  =  (byte) 121;
        encodedData[920]  =  (byte) 92;
        encodedData[921]  =  (byte) 41;
        encodedData[922]  =  (byte) 75;
        encodedData[923]  =  (byte) 51;
        encodedData[924]  =  (byte) 93;
        encodedData[925]  =  (byte) -47;
        encodedData[926]  =  (byte) -116;
        encodedData[927]  =  (byte) -122;
        encodedData[928]  =  (byte) -41;
        encodedData[929]  =  (byte) -107;
        encodedData[930]  =  (byte) 89;
        encodedData[931]  =  (byte) -81;
        encodedData[932]  =  (byte) -104;
        encodedData[933]  =  (byte) -9;
        encodedData[934]  =  (byte) 92;
        encodedData[935]  =  (byte) 89;
        encodedData[936]  =  (byte) 24;
        encodedData[937]  =  (byte) -6;
        encodedData[938]  =  (byte) -75;
        encodedData[939]  =  (byte) 51;
        encodedData[940]  =  (byte) 70;
        encodedData[941]  =  (byte) 42;
        encodedData[942]  =  (byte) 125;
        encodedData[943]  =  (byte) 37;
        encodedData[944]  =  (byte) -49;
        encodedData[945]  =  (byte) -6;
        encodedData[946]  =  (byte) 98;
        encodedData[947]  =  (byte) 80;
        encodedData[948]  =  (byte) 10;
        encodedData[949]  =  (byte) -87;
        encodedData[950]  =  (byte) -65;
        encodedData[951]  =  (byte) 28;
        encodedData[952]  =  (byte) -82;
        encodedData[953]  =  (byte) -12;
        encodedData[954]  =  (byte) 50;
        encodedData[955]  =  (byte) 6;
        encodedData[956]  =  (byte) -80;
        encodedData[957]  =  (byte) 55;
        encodedData[958]  =  (byte) -127;
        encodedData[959]  =  (byte) -105;
        encodedData[960]  =  (byte) -119;
        encodedData[961]  =  (byte) -119;
        encodedData[962]  =  (byte) 90;
        encodedData[963]  =  (byte) -50;
        encodedData[964]  =  (byte) -108;
        encodedData[965]  =  (byte) -15;
        encodedData[966]  =  (byte) -128;
        encodedData[967]  =  (byte) 101;
        encodedData[968]  =  (byte) -28;
        encodedData[969]  =  (byte) 9;
        encodedData[970]  =  (byte) -126;
        encodedData[971]  =  (byte) -124;
        encodedData[972]  =  (byte) 106;
        encodedData[973]  =  (byte) -9;
        encodedData[974]  =  (byte) -114;
        encodedData[975]  =  (byte) -105;
        encodedData[976]  =  (byte) -104;
        encodedData[977]  =  (byte) 23;
        encodedData[978]  =  (byte) 126;
        encodedData[979]  =  (byte) -106;
        encodedData[980]  =  (byte) -83;
        encodedData[981]  =  (byte) 27;
        encodedData[982]  =  (byte) 7;
        encodedData[983]  =  (byte) -81;
        encodedData[984]  =  (byte) 98;
        encodedData[985]  =  (byte) -128;
        encodedData[986]  =  (byte) 12;
        encodedData[987]  =  (byte) -15;
        encodedData[988]  =  (byte) 113;
        encodedData[989]  =  (byte) 13;
        encodedData[990]  =  (byte) 50;
        encodedData[991]  =  (byte) 109;
        encodedData[992]  =  (byte) 47;
        encodedData[993]  =  (byte) -76;
        encodedData[994]  =  (byte) 98;
        encodedData[995]  =  (byte) -65;
        encodedData[996]  =  (byte) 16;
        encodedData[997]  =  (byte) 80;
        encodedData[998]  =  (byte) -45;
        encodedData[999]  =  (byte) 90;
        encodedData[1000]  =  (byte) -6;
        encodedData[1001]  =  (byte) 80;
        encodedData[1002]  =  (byte) -68;
        encodedData[1003]  =  (byte) -121;
        encodedData[1004]  =  (byte) -121;
        encodedData[1005]  =  (byte) 2;
        encodedData[1006]  =  (byte) 77;
        encodedData[1007]  =  (byte) 105;
        encodedData[1008]  =  (byte) 84;
        encodedData[1009]  =  (byte) -112;
        encodedData[1010]  =  (byte) -32;
        encodedData[1011]  =  (byte) 52;
        encodedData[1012]  =  (byte) -59;
        encodedData[1013]  =  (byte) -17;
        encodedData[1014]  =  (byte) 78;
        encodedData[1015]  =  (byte) 72;
        encodedData[1016]  =  (byte) -24;
        encodedData[1017]  =  (byte) 25;
        encodedData[1018]  =  (byte) 13;
        encodedData[1019]  =  (byte) 89;
        encodedData[1020]  =  (byte) 113;
        encodedData[1021]  =  (byte) 89;
        encodedData[1022]  =  (byte) 103;
        encodedData[1023]  =  (byte) 113;
        encodedData[1024]  =  (byte) -75;
        encodedData[1025]  =  (byte) 106;
        encodedData[1026]  =  (byte) 126;
        encodedData[1027]  =  (byte) 27;
        encodedData[1028]  =  (byte) -47;
        encodedData[1029]  =  (byte) 40;
        encodedData[1030]  =  (byte) 39;
        encodedData[1031]  =  (byte) -65;
        encodedData[1032]  =  (byte) -96;
        encodedData[1033]  =  (byte) -30;
        encodedData[1034]  =  (byte) -55;
        encodedData[1035]  =  (byte) 73;
        encodedData[1036]  =  (byte) 38;
        encodedData[1037]  =  (byte) 84;
        encodedData[1038]  =  (byte) -61;
        encodedData[1039]  =  (byte) 104;
        encodedData[1040]  =  (byte) -18;
        encodedData[1041]  =  (byte) 21;
        encodedData[1042]  =  (byte) 20;
        encodedData[1043]  =  (byte) -31;
        encodedData[1044]  =  (byte) -35;
        encodedData[1045]  =  (byte) -23;
        encodedData[1046]  =  (byte) 17;
        encodedData[1047]  =  (byte) 61;
        encodedData[1048]  =  (byte) -69;
        encodedData[1049]  =  (byte) -25;
        encodedData[1050]  =  (byte) -39;
        encodedData[1051]  =  (byte) -78;
        encodedData[1052]  =  (byte) 44;
        encodedData[1053]  =  (byte) 63;
        encodedData[1054]  =  (byte) -128;
        encodedData[1055]  =  (byte) 101;
        encodedData[1056]  =  (byte) 50;
        encodedData[1057]  =  (byte) 20;
        encodedData[1058]  =  (byte) -26;
        encodedData[1059]  =  (byte) -110;
        encodedData[1060]  =  (byte) -82;
        encodedData[1061]  =  (byte) -94;
        encodedData[1062]  =  (byte) 73;
        encodedData[1063]  =  (byte) 85;
        encodedData[1064]  =  (byte) -33;
        encodedData[1065]  =  (byte) 40;
        encodedData[1066]  =  (byte) -105;
        encodedData[1067]  =  (byte) 34;
        encodedData[1068]  =  (byte) 51;
        encodedData[1069]  =  (byte) -80;
        encodedData[1070]  =  (byte) 123;
        encodedData[1071]  =  (byte) 113;
        encodedData[1072]  =  (byte) -74;
        encodedData[1073]  =  (byte) -24;
        encodedData[1074]  =  (byte) -32;
        encodedData[1075]  =  (byte) 68;
        encodedData[1076]  =  (byte) -32;
        encodedData[1077]  =  (byte) 77;
        encodedData[1078]  =  (byte) 107;
        encodedData[1079]  =  (byte) -97;
        encodedData[1080]  =  (byte) -105;
        encodedData[1081]  =  (byte) 60;
        encodedData[1082]  =  (byte) -58;
        encodedData[1083]  =  (byte) -126;
        encodedData[1084]  =  (byte) 46;
        encodedData[1085]  =  (byte) -73;
        encodedData[1086]  =  (byte) -50;
        encodedData[1087]  =  (byte) 69;
        encodedData[1088]  =  (byte) -31;
        encodedData[1089]  =  (byte) -51;
        encodedData[1090]  =  (byte) -75;
        encodedData[1091]  =  (byte) 73;
        encodedData[1092]  =  (byte) -43;
        encodedData[1093]  =  (byte) -98;
        encodedData[1094]  =  (byte) -1;
        encodedData[1095]  =  (byte) -32;
        encodedData[1096]  =  (byte) -86;
        encodedData[1097]  =  (byte) 29;
        encodedData[1098]  =  (byte) 13;
        encodedData[1099]  =  (byte) -97;
        encodedData[1100]  =  (byte) 19;
        encodedData[1101]  =  (byte) -15;
        encodedData[1102]  =  (byte) -44;
        encodedData[1103]  =  (byte) -19;
        encodedData[1104]  =  (byte) -62;
        encodedData[1105]  =  (byte) -93;
        encodedData[1106]  =  (byte) 126;
        encodedData[1107]  =  (byte) -48;
        encodedData[1108]  =  (byte) -98;
        encodedData[1109]  =  (byte) -73;
        encodedData[1110]  =  (byte) 53;
        encodedData[1111]  =  (byte) -51;
        encodedData[1112]  =  (byte) -111;
        encodedData[1113]  =  (byte) 13;
        encodedData[1114]  =  (byte) -29;
        encodedData[1115]  =  (byte) 35;
        encodedData[1116]  =  (byte) -126;
        encodedData[1117]  =  (byte) 64;
        encodedData[1118]  =  (byte) -15;
        encodedData[1119]  =  (byte) 125;
        encodedData[1120]  =  (byte) -16;
        encodedData[1121]  =  (byte) -13;
        encodedData[1122]  =  (byte) 53;
        encodedData[1123]  =  (byte) -71;
        encodedData[1124]  =  (byte) 106;
        encodedData[1125]  =  (byte) -5;
        encodedData[1126]  =  (byte) -41;
        encodedData[1127]  =  (byte) -96;
        encodedData[1128]  =  (byte) -67;
        encodedData[1129]  =  (byte) 18;
        encodedData[1130]  =  (byte) 3;
        encodedData[1131]  =  (byte) 26;
        encodedData[1132]  =  (byte) 87;
        encodedData[1133]  =  (byte) 52;
        encodedData[1134]  =  (byte) -116;
        encodedData[1135]  =  (byte) -17;
        encodedData[1136]  =  (byte) -59;
        encodedData[1137]  =  (byte) -14;
        encodedData[1138]  =  (byte) 50;
        encodedData[1139]  =  (byte) -46;
        encodedData[1140]  =  (byte) -66;
        encodedData[1141]  =  (byte) -43;
        encodedData[1142]  =  (byte) -70;
        encodedData[1143]  =  (byte) -59;
        encodedData[1144]  =  (byte) -90;
        encodedData[1145]  =  (byte) -106;
        encodedData[1146]  =  (byte) -104;
        encodedData[1147]  =  (byte) -29;
        encodedData[1148]  =  (byte) 26;
        encodedData[1149]  =  (byte) 22;
        encodedData[1150]  =  (byte) 75;
        encodedData[1151]  =  (byte) 122;
        encodedData[1152]  =  (byte) 48;
        encodedData[1153]  =  (byte) -108;
        encodedData[1154]  =  (byte) 73;
        encodedData[1155]  =  (byte) -108;
        encodedData[1156]  =  (byte) 54;
        encodedData[1157]  =  (byte) -121;
        encodedData[1158]  =  (byte) 109;
        encodedData[1159]  =  (byte) -84;
        encodedData[1160]  =  (byte) 117;
        encodedData[1161]  =  (byte) 27;
        encodedData[1162]  =  (byte) 31;
        encodedData[1163]  =  (byte) -107;
        encodedData[1164]  =  (byte) -55;
        encodedData[1165]  =  (byte) -126;
        encodedData[1166]  =  (byte) 64;
        encodedData[1167]  =  (byte) 8;
        encodedData[1168]  =  (byte) -95;
        encodedData[1169]  =  (byte) -83;
        encodedData[1170]  =  (byte) -115;
        encodedData[1171]  =  (byte) 26;
        encodedData[1172]  =  (byte) 87;
        encodedData[1173]  =  (byte) -93;
        encodedData[1174]  =  (byte) -58;
        encodedData[1175]  =  (byte) -108;
        encodedData[1176]  =  (byte) 118;
        encodedData[1177]  =  (byte) -23;
        encodedData[1178]  =  (byte) 125;
        encodedData[1179]  =  (byte) -49;
        encodedData[1180]  =  (byte) 40;
        encodedData[1181]  =  (byte) -58;
        encodedData[1182]  =  (byte) 88;
        encodedData[1183]  =  (byte) -122;
        encodedData[1184]  =  (byte) -96;
        encodedData[1185]  =  (byte) -127;
        encodedData[1186]  =  (byte) -109;
        encodedData[1187]  =  (byte) -95;
        encodedData[1188]  =  (byte) -107;
        encodedData[1189]  =  (byte) -39;
        encodedData[1190]  =  (byte) -76;
        encodedData[1191]  =  (byte) 94;
        encodedData[1192]  =  (byte) 96;
        encodedData[1193]  =  (byte) 8;
        encodedData[1194]  =  (byte) 21;
        encodedData[1195]  =  (byte) -123;
        encodedData[1196]  =  (byte) -56;
        encodedData[1197]  =  (byte) -39;
        encodedData[1198]  =  (byte) -71;
        encodedData[1199]  =  (byte) -99;
        encodedData[1200]  =  (byte) 68;
        encodedData[1201]  =  (byte) -104;
        encodedData[1202]  =  (byte) -99;
    }

  /**
   * Builds clothes from item.txt and registers each item in one of two stock tables, chosen by its
   * total. availableData and altStockCounts must already exist, which only the no-argument
   * constructor ensures.
   */
  public void loadMap(Graphics g){
		    try{
            int i;
            ScriptReader file = new ScriptReader();
            file.reset();
            // The first value read is the item count, and each later line is passed whole to a
            // Chapter together with its position.
            file.loadResource("item.txt");
            int nNum=file.readInt();	            
            System.out.println("image num="+nNum);

          	clothes=new Chapter[nNum];
            for(i=0;i<nNum;i++)
            {
              clothes[i]=new Chapter(g,file.readLine(),i);
              // total 10 goes to availableData and totals 30, 31 and 32 go to altStockCounts; any
              // other total is kept in clothes but given no stock row.
              switch(clothes[i].total){
               case 10:
                     // Claims the first row whose column 0 is -1. If all 30 rows are taken, the
                     // item is skipped without notice, and addToSlot will ignore it later.
                     for (int k=0;k<availableData.length;k++) 
                     {
                     	 if (availableData[k][0]==-1)
                     	 {
                     	    System.out.println("cur_eat "+i);
                     	 	// Only the item position is stored; column 1 keeps its current value,
                     	 	// which is 0 for a newly allocated table.
                     	 	availableData[k][0]=i;
                     	 	break;
                     	 }
                    }
               break;
               case 30:
               case 31:
               case 32:
                     // Same first-free search over 50 rows. Totals 30 to 32 share this table, so
                     // their items interleave in file order.
                     for (int k=0;k<altStockCounts.length;k++) 
                     {
                     	 if (altStockCounts[k][0]==-1)
                     	 {
                     	  System.out.println("cur_cloth "+i);
                     	 	altStockCounts[k][0]=i;
                     	 	break;
                     	 }
                     }
               break;
               } 
            }             
            file=null;
		    } 
		    catch(Exception e){
		        // Any read or parse error ends the loop early; clothes keeps the Chapters built so
		        // far, and later slots stay null.
		        System.out.println("read map:");
		        e.printStackTrace();
            }

		
	}
	
  /**
   * Reads quest.txt into three parallel arrays, all sized by the count on its first line; each
   * array is replaced on every call.
   */
  public void loadQuest(Graphics g){
		    try{
            int i;
            ScriptReader file = new ScriptReader();
            file.reset();
            file.loadResource("quest.txt");
            int nNum=file.readInt();	            
            System.out.println("image num="+nNum);
            descriptions2 = new String[nNum][];
            menuLabels = new String[nNum];
		        ownedFlags = new int[nNum];
          	for(i=0;i<nNum;i++)
            {
            // Takes the label up to the comma, then the next readLine call supplies the
            // description, which splitLines wraps at width 200.
            menuLabels[i]=file.readStringUntil(",", true);
            descriptions2[i]=CodeUtils.splitLines(file.readLine(),200,g,false);
            // -1 is the starting status, later changed through setQuestStatus.
            ownedFlags[i]=-1;
            }             
            file=null;
		    } 
		    catch(Exception e){
		        // On failure the arrays keep the size of the count already read, and entries after
		        // the failing one remain null, or -1 in ownedFlags.
		        System.out.println("read map:");
		        e.printStackTrace();
            }
		
	}
	
  /**
   * Reads skil.txt, one skill per line, into messages, descriptions and animFrames; the count on
   * the first line sizes all four arrays.
   */
  public void loadSkil(Graphics g){
		    try{
            int i;
            ScriptReader file = new ScriptReader();
            file.reset();
            file.loadResource("skil.txt");
            int nNum=file.readInt();	            
            System.out.println("skil num="+nNum);
            messages = new String[nNum];
            descriptions = new String[nNum][];
            animFrames = new int[nNum][6];
            counts = new int[nNum];
          	for(i=0;i<nNum;i++)
            {
            // A separate reader over the line's text lets the fields be split by comma without
            // moving the outer file reader.
            ScriptReader ifile = new ScriptReader();
            ifile.setText(file.readLine());
            
	          // Field order on each line: an int, the name, the description, four ints, and a last
	          // int read to the end of the text, for eight fields in all.
	          animFrames[i][0]=ifile.readIntUntil(",",true);
            messages[i]=ifile.readStringUntil(",", true);
            String s=ifile.readStringUntil(",",true);
            descriptions[i]=CodeUtils.splitLines(s,200,g,false);
					  animFrames[i][1]=ifile.readIntUntil(",",true);
					  animFrames[i][2]=ifile.readIntUntil(",",true);
					  animFrames[i][3]=ifile.readIntUntil(",",true);
					  animFrames[i][4]=ifile.readIntUntil(",",true);
					  // readRestInt takes whatever remains, so the sixth number needs no trailing
					  // comma.
					  animFrames[i][5]=ifile.readRestInt();
            
            System.out.println("SkilUse"+animFrames[i][0]+" "+animFrames[i][1]+" "+animFrames[i][2]);
            ifile=null;
            }             
            file=null;
		    } 
		    catch(Exception e){
		        // A malformed line stops the loop, leaving the earlier skills filled and the later
		        // ones null or zero.
		        System.out.println("read map:");
		        e.printStackTrace();
            }
		
	}	


  /**
   * Sets up the item, quest and shop tables without a MIDlet. Unlike the other constructor, it
   * does not decrypt anything, touch elapsed or take the display.
   */
  public ResourceLoader(){
    paused=false;
    state=0;
    barIcons=new int[][]{{49,108,7,6},{49,114,7,6}};
    barFrames=new int[][]{{56,62,6,9},{56,73,6,5},{56,78,4,5}};
    cursorX=0;
    cursorY=1;
    barRect2=new int[]{0,106,24,12};
    cellTimers=new int[]{72,98,12,16};
    cellCounts=new int[]{14,248};
    // Thirty and fifty rows set how many distinct items of each kind loadMap can register.
    availableData=new int[30][2];
    altStockCounts=new int[50][2];
    // Column 0 set to -1 marks a row as free for loadMap; column 1 starts at 0 from the
    // allocation.
    for (int k=0;k<availableData.length;k++) availableData[k][0]=-1;
    for (int k=0;k<altStockCounts.length;k++) altStockCounts[k][0]=-1;
    blinkPhase=0;
    cursorY2=0;
    cursorRow=0;
    pageCount=0;
    activeAvatar=0;
    categoryItems=new int[][]{{0,1,2,3,4},{0,1,2,3,4,5,6}};
    altCategoryItems=new int[][]{{7,8,9,10,11,13,14,17,18},{7,8,9,10,11,12,13,14,15,16,17,18,19,20}};
    categoryIndex=0;
    confirmPending=false;
    System.out.println("MoonBox0");
  }

  /**
   * Adds numb to the stock count of the item at 1-based position dbIndx. It finds the row by
   * searching for dbIndx-1 in column 0 of the table that matches the item's total.
   */
  public void addToSlot(int dbIndx,int numb){	
      // dbIndx is 1-based. Total 10 uses availableData, totals 30..32 use altStockCounts, and other
      // totals are ignored. Counts cap at 99, and an item without a row is not counted.
      switch(this.clothes[dbIndx-1].total){
      case 10:
  		for (int k=0;k<availableData.length;k++) 
  		{
  			if (availableData[k][0]==dbIndx-1)
  			{
  				// Example: a count of 95 plus 7 gives min(102, 99) = 99. There is no lower bound,
  				// so a negative numb can take the count below 0.
  				availableData[k][1]=Math.min(availableData[k][1]+numb,99);
  				return;
  			}
  	   }
      return;
      case 30:
	  case 31:
	  case 32: 
  		for (int k=0;k<altStockCounts.length;k++) 
  		{	
  			if (altStockCounts[k][0]==dbIndx-1)
  			{
  				// Same cap of 99 for items with totals 30 to 32.
  				altStockCounts[k][1]=Math.min(altStockCounts[k][1]+numb,99);
  				return;
  			}
  	   }
      return;
      } 
  }	

  /**
   * no is 1-based, so quest 1 writes ownedFlags[0]; 0 or a number past the count throws
   * ArrayIndexOutOfBoundsException.
   */
  public void setQuestStatus(int no,int flag)
  {
     ownedFlags[no-1]=flag;
  }

	// RC4 key schedule
	private void initRc4Key(byte[] input){
		// Starts from the identity permutation 0..255 (bytes 128 to 255 are stored as negative
		// values).
		for(int n=0;n<256;n++){
			keyBuffer[n]=(byte)n;
		}
		int i=0;
		int y=0;
		int len=input.length;
		for(int n=0;n<256;n++){
			// The key is reused cyclically through n % len, so the 20-byte hash from decryptData
			// is repeated across 256 steps; an empty key would divide by zero. The & 0xff makes
			// the signed addition correct: a stored -56 (byte 200) added to i gives the same low
			// eight bits as i + 200.
			i=(i+keyBuffer[n]+input[n%len])&0xff;
			y=keyBuffer[n];
			keyBuffer[n]=keyBuffer[i];
			keyBuffer[i]=(byte)y;
    }  
		// Resetting both stream indices makes rc4Crypt start a new keystream for this key.
		keyStates=0;
		minX=0;
  }
	
	/**
	 * Multiplies by 147 and XORs, walking the string's bytes from last to first and starting from
	 * 147. Int overflow wraps, and bytes above 127 are sign-extended before the XOR. Example: "A"
	 * (65) gives 147*147 = 21609, and 21609 ^ 65 = 21544. An empty string returns 147.
	 */
	private static final int hashString(String s){
		 byte bits[]=s.getBytes();
		 int ch=147;
		 try{ 
		 	int length=bits.length;
		 	int k=length;
		 	while(k>0){
		 			k--;
		 			// Multiplication binds tighter than ^, so this is (ch * 147) ^ byte.
		 			ch=ch*147^bits[k];
		 	}
		 	return ch;
		 }catch(Exception e)
		 {
		 	return ch;
		 }
	}
      
	/**
	 * Returns 0 until run has raised licenseLevel, so callers see a clock frozen at 0 while the
	 * splash is running.
	 */
	public static long currentTime(){
			if(licenseLevel>=1){
				return System.currentTimeMillis();
			}
			return 0;
	}
	
	/**
	 * Returns null until licenseLevel reaches 1. Afterwards it loads from cls, or from String's
	 * class when cls is null.
	 */
	public static InputStream getResource(Class cls, String resource) {
  	if(licenseLevel>=1){
  		if(cls!=null){
  			return cls.getResourceAsStream(resource);
  		}else{
  			// Class.getResourceAsStream treats names without a leading "/" as relative to the
  			// class's package; the prefix makes the lookup start at the root, so "a.png" becomes
  			// "/a.png".
  			if(!resource.startsWith("/")){
  				resource="/"+resource;
  			}
    			return "".getClass().getResourceAsStream(resource);
  		}
  	}
		return null;
	}
	
	/**
	 * Maps each char c at position i to (c - 1) ^ i, so the key grows by one per character.
	 * Example: "ab" becomes "``", since 97-1=96 ^ 0 = 96 and 98-1=97 ^ 1 = 96. Applying it twice
	 * does not undo it.
	 */
	private String decodeString(String s){
		char[] outa=new char[s.length()];
		s.getChars(0, s.length(), outa, 0);
		int key=0;
		for(int i=0;i<outa.length;i++){
			// Subtraction binds tighter than ^, so one is subtracted before the XOR with the
			// position.
			outa[i]=(char)(outa[i]-1^key++);
		}
   	return new String(outa);
	}	
	

	// RC4 stream cipher
	private void rc4Crypt(byte[] ain, int aoffset, byte[] out, int ooffset, int len){
		// Continues from the indices saved by the last call, so two calls of 10 bytes give the
		// same output as one call of 20.
		int i=keyStates;
		int x=minX;
		int y=0;
		for(int n=0;n<len;n++){
			i=(i+1)&0xff;
			x=(x+keyBuffer[i])&0xff;
			y=keyBuffer[i];
			keyBuffer[i]=keyBuffer[x];
			keyBuffer[x]=(byte)y;
      // The sum of two signed bytes is masked to pick a keystream byte in 0..255. Each input byte
      // is read before its output byte is written, so in and out may be the same array at the same
      // offset.
      out[ooffset+n]=(byte)(ain[aoffset+n]^keyBuffer[(keyBuffer[i]+keyBuffer[x])&0xff]);
    }
		// Saves the indices for the next call; initRc4Key is the only place that resets them.
		keyStates=i;
		minX=x;
	}	
	

	// SHA-1 initial state
	private final void resetDigest(){
		// Fresh buffer and schedule arrays are allocated here because finishDigest releases them,
		// so every digest must begin with this call.
		digestA=0x67452301; 
		digestB=0xefcdab89;
		digestC=0x98badcfe;
		digestD=0x10325476;
		digestE=0xc3d2e1f0;
		byteCount=0;
		bufferLen=0;
		digestBuffer=new byte[64];
		saveSlots=new int[80];
	}

	/**
	 * Big-endian: 0x01020304 is written as 1, 2, 3, 4.
	 */
	private static void writeInt(byte[] data,int offset,int value){
		data[offset+0]=(byte)(value>>>24);
		data[offset+1]=(byte)(value>>>16);
		data[offset+2]=(byte)(value>>>8);
		data[offset+3]=(byte)value;
	}

	// SHA-1 compression of one 64-byte block
	private void processBlock(byte[] buffer, int offset){
		// Adds one 64-byte block at offset into the chaining words; callers must supply all 64
		// bytes.
		int[] w=saveSlots;
		int n=16;
		for(int i=0;i<n;i++){
			// The first byte needs no & 0xff, because its sign-extended upper bits are shifted out
			// by << 24.
			w[i]=((buffer[offset+0]<<24)|((buffer[offset+1]&0xff)<<16)|((buffer[offset+2]&0xff)<<8)|(buffer[offset+3]&0xff));
			offset+=4;
		}
		n=80;
		for(int i=16;i<n;i++){
			int t=w[i-3]^w[i-8]^w[i-14]^w[i-16];
			// Each extra word is the XOR of four earlier words, rotated left by one bit.
			w[i]=(t<<1)|(t>>>31);
		} 
		int a=digestA;
		int b=digestB;
		int c=digestC;
		int d=digestD;
		int e=digestE;
		n=20;
		for(int i=0;i<n;i++){
			int t=(((a<<5)|(a>>>27))+((b&c)|(~b&d))+e+w[i]+0x5a827999);
			e=d;
			d=c;
			c=((b<<30)|(b>>>2));
			b=a;
			a=t;
		}
		n=40;
		for(int i=20;i<n;i++){
			int t=(((a<<5)|(a>>>27))+(b^c^d)+e+w[i]+0x6ed9eba1);
			e=d;
			d=c;
			c=((b<<30)|(b>>>2));
			b=a;
			a=t;
		}
		n=60;
		for(int i=40;i<n;i++){
			// -0x70e44324 is the int value of 0x8f1bbcdc, the constant for the third group of 20
			// rounds.
			int t=(((a<<5)|(a>>>27))+((b&c)|(b&d)|(c&d))+e+w[i]-0x70e44324);
			e=d;
			d=c;
			c=((b<<30)|(b>>>2));
			b=a;
			a=t;
		}
		n=80;
		for(int i=60;i<n;i++){
			// -0x359d3e2a is the int value of 0xca62c1d6, the constant for the last group of 20
			// rounds.
			int t=(((a<<5)|(a>>>27))+(b^c^d)+e+w[i]-0x359d3e2a);
			e=d;
			d=c;
			c=((b<<30)|(b>>>2));
			b=a;
			a=t;
		}
		digestA+=a;
		digestB+=b;
		digestC+=c;
		digestD+=d;
		digestE+=e;
		// Counts bits for the length field that finishDigest appends.
		byteCount+=512;
	}

	// pads the pending data and writes the 20-byte digest
	private final void finishDigest(byte[] out, int offset){
		// Pads and writes the 20-byte digest. After the first call the buffer is null, so later
		// calls skip the padding and write the same five words again.
		byte[] buf=digestBuffer;
		if(buf!=null){
			int inx=bufferLen;
			// The bit length is taken before any padding block is processed, because processBlock
			// would add another 512 to byteCount.
			long count=byteCount+(inx<<3);
			buf[inx++]=(byte)0x80;
			// If the 0x80 marker leaves no room for the 8-byte length, an extra block is needed.
			// With 60 pending bytes, the marker goes at 60, 61 to 63 are zeroed and processed, and
			// a second block carries zeros and the length; with 10 pending bytes one block holds
			// it all.
			if(inx>56){
				while(inx<64){
					buf[inx++]=(byte)0;
				}
				processBlock(buf, 0);
				inx=0;
			}
			while(inx<56){
				buf[inx++]=(byte)0;
			}
			// The 64-bit bit count goes in big-endian order into the last eight bytes of the final
			// block.
			writeInt(buf, 56, (int)(count>>32));
			writeInt(buf, 60, (int)count);
			processBlock(buf, 0);
			digestBuffer=null;
			saveSlots=null;
		}
		writeInt(out, offset+ 0, digestA);
		writeInt(out, offset+ 4, digestB);
		writeInt(out, offset+ 8, digestC);
		writeInt(out, offset+12, digestD);
		writeInt(out, offset+16, digestE);
	}

	/**
	 * Returns the digest in a new 20-byte array and leaves the hash state finished.
	 */
	private final byte[] digestResult(){
		byte[] buffer=new byte[20];
		finishDigest(buffer, 0);
		return buffer;
	}

	/**
	 * Appends len bytes. It first completes any partial block, then processes whole blocks
	 * straight from in, and keeps the rest in digestBuffer.
	 */
	private final void updateDigest(byte[] in, int offset, int len){
		int inx=bufferLen;
		if(inx>0){
			int n=64-inx;
			// If len is too small to fill the block, nothing is processed here, and the final copy
			// appends at inx. Example: 7 pending bytes and len 70 copy 57 bytes, process one
			// block, and leave 13 bytes pending.
			if(len>=n){
				System.arraycopy(in, offset, digestBuffer, inx, n);
				processBlock(digestBuffer, 0);
				inx=0;
				offset+=n;
				len   -=n;
			}
		}
		while(len>=64){
			processBlock(in, offset);
			offset+=64;
			len-=64;
		}
		// inx is 0 whenever a block was completed or none was pending, so the remainder always
		// lands right after the bytes already waiting.
		System.arraycopy(in, offset, digestBuffer, inx, len);
		bufferLen=inx+len;
	}
	
	/**
	 * The only place licenseLevel rises; run calls it once, after its frame loop.
	 */
	private void incLevel(){
		licenseLevel++;
	}
	
	/**
	 * Reads a big-endian int with every byte masked, so bytes 255, 255, 255, 255 give -1.
	 */
	private static int readInt(byte[] barr,int offset){
		return((barr[offset+0]&0xff)<<24)|((barr[offset+1]&0xff)<<16)|((barr[offset+2]&0xff)<<8)|(barr[offset+3]&0xff);
	}
	
	// decrypts the data with an RC4 key derived from its header and the given key, then checks its SHA-1 trailer
	private byte[] decryptData(byte[] keys,byte[] entd){
			// Layout of entd: one header byte, seven header bytes hashed with the key, then
			// ciphertext. The decrypted part holds a 4-byte length, a 4-byte flag, the payload and
			// a 20-byte SHA-1, so 36 is the smallest length the layout allows.
			int len=entd.length;
			
			if(len<36||entd[0]!=gameMode){
				throw new IllegalArgumentException();
			}
			
			resetDigest();
			// The RC4 key is the SHA-1 of header bytes 1 to 7 followed by keys, so a different key
			// or header gives an unrelated keystream.
			updateDigest(entd, 1, 7);
			updateDigest(keys, 0, keys.length);
			byte[] hash=digestResult();
			
			initRc4Key(hash);
			
			// For the 1203-byte table: 1195 bytes are decrypted, 1175 of them are covered by the
			// hash, the last 20 are the stored hash, and 1167 are payload.
			byte[] datas=new byte[len-8];
			rc4Crypt(entd, 8, datas, 0, len-8);
			
			resetDigest();
			updateDigest(entd, 0, 8);
			// The check hashes all 8 header bytes, including the mode byte, plus every decrypted
			// byte before the trailer, so a wrong key or any changed byte fails here with
			// IllegalArgumentException.
			updateDigest(datas, 0, len-28);
			byte[] hash2=digestResult();
			for(int n=0;n<20;n++){
				if(hash2[n]!=datas[len-28+n]){
					throw new IllegalArgumentException();
				}
			}
			// dataLen sizes the result; it must be at least len-36, or the copy below throws.
			int dataLen=readInt(datas, 0);
			int enc=readInt(datas, 4);
			
			byte[] finalData=new byte[dataLen];
			
			// Only a flag of -1 (bytes 255, 255, 255, 255) is accepted, and it means the payload
			// is copied as it is; any other flag throws.
			if(enc==-1){
				System.arraycopy(datas, 8, finalData, 0, len-36);
				return finalData;
			}
			throw new IllegalArgumentException();
	}
	
	/**
	 * Builds the 16-byte key from two 8-character literals passed through decodeString, then
	 * decrypts encodedData. Any exception, such as a failed check, becomes a null result.
	 */
	private byte[] loadKey(){
		try{
			int keylen=16;
			byte[] keys=new byte[keylen];
			// Each copy takes exactly 8 bytes, so each decoded literal must encode to at least 8
			// bytes.
			System.arraycopy(decodeString("7cb448ae").getBytes(), 0, keys, 0, 8);
			System.arraycopy(decodeString("ca42hg41").getBytes(), 0, keys, 8, 8);
			return decryptData(keys,encodedData);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Runs during construction, on the constructor's thread. A null or failed decryption, a short
	 * payload or an image that cannot be decoded all lead to midlet.notifyDestroyed.
	 */
	private void initResources(){
			try{
				// A null result from loadKey makes the first index below throw
				// NullPointerException, which the catch turns into a shutdown.
				encodedData=loadKey();

				int ring=0;
				int i;
				for(i=0;i<stringTable.length;i++){
					// Each entry becomes the decimal text of a big-endian int from 4 consecutive
					// bytes, so encodedData needs 4 bytes per entry.
					stringTable[i]=""+((encodedData[ring]&0xff)<<24|(encodedData[ring+1]&0xff)<<16|(encodedData[ring+2]&0xff)<<8|encodedData[ring+3]&0xff);
					ring+=4;
				}
        // The first 80 bytes, 20 entries of 4 bytes, are the number table; everything after them
        // is passed to Image.createImage.
        image=Image.createImage(encodedData,80,encodedData.length-80);
        // The payload is dropped once the strings and the image are built, so encodedData holds
        // nothing after construction.
        encodedData=null;
			if(image==null) midlet.notifyDestroyed();		
			}catch(Exception e){
				encodedData=null;
				midlet.notifyDestroyed();
			}
	}
	
	/**
	 * Relies on the static midlet being a GameMIDlet; any other type throws ClassCastException,
	 * which run catches. setupCanvas is called before resumeDisplay.
	 */
	public void stopGame(){
	  ((GameMIDlet) midlet).setupCanvas();
    ((GameMIDlet) midlet).resumeDisplay();
	}
  
  /**
   * Per-frame hook called by run before each repaint; it does nothing.
   */
  private void tick(){}
	
 	/**
 	 * midlet is stored before initResources, because initResources calls notifyDestroyed on it if
 	 * decryption fails. The splash becomes current only after decryption, and load must still be
 	 * called to start the frame loop. elapsed is reset for each new instance, but licenseLevel is
 	 * not.
 	 */
 	public ResourceLoader(MIDlet m){
		frameDelay=64;
		lastTickMillis=2048L;
    elapsed=0L;
		midlet=m;
		initResources();
		this.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	public void run(){
		
		// Counts only frames drawn while shown. Each adds frameDelay, so with 64 against 2048 the
		// loop ends after 32 shown frames, then raises licenseLevel.
		while(elapsed<lastTickMillis){
			// isShown is checked on each pass, so time spent hidden adds nothing to elapsed.
			if(this.isShown()){
				long time=System.currentTimeMillis();
				tick();
				this.repaint();
				this.serviceRepaints();
			// Frame time is measured so the sleep pads each frame to frameDelay. A frame that
			// takes 64 ms or more gets no sleep, but still adds exactly 64 to elapsed.
			int used=(int)(System.currentTimeMillis()-time);
			if(used<frameDelay)
			try{
				// An interrupt during the sleep is swallowed and the loop goes on.
				Thread.sleep(frameDelay-used);
			}catch(Exception e){
			}
			// elapsed counts nominal frames rather than wall time, so the loop ends after exactly
			// 32 shown frames at these settings, however slow the device is.
			elapsed+=frameDelay;
		}else Thread.yield(); // waits for the splash to be shown, and reads isShown afresh
	}
	// The level rises before stopGame, so it stays raised even if the handover throws.
	incLevel();
	try{
	stopGame();
	}catch(Exception e){
		
		}
	}
	
	/**
	 * Each call starts another thread. Parallel runs would share elapsed, and each would raise
	 * licenseLevel once when its loop ends.
	 */
	public void load(){
		Thread t=new Thread(this);
		t.start();
	}
	
	/**
	 * Draws only while licenseLevel is below 1; after run raises it, paint draws nothing at all.
	 */
	public void paint(Graphics g){
		
		if(licenseLevel<1){
		if(decodedCount<20){
		// Decodes one stringTable entry per paint call, for the first 20 entries.
		stringTable[decodedCount]=decodeString(stringTable[decodedCount]);
		// run asks for 32 repaints, more than the 20 needed, but progress follows the actual paint
		// calls. Any system repaints also advance it.
		decodedCount++;
		}	
			// Clears the whole canvas to white before the image is drawn on top.
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0xffffff);
				if(image!=null){
            // HCENTER with VCENTER anchors the image's centre at the middle of the canvas.
            g.drawImage(image, this.getWidth()/2, this.getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
				}
		}
			
	}
	
	/**
	 * The int hash minus the long elapsed is compared as a long, and the result is true when it
	 * differs from checkA. The value depends on whether paint has already rewritten entry 2 with
	 * decodeString; after run finishes, elapsed is 2048, so the compared value is the hash minus
	 * 2048.
	 */
	public static boolean aok(){
		// elapsed is subtracted, so the result depends on whether run has finished its loop.
		return checkA!=hashString(stringTable[2])-elapsed;
	}
	
	/**
	 * Same comparison for entry 3 against the long checkB; it is true when they differ, and both
	 * the paint progress and elapsed affect the result in the same way.
	 */
	public static boolean bok(){
		return checkB!=hashString(stringTable[3])-elapsed; 
	}
	
}
