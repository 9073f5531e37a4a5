import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {

    @Test
    public void swordsBoughtAtTheSmithUpToTheGoldRaiseAttackOnceWorn() throws Exception {
        Phone.newGame();
        PlayerCharacter hero = GameCanvas.players[0];
        GameCanvas.loadMap("zhuangbei", 14, 10); // in front of the smith
        Phone.waitForPlay();
        Phone.pressUntil(-5, () -> GameCanvas.hud.state == 15); // his greeting, then his shop
        assertEquals(15, GameCanvas.hud.state);
        Phone.press(-5); // buy equipment
        Phone.press(-2); // 铁剑 at 60
        for (int i = 0; i < 10; i++) {
            Phone.press(-4); // one more, refused once the gold runs short
        }
        Phone.keys(-5, -5); // buy, yes
        assertEquals("eight swords bought, the ninth refused", 20, hero.money);
        assertEquals(4, GameCanvas.gameState);

        Phone.keys(-6, -4, -5, -2, -5, -5); // menu, second page, equipment, the weapon slot
        assertEquals(3, GameCanvas.hud.state);
        Phone.press(-5);
        assertEquals(8, hero.equipped[0]);
        assertEquals(93, hero.attack); // 90 - 柴刀's 3 + 铁剑's 6
    }
}
