/*
 * Drives the start menu, system menu, main menu and shop from a fresh GamePlay, which already
 * waits at the start menu. Keys go in through GamePlay.press, and each step waits with until for a
 * method name to appear on, or leave, the game thread's stack. Menus are walked by counting UP and
 * DOWN presses from known cursor places, so the tests depend on the order of the menus' entries.
 * The After hook brings a running game back to the start menu, exits it, and tears down the
 * activity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GamePlay.DOWN;
import static unnamed.GamePlay.FIRE;
import static unnamed.GamePlay.LEFT_SOFT;
import static unnamed.GamePlay.RIGHT_SOFT;
import static unnamed.GamePlay.UP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    /** Script 2 of the data set: the shopkeeper's line, then the shop of items 1 to 3. */
    private static final int SHOP_SCRIPT = 2;

    /**
     * Built fresh before each test; it holds the activity controller, the view and the game
     * thread.
     */
    private GamePlay p;

    @Before
    public void start() {
        p = new GamePlay();
    }

    @After
    public void stop() {
        // A test that already exited leaves the thread dead, and then only the activity is torn
        // down.
        if (p.game.isAlive()) {
            // On a map, the system menu's entry two UP presses away, once confirmed, returns to
            // the start menu, the same path the save test takes.
            if (GameMain.getScene() != null) {
                p.press(RIGHT_SOFT);
                p.until(() -> p.in("runSystemMenu"));
                p.press(UP);
                p.press(UP);
                p.press(FIRE);
                p.until(() -> p.in("confirmDialog"));
                p.press(FIRE);
            }
            // Passes 0, which assumes the start menu cursor rests on its first entry.
            exitFromStartMenu(0);
        }
        p.controller.pause().stop().destroy();
    }

    @Test
    public void startMenuTurnsSoundOnAndOffShowsAboutAndExits() {
        assertFalse(GameUtil.soundOn);
        // From the first entry, two DOWN presses reach sound. Each FIRE toggles it, and waiting
        // for toggleSound to leave the stack keeps the next press from landing mid-toggle.
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> GameUtil.soundOn && !p.in("toggleSound"));
        p.press(FIRE);
        p.until(() -> !GameUtil.soundOn && !p.in("toggleSound"));
        // Cursor 2 plus two presses is entry 4, the about panel, which is why exitFromStartMenu is
        // given 4.
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showPanel"));
        p.press(FIRE);
        p.until(() -> !p.in("showPanel"));
        exitFromStartMenu(4);
        assertTrue(p.controller.get().isFinishing());
    }

    @Test
    public void newGameSavesToASlotThatLoadsFromTheStartMenu() throws Exception {
        newGame();
        // A value no new game starts with, so the load can be told apart.
        Mate.gold = 1234;
        p.press(RIGHT_SOFT);
        p.until(() -> p.in("runSystemMenu"));
        p.press(FIRE);
        p.until(() -> p.in("saveSlots"));
        p.press(FIRE);
        p.until(() -> !p.in("saveSlots"));
        // The save went to the slot loadFlags reports at index 1, and index 0 stays empty.
        assertFalse(GameMain.loadFlags()[0]);
        assertTrue(GameMain.loadFlags()[1]);
        // Zeroed so that 1234 can come back only from the load.
        Mate.gold = 0;
        p.press(UP);
        p.press(UP);
        p.press(FIRE);
        p.until(() -> p.in("confirmDialog"));
        p.press(FIRE);
        p.until(() -> p.in("runStartMenu"));
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("saveSlots"));
        // Moves to the second slot, which holds no save.
        p.press(DOWN);
        p.press(FIRE);
        // The empty second slot is refused and the list stays.
        p.until(() -> p.in("showToast"));
        assertTrue(p.in("saveSlots"));
        p.until(() -> !p.in("showToast"));
        p.press(UP);
        p.press(FIRE);
        p.until(() -> GameMain.getScene() != null && p.in("drawFrame"));
        assertEquals(1234, Mate.gold);
    }

    @Test
    public void mainMenuShowsStatusSkillsMissionsAndEquipsFromItems() {
        newGame();
        Item item = Mate.getItems()[0];
        p.press(LEFT_SOFT);
        p.until(() -> p.in("mainMenu"));
        p.press(FIRE);
        p.until(() -> p.in("showMateStatus"));
        p.press(FIRE);
        p.until(() -> !p.in("showMateStatus"));
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showSkills"));
        p.press(RIGHT_SOFT);
        p.until(() -> !p.in("showSkills"));
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("runInventory"));
        p.press(FIRE);
        p.until(() -> p.in("showToast"));
        p.until(() -> !p.in("showToast"));
        // Equipment is indexed by item type, so the first item is now worn in its type's place.
        assertEquals(item.itemId, GameMain.getMate(0).equipment[item.type]);
        p.press(RIGHT_SOFT);
        p.until(() -> !p.in("runInventory"));
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showMissions"));
        p.press(RIGHT_SOFT);
        p.until(() -> !p.in("showMissions"));
        p.press(RIGHT_SOFT);
        p.until(() -> !p.in("mainMenu"));
    }

    @Test
    public void shopSellsWhatTheGoldCoversAndRefusesTheRest() {
        newGame();
        int gold = Mate.gold;
        // Queues the shop script on the map, with no walk to a shopkeeper needed.
        GameMain.getScene().queueSpecialEvent(SHOP_SCRIPT);
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        p.until(() -> p.in("showShopMenu"));
        // The second shop entry, priced here by attr15 of a fresh Item(2, 1); it stacks onto the
        // first inventory entry, raising its count to 2.
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showToast"));
        p.until(() -> !p.in("showToast"));
        assertEquals(gold - new Item(2, 1).attr15, Mate.gold);
        assertEquals(2, Mate.getItems()[0].param);
        // The third entry, which the remaining gold does not cover, leaves both gold and the
        // inventory unchanged.
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showToast"));
        p.until(() -> !p.in("showToast"));
        assertEquals(gold - new Item(2, 1).attr15, Mate.gold);
        assertEquals(1, Mate.getItems().length);
        p.press(RIGHT_SOFT);
        p.until(() -> !p.in("showShopMenu"));
    }

    /** The first entry of the start menu: the first map with the player and a party of one. */
    private void newGame() {
        p.press(FIRE);
        p.until(() -> GameMain.getScene() != null && p.in("drawFrame"));
        assertEquals(1, GameMain.getLevel());
        assertNotNull(GameMain.getScene().getTarget());
        assertEquals(1, GameMain.getParty().length);
    }

    /** Exit is the sixth entry of the start menu; yes stops the game. */
    private void exitFromStartMenu(int cursor) {
        p.until(() -> p.in("runStartMenu"));
        // Presses DOWN 5 - cursor times to reach the entry at index 5. From cursor 4 that is one
        // press; from 0 it is five.
        for (int i = cursor; i < 5; i++) {
            p.press(DOWN);
        }
        p.press(FIRE);
        p.until(() -> p.in("confirmDialog"));
        p.press(FIRE);
        // A confirmed exit ends the game thread, and this waits until it is no longer alive.
        p.until(() -> !p.game.isAlive());
    }
}
