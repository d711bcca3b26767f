package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.belbero.g4dmjhcn.AppActivity;
import com.jalsatix.midlet.XMIDlet;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.briviro.core.BriviroView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's screens driven from the app's start: keys go in through the app's view, and the
 * screen the game thread is in is read off its stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

    private static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    private static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    private static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
    private static final int LEFT_SOFT = KeyEvent.KEYCODE_SOFT_LEFT;
    private static final int RIGHT_SOFT = KeyEvent.KEYCODE_SOFT_RIGHT;

    /** Script 2 of the data set: the shopkeeper's line, then the shop of items 1 to 3. */
    private static final int SHOP_SCRIPT = 2;

    private ActivityController<AppActivity> controller;
    private View view;
    private Thread game;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        view = controller.get().findViewById(BriviroView.DEFAULT_ID);
        game = XMIDlet.core.gameThread;
        // Fire skips the intro once it plays.
        until(() -> in("playIntroScene") || in("runStartMenu"));
        if (!in("runStartMenu")) {
            key(FIRE);
        }
        until(() -> in("runStartMenu"));
    }

    @After
    public void stop() {
        if (game.isAlive()) {
            if (GameMain.getScene() != null) {
                key(RIGHT_SOFT);
                until(() -> in("runMainLoop"));
                key(UP);
                key(UP);
                key(FIRE);
                until(() -> in("confirmDialog"));
                key(FIRE);
            }
            exitFromStartMenu(0);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void startMenuTurnsSoundOnAndOffShowsAboutAndExits() {
        assertFalse(GameUtil.muted);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        // muted set means the music plays.
        until(() -> GameUtil.muted && !in("toggleSound"));
        key(FIRE);
        until(() -> !GameUtil.muted && !in("toggleSound"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        until(() -> in("showPanel"));
        key(FIRE);
        until(() -> !in("showPanel"));
        exitFromStartMenu(4);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void newGameSavesToASlotThatLoadsFromTheStartMenu() throws Exception {
        newGame();
        Mate.gold = 1234;
        key(RIGHT_SOFT);
        until(() -> in("runMainLoop"));
        key(FIRE);
        until(() -> in("saveSlots"));
        key(FIRE);
        until(() -> !in("saveSlots"));
        assertFalse(GameMain.loadFlags()[0]);
        assertTrue(GameMain.loadFlags()[1]);
        Mate.gold = 0;
        key(UP);
        key(UP);
        key(FIRE);
        until(() -> in("confirmDialog"));
        key(FIRE);
        until(() -> in("runStartMenu"));
        key(DOWN);
        key(FIRE);
        until(() -> in("saveSlots"));
        key(DOWN);
        key(FIRE);
        // The empty second slot is refused and the list stays.
        until(() -> in("showToast"));
        assertTrue(in("saveSlots"));
        until(() -> !in("showToast"));
        key(UP);
        key(FIRE);
        until(() -> GameMain.getScene() != null && in("drawFrame"));
        assertEquals(1234, Mate.gold);
    }

    @Test
    public void mainMenuShowsStatusSkillsMissionsAndEquipsFromItems() {
        newGame();
        Item item = Mate.getItems()[0];
        key(LEFT_SOFT);
        until(() -> in("mainMenu"));
        key(FIRE);
        until(() -> in("showMateStatus"));
        key(FIRE);
        until(() -> !in("showMateStatus"));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        until(() -> in("showSkills"));
        key(RIGHT_SOFT);
        until(() -> !in("showSkills"));
        key(DOWN);
        key(FIRE);
        until(() -> in("runInventory"));
        key(FIRE);
        until(() -> in("showToast"));
        until(() -> !in("showToast"));
        assertEquals(item.itemId, GameMain.getStage(0).equipment[item.type]);
        key(RIGHT_SOFT);
        until(() -> !in("runInventory"));
        key(DOWN);
        key(FIRE);
        until(() -> in("showMissions"));
        key(RIGHT_SOFT);
        until(() -> !in("showMissions"));
        key(RIGHT_SOFT);
        until(() -> !in("mainMenu"));
    }

    @Test
    public void shopSellsWhatTheGoldCoversAndRefusesTheRest() {
        newGame();
        int gold = Mate.gold;
        GameMain.getScene().queueSpecialEvent(SHOP_SCRIPT);
        until(() -> in("showTextPanel"));
        key(FIRE);
        until(() -> in("showShopMenu"));
        key(DOWN);
        key(FIRE);
        until(() -> in("showToast"));
        until(() -> !in("showToast"));
        assertEquals(gold - new Item(2, 1).attr15, Mate.gold);
        assertEquals(2, Mate.getItems()[0].param);
        key(DOWN);
        key(FIRE);
        until(() -> in("showToast"));
        until(() -> !in("showToast"));
        assertEquals(gold - new Item(2, 1).attr15, Mate.gold);
        assertEquals(1, Mate.getItems().length);
        key(RIGHT_SOFT);
        until(() -> !in("showShopMenu"));
    }

    /** The first entry of the start menu: the first map with the player and a party of one. */
    private void newGame() {
        key(FIRE);
        until(() -> GameMain.getScene() != null && in("drawFrame"));
        assertEquals(1, GameMain.getLevel());
        assertNotNull(GameMain.getScene().getTarget());
        assertEquals(1, GameMain.getLevelStages().length);
    }

    /** Exit is the sixth entry of the start menu; yes stops the game. */
    private void exitFromStartMenu(int cursor) {
        until(() -> in("runStartMenu"));
        for (int i = cursor; i < 5; i++) {
            key(DOWN);
        }
        key(FIRE);
        until(() -> in("confirmDialog"));
        key(FIRE);
        until(() -> !game.isAlive());
    }

    /** One press and release of an Android key; the game sees it in its next frame. */
    private void key(int code) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        run(150);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run(300);
    }

    private boolean in(String method) {
        for (StackTraceElement e : game.getStackTrace()) {
            if (e.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    private void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; game thread at " + game.getStackTrace()[0]);
            }
            run(20);
        }
    }

    /** Lets the game thread run in real time, the main looper's clock alike. */
    private static void run(int millis) {
        for (int t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
