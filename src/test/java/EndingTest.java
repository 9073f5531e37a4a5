/*
 * Replays the ending from restored state. With the demon king's first event marked beaten, fire at
 * his spot runs the ending text, then a two-way choice, then the title.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {

    @Test
    public void theBeatenDemonKingsLastWordsEndTheGameWithItsCodesAndTheTitle() throws Exception {
        Phone.newGame();
        GameCanvas.dialog.eventStates[6][0] = 1; // the demon king beaten, as a save taken after the fight restores it
        GameCanvas.loadMap("shulin", 21, 11);
        Phone.waitForPlay();
        // pressUntil gives up after thirty presses without failing, so the asserts below are what
        // catch a stuck dialog.
        Phone.pressUntil(-5, () -> Phone.screen() == 13);
        GameCanvas canvas = (GameCanvas) Phone.current();
        // Only four characters are compared, because the canvas shows endTexts[0] wrapped into
        // lines.
        assertEquals(GameCanvas.endTexts[0].substring(0, 4), canvas.wrappedLines[0].substring(0, 4));
        assertEquals("the ending's command has run and left the queue", 0, GameCanvas.dialog.pendingEvents.size());
        Phone.pressUntil(-5, () -> Phone.screen() == 21);
        assertEquals(2, canvas.choiceLabels.length);
        Phone.pressUntil(-5, () -> Phone.screen() == 3);
        assertEquals(3, Phone.screen());
    }
}
