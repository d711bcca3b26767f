package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static unnamed.GamePlay.DOWN;
import static unnamed.GamePlay.FIRE;
import static unnamed.GamePlay.LEFT;
import static unnamed.GamePlay.LEFT_SOFT;
import static unnamed.GamePlay.RIGHT;
import static unnamed.GamePlay.RIGHT_SOFT;
import static unnamed.GamePlay.player;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

import org.briviro.core.BriviroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The hill's ride and the cutscene in its clearing, and what the cutscene gives: a title and a
 * rage skill (the README's world section), played from the app's start with the keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HillStoryTest {

    /**
     * The item id of the title and the skill index of the rage skill that the cutscene gives.
     */
    private static final int TITLE = 5;
    private static final int RAGE_SKILL = 6;

    @Test
    public void weatherIsSnowInTheVillageAndLeavesOnTheHill() {
        // There is no @After here: each test builds its own GamePlay.
        GamePlay p = new GamePlay();
        p.newGame();
        // A weather's first drawing seeds its particles in the scene, the leaves with their actor.
        GameScene village = GameMain.getScene();
        // snowReady is set only once the village's snow has been drawn.
        p.until(() -> (Boolean) GamePlay.get(GameScene.class, village, "snowReady"));
        p.stepTo(56, 88);
        p.toTheHill();
        GameScene hill = GameMain.getScene();
        // leftBird exists only after the hill's leaves have been drawn.
        p.until(() -> GamePlay.get(GameScene.class, hill, "leftBird") != null);
        // The leaves are drawn on the next frames without an error.
        int frame = GameMain.getFrameCount();
        p.until(() -> GameMain.getFrameCount() > frame + 2);
        assertFalse(p.in("showError"));
        // The hill's scene never seeds snow.
        assertFalse((Boolean) GamePlay.get(GameScene.class, hill, "snowReady"));
    }

    @Test
    public void rideCarriesThePlayerToTheClearingWhoseCutsceneEndsInTheVillage() {
        GamePlay p = new GamePlay();
        p.newGame();
        p.joinTheElder();
        Mate hero = GameMain.getMate(0);
        p.toTheHill();
        GameScene hill = GameMain.getScene();
        rideToTheClearing(p);
        // The cutscene's letterbox bars show on its frames: black at the top, the map below.
        p.until(() -> {
            Bitmap screen = BriviroView.screenBitmap;
            // The pixel at (2, 2) sits in the top bar. Halfway down the screen the map must show,
            // or a plain black frame would pass.
            return screen.getPixel(2, 2) == Color.BLACK && screen.getPixel(2, screen.getHeight() / 2) != Color.BLACK;
        });
        // The ride went down its route; its end pushed the player onto the clearing's trigger.
        Actor ride = GameMain.getScene().getActor(7);
        // The ride, actor 7, stops at (24, 296), and the player is left 30 below it at (24, 326).
        assertEquals(24, ride.posX);
        assertEquals(296, ride.posY);
        assertEquals(24, player().posX);
        assertEquals(326, player().posY);
        watchTheCutscene(p);
        // The walk it queued was walked and dropped.
        assertEquals(0, ((ActorList) GamePlay.get(StoryScene.class, hill, "paths")).count);
        assertEquals(120, player().posX);
        assertEquals(88, player().posY);
        p.press(LEFT);
        // Only a queue left empty lets the key move the player again.
        assertTrue(player().posX < 120);
        // The monk's gifts, and 吴佩儿 gone home.
        assertArrayEquals(new byte[] {0}, GameMain.getPartyIds());
        // The party is back to the hero alone and variable 51 is cleared.
        assertEquals(0, ScriptRunner.variables[51]);
        assertEquals(3200, Mate.gold);
        assertEquals(3, hero.level);
        assertEquals(30, hero.exp);
        assertTrue(Arrays.stream(hero.getActiveSkills()).anyMatch(s -> s.index == RAGE_SKILL));
        assertTrue(Arrays.stream(Mate.getItems()).anyMatch(i -> i.itemId == TITLE));
        // Variable 61 is set to 1 by the cutscene.
        assertEquals(1, ScriptRunner.variables[61]);
    }

    @Test
    public void titleIsWornFromTheInventoryAndRaisesTheAttack() {
        GamePlay p = afterTheCutscene();
        Mate hero = GameMain.getMate(0);
        int attack = hero.attack2;
        int magic = hero.magic;
        int crit = hero.crit;
        // A title with a magic and a crit bonus adds each to its own stat.
        Item.attr10Table[TITLE] = 3;
        Item.attr11Table[TITLE] = 4;
        p.press(LEFT_SOFT);
        p.until(() -> p.in("mainMenu"));
        p.press(DOWN);
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("runInventory"));
        // Items first: the cloth of a new game, then the title.
        p.press(DOWN);
        p.press(FIRE);
        p.until(() -> p.in("showToast"));
        assertEquals(TITLE, hero.equipment[0]);
        assertEquals(attack + 5, hero.attack2);
        assertEquals(magic + 3, hero.magic);
        assertEquals(crit + 4, hero.crit);
        p.until(() -> !p.in("showToast"));
        // The first RIGHT_SOFT closes the inventory, the second the main menu.
        p.press(RIGHT_SOFT);
        p.press(RIGHT_SOFT);
        p.until(p::onMap);
    }

    @Test
    public void rageSkillIsRefusedBelowAHundredRageAndEmptiesItWhenUsed() {
        GamePlay p = afterTheCutscene();
        Mate hero = GameMain.getMate(0);
        // Walk right to x 184, then down until y 232 or until a battle starts on the way.
        p.hold(RIGHT, () -> player().posX >= 184);
        p.hold(DOWN, () -> player().posY >= 232 || p.in("runBattle"));
        // Chasing actor 7 starts the battle, and the hero, party member 0, must have the first
        // turn.
        p.chase(GameMain.getScene().getActor(7));
        assertEquals(0, p.heroTurn());
        Skill[] skills = hero.getActiveSkills();
        int n = 0;
        // The loop relies on the cutscene having put the rage skill among the active skills.
        while (skills[n].index != RAGE_SKILL) {
            n++;
        }
        // RIGHT moves to the skill command, and FIRE opens the list.
        p.press(RIGHT);
        p.press(FIRE);
        p.until(() -> p.in("openSkills"));
        for (int i = 0; i < n; i++) {
            p.press(DOWN);
        }
        p.press(FIRE);
        p.until(() -> p.in("showToast"));
        assertTrue(hero.rage < 100);
        p.until(() -> !p.in("showToast"));
        // With rage at 100, FIRE on the same row now casts, and the cast empties the rage.
        hero.rage = 100;
        p.press(FIRE);
        p.until(() -> hero.rage < 100);
    }

    /** A called script that runs past its last row goes on after the call, not into it again. */
    @Test
    public void calledScriptReturnsPastItsCall() throws Exception {
        // Script 0 calls script 1, then sets variable 91; script 1 sets variable 90 and has no return row.
        GamePlay.set(ScriptRunner.class, null, "scripts", new short[][][] {
                {{-2, 1, 11, 1}, {-7, 2, 11, 91, 11, 1}}, {{-7, 2, 11, 90, 11, 1}}});
        // The call stack and its depth are static, so they are reset so that no earlier run leaves
        // entries behind.
        GamePlay.set(ScriptRunner.class, null, "callStack", new short[8][2]);
        GamePlay.set(ScriptRunner.class, null, "stackDepth", (byte) 0);
        ScriptRunner.variables = new byte[100];
        // The run goes on a daemon thread joined for five seconds, so a script that loops forever
        // fails the test instead of hanging it.
        Thread run = new Thread(() -> ScriptRunner.run(0));
        run.setDaemon(true);
        run.start();
        run.join(5000);
        boolean ended = !run.isAlive();
        // The runner is stopped before the asserts, so a failing assert never leaves it running.
        ScriptRunner.stop();
        assertTrue(ended);
        assertEquals(1, ScriptRunner.variables[90]);
        assertEquals(1, ScriptRunner.variables[91]);
    }

    /** A new game walked to the hill, ridden to the clearing, and the cutscene watched. */
    private static GamePlay afterTheCutscene() {
        GamePlay p = new GamePlay();
        p.newGame();
        p.stepTo(56, 88);
        p.toTheHill();
        rideToTheClearing(p);
        watchTheCutscene(p);
        return p;
    }

    /** From the hill's arrival onto the ride, which goes down to the clearing. */
    private static void rideToTheClearing(GamePlay p) {
        p.stepTo(120, 104);
        // LEFT is held until the ride starts moving, which means the player is on it.
        p.hold(LEFT, () -> GameMain.getScene().getActor(7).moving);
        p.until(() -> p.in("runScriptCommand"));
    }

    /** FIRE through the cutscene's lines until the player stands in the village again. */
    private static void watchTheCutscene(GamePlay p) {
        // The test is done only when the scene is level 1 again and the player is on the map.
        p.pressUntil(FIRE, () -> GameMain.getScene() != null && GameMain.getScene().getLevel() == 1 && p.onMap());
    }
}
