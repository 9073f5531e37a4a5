package javax.wireless.messaging;

/** Stand-in for the phone's messaging API (WMA): a message that carries text. */
public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
