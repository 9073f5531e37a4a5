/*
 * Holds a text and a read cursor, position, and consumes the text piece by piece. Text comes from
 * setText or from loadFile, which reads a UTF-8 resource, drops NUL and carriage-return characters
 * and counts newlines in lineCount. Each read method takes the text from position up to a
 * separator. It can advance position past that separator, and it sets atEnd when position lands
 * exactly on the text length. readIntLine and readInt return -9999 when the separator is missing.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

public class TextParser 
{
    public String text;
    public int position=0;
    public int lineCount=0;
    public boolean atEnd=false;

    public void clear(){text=new String();}
    public void setText(String t)
    {
	text=new String();
	text=t; 
	position=0;
	lineCount=0;
	atEnd=false;
    }
    public void loadFile(String filename)
    {
	InputStreamReader in;
	position = 0;
	System.out.println("filename "+filename);
	try
	{
	    in = new InputStreamReader(ResourceLoader.getResource(getClass(),filename),"UTF-8"); 
	}
	catch(Exception e)
	{
	    in = null;
	    System.gc();
	    e.printStackTrace();
	    return;
	}
	    
	int c;
	StringBuffer t = new StringBuffer();
	
	try 
	{
	    while ((c=in.read()) != -1)
	    {
		// Skipping '\r' turns CRLF line ends into plain '\n', so readLine results carry no
		// trailing carriage return.
		if(c != '\0' && c != '\r')
		{
		    t.append((char)c);
		    if(c == '\n')
		    {
			lineCount++;
		    }
		}
	    }
	    text=new String(t);
	    text.trim();
	    in = null;
	    t = null;
	    System.gc();	    
	} 
	catch (Exception e)
	{
	    in = null;
	    t = null;
	    System.gc();
	    e.printStackTrace();
	}
    }

    /**
     * The search starts at index 1 and the count also includes the final miss. For "a,b,c" and
     * ",", it finds 1 and 3, then -1, and returns 3, the number of separated pieces.
     */
    public int countOccurrences(String s)
    {
	int i=0;
	int t=0;
	while(i>-1)
	{
	    i=text.indexOf(s,i+1);
	    t++;	    
	}
	return t;
    }

    public int findFrom(String s) throws Exception
    {
	return text.indexOf(s,position);
    }
    
    public int readIntLine()
    {
	int tmp=-9999;
	int k;
	k=text.indexOf("\n",position);
	if(k>-1)
	{
	    tmp=Integer.parseInt(text.substring(position,k));
	    position=k+1;
	    if(position==text.length())
	    {
		atEnd=true;
	    }
	}
	return tmp;
    }

    /**
     * Returns an empty string when no newline remains, so a last line without a trailing newline
     * is not read.
     */
    public String readLine()
    {
	String tmp=new String();
	int k;
	k=text.indexOf("\n",position);
	if(k>-1)
	{
	    tmp=text.substring(position,k);
	    position=k+1;
	    if(position==text.length())
	    {
		atEnd=true;
	    }
	}
	return tmp;
    }

    public int readInt(String s, boolean addPosition) throws Exception
    {
	int tmp=-9999;
	int k;
	// an empty separator reads a single digit
	if("".equals(s))
	{
	    tmp=Integer.parseInt(text.substring(position,position+1));
	    if(addPosition)
	    {
		position++;
		if(position==text.length())
		{
		    atEnd=true;
		}
	    }
	}
	else
	{
	    k=text.indexOf(s,position);
	    if(k>-1)
	    {
		tmp=Integer.parseInt(text.substring(position,k));
		if(addPosition)
		{ 
		    position=k+s.length();
		    if(position==text.length())
		    {
			atEnd=true;
		    }
		}
	    }
	}
	return tmp;
    }
    
  public String readUntil(String s, boolean addPosition) throws Exception
    {
	String tmp=new String();
	int k;
	k=findFrom(s);
	// If the separator is absent, findFrom gives -1 and substring throws.
	tmp=text.substring(position,k);
	if(addPosition)
	{
	    position=k+s.length();
	    if(position==text.length())
	    {
		atEnd=true;
	    }
	}
	return tmp;
    }

    public String readRest() throws Exception
    {
	String tmp=new String();
	int k;
	k=text.length();
	tmp=text.substring(position,k);
	position=text.length();	
	atEnd=true;
	return tmp;
    }

   public int readRestInt() throws Exception
    {
	int tmp=-9999;
	int k;
	k=text.length();
	String s=text.substring(position,k);
	tmp=Integer.parseInt(s);
	position=text.length();
	atEnd=true;
	return tmp;
    }
}
