package javax.wireless.messaging;

/**
 * Stand-in for the phone's messaging API (WMA), which the emulator lacks: only the members that
 * the game calls.
 */
public interface Message
{
    void setAddress(String address);
}
