package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static unnamed.GamePlay.DOWN;
import static unnamed.GamePlay.FIRE;
import static unnamed.GamePlay.LEFT;
import static unnamed.GamePlay.RIGHT;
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
 * The game's jobs on its maps, played from the app's start with the direction keys and FIRE, in
 * the shipped world (the README's world section): the first map's player starts at (120, 88).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {

    /** 金疮药, the restore item: one in a new game, two in the chest. */
    private static final int POTION = 181;

    /** Skipping the intro fills the screen white, and the fade's frames darken that white. */
    @Test
    public void skippingTheIntroFadesItsWhite() {
        // false: waits at the intro so the test presses the skip itself.
        GamePlay p = new GamePlay(false);
        boolean[] shaded = {false};
        p.press(FIRE);
        p.until(() -> {
            // While the fade's frames exist, the screen holds the skip's white and their shade.
            if (GamePlay.get(GameGraphics.class, null, "animationFrames") != null) {
                // Only the centre pixel is sampled. Any non-white there while the frames exist
                // counts as shade.
                Bitmap screen = BriviroView.screenBitmap;
                shaded[0] |= screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2) != Color.WHITE;
            }
            // The fade is over once the start menu runs, so shade must have been seen by then.
            return p.in("runStartMenu");
        });
        assertTrue(shaded[0]);
    }

    @Test
    public void walkingStopsAtWallsAndTalkingToTheElderRunsHisScript() {
        GamePlay p = new GamePlay();
        p.newGame();
        assertEquals(120, player().posX);
        p.press(LEFT);
        // One LEFT press moves the player left and keeps his row.
        assertTrue(player().posX < 120);
        assertEquals(88, player().posY);
        p.joinTheElder();
        // The elder's tile is blocked: the player stops flush below it.
        assertEquals(72, player().posX);
        assertEquals(54, player().posY);
        assertArrayEquals(new byte[] {0, 1}, GameMain.getPartyIds());
        assertTrue(Mate.saveFlags[1]);
        assertEquals(1, ScriptRunner.variables[51]);
        assertEquals(1, ScriptRunner.variables[9]);
        assertTrue(GameMain.getScene().getActor(1).enabled);
        // Talked to again, he only gives directions.
        p.press(FIRE);
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        p.until(() -> !p.in("showTextPanel"));
        assertArrayEquals(new byte[] {0, 1}, GameMain.getPartyIds());
        // Walking left on this row stops at 23.
        p.walkUntilBlocked(LEFT);
        assertEquals(23, player().posX);
    }

    @Test
    public void triggerGivesAnItemAMissionAndABattleWonWithALevelUp() {
        GamePlay p = new GamePlay();
        p.newGame();
        Mate hero = GameMain.getMate(0);
        // Walking down runs into the trigger. The hold ends when its text shows.
        p.hold(DOWN, () -> p.in("showTextPanel"));
        assertEquals(0, count(Mate.getItems(), 1));
        p.press(FIRE);
        p.until(() -> count(Mate.getItems(), 1) == 1);
        assertEquals(1, ScriptRunner.variables[50]);
        p.press(FIRE);
        // The first main quest entry pays 100 gold and 10 experience.
        p.until(() -> p.in("showMessage"));
        // 3100 is 3000 plus the quest's 100.
        assertEquals(3100, Mate.gold);
        assertEquals(10, hero.exp);
        p.press(FIRE);
        p.until(() -> p.in("runBattle"));
        assertEquals("击退野狼", Mate.getFirstBonus().label);
        // The level-2 wolf has 45 HP: an attack (20) and the sword skill (35) beat it.
        assertEquals(0, p.heroTurn());
        p.attack();
        assertEquals(0, p.heroTurn());
        p.skill(1);
        // mp falling to 20 shows the skill was cast.
        p.until(() -> hero.mp == 20);
        // Attacks until the battle ends, however many rounds the wolf lasts.
        while (p.heroTurn() != -1) {
            p.attack();
        }
        p.until(() -> p.in("showResult"));
        // 3150 is 3100 plus 50 from the wolf.
        assertEquals(3150, Mate.gold);
        assertEquals(2, hero.level);
        assertEquals(20, hero.exp);
        // Reaching level 2 brings skill 5.
        assertTrue(Arrays.stream(hero.getActiveSkills()).anyMatch(s -> s.index == 5));
        p.press(FIRE);
        p.until(() -> p.in("showTextPanel"));
        assertEquals(1, ScriptRunner.variables[40]);
        p.press(FIRE);
        p.until(() -> !p.in("showTextPanel") && p.in("drawFrame"));
    }

    @Test
    public void wanderingMonsterBattleWithSkillGuardAndItemIsWon() {
        GamePlay p = new GamePlay();
        p.newGame();
        p.joinTheElder();
        // Round the trigger's row to the wolf's corner of the map.
        p.hold(RIGHT, () -> player().posX >= 184);
        // The wolf may start the battle on the way down. chase then returns at once.
        p.hold(DOWN, () -> player().posY >= 232 || p.in("runBattle"));
        p.chase(GameMain.getScene().getActor(7));
        Mate lead = GameMain.getMate(0);
        Mate peier = GameMain.getMate(1);
        boolean healed = false;
        boolean guarded = false;
        boolean itemUsed = false;
        // The wolf keeps its 30 HP until the item is used: till then the lead shields her while
        // she heals, so every bite goes to him. Then his sword skill (35) ends the battle.
        for (int hero; (hero = p.heroTurn()) != -1; ) {
            // The lead guards until the item is used, then casts his skill. The second hero heals
            // while the lead is unhurt, uses the item once he is hurt, then attacks.
            if (hero == 0 && !itemUsed) {
                p.guard();
                guarded = true;
            } else if (hero == 0) {
                p.skill(1);
            } else if (itemUsed) {
                p.attack();
            } else if (lead.hp < lead.maxHp) {
                p.item();
                // The one potion from a new game is gone once the item is spent.
                p.until(() -> count(Mate.getMaterials(), POTION) == 0);
                assertEquals(lead.maxHp, lead.hp);
                itemUsed = true;
            } else {
                p.skill(1);
                healed = true;
            }
        }
        assertTrue(healed && guarded && itemUsed);
        assertEquals(peier.maxHp, peier.hp);
        // Her heals cost mp.
        assertTrue(peier.mp < 50);
        assertEquals(20, lead.mp);
        p.until(() -> p.in("showResult"));
        // The level-1 wolf: 15 experience shared by two, 20 + 10 gold.
        assertEquals(3030, Mate.gold);
        // 15 split by two gives 7 each, and the odd point is dropped. 3030 is 3000 plus 30.
        assertEquals(7, lead.exp);
        assertEquals(7, peier.exp);
        p.press(FIRE);
        p.until(() -> Battle.instance == null && p.in("drawFrame"));
        // The defeated wolf is hidden from the map.
        assertFalse(GameMain.getScene().getActor(7).visible);
    }

    @Test
    public void wanderingMonsterPatrolsItsSegmentUntilThePlayerComesInView() {
        GamePlay p = new GamePlay();
        p.newGame();
        Actor wolf = GameMain.getScene().getActor(7);
        int[] segment = new int[4];
        String[] ends = {"startX", "endX", "startY", "endY"};
        for (int i = 0; i < 4; i++) {
            segment[i] = (Integer) GamePlay.get(Actor.class, wolf, ends[i]);
        }
        // The segment runs through the wolf's place in the map, and left alone it walks there.
        assertTrue(segment[0] <= 184 && 184 <= segment[1] && segment[2] <= 248 && 248 <= segment[3]);
        boolean[] moved = {false};
        int start = GameMain.getFrameCount();
        p.until(() -> {
            // At every sampled moment over 30 frames, the wolf stays within its segment.
            assertTrue(segment[0] <= wolf.posX && wolf.posX <= segment[1]);
            assertTrue(segment[2] <= wolf.posY && wolf.posY <= segment[3]);
            // Any move off its start place, 184,248, counts.
            moved[0] |= wolf.posX != 184 || wolf.posY != 248;
            return GameMain.getFrameCount() > start + 30;
        });
        assertTrue(moved[0]);
        // The player stops as soon as the wolf sees him; the wolf comes to him.
        p.hold(RIGHT, () -> player().posX >= 184);
        // DOWN is held only until the wolf wakes.
        p.hold(DOWN, () -> (Boolean) GamePlay.get(Actor.class, wolf, "isWake"));
        int x = player().posX;
        int y = player().posY;
        p.until(() -> p.in("runBattle"));
        // The player never moves after the wolf wakes, so the wolf closed the gap.
        assertEquals(x, player().posX);
        assertEquals(y, player().posY);
    }

    @Test
    public void chestGivesItsItemsOnceAndTheWarpLeadsToTheHill() {
        GamePlay p = new GamePlay();
        p.newGame();
        p.stepTo(120, 136);
        // The chest blocks the walk at x 55.
        p.walkUntilBlocked(LEFT);
        assertEquals(55, player().posX);
        assertEquals(136, player().posY);
        p.press(FIRE);
        p.until(() -> p.in("showNotice"));
        // The new game's one potion plus the chest's two.
        assertEquals(3, count(Mate.getMaterials(), POTION));
        p.press(FIRE);
        p.until(() -> !p.in("showNotice"));
        // Opening the chest again shows a notice but adds nothing.
        p.press(FIRE);
        p.until(() -> p.in("showNotice"));
        p.press(FIRE);
        p.until(() -> !p.in("showNotice"));
        assertEquals(3, count(Mate.getMaterials(), POTION));
        p.toTheHill();
        // The hill's arrival place. The potions carry across.
        assertEquals(120, player().posX);
        assertEquals(56, player().posY);
        assertEquals(3, count(Mate.getMaterials(), POTION));
    }

    @Test
    public void refusedPaidOfferChangesNothingAndALostBattleEndsAtTheTitle() {
        GamePlay p = new GamePlay();
        p.newGame();
        // From here, toTheHill's walk down and right reaches the warp.
        p.stepTo(56, 88);
        p.toTheHill();
        p.stepTo(120, 136);
        p.walkUntilBlocked(RIGHT);
        assertEquals(184, player().posX);
        // Snapshots taken before the offer, so any change made by refusing it would show.
        byte[] variables = ScriptRunner.variables.clone();
        int gold = Mate.gold;
        String stock = Arrays.toString(stock());
        p.press(FIRE);
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        // The billing stand-in answers unpaid: the merchant's second line, and nothing else.
        p.until(() -> p.in("showTextPanel"));
        p.press(FIRE);
        p.until(() -> !p.in("showTextPanel"));
        assertArrayEquals(variables, ScriptRunner.variables);
        assertEquals(gold, Mate.gold);
        assertEquals(stock, Arrays.toString(stock()));
        // Record 0 stays locked.
        assertFalse(GameMain.getRecords().isUnlocked(0));
        // The level-30 bandit beats a level-1 hero with one blow.
        p.chase(GameMain.getScene().getActor(5));
        while (p.heroTurn() != -1) {
            p.attack();
        }
        p.until(() -> p.in("showMessage"));
        p.press(FIRE);
        p.until(() -> p.in("runStartMenu"));
        // A lost battle returns to the start menu with no scene left.
        assertNull(GameMain.getScene());
    }

    private static int count(Item[] items, int id) {
        int n = 0;
        for (Item item : items) {
            // Sums param over every entry with that id, so split stacks count together.
            n += item.itemId == id ? item.param : 0;
        }
        return n;
    }

    private static String[] stock() {
        // Each group is turned into text, so two snapshots compare by content.
        Item[][] groups = {Mate.getItems(), Mate.getMaterials(), Mate.getConsumables(), Mate.getKeyItems()};
        String[] s = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            StringBuilder b = new StringBuilder();
            for (Item item : groups[i]) {
                b.append(item.itemId).append('x').append(item.param).append(' ');
            }
            s[i] = b.toString();
        }
        return s;
    }
}
