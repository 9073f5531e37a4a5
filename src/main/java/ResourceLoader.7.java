import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ResourceLoader extends Canvas implements Runnable{

  public boolean active;

  public PipeLayer[] clothes;
	
	
	public int[][] imageData;	
	public int[][] altStockCounts;
	public int[][] slotTable;
	
	
	public String[] messages;
	public String[][] descriptions;
	public int[][] animFrames;
	public String[][] descriptions2;
	public String[] menuLabels;
	
	public int[][] categoryItems;
	public int[][] altCategoryItems;
	
	public boolean confirmPending;
  

  private static String[] keyStrings;
  private static byte[] resourceData;
  
  private int tickCount;
  
  private static long frameDelay;
  
  private long lastTickMillis;
  

	private static MIDlet midlet;
	private Image image;
	

	private byte gameMode = 2;
	
	private int keyStates;
	
	private int minX;
	
	private int digestA, digestB, digestC, digestD, digestE;
	private long byteCount;
	private int bufferLen;
	private byte[] digestBuffer;
	private int[] digestWords;
	
	private static int licenseLevel;
	private static int checkA = -1962140332;
	private static long checkB = -270746416L;
	

  public void loadMap(Graphics g){
		    try{
            int i;
            ScriptReader file = new ScriptReader();
            file.reset();
            file.loadResource("item.txt");
            int nNum=file.readInt();	            
            System.out.println("image num="+nNum);

          	clothes=new PipeLayer[nNum];
            for(i=0;i<nNum;i++)
            {
              clothes[i]=new PipeLayer(g,file.readLine(),i);
              switch(clothes[i].total){
               case 10:
                     for (int k=0;k<imageData.length;k++) 
                     {
                     	 // The first row whose column 0 is -1 takes the item index. If there is
                     	 // none, the item gets no row.
                     	 if (imageData[k][0]==-1)
                     	 {
                     	    System.out.println("cur_eat "+i);
                     	 	imageData[k][0]=i;
                     	 	break;
                     	 }
                    }
               break;
               case 30:
               case 31:
               case 32:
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
		        System.out.println("read map:");
		        e.printStackTrace();
            }

		
	}
	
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
            // Each line is a label up to the first comma, then text wrapped to width 200.
            menuLabels[i]=file.readStringUntil(",", true);
            descriptions2[i]=GraphicsUtil.wrapText(file.readLine(),200,g,false);
            ownedFlags[i]=-1;
            }             
            file=null;
		    } 
		    catch(Exception e){
		        System.out.println("read map:");
		        e.printStackTrace();
            }
		
	}
	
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
            ScriptReader ifile = new ScriptReader();
            ifile.setText(file.readLine());
            
	          // Line format: int, name, description, then five more ints. The last int takes the
	          // rest of the line.
	          animFrames[i][0]=ifile.readIntUntil(",",true);
            messages[i]=ifile.readStringUntil(",", true);
            String s=ifile.readStringUntil(",",true);
            descriptions[i]=GraphicsUtil.wrapText(s,200,g,false);
					  animFrames[i][1]=ifile.readIntUntil(",",true);
					  animFrames[i][2]=ifile.readIntUntil(",",true);
					  animFrames[i][3]=ifile.readIntUntil(",",true);
					  animFrames[i][4]=ifile.readIntUntil(",",true);
					  animFrames[i][5]=ifile.readRestInt();
            
            System.out.println("SkilUse"+animFrames[i][0]+" "+animFrames[i][1]+" "+animFrames[i][2]);
            ifile=null;
            }             
            file=null;
		    } 
		    catch(Exception e){
		        System.out.println("read map:");
		        e.printStackTrace();
            }
		
	}	

  
  private int decodedCount=0;

  
  // RC4 state table
  private final byte keyBuffer[]=new byte[256];
  
  public int state;	
  public int[][] barIcons;
  public int[][] barFrames;
  public int cursorX;
  public int cursorY;
  
  public static int[][] buttonRects;
  
  public static int[][] cellOffsets;
  
  public static int[][] cellSpans;
  
  public static int[][] altKeyRects;
  
  public static int[][] cellFrames;
  
  public static int[][] barFillSprites;
  
  public int[] barRect;
  public int[] barRect2;
  public int[] barLimits;
  
  public int[] counts;
  public int[] ownedFlags;
  
  public int blinkPhase;
  public int cursorY2;
  public int cursorRow;
  public int pageCount;
  
  public int activeAvatar;
  public int categoryIndex;

  public ResourceLoader(){
    active=false;
    state=0;
    barIcons=new int[][]{{49,108,7,6},{49,114,7,6}};
    barFrames=new int[][]{{56,62,6,9},{56,73,6,5},{56,78,4,5}};
    cursorX=0;
    cursorY=1;
    barRect=new int[]{0,106,24,12};
    barRect2=new int[]{72,98,12,16};
    barLimits=new int[]{14,248};
    imageData=new int[30][2];
    altStockCounts=new int[50][2];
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

  public void addToSlot(int dbIndx,int numb){	
      // dbIndx is 1-based. Total 10 uses imageData, totals 30..32 use altStockCounts, and other
      // totals are ignored. Counts cap at 99, and an item without a row is not counted.
      switch(this.clothes[dbIndx-1].total){
      case 10:
  		for (int k=0;k<imageData.length;k++) 
  		{
  			if (imageData[k][0]==dbIndx-1)
  			{
  				imageData[k][1]=Math.min(imageData[k][1]+numb,99);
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
  				altStockCounts[k][1]=Math.min(altStockCounts[k][1]+numb,99);
  				return;
  			}
  	   }
      return;
      } 
  }	

  public void setQuestStatus(int no,int flag)
  {
     // no is 1-based.
     ownedFlags[no-1]=flag;
  }

	// RC4 key schedule
	private void initRc4Key(byte[] input){
		for(int n=0;n<256;n++){
			keyBuffer[n]=(byte)n;
		}
		int i=0;
		int y=0;
		int len=input.length;
		for(int n=0;n<256;n++){
			// input[n%len] repeats the key cyclically, so an empty key divides by zero. Signed
			// bytes are fine here because &0xff reduces the sum mod 256.
			i=(i+keyBuffer[n]+input[n%len])&0xff;
			y=keyBuffer[n];
			keyBuffer[n]=keyBuffer[i];
			keyBuffer[i]=(byte)y;
    }  
		// Restarts the stream position so every new key encrypts from the start of its stream.
		keyStates=0;
		minX=0;
  }
	
	private static final int hashString(String s){
		 byte bits[]=s.getBytes();
		 int ch=147;
		 try{ 
		 	int length=bits.length;
		 	int k=length;
		 	while(k>0){
		 			k--;
		 			// Walks bytes from last to first with wrapping int arithmetic. An empty string
		 			// hashes to 147.
		 			ch=ch*147^bits[k];
		 	}
		 	return ch;
		 }catch(Exception e)
		 {
		 	return ch;
		 }
	}
      
	public static long currentTime(){
			// Returns 0 until licenseLevel is at least 1.
			if(licenseLevel>=1){
				return System.currentTimeMillis();
			}
			return 0;
	}
	
	public static InputStream getResource(Class cls, String resource) {
  	if(licenseLevel>=1){
  		if(cls!=null){
  			return cls.getResourceAsStream(resource);
  		}else{
  			// Without a class, the name is made absolute and looked up through String's class.
  			if(!resource.startsWith("/")){
  				resource="/"+resource;
  			}
    			return "".getClass().getResourceAsStream(resource);
  		}
  	}
		return null;
	}
	
	private String decodeString(String s){
		char[] outa=new char[s.length()];
		s.getChars(0, s.length(), outa, 0);
		int key=0;
		for(int i=0;i<outa.length;i++){
			// Parsed as (c-1)^key, with key rising per position; the character at index 2 becomes
			// (c-1)^2.
			outa[i]=(char)(outa[i]-1^key++);
		}
   	return new String(outa);
	}	
	

	// RC4 stream cipher
	private void rc4Crypt(byte[] ain, int aoffset, byte[] out, int ooffset, int len){
		int i=keyStates;
		int x=minX;
		int y=0;
		for(int n=0;n<len;n++){
			i=(i+1)&0xff;
			x=(x+keyBuffer[i])&0xff;
			y=keyBuffer[i];
			keyBuffer[i]=keyBuffer[x];
			keyBuffer[x]=(byte)y;
      // The sum of two signed bytes is masked so the index stays in 0..255.
      out[ooffset+n]=(byte)(ain[aoffset+n]^keyBuffer[(keyBuffer[i]+keyBuffer[x])&0xff]);
    }
		// Keeps i and x so consecutive calls continue one stream instead of restarting it.
		keyStates=i;
		minX=x;
	}	
	

	// SHA-1 initial state
	private final void resetDigest(){
		digestA=0x67452301; 
		digestB=0xefcdab89;
		digestC=0x98badcfe;
		digestD=0x10325476;
		digestE=0xc3d2e1f0;
		byteCount=0;
		bufferLen=0;
		digestBuffer=new byte[64];
		digestWords=new int[80];
	}

	private static void writeInt(byte[] data,int offset,int value){
		data[offset+0]=(byte)(value>>>24);
		data[offset+1]=(byte)(value>>>16);
		data[offset+2]=(byte)(value>>>8);
		data[offset+3]=(byte)value;
	}

	// SHA-1 compression of one 64-byte block
	private void processBlock(byte[] buffer, int offset){
		int[] w=digestWords;
		int n=16;
		for(int i=0;i<n;i++){
			// The first byte needs no mask because <<24 drops its sign-extension bits.
			w[i]=((buffer[offset+0]<<24)|((buffer[offset+1]&0xff)<<16)|((buffer[offset+2]&0xff)<<8)|(buffer[offset+3]&0xff));
			offset+=4;
		}
		n=80;
		for(int i=16;i<n;i++){
			int t=w[i-3]^w[i-8]^w[i-14]^w[i-16];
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
			// -0x70e44324 is the int form of 0x8f1bbcdc.
			int t=(((a<<5)|(a>>>27))+((b&c)|(b&d)|(c&d))+e+w[i]-0x70e44324);
			e=d;
			d=c;
			c=((b<<30)|(b>>>2));
			b=a;
			a=t;
		}
		n=80;
		for(int i=60;i<n;i++){
			// -0x359d3e2a is the int form of 0xca62c1d6.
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
		byteCount+=512;
	}

	// pads the pending data and writes the 20-byte digest
	private final void finishDigest(byte[] out, int offset){
		byte[] buf=digestBuffer;
		if(buf!=null){
			int inx=bufferLen;
			// byteCount holds bits, since processBlock adds 512 per block. Buffered bytes are
			// added times 8.
			long count=byteCount+(inx<<3);
			buf[inx++]=(byte)0x80;
			// After the 0x80 byte there may be no room for the 8-byte length. For example, 60
			// buffered bytes make inx 61, so this block is zero-filled and one more block is
			// needed.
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
			// The last 8 bytes hold the big-endian 64-bit bit count.
			writeInt(buf, 56, (int)(count>>32));
			writeInt(buf, 60, (int)count);
			processBlock(buf, 0);
			// Clearing the buffers makes a repeated call only rewrite the same words. resetDigest
			// must run before hashing again.
			digestBuffer=null;
			digestWords=null;
		}
		writeInt(out, offset+ 0, digestA);
		writeInt(out, offset+ 4, digestB);
		writeInt(out, offset+ 8, digestC);
		writeInt(out, offset+12, digestD);
		writeInt(out, offset+16, digestE);
	}

	private final byte[] digestResult(){
		byte[] buffer=new byte[20];
		finishDigest(buffer, 0);
		return buffer;
	}

	private final void updateDigest(byte[] in, int offset, int len){
		int inx=bufferLen;
		// A partly filled buffer is completed first; if len is too short, the bytes are just
		// appended below.
		if(inx>0){
			int n=64-inx;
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
		System.arraycopy(in, offset, digestBuffer, inx, len);
		bufferLen=inx+len;
	}
	
	private void incLevel(){
		licenseLevel++;
	}
	
	private static int readInt(byte[] barr,int offset){
		return((barr[offset+0]&0xff)<<24)|((barr[offset+1]&0xff)<<16)|((barr[offset+2]&0xff)<<8)|(barr[offset+3]&0xff);
	}
	
	// decrypts the data with an RC4 key derived from its header and the given key, then checks its SHA-1 trailer
	private byte[] decryptData(byte[] keys,byte[] entd){
			int len=entd.length;
			
			// Input layout: byte 0 must equal gameMode (2), then 7 header bytes, then the
			// encrypted part. The minimum of 36 is 8 header bytes, 8 length/flag bytes and a
			// 20-byte hash.
			if(len<36||entd[0]!=gameMode){
				throw new IllegalArgumentException();
			}
			
			// The RC4 key is SHA-1 of header bytes 1..7 followed by keys, so the same keys with a
			// different header give a different stream.
			resetDigest();
			updateDigest(entd, 1, 7);
			updateDigest(keys, 0, keys.length);
			byte[] hash=digestResult();
			
			initRc4Key(hash);
			
			byte[] datas=new byte[len-8];
			rc4Crypt(entd, 8, datas, 0, len-8);
			
			resetDigest();
			// The hash covers the plain 8-byte header plus the decrypted bytes except the last 20.
			// For len 100: datas is 92 bytes, 72 are hashed and the trailer is datas[72..91].
			updateDigest(entd, 0, 8);
			updateDigest(datas, 0, len-28);
			byte[] hash2=digestResult();
			for(int n=0;n<20;n++){
				if(hash2[n]!=datas[len-28+n]){
					throw new IllegalArgumentException();
				}
			}
			int dataLen=readInt(datas, 0);
			int enc=readInt(datas, 4);
			
			byte[] finalData=new byte[dataLen];
			
			// Only a flag of -1 (all four bytes 0xff) is accepted. The payload is copied from
			// datas[8], len-36 bytes; any other flag throws.
			if(enc==-1){
				System.arraycopy(datas, 8, finalData, 0, len-36);
				return finalData;
			}
			throw new IllegalArgumentException();
	}
	
	private byte[] loadKey(){
		try{
			int keylen=16;
			byte[] keys=new byte[keylen];
			System.arraycopy(decodeString("7cb448ae").getBytes(), 0, keys, 0, 8);
			System.arraycopy(decodeString("ca42hg41").getBytes(), 0, keys, 8, 8);
			return decryptData(keys,resourceData);
		}catch(Exception e){
			return null;
		}
	}
	
	private void initResources(){
			try{
				resourceData=loadKey();

				int ring=0;
				int i;
				for(i=0;i<keyStrings.length;i++){
					// Each entry becomes the decimal text of a big-endian int from 4 consecutive
					// bytes, so resourceData needs 4 bytes per entry.
					keyStrings[i]=""+((resourceData[ring]&0xff)<<24|(resourceData[ring+1]&0xff)<<16|(resourceData[ring+2]&0xff)<<8|resourceData[ring+3]&0xff);
					ring+=4;
				}
        // The image bytes start at offset 80, which is past 20 four-byte values.
        image=Image.createImage(resourceData,80,resourceData.length-80);
        resourceData=null;
			// Any failure to build the image or read the data ends the MIDlet.
			if(image==null) midlet.notifyDestroyed();		
			}catch(Exception e){
				resourceData=null;
				midlet.notifyDestroyed();
			}
	}
	
	public void stopGame(){
	  ((GameMIDlet) midlet).setupCanvas();
    ((GameMIDlet) midlet).resumeDisplay();
	}
  
  private void tick(){}
	
 	public ResourceLoader(MIDlet m){
		tickCount=64;
		lastTickMillis=2048L;
    frameDelay=0L;
		midlet=m;
		initResources();
		this.setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}
	
	public void run(){
		
		// Counts only frames drawn while shown. Each adds tickCount, so with 64 against 2048 the
		// loop ends after 32 shown frames, then raises licenseLevel.
		while(frameDelay<lastTickMillis){
			if(this.isShown()){
				long time=System.currentTimeMillis();
				tick();
				this.repaint();
				this.serviceRepaints();
			int used=(int)(System.currentTimeMillis()-time);
			if(used<tickCount)
			try{
				Thread.sleep(tickCount-used);
			}catch(Exception e){
			}
			frameDelay+=tickCount;
		}
	}
	// Once licenseLevel reaches 1, currentTime and getResource return real values and paint stops
	// drawing.
	incLevel();
	try{
	stopGame();
	}catch(Exception e){
		
		}
	}
	
	public void start2(){
		Thread t=new Thread(this);
		t.start();
	}
	
	public void paint(Graphics g){
		
		if(licenseLevel<1){
		if(decodedCount<20){
		// Decodes one keyStrings entry per paint call, for the first 20 entries.
		keyStrings[decodedCount]=decodeString(keyStrings[decodedCount]);
		decodedCount++;
		}	
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(0xffffff);
				if(image!=null){
            g.drawImage(image, this.getWidth()/2, this.getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
				}
		}
			
	}
	
	public static boolean aok(){
		// frameDelay is subtracted, so the result depends on whether run has finished its loop.
		return checkA!=hashString(keyStrings[2])-frameDelay;
	}
	
	public static boolean bok(){
		return checkB!=hashString(keyStrings[3])-frameDelay; 
	}
	
}
