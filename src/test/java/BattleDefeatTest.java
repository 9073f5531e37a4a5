import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class BattleDefeatTest {

    @Test
    public void losingTheScriptedBossFightEndsOnTheTitleMenu() throws Exception {
        Phone.newGame();
        // 黑仙山's first scripted fight, lost at level 1: back on the map, the monster is gone.
        GameCanvas.loadMap("heixianshan", 11, 7);
        Phone.waitForPlay();
        Phone.pressUntil(-5, () -> GameCanvas.gameState == 11);
        for (int i = 0; i < 150 && GameCanvas.gameState != 4; i++) {
            Phone.press(-5);
        }
        assertEquals(-1, GameCanvas.dialog.eventStates[GameCanvas.mapId - 1][0]);
        assertFalse(MapView.spriteManager.sprites[MapView.spriteManager.spriteIds[0] - 1000].active);

        // A level 5 hero, as a save restores him, knows 大回春术 (skill 8) too.
        PlayerCharacter hero = GameCanvas.players[0];
        hero.loadPlayer(0, 5, 150, 150, 100, 100, 90, 50, 0, 20, 7, 13, 17);
        GameCanvas.loadMap("shulin", 21, 11); // in front of the demon king
        Phone.waitForPlay();
        for (int i = 0; i < 10 && GameCanvas.gameState != 11; i++) {
            Phone.press(-5);
        }
        Phone.waitFor("the boss", () -> GameCanvas.fightScreen.enemies[0] != null);
        assertEquals(4, GameCanvas.fightScreen.enemyTypes[0]);
        BattleScene fight = GameCanvas.fightScreen;
        Phone.waitFor("the hero's turn", () -> fight.state == 1 && fight.turnIndex == 0 && fight.inputPhase == 0);
        Phone.keys(-3, -5, -2, -2, -2, -2, -5); // the skill command, 大回春术
        assertEquals(100 - 100 / 8, hero.mp);
        Phone.waitFor("the demon king's blow", () -> hero.hp < 150 && fight.turnIndex == 0 && fight.inputPhase == 0);
        int hp = hero.hp;
        Phone.keys(-5, -5); // the skill command again: its menu opens on 大回春术
        Phone.waitFor("the heal", () -> hero.hp > hp);
        Phone.waitFor("the hero's turn", () -> fight.turnIndex == 0 && fight.inputPhase == 0);
        Phone.press(-4); // back to the attack command
        for (int i = 0; i < 150 && Phone.screen() == 5; i++) {
            Phone.press(-5);
        }
        assertEquals(3, Phone.screen());
    }
}
