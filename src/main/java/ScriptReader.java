/*
 * Holds a whole script as one string and parses it front to back. setText or loadResource fills
 * text. Each read method then takes the slice from position up to a delimiter, a newline or the
 * end, converts it if needed, and moves position past what it consumed. All reads share position
 * and atEnd, so calls must come in the same order as the values appear in the text. Integer reads
 * return -9999 when no delimiter is found and leave position unchanged.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * Reads integers and strings from a text buffer with a moving cursor.
 */
public class ScriptReader {

  public String text;
  public int position=0;
  public int lineCount=0;
  /**
   * Set true only when a read leaves position exactly at text.length(); nothing in this class sets
   * it back to false.
   */
  public boolean atEnd=false;

  public ScriptReader()
  {

  }

  public void reset() {

    text = new String();
  }


  public void setText(String nTxt) {
    text = new String();
    text=nTxt;
    position=0;
    lineCount=0;
  }

  public void loadResource(String filename)
  {

    int i;
    InputStream inpt=null;
    InputStreamReader inptr=null;
    position=0;
    System.out.println("filename "+filename);
    try
    {

       inpt = ResourceLoader.getResource(getClass(),filename);
       inptr = new InputStreamReader(inpt,"UTF-8");

       StringBuffer buffer = new StringBuffer();

       while((i = inptr.read()) != -1)
       {
           // Characters 0 and 13 are dropped, so CRLF line ends become a plain '\n' and the
           // newline searches in the read methods see single-character separators.
           if(i!=0 && i!=13 ) // don't read nul bytes or CR chars
           {
            buffer.append((char)i);
            if(i == '\n')
            {
              lineCount++;
            }
          }
        }
        // Assigned only after the whole stream has been read; if reading throws, the catch leaves
        // text as it was before the call.
        text = new String(buffer);
        text.trim();
        buffer = null;

        inpt = null;
        inptr = null;
        System.gc();
    } catch(Exception e)
    {
      inpt = null;
      inptr = null;
      System.gc();
      e.printStackTrace();

    }

  }



  public int countOccurrences(String findme) {
    int found = 0;
    int lastIndex = 0;
    while(lastIndex > -1) {
      // The search starts at index 1 and found grows once per indexOf call, including the last one
      // that returns -1. For text "a,b,c" and ",", the calls return 1, 3 and -1, giving 3.
      lastIndex = text.indexOf(findme, lastIndex + 1);
      found++;
    }

    return found;
  }

  public int indexOfFrom(String findme)
  {
    int found = 0;
    found = text.indexOf(findme,position);
    return found;
  }

  public int readInt()
  {
    /* -9999 = nothing found */
    int r =-9999;
    int nextNewline;
    // Reads the characters between the cursor and the next newline. For text "12\n5\n" at position
    // 0 it returns 12 and moves position to 3.
    nextNewline = text.indexOf("\n",position);
    if(nextNewline > -1)
    {
      // Integer.parseInt throws NumberFormatException if the line holds anything but an optional
      // sign and digits, such as a trailing space.
      r = Integer.parseInt(text.substring(position,nextNewline));
      position = nextNewline+1;
      if(position==(text.length()))
      {
        atEnd=true;
      }

    }

    return r;
  }

  public String readLine()
  {
    String r = new String();
    int nextNewline;
    nextNewline = text.indexOf("\n",position);
    if(nextNewline > -1)
    {
      r = text.substring(position,nextNewline);
      position = nextNewline+1;
      if(position==(text.length()))
      {
        atEnd=true;
      }
    }

    return r;
  }

  public int readIntUntil(String find, boolean seek)
  {
    /* -9999 = nothing found */
    int r =-9999;
    String f = new String(find);
    int nextFind;

    // With an empty delimiter exactly one character at the cursor is parsed, so only a
    // single-digit value can be read this way. When seek is false, position stays put in both
    // branches.
    if(find == "") {
      // Empty delimiter: read a single digit
      nextFind = position+1;
      r = Integer.parseInt(text.substring(position,nextFind));
      if(seek){
        position = nextFind;
        if(position == text.length())
          this.atEnd=true;
      }
    } else {
      nextFind = text.indexOf(find,position);
      if (nextFind > -1)
      {
        r = Integer.parseInt(text.substring(position,nextFind));
        if(seek){
          // Skips past the delimiter itself, so for "3,14," two calls return 3 and then 14.
          position = nextFind+f.length();
          if(position==(text.length()))
          {
            atEnd=true;
          }
        }

      }
    }

    return r;
  }

  public String readStringUntil(String find, boolean advance)
  {
    String r = new String();
    String f = new String(find);
    int nextFind=0;

    // The delimiter must occur at or after position; otherwise indexOfFrom returns -1 and
    // substring throws StringIndexOutOfBoundsException.
    nextFind = indexOfFrom(find);
    r = text.substring(position,nextFind);
    if(advance==true){
      position = nextFind+f.length();
      if(position==(text.length()))
      {
        atEnd=true;
      }
    }

    return r;

  }

  public String readRest()
  {
    String r = new String();
    int nextNewline=0;
    nextNewline = text.length();
    r = text.substring(position,nextNewline);
    position=text.length();
    atEnd=true;
    return r;
  }

  public int readRestInt()
  {
    int r =-9999;

    int nextNewline=0;
    nextNewline = text.length();
    // The remainder must be a bare number; a trailing newline or space makes parseInt throw.
    r = Integer.parseInt(text.substring(position,nextNewline));
    position=text.length();
    atEnd=true;
    return r;
  }




}
