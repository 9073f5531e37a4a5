import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest {

    @Test
    public void aGameSavedFromTheMenuIsContinuedFromTheTitle() throws Exception {
        Phone.newGame();
        Phone.takeTheVillageHeadsGift();
        Phone.keys(-6, -2, -5, -5); // menu, system page, save
        assertEquals(12, GameCanvas.hud.state);
        Phone.keys(-5, -5); // slot 0, yes
        GameCanvas.spawnPartner(1, -2); // the hunter joins after the save, as his command 130 does
        assertEquals(2, GameCanvas.partyCount);
        Phone.keys(-7, -2, -2, -5, -5); // back, the title entry, yes
        Phone.waitForScreen(3);

        Phone.keys(-2, -5); // continue
        Phone.waitForScreen(18);
        Phone.pressUntil(-5, () -> Phone.screen() == 5); // slot 0, yes
        Phone.waitForPlay();
        PlayerCharacter hero = GameCanvas.players[0];
        assertEquals(1, GameCanvas.mapId);
        assertEquals(600, hero.money);
        assertEquals(2, GameCanvas.hud.itemStock[0][1]);
        assertEquals(0, GameCanvas.hud.questState[0]);
        assertEquals(2, GameCanvas.dialog.eventStates[0][0]);
        assertEquals("the save has no partner", 1, GameCanvas.partyCount);
    }
}
