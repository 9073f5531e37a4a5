/*
 * Opens help as the title's fourth entry. Right pages forward seven lines and left pages back,
 * checked on firstLine, and the right soft key returns to the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpPagesForwardAndBackAndReturnsToTheTitle() throws Exception {
        Phone.start();
        Phone.waitForScreen(20);
        Phone.press(-5);
        Phone.waitForScreen(3);
        Phone.keys(-2, -2, -2, -5);
        Phone.waitForScreen(8);
        TextPager help = GameCanvas.helpScreen;
        assertEquals(0, help.firstLine);
        Phone.press(-4);
        assertEquals(7, help.firstLine);
        Phone.press(-3);
        assertEquals(0, help.firstLine);
        Phone.press(-7);
        Phone.waitForScreen(3);
    }
}
