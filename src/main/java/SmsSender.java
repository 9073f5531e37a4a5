import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender extends Thread
{
    public String error=new String();
    public boolean success = true;
    private String body;
    private String address;
    public boolean sent;
  
    public SmsSender(String n, String t, String a)
    {
	this.body = t;
	this.address = a;
	sent = false;
	success = true;
    }
  
    public boolean isSent()
    {
	return sent;
    }

    public void run()
    {
	String addr = "sms://" + address;
	MessageConnection smsconn = null;
	success = true;
	try
	{
	    // Open connection
	    smsconn = (MessageConnection)Connector.open(addr);
	    // Create text message
	    TextMessage txtmessage = (TextMessage)smsconn.newMessage(
		      MessageConnection.TEXT_MESSAGE);
	    txtmessage.setAddress(addr);
	    txtmessage.setPayloadText(body);
	    // Send
	    smsconn.send(txtmessage);	
        }
	catch(Throwable t)
	{
 	    System.out.println("Send caught: ");
	    t.printStackTrace();
	    // Keeps the failure description so the caller can read it once the thread has finished.
	    error=t.toString();
	    success = false;	    
	}
	// The connection is closed only when it was opened, and sent turns true only when no Throwable
	// was caught.
	if(smsconn != null)
	{
	    try
	    {
		if(success)
		{		
		    sent = true; // success equals one message sent
		}
		smsconn.close();
	    } 
    	    catch(IOException e)
	    {
		e.printStackTrace();
	    }
	}
    }

}
