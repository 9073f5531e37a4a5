import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {

    @Test
    public void theMenuCastsAHealingSkillAndAHerbRestoresTheMagicItCost() throws Exception {
        Phone.newGame();
        PlayerCharacter hero = GameCanvas.players[0];
        Phone.keys(-6, -3, -5); // menu, the skills entry
        assertEquals(11, GameCanvas.hud.state);
        Phone.press(-5); // 回春术 on the hero, at the price shown: an eighth of max mp
        assertEquals(100 - 100 / 8, hero.mp);
        Phone.keys(-7, -4, -5, -5); // back, the second page, its items entry
        assertEquals(1, GameCanvas.hud.state);
        Phone.keys(-2, -5); // 灵芝 on the hero
        assertEquals(100, hero.mp);
        assertEquals(1, GameCanvas.hud.itemStock[2][1]);
        Phone.keys(-2, -5); // 灵芝 again, at full mp: refused and kept
        assertEquals(1, GameCanvas.hud.itemStock[2][1]);
    }
}
