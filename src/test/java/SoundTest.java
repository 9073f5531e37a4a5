import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class SoundTest {

    /** The file MusicPlayer has loaded into its media player, "" when none. */
    static String track() throws Exception {
        Field instance = MusicPlayer.class.getDeclaredField("instance");
        Field fn = MusicPlayer.class.getDeclaredField("fn");
        instance.setAccessible(true);
        fn.setAccessible(true);
        return (String) fn.get(instance.get(null));
    }

    @Test
    public void theSoundPromptAndSettingsSetTheLevelAndLevelZeroPlaysNothing() throws Exception {
        Phone.start();
        Phone.waitForScreen(20);
        assertEquals(1, SoundMenu.soundLevel[0]);
        Phone.press(-4); // louder, with the settings tune
        assertEquals(2, SoundMenu.soundLevel[0]);
        Phone.waitFor("the settings tune", () -> "soundset.mid".equals(track()));
        Phone.waitFor("the settings tune to start", () -> MusicPlayer.isPlaying());
        Phone.press(-5);
        Phone.waitForScreen(3);

        Phone.keys(-2, -2, -5); // the title's sound settings
        Phone.waitForScreen(6);
        Phone.press(-3);
        Phone.waitFor("the settings tune", () -> "soundset.mid".equals(track()));
        Phone.press(-3);
        assertEquals(0, SoundMenu.soundLevel[0]);
        Phone.press(-5);
        Phone.waitForScreen(3);
        Phone.press(-5); // a new game's intro, which plays menu.mid when the sound is on
        Phone.waitForScreen(16);
        Thread.sleep(1500);
        assertEquals("the settings tune stays the last one played", "soundset.mid", track());
    }
}
