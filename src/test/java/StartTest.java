/*
 * Starts the MIDlet through its startup prompt and checks that the licence gate stays closed. Once
 * screen 20 shows, it checks the sizes of the language, intro and item tables and the first map
 * name, then confirms into the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsThroughTheSplashAndPromptToTheTitleMenu() throws Exception {
        Phone.start();
        assertFalse("the splash opened the licence gate", ResourceLoader.aok());
        Phone.waitForScreen(20);
        assertEquals(32, GameCanvas.langStrings.length);
        assertEquals("山坡", GameCanvas.mapNames[0]);
        assertEquals(20, GameCanvas.startTexts.length);
        assertEquals(53, GameCanvas.hud.items.length);
        Phone.press(-5);
        Phone.waitForScreen(3);
    }
}
