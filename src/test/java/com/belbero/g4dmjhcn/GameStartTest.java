/*
 * Starts the activity in a 320x480 configuration and waits until the game has painted five more
 * frames than before. It then checks that the game thread is still alive, the canvas width and
 * that graphics exist.
 */
package com.belbero.g4dmjhcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsatix.midlet.XMIDlet;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.GameCanvas;
import unnamed.GameMain;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class GameStartTest {

    /** The app's start makes XMIDlet start GameMain's thread, which loads the game and paints its frames. */
    @Test
    public void appStartReachesTheGamesFirstFrames() throws Exception {
        int before = GameMain.getFrameCount();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Polls every 50 ms, for at most 60 s of loop time. The sleep lets the game thread run in
        // real time while the main looper's clock advances by the same amount.
        for (int t = 0; t < 60000 && GameMain.getFrameCount() < before + 5; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(XMIDlet.core.gameThread.isAlive());
        assertEquals(240, GameCanvas.getScreenWidth());
        assertTrue(GameCanvas.getGraphics() != null && GameMain.getFrameCount() >= before + 5);
    }
}
