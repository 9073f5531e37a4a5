/*
 * Drives the messenger's paid text twice. First the stub sms connection throws on every send, so
 * the dialog reaches its refusal and the gold stays at 500. Then, with PaidSms registered for the
 * sms scheme, the same talk succeeds and the gold reaches 1000.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsTest {

    /** Test-only stand-in for a billing service that takes the payment: every send goes through. */
    static class PaidSms extends ConnectorAdapter {
        /**
         * Ignores the name, mode and timeout flag and builds a new connection on each call, whose
         * send returns normally.
         */
        public Connection open(String name, int mode, boolean timeouts) {
            return new MessageConnection() {
                public Message newMessage(String type) {
                    // The setters keep nothing, since the test checks only the reward.
                    return new TextMessage() {
                        public void setAddress(String address) {
                        }

                        public void setPayloadText(String text) {
                        }
                    };
                }

                public void send(Message message) {
                }

                public void close() {
                }
            };
        }
    }

    @Test
    public void theUnpaidTextIsRefusedAndAPaidOneBringsTheReward() throws Exception {
        Phone.newGame();
        PlayerCharacter hero = GameCanvas.players[0];
        GameCanvas.loadMap("shanpo", 26, 6); // in front of the messenger
        Phone.waitForPlay();
        EventScreen dialog = GameCanvas.dialog;
        // Presses fire until the dialog's mode is 5, the refusal, with nothing sent.
        Phone.pressUntil(-5, () -> dialog.mode == 5); // the refusal
        assertFalse(dialog.waitThread.isSent());
        Phone.press(-5);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(500, hero.money);

        // Later opens of sms addresses go to PaidSms. 1000 is the 500 start plus a 500 reward.
        ImplFactory.registerGCF("sms", new PaidSms());
        Phone.pressUntil(-5, () -> hero.money != 500 && GameCanvas.gameState == 4);
        assertEquals(1000, hero.money);
    }
}
