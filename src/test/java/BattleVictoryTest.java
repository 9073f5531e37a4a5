import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleVictoryTest {

    @Test
    public void touchingTheMonsterStartsAFightThatIsWonForExperienceAndGold() throws Exception {
        Phone.newGame();
        PlayerCharacter hero = GameCanvas.players[0];
        // The pause menu's 3-7-3-6 cheat makes every attack the strong one; with 回春术 whenever
        // the hero is low, the dice cannot lose it.
        GameCanvas.cheatEnabled = true;

        Phone.hold(-3, 600); // onto the monster west of the start
        assertEquals(11, GameCanvas.gameState);
        BattleScene fight = GameCanvas.fightScreen;
        Phone.waitFor("the monsters", () -> fight.enemies[0] != null);
        int hp = fight.enemies[0].hp;
        Phone.pressUntil(-5, () -> fight.fighters[0].state == 4); // attack the first monster
        Phone.waitFor("the strong attack to end", () -> fight.fighters[0].state == 0);
        assertEquals("the strong attack hits once", hp - fight.fighters[0].damage, fight.enemies[0].hp);
        for (int i = 0; i < 200 && GameCanvas.gameState != 4; i++) {
            if (fight.state == 1 && fight.turnIndex == 0 && fight.inputPhase == 0) {
                int command = hero.hp < 70 ? 1 : 0; // the skill command's menu opens on 回春术
                while (fight.commandIndex != command) {
                    Phone.press(-3);
                }
            }
            Phone.press(-5);
        }
        assertEquals(4, GameCanvas.gameState);
        assertTrue(hero.money > 500);
        assertTrue(hero.level > 1 || hero.cur_ex > 0);
        assertEquals(-1, GameCanvas.dialog.eventStates[0][2]);
        assertFalse(MapView.spriteManager.sprites[MapView.spriteManager.spriteIds[2] - 1000].active);
    }
}
