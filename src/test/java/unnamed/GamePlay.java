package unnamed;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.belbero.g4dmjhcn.AppActivity;
import com.jalsatix.midlet.XMIDlet;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.briviro.core.BriviroView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game as a player would: starts the app, skips the intro, and sends Android key events
 * to the app's view while the game thread runs in real time. What the game thread is doing is
 * read off its stack.
 */
final class GamePlay {

    /**
     * Android key codes as the view receives them. press pairs each with the game's own key bit.
     */
    static final int UP = KeyEvent.KEYCODE_DPAD_UP;
    static final int DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    static final int LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
    static final int LEFT_SOFT = KeyEvent.KEYCODE_SOFT_LEFT;
    static final int RIGHT_SOFT = KeyEvent.KEYCODE_SOFT_RIGHT;

    final ActivityController<AppActivity> controller;
    final View view;
    /**
     * in() reads this thread's stack, and until() fails once it has died.
     */
    final Thread game;

    /** Starts the app as a new process would and waits for the start menu. */
    GamePlay() {
        this(true);
    }

    /** Starts the app as a new process would; waits for the intro, then, if told, skips it. */
    GamePlay(boolean toStartMenu) {
        // A game thread ended in the middle of a level leaves these behind; a new process has none.
        set(GameMain.class, null, "phase", 0);
        set(GameMain.class, null, "scene", null);
        // Static as well: a battle left over from an earlier test would make heroTurn see its
        // menu.
        Battle.instance = null;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        view = controller.get().findViewById(BriviroView.DEFAULT_ID);
        game = XMIDlet.core.gameThread;
        // Fire skips the intro once it plays.
        until(() -> in("playIntroScene") || in("playHeroIntro") || in("playNameIntro") || in("runStartMenu"));
        if (toStartMenu) {
            // The intro may already have given way to the start menu. FIRE there would choose its
            // first entry and start a game.
            if (!in("runStartMenu")) {
                press(FIRE);
            }
            until(() -> in("runStartMenu"));
        }
    }

    /** The start menu's first entry: the first map. */
    void newGame() {
        press(FIRE);
        until(() -> GameMain.getScene() != null && in("drawFrame"));
    }

    static Actor player() {
        return GameMain.getScene().getTarget();
    }

    /**
     * One press and release: the key is let go as soon as the game has taken it in, so the game
     * sees it in one frame. Returns after that frame.
     */
    void press(int code) {
        // The bit previousKeys holds for each key, e.g. UP 1, RIGHT 4, LEFT 8. Any other code
        // falls through to 256, FIRE's bit.
        int bit = code == UP ? 1 : code == DOWN ? 2 : code == LEFT ? 8 : code == RIGHT ? 4
                : code == LEFT_SOFT ? 4096 : code == RIGHT_SOFT ? 8192 : 256;
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        try {
            // The key stays down until the game has recorded it, so a press is not lost between
            // frames.
            until(() -> ((Integer) get(GameCanvas.class, null, "previousKeys") & bit) != 0);
        } finally {
            // Released in finally so a timeout does not leave the key held down.
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        int frame = GameMain.getFrameCount();
        // Two frames on, the frame that took the key has finished. A dead game thread also ends
        // the wait, so it is not held up to the timeout.
        until(() -> GameMain.getFrameCount() >= frame + 2 || !game.isAlive());
    }

    /** Taps the direction keys until the player stands at the given place, x first. */
    void stepTo(int x, int y) {
        // Horizontal steps come first, until dx is 0. The loop fails after 100 presses instead of
        // hanging when a wall is in the way.
        for (int i = 0; player().posX != x || player().posY != y; i++) {
            if (i == 100) {
                fail("never reached " + x + "," + y + " from " + player().posX + "," + player().posY);
            }
            int dx = x - player().posX;
            int dy = y - player().posY;
            press(dx != 0 ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
        }
    }

    /** Presses a key again and again until the condition holds. */
    void pressUntil(int code, BooleanSupplier condition) {
        // Fails after 300 presses instead of looping forever.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300) {
                fail("still not there after 300 presses");
            }
            press(code);
        }
    }

    /** Steps under the elder in the first map and talks to him: 吴佩儿 joins the party. */
    void joinTheElder() {
        stepTo(72, 88);
        walkUntilBlocked(UP);
        press(FIRE);
        until(() -> in("showTextPanel"));
        press(FIRE);
        until(() -> Mate.saveFlags[1]);
        press(FIRE);
        until(() -> ScriptRunner.variables[51] == 1 && !in("showTextPanel"));
    }

    /** Down to the first map's bottom wall and right into the warp: the hill's arrival. */
    void toTheHill() {
        walkUntilBlocked(DOWN);
        // Held, not tapped, so the player walks on into the warp. The level changing shows the
        // warp was taken.
        hold(RIGHT, () -> GameMain.getLevel() == 2);
        // The level changes first. This also waits for the hill's scene to be in place and
        // drawing.
        until(() -> GameMain.getScene() != null && GameMain.getScene().getLevel() == 2 && in("drawFrame"));
    }

    /** Holds a key down until the condition holds. */
    void hold(int code, BooleanSupplier condition) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        try {
            until(condition);
        } finally {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        int frame = GameMain.getFrameCount();
        // Same two-frame settle as press, but without the dead-thread exit.
        until(() -> GameMain.getFrameCount() >= frame + 2);
    }

    /** Holds a direction key until the player stands still for a few frames. */
    void walkUntilBlocked(int code) {
        // MIN_VALUE never matches a real position, so the first check records the start. last[2]
        // is the frame of the last move: a last move at frame 40 counts as blocked at frame 44.
        int[] last = {Integer.MIN_VALUE, Integer.MIN_VALUE, GameMain.getFrameCount()};
        hold(code, () -> {
            Actor p = player();
            if (p.posX != last[0] || p.posY != last[1]) {
                last[0] = p.posX;
                last[1] = p.posY;
                last[2] = GameMain.getFrameCount();
            }
            return GameMain.getFrameCount() > last[2] + 3;
        });
    }

    /**
     * Steps towards a wandering monster, one tap at a time along the longer distance, until its
     * touch starts the battle.
     */
    void chase(Actor monster) {
        for (int i = 0; !in("runBattle"); i++) {
            if (i == 200) {
                fail("never reached the monster at " + monster.posX + "," + monster.posY);
            }
            int dx = monster.posX - player().posX;
            int dy = monster.posY - player().posY;
            // Steps along the axis with the larger gap, ties going vertical. Gaps are read afresh
            // each tap because the monster moves.
            press(Math.abs(dy) >= Math.abs(dx) ? (dy > 0 ? DOWN : UP) : (dx > 0 ? RIGHT : LEFT));
        }
    }

    /**
     * Waits until a hero's cross menu waits for a key and returns that hero's place in the party,
     * or -1 once the battle shows its end (won or lost).
     */
    int heroTurn() {
        until(() -> in("showResult") || in("endBattle") || heroMenuOpen());
        // heroCursor is a byte field, read as a boxed Byte.
        return heroMenuOpen() ? (Byte) get(Battle.class, Battle.instance, "heroCursor") : -1;
    }

    private boolean heroMenuOpen() {
        Battle b = Battle.instance;
        // Open only while menuState is 1 on a hero's turn and neither cursor movement is on the
        // stack.
        return b != null && (Integer) get(Battle.class, b, "menuState") == 1
                && (Boolean) get(Battle.class, b, "heroTurn") && !in("moveToTarget") && !in("moveCursorTo");
    }

    /** The cross menu's centre: the basic attack on the (only) monster. */
    void attack() {
        press(FIRE);
    }

    /** The cross menu's right entry: the hero's n-th skill, on a monster or on the first hero. */
    void skill(int n) {
        press(RIGHT);
        press(FIRE);
        until(() -> in("openSkills"));
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
        // A skill aimed at heroes opens a hero choice, where FIRE takes the first hero. Other
        // skills go straight to the monster.
        if (in("selectHeroTarget")) {
            press(FIRE);
        }
    }

    /** The cross menu's left entry: the first item, on the first hero. */
    void item() {
        press(LEFT);
        press(FIRE);
        until(() -> in("openItems"));
        press(FIRE);
        until(() -> in("selectHeroTarget"));
        press(FIRE);
    }

    /** The cross menu's far right entry (the lead only): the lead shields the second hero. */
    void guard() {
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        until(() -> in("selectGuardTarget"));
        press(FIRE);
    }

    /** On the map with no script running. */
    boolean onMap() {
        return in("drawFrame") && !in("processCommands");
    }

    boolean in(String method) {
        // The stack is a snapshot: a method counts only if it is running at that instant, so
        // callers poll.
        for (StackTraceElement e : game.getStackTrace()) {
            if (e.getMethodName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    void until(BooleanSupplier condition) {
        // Each wait has 30 s of wall time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The condition is checked once more, so a game thread that ended just after meeting
            // it does not fail the test.
            if ((System.currentTimeMillis() > end || !game.isAlive()) && !condition.getAsBoolean()) {
                fail("timed out; game thread at " + java.util.Arrays.toString(game.getStackTrace()));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Advancing the main looper 5 ms each round keeps work the game posts there running
            // while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }

    /**
     * Reads a declared field by name, private or static (owner null). Any reflection failure fails
     * the test.
     */
    static Object get(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a declared field the same way. Static fields take a null owner.
     */
    static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
