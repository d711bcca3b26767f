/*
 * Checks that PlayerFactory turns a MIDI stream into a Player backed by Android's MediaPlayer.
 * ShadowMediaPlayer's create listener captures that MediaPlayer, and its media-info provider
 * decides how long a source plays or whether it loads at all. The tests follow a player through
 * realize, prefetch, start and stop, a loop count that runs out, the silent fallback and the
 * volume control.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.belbero.g4dmjhcn.AppActivity;

import java.io.ByteArrayInputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    /** A MIDI file of one track that holds only its end. */
    private static final byte[] MIDI = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xFF, 0x2F, 0};

    private AppActivity host;

    @Before
    public void startApp() {
        // setup creates, starts and resumes the activity, so a live host exists before each test;
        // the volume test reads its AudioManager.
        host = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void midiStreamPlaysThroughPlayerFactory() throws Exception {
        final MediaPlayer[] made = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> made[0] = mediaPlayer);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        Player player = PlayerFactory.createPlayer(new ByteArrayInputStream(MIDI), "audio/midi");
        player.realize();
        // The state codes expected after realize, prefetch and start are 200, 300 and 400, and
        // stop goes back to 300.
        assertEquals(200, player.getState());
        player.prefetch();
        assertEquals(300, player.getState());
        // A loop count of -1 shows on the MediaPlayer as looping.
        player.setLoopCount(-1);
        player.start();
        assertEquals(400, player.getState());
        assertTrue(made[0].isPlaying());
        assertTrue(made[0].isLooping());
        player.stop();
        assertEquals(300, player.getState());
        assertFalse(made[0].isPlaying());
    }

    @Test
    public void finiteLoopCountEndsAndTheSoundCanPlayAgain() throws Exception {
        final MediaPlayer[] made = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> made[0] = mediaPlayer);
        // Each play lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        Player player = PlayerFactory.createPlayer(new ByteArrayInputStream(MIDI), "audio/midi");
        player.setLoopCount(3);
        // start is called straight after creation, without realize or prefetch.
        player.start();
        // Three one-second plays take 3000 ms, so the third is still playing at 2500 ms and all
        // have ended by 3500 ms.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(made[0].isPlaying());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertFalse(made[0].isPlaying());
        assertEquals(300, player.getState());

        // The same player starts again after its loops run out.
        player.start();
        assertTrue(made[0].isPlaying());
    }

    @Test
    public void streamThePlayerCannotTakeGivesASilentPlayer() throws Exception {
        // With no media info the shadow player cannot load the stream, and the factory must return
        // an EmptyPlayer instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        Player player = PlayerFactory.createPlayer(new ByteArrayInputStream(MIDI), "audio/midi");
        assertTrue(player instanceof EmptyPlayer);
    }

    @Test
    public void volumeControlSetsTheMusicVolume() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Player player = PlayerFactory.createPlayer(new ByteArrayInputStream(MIDI), "audio/midi");
        // The game's level 2 of 0..3.
        assertEquals(11, ((IndexMapper) player.getControls()[0]).mapIndex(66));
        AudioManager audio = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
        // The 11 that mapIndex returned is the volume now set on the music stream.
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
