package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GamePlay.DOWN;
import static unnamed.GamePlay.FIRE;
import static unnamed.GamePlay.LEFT;
import static unnamed.GamePlay.RIGHT_SOFT;
import static unnamed.GamePlay.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The story screens that the NPCs of the shipped world open (the README's world section), played
 * from the app's start with the direction keys and FIRE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryScreensTest {

    /** 金疮药, one in a new game. */
    private static final int POTION = 181;

    @Test
    public void gambleWinsOrLosesAHundredAndIsRefusedWhenTheGoldIsShort() {
        GamePlay p = new GamePlay();
        p.newGame();
        // Left of the gambler.
        p.stepTo(216, 104);
        talk(p);
        // The bet can be placed only while both runGamble and choose are showing.
        p.until(() -> p.in("runGamble") && p.in("choose"));
        int gold = Mate.gold;
        p.press(FIRE);
        p.until(() -> p.in("showMessage"));
        // A win or a loss moves the gold by exactly 100, so this holds either way.
        assertEquals(100, Math.abs(Mate.gold - gold));
        p.press(FIRE);
        p.until(() -> !p.in("showMessage"));
        // 50 is below the 100 stake, so the next bet is refused with a toast and the gold stays at
        // 50.
        Mate.gold = 50;
        p.press(FIRE);
        p.until(() -> p.in("showToast"));
        assertEquals(50, Mate.gold);
        p.until(() -> !p.in("showToast"));
        // Two DOWNs reach the third option, which leaves the gambler and does not change the gold.
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.until(p::onMap);
        assertEquals(50, Mate.gold);
    }

    @Test
    public void teachersMenuOpensTheTutorialTheAchievementsOrSaysGoodbye() {
        GamePlay p = new GamePlay();
        p.newGame();
        // Left of the teacher.
        p.stepTo(216, 152);
        talk(p);
        p.until(() -> p.in("pickMenuOption"));
        p.press(FIRE);
        // The tutorial's picture and text, until the back key.
        p.until(() -> !p.in("pickMenuOption"));
        assertFalse(p.in("showError"));
        // pressUntil keeps pressing the back key until the map returns, however many screens the
        // tutorial shows.
        p.pressUntil(RIGHT_SOFT, p::onMap);
        // The first option must not have opened the achievements.
        assertFalse(p.in("checkAchievements"));
        talk(p);
        p.until(() -> p.in("pickMenuOption"));
        // One DOWN selects the second option, the achievements.
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("checkAchievements") && p.in("showPanel"));
        p.press(FIRE);
        p.until(p::onMap);
        talk(p);
        p.until(() -> p.in("pickMenuOption"));
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        p.until(p::onMap);
    }

    @Test
    public void yesNoAndAffectionAnswersChangeWhatFollows() {
        GamePlay p = new GamePlay();
        p.newGame();
        // The herb boy: no gets a word, yes opens the inventory.
        p.stepTo(56, 216);
        p.walkUntilBlocked(LEFT);
        p.press(FIRE);
        p.until(() -> p.in("confirmDialog"));
        // DOWN selects no.
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        p.until(p::onMap);
        p.press(FIRE);
        p.until(() -> p.in("confirmDialog"));
        p.press(FIRE);
        p.until(() -> p.in("runInventory"));
        p.press(RIGHT_SOFT);
        p.until(p::onMap);
        // 吴大婶: the teasing answer gets a laugh, the kind one a potion, once.
        p.stepTo(55, 264);
        p.walkUntilBlocked(LEFT);
        assertEquals(1, Mate.getMaterialCount(POTION));
        // The teasing answer comes first, then the kind one twice. The potions go 1, 2, 2, so only
        // the first kind answer gives one.
        for (int answer : new int[] {1, 0, 0}) {
            p.press(FIRE);
            p.until(() -> p.in("pickAffectionOption"));
            if (answer == 1) {
                p.press(DOWN);
            }
            p.press(FIRE);
            p.until(() -> p.in("showTextPanel"));
            p.press(FIRE);
            p.until(p::onMap);
            assertEquals(answer == 1 ? 1 : 2, Mate.getMaterialCount(POTION));
        }
        // The exchange leaves script variable 59 at 1.
        assertEquals(1, ScriptRunner.variables[59]);
    }

    @Test
    public void boatmansEndingRunsTheCreditsAndTheEndingTextToTheTitle() {
        GamePlay p = new GamePlay();
        p.newGame();
        p.stepTo(56, 88);
        p.toTheHill();
        p.walkUntilBlocked(LEFT);
        // The boatman stops the walk at x 55.
        assertEquals(55, player().posX);
        talk(p);
        p.until(() -> p.in("pickMenuOption"));
        p.press(FIRE);
        p.until(() -> p.in("showCredits"));
        // The credits' pictures pass on FIRE; the scrolling text then waits for the back key.
        p.pressUntil(RIGHT_SOFT, () -> p.in("scrollText"));
        p.until(() -> p.in("runStartMenu"));
        // Back at the title there is no scene, but the game thread is still running.
        assertNull(GameMain.getScene());
        assertTrue(p.game.isAlive());
    }

    /** FIRE at the NPC touched, and FIRE again to close its first line. */
    private static void talk(GamePlay p) {
        p.press(FIRE);
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        // Waiting for the panel to close keeps the next FIRE from landing on it.
        p.until(() -> !p.in("showTextPanel"));
    }
}
