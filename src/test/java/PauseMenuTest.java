/*
 * Checks two pauses. A Form shown over the canvas moves the game to state 10, and the right soft
 * key resumes play. In a fight, the left soft key opens the pause menu, where digits turn the
 * cheat on, the first entry resumes the fight and the second returns to the title on the same
 * canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {

    @Test
    public void hidingPausesAndTheFightsPauseMenuTogglesTheCheatGoesBackAndQuits() throws Exception {
        Phone.newGame();
        Object canvas = Phone.current();
        Phone.display().setCurrent(new Form("来电")); // a call hides the game
        Phone.waitFor("the in-game menu", () -> GameCanvas.gameState == 10);
        // startApp plays the platform resuming the MIDlet after the call, which puts the canvas
        // back.
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor("the canvas again", () -> Phone.current() == canvas);
        Phone.press(-7);
        assertEquals(4, GameCanvas.gameState);

        Phone.hold(-3, 600); // onto the monster
        Phone.pressUntil(-6, () -> Phone.screen() == 10);
        // Device codes 51, 55, 51, 54 are the digits 3, 7, 3, 6, since 48 is 0.
        Phone.keys(51, 55, 51, 54);
        assertTrue(GameCanvas.cheatEnabled);
        Phone.press(-5); // 继续游戏
        assertEquals(5, Phone.screen());
        assertEquals(11, GameCanvas.gameState);
        Phone.pressUntil(-6, () -> Phone.screen() == 10);
        Phone.keys(-2, -5); // 返回主菜单
        Phone.waitForScreen(3);
        assertSame(canvas, Phone.current());
    }
}
