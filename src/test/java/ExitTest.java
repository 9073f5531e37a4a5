import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void theTitlesLastEntryEndsTheGameAndTheMidlet() throws Exception {
        Phone.start();
        GameCanvas canvas = (GameCanvas) Phone.current();
        Phone.waitForScreen(20);
        Phone.press(-5);
        Phone.waitForScreen(3);
        Phone.press(-1); // up wraps to the last entry
        Phone.display().keyPressed(-5); // no release: the MIDlet ends while the key is down
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        assertNull(canvas.gameThread);
    }
}
