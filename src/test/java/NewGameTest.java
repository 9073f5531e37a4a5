import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGamePlaysMapOneWhereTheVillageHeadGivesGoldAndHerbsAndADoorLeadsToTheVillageAndBack() throws Exception {
        Phone.newGame();
        PlayerCharacter hero = GameCanvas.players[0];
        assertEquals(1, GameCanvas.mapId);
        assertEquals(25, hero.tileX);
        assertEquals(10, hero.tileY);

        // The village head stands in front of the hero: talk, choose "我要去", talk again.
        Phone.takeTheVillageHeadsGift();
        assertEquals(600, hero.money);
        assertEquals(2, GameCanvas.hud.itemStock[0][1]);
        assertEquals(0, GameCanvas.hud.questState[0]);
        assertEquals("gecun's first event was moved on", 1, GameCanvas.dialog.eventStates[1][0]);

        Phone.hold(-4, 1500); // east, through the door to 葛村
        Phone.waitFor("葛村", () -> GameCanvas.mapId == 2 && GameCanvas.gameState == 4);
        assertEquals(3, hero.tileX);
        Phone.hold(-3, 1500); // west, back through its door
        Phone.waitFor("山坡", () -> GameCanvas.mapId == 1 && GameCanvas.gameState == 4);
        assertEquals(25, hero.tileX);
        assertEquals(12, hero.tileY);
    }
}
