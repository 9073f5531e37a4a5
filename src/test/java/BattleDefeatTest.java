import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleDefeatTest {

    @Test
    public void losingTheScriptedBossFightEndsOnTheTitleMenu() throws Exception {
        Phone.newGame();
        GameCanvas.loadMap("shulin", 21, 11); // in front of the demon king
        Phone.waitForPlay();
        for (int i = 0; i < 10 && GameCanvas.gameState != 11; i++) {
            Phone.press(-5);
        }
        Phone.waitFor("the boss", () -> GameCanvas.fightScreen.enemies[0] != null);
        assertEquals(4, GameCanvas.fightScreen.enemyTypes[0]);
        for (int i = 0; i < 150 && Phone.screen() == 5; i++) {
            Phone.press(-5);
        }
        assertEquals(3, Phone.screen());
    }
}
