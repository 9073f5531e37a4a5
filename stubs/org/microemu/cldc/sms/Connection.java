package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS service, found by the emulator's Connector for sms:// addresses.
 * Sending a text is how the game bills the player, and no billing service is reached from here:
 * the message is built as the game asks, and every send is refused as unpaid.
 */
public class Connection implements ClosedConnection, MessageConnection
{
    public javax.microedition.io.Connection open(String name) throws IOException
    {
        return this;
    }

    public Message newMessage(String type)
    {
        return new TextMessage()
        {
            public void setAddress(String address)
            {
            }

            public void setPayloadText(String text)
            {
            }
        };
    }

    public void send(Message message) throws IOException
    {
        throw new IOException("SMS not sent: unpaid");
    }

    public void close()
    {
    }
}
