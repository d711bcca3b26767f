package unnamed;

/**
 * Interface drawn over the game's own frames: the map's soft-key labels and subtitle lines, and in
 * battle the command menu, selection cursor, action gauge, info panel, floating numbers and the
 * loading bar shown while a battle is built. Everything is drawn with fills and text.
 */
public final class SceneManager {

    /**
     * Selection cursor; Battle swaps in /battlejiantou for a battle and /k_select after it.
     */
    public static Actor cursor;

    /**
     * Frames the numbers of each damage slot (0 to 2 heroes, 3 to 6 monsters) have been rising;
     * Battle clears it every turn.
     */
    public static int[] valueCache;

    public static int rewardRate;

    /**
     * lineStyles[0] is the y of the first subtitle line.
     */
    public static int[] lineStyles;

    /**
     * Command cells by cell value (Battle's menuTable): column, row and label. Value 5, guard, is
     * offered to the lead hero only.
     */
    private static final int[] menuCols = {1, 1, 1, 0, 2, 3};
    /**
     * The three tables are read at the same index and the loop runs to menuLabels.length, so all
     * three must keep the same length.
     */
    private static final int[] menuRows = {1, 2, 0, 1, 1, 1};
    private static final String[] menuLabels = {"攻击", "状态", "必胜", "物品", "技能", "保护"};

    private static int cursorX;
    private static int cursorY;

    /**
     * Must run before any drawing: valueCache and lineStyles stay null until then, and drawDamage
     * and drawTextLine index them.
     */
    public static void init() {
        valueCache = new int[7];
        rewardRate = 100;
        lineStyles = new int[] {40};
    }

    /**
     * A full-screen screen runs between suspend and resume; the scene takes none of the key
     * presses made meanwhile.
     */
    public static void suspend() {
        GameCanvas.clearInput();
    }

    public static void resume() {
        GameCanvas.clearInput();
    }

    /**
     * One of the 11 frames of the fade from the white that the intro's callers fill to black.
     */
    public static void drawTransition(GameGraphics g) {
        g.animateFrames(true, 0);
    }

    /**
     * One frame of the loading bar.
     */
    public static void setProgress(int percent) {
        // Each call draws and ends a whole frame of its own.
        GameGraphics g = GameMain.beginFrame();
        // At 240 wide the frame is 160 wide from x 40, and at 50 percent the fill is (160 - 2) *
        // 50 / 100 = 79; at 100 it fills the inside, w - 2.
        int w = GameCanvas.getScreenWidth() * 2 / 3;
        int x = (GameCanvas.getScreenWidth() - w) >> 1;
        int y = GameCanvas.getScreenHeight() >> 1;
        g.fillScreen(0);
        g.drawStringSetColor("载入中", GameCanvas.getScreenWidth() >> 1, y - 4, 33, 0xffffff);
        g.drawRectSetColor(x, y, w, 8, 0xffffff);
        g.drawRectFillSetColor(x + 1, y + 1, (w - 2) * percent / 100, 6, 0x40a0ff);
        GameMain.endFrame();
    }

    public static void initBattle() {
        DataReader.clearInts(valueCache);
    }

    /**
     * The cursor waits off screen until the battle first places it.
     */
    public static void prepareBattle() {
        cursorX = -100;
        cursorY = -100;
    }

    public static void finishBattle() {
        DataReader.clearInts(valueCache);
    }

    // -----------------------------------------------------------------------
    // Map
    // -----------------------------------------------------------------------

    public static void drawHud(GameGraphics g) {
        g.swapColor(0xffffff);
        g.drawSoftKeys("菜单", "系统");
    }

    /**
     * One subtitle line centred at the given y; the next line goes below it, and back to the first
     * line's place once the screen is full.
     */
    public static void drawTextLine(GameGraphics g, String line, int y, int width) {
        g.drawStringOutlined(line, (GameCanvas.getScreenWidth() - width) >> 1, y, 20, 0xffffff, 0);
        // DataReader.lastIndex carries the next line's y between calls. With a line height of 16
        // on a 320-high screen, a line at y 272 gives 288, which is past 280 and wraps to
        // lineStyles[0].
        DataReader.lastIndex = y + GameScreen.lineHeight();
        if (DataReader.lastIndex > GameCanvas.getScreenHeight() - 40) {
            DataReader.lastIndex = lineStyles[0];
        }
    }

    // -----------------------------------------------------------------------
    // Battle
    // -----------------------------------------------------------------------

    public static void setCursor(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public static void drawCursor(GameGraphics g) {
        cursor.drawAbsolute(g, cursorX, cursorY);
        cursor.updateFrame();
    }

    /**
     * Battle has already placed the cursor for the 360-wide layout.
     */
    public static void drawCursorWide(GameGraphics g) {
        drawCursor(g);
    }

    /**
     * The cross of command cells, placed as Battle places the cursor on them (the top-left of the
     * cell), with the selected cell lit.
     */
    public static void drawMenu(GameGraphics g, int selected, boolean leadHero) {
        int w = GameCanvas.getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        int offsetX = 0;
        int offsetY = 0;
        // Only widths 176 and below, 320 and 360 shift the cross; any other width keeps offset 0.
        // On narrow screens lighting guard moves the whole cross 23 further left.
        if (w <= 176) {
            offsetY = 42;
            offsetX = selected == 5 ? 5 : 28;
        } else if (w == 320) {
            offsetY = 42;
            offsetX = -41;
        } else if (w == 360) {
            offsetY = -20;
            offsetX = -60;
        }
        for (int i = 0; i < menuLabels.length; i++) {
            // Guard's cell is left empty rather than drawn for any hero but the lead.
            if (i == 5 && !leadHero) {
                continue;
            }
            // At 240x320 with no offset, the centre cell (column 1, row 1) sits at x 103, y 110;
            // each column or row step moves it 40.
            int x = offsetX + w / 2 - 17 + (menuCols[i] - 1) * 40;
            int y = offsetY + h / 2 - 50 + (menuRows[i] - 1) * 40;
            g.drawRectFillSetColor(x, y, 36, 36, i == selected ? 0x3060a0 : 0x102040);
            g.drawRectSetColor(x, y, 36, 36, 0xffffff);
            g.drawStringSetColor(menuLabels[i], x + 18, y + 18, 3, 0xffffff);
        }
    }

    public static void drawMateInfo(GameGraphics g, Mate mate, Actor avatar) {
        int y = drawInfoStrip(g);
        int lineH = GameScreen.lineHeight();
        // A null avatar just skips the picture; the text is still written.
        if (avatar != null) {
            avatar.drawAbsolute(g, 20, GameCanvas.getScreenHeight() - 4);
            avatar.updateFrame();
        }
        g.drawStringSetColor(mate.name + " 等级" + mate.level, 40, y + 4, 20, 0xffffff);
        g.drawStringSetColor("生命" + mate.hp + "/" + mate.maxHp + " 真气" + mate.mp + "/" + mate.maxMp + " 怒气" + mate.rage,
                40, y + 4 + lineH, 20, 0xffffff);
    }

    public static void drawMonsterInfo(GameGraphics g, Monster monster, GameImage panel) {
        int y = drawInfoStrip(g);
        int lineH = GameScreen.lineHeight();
        if (panel != null) {
            g.drawImageAt(panel, 4, y + 4, 20);
        }
        g.drawStringSetColor(monster.name + " 等级" + monster.level, 40, y + 4, 20, 0xffffff);
        g.drawStringSetColor("生命" + monster.hp + "/" + monster.maxHp, 40, y + 4 + lineH, 20, 0xffffff);
    }

    /**
     * The action gauge runs along the top from 0 to the value at which a unit acts (the limit of
     * Battle's main loop); heroes' marks sit above it, monsters' below.
     */
    public static void drawGaugeBar(GameGraphics g) {
        int w = GameCanvas.getScreenWidth();
        // Lengths are per screen width and stand for the value at which Battle lets a unit act;
        // any other width, 240 among them, takes 220.
        int limit = w == 176 ? 159 : w == 320 ? 302 : w == 360 ? 341 : 220;
        g.drawRectFillSetColor(0, 34, limit, 4, 0x404040);
        g.drawRectFillSetColor(limit, 30, 3, 12, 0xffd000);
    }

    public static void drawMateMarker(GameGraphics g, int x) {
        // y 30 puts hero marks just above the bar, which spans y 34 to 38.
        g.drawRectFillSetColor(x, 30, 6, 4, 0x40a0ff);
    }

    public static void drawMonsterMarker(GameGraphics g, int x) {
        // y 38 puts monster marks just below the bar.
        g.drawRectFillSetColor(x, 38, 6, 4, 0xff4040);
    }

    /**
     * The hits queued for a slot, each number a line above the one before, rising while they
     * show; a hit count of -1 is a miss.
     */
    public static void drawDamage(GameGraphics g, int hits, int[] queue, int x, int y, int slot) {
        // Counts up once per call until Battle clears it, so numbers rise 2 pixels a frame: 20
        // above their start on the tenth frame. slot must be 0 to 6.
        int rise = ++valueCache[slot] * 2;
        int lineH = BitmapFont.getInstance().getFontSize() + 2;
        if (hits == -1) {
            g.drawStringOutlined("闪避", x, y - 40 - rise, 33, 0xffffff, 0);
            return;
        }
        // The queue ends at its first entry that is zero or less; each later hit is drawn one line
        // higher.
        for (int i = 0; i < queue.length && queue[i] > 0; i++) {
            g.drawStringOutlined(String.valueOf(queue[i]), x, y - 40 - rise - i * lineH, 33, 0xffffff, 0xc00000);
        }
    }

    public static void drawDamageText(GameGraphics g, String text, int x, int y) {
        g.drawStringOutlined(text, x, y, 33, 0xffffff, 0xc00000);
    }

    public static void drawHealText(GameGraphics g, String text, int x, int y) {
        g.drawStringOutlined(text, x, y, 33, 0xffffff, 0x00a000);
    }

    /**
     * The strip along the bottom the info panels are written in; returns its top.
     */
    private static int drawInfoStrip(GameGraphics g) {
        // Two text lines plus 8 pixels of padding: with a line height of 16 on a 320-high screen,
        // the strip starts at y 280.
        int y = GameCanvas.getScreenHeight() - GameScreen.lineHeight() * 2 - 8;
        g.drawRectFillSetColor(0, y, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight() - y, 0x102040);
        return y;
    }
}
