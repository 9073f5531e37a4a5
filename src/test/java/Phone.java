import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: runs GameMIDlet in MicroEmulator's headless device, in this JVM, and presses its
 * keys the way the emulator does. Keys are the device codes: -1 up, -2 down, -3 left, -4 right,
 * -5 fire, -6 left soft key, -7 right soft key, 48..57 the digits.
 */
public class Phone {

    /** Starts the MIDlet, accepts the startup prompt and waits until the game canvas shows. */
    public static void start() throws Exception {
        Thread emulator = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
            }
        };
        emulator.setDaemon(true);
        emulator.start();
        waitFor("the startup prompt", new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getMIDletAccess() != null && display() != null && current() instanceof javax.microedition.lcdui.Alert;
            }
        });
        Displayable prompt = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        display().commandAction((Command) ((Vector) commands.invoke(prompt)).elementAt(0), prompt);
        waitFor("the game canvas", new Callable<Boolean>() {
            public Boolean call() {
                return current() instanceof GameCanvas;
            }
        });
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets the game run a few frames. */
    public static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(250);
        display().keyReleased(key);
        Thread.sleep(250);
    }

    /** Holds a key down for some time, as a player walks. */
    public static void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        Thread.sleep(500);
    }

    /** From the start: the title menu's first entry, one intro page, then the skip key. */
    public static void newGame() throws Exception {
        start();
        waitForScreen(20);
        press(-5);
        waitForScreen(3);
        press(-5);
        waitForScreen(16);
        waitFor("the first intro page", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Integer) get(GameCanvas.class, "subState")).intValue() == 2;
            }
        });
        while (GameCanvas.animFrame == 0) {
            press(-5);
        }
        press(-7);
        waitForPlay();
    }

    public static void waitForPlay() throws Exception {
        waitFor("play", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screen() == 5 && GameCanvas.gameState == 4;
            }
        });
    }

    /** Presses each key in turn. */
    public static void keys(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /** Presses a key until the condition holds, as a player who waits for a dialog to finish. */
    public static void pressUntil(int key, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 30 && !condition.call(); i++) {
            press(key);
        }
    }

    /** Talks to the village head in front of the start until his gift of 100 gold has landed. */
    public static void takeTheVillageHeadsGift() throws Exception {
        pressUntil(-5, () -> GameCanvas.players[0].money != 500 && GameCanvas.gameState == 4);
    }

    /** GameCanvas's current screen id, which it keeps private. */
    public static int screen() throws Exception {
        return ((Integer) get(GameCanvas.class, "screenId")).intValue();
    }

    public static Object get(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void waitForScreen(final int id) throws Exception {
        waitFor("screen " + id, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screen() == id;
            }
        });
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
