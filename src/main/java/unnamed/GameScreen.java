package unnamed;

import java.io.IOException;

/**
 * The game's screens and menus. Each one is a modal loop in the manner of the scene's own loops:
 * GameMain.beginFrame, draw, read the keys, GameMain.endFrame. Confirm is isSoftKeyA (left soft
 * key or fire) and back is isMenuPressed (right soft key); up and down move a list cursor.
 */
public final class GameScreen {

    /**
     * A '|' starts a new line when the panel lays the text out.
     */
    private static final String HELP = "方向键或2、4、6、8键：行走|5键或确定键：对话、调查|左软键：菜单|右软键：系统菜单"
            + "|0键：小地图|7键：物品栏|9键：坐骑";

    public static boolean hasTransitions() {
        return true;
    }

    /**
     * Runs until a choice leaves phase 0 (new game, a loaded slot) or stops the game, so that the
     * main loop can dispatch on the new phase.
     */
    public static void runStartMenu() {
        // The slot list decides which entries show and in what order. A label comes from the
        // slot's value, not its position.
        int[] slots = GameMain.getRecords().getSlotIndices();
        int cursor = 0;
        while (true) {
            // Labels are rebuilt on every pass so the sound entry reflects the last toggleSound.
            String[] labels = new String[slots.length];
            for (int i = 0; i < slots.length; i++) {
                switch (slots[i]) {
                    case 0: labels[i] = "开始游戏"; break;
                    case 1: labels[i] = "继续游戏"; break;
                    case 2: labels[i] = soundLabel(); break;
                    case 3: labels[i] = "游戏帮助"; break;
                    case 4: labels[i] = "关于"; break;
                    case 5: labels[i] = "退出游戏"; break;
                    default: labels[i] = "更多游戏"; break;
                }
            }
            // Back is not allowed, so this menu only leaves through a choice. The cursor carries
            // over between passes.
            cursor = choose(null, labels, null, cursor, false);
            switch (slots[cursor]) {
                case 0:
                    GameMain.initNewGame();
                    return;
                case 1:
                    // If continueGame reports false, the menu stays up.
                    if (GameMain.continueGame()) {
                        return;
                    }
                    break;
                case 2:
                    toggleSound();
                    break;
                case 3:
                    showPanel(null, HELP, null, -1);
                    break;
                case 4:
                    showPanel(null, GameMain.getRecords().getAboutText(), null, -1);
                    break;
                case 5:
                    if (confirmDialog("确定退出游戏？")) {
                        GameMain.stopRunning();
                        return;
                    }
                    break;
                default:
                    // Slots 6 and 7 open the channel's page; the game stops when it opened.
                    if (GameMain.getRecords().isAvailable(slots[cursor])) {
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * The three save slots are records 1 to 3 and their names record 5. Returns true once a slot
     * was saved or loaded, false on back.
     */
    public static boolean saveSlots(boolean save) {
        String[][] names;
        boolean[] empty;
        try {
            // Names and empty flags are read once, before the list opens. A read failure leaves
            // the menu as if back had been pressed.
            names = GameMain.loadArchiveNames();
            empty = GameMain.loadFlags();
        } catch (IOException ex) {
            GameUtil.showError("GameScreen.saveSlots() read error", ex);
            return false;
        } catch (ChannelException ex) {
            GameUtil.showError("GameScreen.saveSlots() read error", ex);
            return false;
        }
        int cursor = 0;
        while (true) {
            String[] rows = new String[names.length];
            for (int i = 0; i < rows.length; i++) {
                // Each slot's name is two strings: the map name and the level text written at save
                // time.
                rows[i] = names[i][0] + "  " + names[i][1];
            }
            cursor = choose(save ? "保存进度" : "读取进度", rows, null, cursor, true);
            if (cursor == -1) {
                return false;
            }
            if (save) {
                // The cursor is 0 based while the slot records start at 1, so cursor 0 saves
                // record 1.
                GameMain.saveRecord(cursor + 1);
                // The in-memory names are updated before they are written, so the next list shows
                // the new entry.
                names[cursor][0] = GameTables.mapNames[GameMain.getLevel()];
                names[cursor][1] = "等级" + GameMain.getMate(0).level;
                try {
                    GameMain.saveArchiveNames(names);
                } catch (IOException ex) {
                    GameUtil.showError("GameScreen.saveSlots() write error", ex);
                } catch (ChannelException ex) {
                    GameUtil.showError("GameScreen.saveSlots() write error", ex);
                }
                showToast("保存成功", false);
                return true;
            }
            if (empty[cursor]) {
                // An empty slot is refused and the list stays up.
                showToast("该存档为空", false);
            } else {
                // loadRecord fills the Mates that initData builds, which a load straight from the
                // start menu does not have yet.
                GameMain.initData();
                GameMain.loadRecord(cursor + 1);
                return true;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Messages and dialogs
    // -----------------------------------------------------------------------

    /**
     * Battle result over the battle's last frame; the text breaks lines at '|'. Every caller
     * passes null for the second image.
     */
    public static void showResult(GameImage title, GameImage unused, String text, Battle battle) {
        showPanel(title, text, battle, -1);
    }

    public static void showMessage(GameImage title, String text) {
        showPanel(title, text, Battle.instance, -1);
    }

    public static void showNotice(String text) {
        showPanel(null, text, null, -1);
    }

    /**
     * Short feedback that closes by itself after about a second, or at once on confirm; with wait
     * set it stays until a key.
     */
    public static void showToast(String text, boolean wait) {
        // In showPanel the frame count is decremented each frame, so 12 closes the toast after 12
        // frames. -1 waits for a key.
        showPanel(null, text, Battle.instance, wait ? -1 : 12);
    }

    public static boolean confirmDialog(String text) {
        // Back returns -1, which is not 0, so backing out counts as "no".
        return choose(text, new String[] {"是", "否"}, null, 0, true) == 0;
    }

    /**
     * A choice the script waits on, so back does nothing.
     */
    public static int pickMenuOption(String[] options) {
        return choose(null, options, null, 0, false);
    }

    /**
     * strings[0] is the question and strings[1..n] the answers; the result is the value that goes
     * with the answer picked.
     */
    public static int pickAffectionOption(short[] values, String[] strings) {
        String[] options = new String[values.length];
        // strings needs at least values.length + 1 entries, or the copy throws. Answer i lines up
        // with values[i].
        System.arraycopy(strings, 1, options, 0, options.length);
        return values[choose(strings[0], options, null, 0, false)];
    }

    public static void showTextPanel(String speaker, String body, StoryScene scene, short face) {
        showTextPanelNoWait(speaker, body, scene, face, true);
    }

    /**
     * Dialogue box at the bottom of the scene: the speaker's name, three lines of the body a page,
     * and the portrait the scene holds for that name standing on the box. Confirm turns the page;
     * with wait false a page also turns by itself after about two seconds.
     */
    public static void showTextPanelNoWait(String speaker, String body, StoryScene scene, short face, boolean wait) {
        // The portrait is looked up by the speaker's name. When the scene holds none, the box is
        // drawn without one.
        Actor portrait = (Actor) scene.loadResource(speaker);
        if (portrait != null) {
            portrait.setAction(face, false);
        }
        int w = GameCanvas.getScreenWidth();
        int lineH = lineHeight();
        // The box is four lines high: the name plus three body lines, with 10 pixels of padding.
        // With lineH 16 that is 74.
        int boxH = lineH * 4 + 10;
        int boxY = GameCanvas.getScreenHeight() - boxH;
        String[] lines = GameUtil.splitText(body, w - 20);
        int page = 0;
        int frames = 0;
        // The loop ends once page*3 reaches the line count. Seven lines give pages 0, 1 and 2.
        while (page * 3 < lines.length) {
            GameGraphics g = GameMain.beginFrame();
            scene.renderLayers(g, false);
            if (portrait != null) {
                portrait.drawAbsolute(g, 30, boxY);
                portrait.updateFrame();
            }
            drawPanel(g, 0, boxY, w, boxH);
            if (GameUtil.isNotBlank(speaker)) {
                g.drawStringSetColor(speaker, 8, boxY + 5, 20, 0xffff00);
            }
            for (int i = 0; i < 3 && page * 3 + i < lines.length; i++) {
                g.drawStringSetColor(lines[page * 3 + i], 8, boxY + 5 + lineH * (i + 1), 20, 0xffffff);
            }
            frames++;
            // && binds tighter than ||, so confirm always turns the page. The automatic turn needs
            // wait false and happens on the 26th frame.
            if (GameCanvas.isSoftKeyA() || !wait && frames > 25) {
                page++;
                frames = 0;
            }
            GameMain.endFrame();
        }
    }

    /**
     * The map's name on black, stepped in and out through a colour ramp like a one-line centred
     * text.
     */
    public static void showLevelIntro(short level) {
        String name = GameTables.mapNames[level];
        int[] steps = GameImage.gradient(5, 0, 0xFFFFFF);
        // Five ramp frames are followed by 20 frames held at the last colour, because min pins the
        // index. The loop below then fades out over five frames.
        for (int i = 0; i < steps.length + 20; i++) {
            GameGraphics g = GameMain.beginFrame();
            g.fillScreen(0);
            g.drawStringCentered(name, steps[Math.min(i, steps.length - 1)]);
            GameMain.endFrame();
        }
        for (int i = steps.length - 1; i >= 0; i--) {
            GameGraphics g = GameMain.beginFrame();
            g.fillScreen(0);
            g.drawStringCentered(name, steps[i]);
            GameMain.endFrame();
        }
    }

    /**
     * Shows the images one at a time in the middle of the screen; confirm skips to the next.
     */
    public static void playCredits(GameImage[] images) {
        for (int i = 0; i < images.length; i++) {
            boolean showing = true;
            // Each image shows for at most 15 frames. The frame on which confirm is read is still
            // drawn before moving on.
            for (int frames = 0; showing && frames < 15; frames++) {
                GameGraphics g = GameMain.beginFrame();
                g.fillScreen(0);
                g.drawImageCentered(images[i]);
                showing = !GameCanvas.isSoftKeyA();
                GameMain.endFrame();
            }
        }
    }

    /**
     * The first image heads the screen where the scrolling text is laid out under it; the other
     * four sit in the corners.
     */
    public static void drawSplashBackground(GameGraphics g, GameImage[] images) {
        int w = GameCanvas.getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        // The anchors are MIDP Graphics values: 17 is HCENTER|TOP, 20 TOP|LEFT, 24 TOP|RIGHT, 36
        // BOTTOM|LEFT and 40 BOTTOM|RIGHT. Screens under 320 high get a 5 pixel top margin instead
        // of 40.
        g.drawImageAt(images[0], w >> 1, h < 320 ? 5 : 40, 17);
        g.drawImageAt(images[1], 0, 0, 20);
        g.drawImageAt(images[2], w, 0, 24);
        g.drawImageAt(images[3], 0, h, 36);
        g.drawImageAt(images[4], w, h, 40);
    }

    // -----------------------------------------------------------------------
    // Map menus
    // -----------------------------------------------------------------------

    public static void mainMenu() {
        String[] labels = {"状态", "装备", "技能", "物品", "任务"};
        int cursor = 0;
        // The title is rebuilt on every pass, so it shows the gold after any change made in a
        // submenu.
        while ((cursor = choose("菜单  金钱：" + Mate.gold, labels, null, cursor, true)) != -1) {
            switch (cursor) {
                case 0: showMateStatus(); break;
                case 1: runEquipment(); break;
                case 2: showSkills(); break;
                case 3: runInventory(); break;
                default: showMissions(); break;
            }
        }
    }

    /**
     * The system menu on the right soft key.
     */
    public static void runSystemMenu() {
        int cursor = 0;
        while (true) {
            String[] labels = {"保存游戏", "读取游戏", soundLabel(), "游戏帮助", "返回标题", "返回游戏"};
            cursor = choose("系统", labels, null, cursor, true);
            switch (cursor) {
                case 0:
                    saveSlots(true);
                    break;
                case 1:
                    // A loaded slot ends the level; the main loop enters the saved one.
                    if (saveSlots(false)) {
                        return;
                    }
                    break;
                case 2:
                    toggleSound();
                    break;
                case 3:
                    showPanel(null, HELP, null, -1);
                    break;
                case 4:
                    if (confirmDialog("确定返回标题？")) {
                        // reset runs before returning so the caller's loop sees the new state.
                        GameMain.reset();
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
    }

    /**
     * Every item the party holds, with its count; confirm uses or equips it on a member.
     */
    public static void runInventory() {
        int cursor = 0;
        while (true) {
            // The stock is rebuilt after each use, because a use may change counts or empty an
            // entry. choose clamps the kept cursor.
            Item[] stock = allItems();
            String[] names = new String[stock.length];
            String[] details = new String[stock.length];
            for (int i = 0; i < stock.length; i++) {
                names[i] = stock[i].name + " x" + stock[i].param;
                details[i] = stock[i].label;
            }
            cursor = choose("物品", names, details, cursor, true);
            if (cursor == -1) {
                return;
            }
            Mate mate = chooseMate();
            if (mate != null) {
                mate.useItem(stock[cursor]);
            }
        }
    }

    /**
     * The same stock as runInventory laid out in a grid of four columns; the direction keys move
     * the cursor cell.
     */
    public static void runItemGrid() {
        int cursor = 0;
        while (true) {
            Item[] stock = allItems();
            // This clamps the cursor when the stock has shrunk. An empty stock gives -1, which max
            // lifts to 0.
            cursor = Math.max(0, Math.min(cursor, stock.length - 1));
            int w = GameCanvas.getScreenWidth();
            int lineH = lineHeight();
            int cell = (w - 20) / 4;
            GameGraphics g = GameMain.beginFrame();
            if (stock.length > 0) {
                // Keys 8 and 4 step one cell through the whole list and wrap. Keys 1 and 2 move a
                // row of four and stop at the edges.
                if (GameCanvas.isKeyDown(8)) {
                    cursor = (cursor + stock.length - 1) % stock.length;
                } else if (GameCanvas.isKeyDown(4)) {
                    cursor = (cursor + 1) % stock.length;
                } else if (GameCanvas.isKeyDown(1) && cursor >= 4) {
                    cursor -= 4;
                } else if (GameCanvas.isKeyDown(2) && cursor + 4 < stock.length) {
                    cursor += 4;
                }
            }
            g.fillScreen(0);
            g.drawStringSetColor("物品栏", w >> 1, 5, 17, 0xffff00);
            int top = 10 + lineH;
            // Rows above the cursor's scroll off the top once the grid is taller than the screen.
            int firstRow = Math.max(0, cursor / 4 - (GameCanvas.getScreenHeight() - top - lineH * 3) / cell + 1);
            for (int i = firstRow * 4; i < stock.length; i++) {
                int x = 10 + (i % 4) * cell;
                int y = top + (i / 4 - firstRow) * cell;
                g.drawRectFillSetColor(x + 1, y + 1, cell - 2, cell - 2, i == cursor ? 0x3060a0 : 0x102040);
                // The clip keeps long names and counts inside the cell. It is restored before the
                // next cell.
                int[] clip = g.clipRect(x + 1, y + 1, cell - 2, cell - 2);
                g.drawStringSetColor(stock[i].name, x + 3, y + 3, 20, 0xffffff);
                g.drawStringSetColor("x" + stock[i].param, x + cell - 3, y + cell - 3, 40, 0xffffff);
                g.restoreClip(clip);
            }
            if (stock.length > 0) {
                g.drawStringSetColor(stock[cursor].name, 10, GameCanvas.getScreenHeight() - lineH * 2 - 5, 20, 0xc0c0c0);
            }
            g.swapColor(0xffffff);
            g.drawSoftKeys("使用", "返回");
            // Keys are read before endFrame and acted on after it, so the grid frame is finished
            // before chooseMate draws.
            boolean use = stock.length > 0 && GameCanvas.isSoftKeyA();
            boolean back = GameCanvas.isMenuPressed();
            GameMain.endFrame();
            if (back) {
                return;
            }
            if (use) {
                Mate mate = chooseMate();
                if (mate != null) {
                    mate.useItem(stock[cursor]);
                }
            }
        }
    }

    /**
     * Sells the items first to last, one a confirm, at the price in attr15. Mate.addMoney refuses
     * a price the gold does not cover and leaves the gold as it was.
     */
    public static void showShopMenu(short first, short last) {
        // first and last are both included. last < first gives a negative size and throws.
        Item[] goods = new Item[last - first + 1];
        String[] names = new String[goods.length];
        String[] details = new String[goods.length];
        for (int i = 0; i < goods.length; i++) {
            // A count of 1 builds the item only to read its name, price and label.
            goods[i] = new Item(first + i, 1);
            names[i] = goods[i].name + "  " + goods[i].attr15 + "金";
            details[i] = goods[i].label;
        }
        int cursor = 0;
        while ((cursor = choose("商店  金钱：" + Mate.gold, names, details, cursor, true)) != -1) {
            // The price is taken before the item is granted. A refused payment grants nothing.
            if (Mate.addMoney(-goods[cursor].attr15)) {
                Mate.applyItem(goods[cursor].itemId);
                showToast("购买成功", false);
            } else {
                showToast("金钱不足", false);
            }
        }
    }

    /**
     * Guess high (4 to 6) or low (1 to 3) on one die for 100 gold; a right guess pays 200.
     */
    public static void runGamble() {
        String[] options = {"押大", "押小", "离开"};
        int cursor = 0;
        while (true) {
            cursor = choose("猜大小：每次押注100金钱|金钱：" + Mate.gold, options, null, cursor, true);
            if (cursor == -1 || cursor == 2) {
                return;
            }
            if (!Mate.addMoney(-100)) {
                showToast("金钱不足", false);
            } else {
                int die = GameUtil.randomInt(1, 6);
                // Cursor 0 bets high. The bet wins when "die is 4 or more" matches "bet was high".
                // A win pays 200 on a 100 stake, a net gain of 100.
                if ((die >= 4) == (cursor == 0)) {
                    Mate.addMoney(200);
                    showMessage(null, "点数" + die + "|赢得200金钱");
                } else {
                    showMessage(null, "点数" + die + "|输掉100金钱");
                }
            }
        }
    }

    /**
     * How often the lead has shielded each heroine in battle (variables 3 to 5, kept per
     * heroine 1 to 3).
     */
    public static void checkAchievements() {
        StringBuffer s = new StringBuffer("成就");
        // Only heroines 1 to 3 that are in the party are listed. Heroine i reads variable i+2, so
        // heroine 1 reads variable 3.
        for (int i = 1; i < 4 && i < Mate.mateCount; i++) {
            s.append("|保护").append(GameMain.getMate(i).name).append("：").append(ScriptRunner.variables[i + 2]).append("次");
        }
        showMessage(null, s.toString());
    }

    // -----------------------------------------------------------------------
    // Battle menus
    // -----------------------------------------------------------------------

    public static void showStatus() {
        Battle battle = Battle.instance;
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < battle.heroes.length; i++) {
            Mate m = battle.heroes[i];
            s.append(m.name).append(" 等级").append(m.level).append("|生命").append(m.hp).append('/').append(m.maxHp)
                    .append(" 真气").append(m.mp).append('/').append(m.maxMp).append('|');
        }
        showPanel(null, s.toString(), battle, -1);
    }

    /**
     * The restore items (materials); the chosen one goes to a hero picked on the field. Returns
     * true once an item was used, which ends the turn.
     */
    public static boolean openItems(Battle battle) {
        int cursor = 0;
        while (true) {
            Item[] stock = Mate.getMaterials();
            String[] names = new String[stock.length];
            String[] details = new String[stock.length];
            for (int i = 0; i < stock.length; i++) {
                names[i] = stock[i].name + " x" + stock[i].param;
                details[i] = stock[i].label;
            }
            cursor = choose("物品", names, details, cursor, true);
            if (cursor == -1) {
                return false;
            }
            // Because of short-circuiting, the item is used only once a target is picked. A
            // cancelled or failed use keeps the list up.
            if (battle.selectHeroTarget() != -1 && battle.useItemOn(battle.heroSprites[battle.heroTurnIndex], stock[cursor])) {
                return true;
            }
        }
    }

    /**
     * The hero's active skills. A skill costs its qi, or 100 rage when GameTables.scriptLines
     * lists it; support skills (counter 0) pick heroes, the others monsters. Returns the skill id,
     * or -1 on back.
     */
    public static int openSkills(Battle battle, Mate mate) {
        Skill[] all = mate.getActiveSkills();
        int count = 0;
        // The first pass counts the non-passive skills to size the arrays; the second pass fills
        // them in the same order.
        for (int i = 0; i < all.length; i++) {
            if (!Skill.isPassive(all[i])) {
                count++;
            }
        }
        Skill[] skills = new Skill[count];
        String[] names = new String[count];
        String[] details = new String[count];
        count = 0;
        for (int i = 0; i < all.length; i++) {
            if (!Skill.isPassive(all[i])) {
                skills[count] = all[i];
                names[count] = all[i].name;
                details[count] = all[i].summary;
                count++;
            }
        }
        int cursor = 0;
        while (true) {
            cursor = choose("技能  真气" + mate.mp + "  怒气" + mate.rage, names, details, cursor, true);
            if (cursor == -1) {
                return -1;
            }
            Skill skill = skills[cursor];
            // A skill listed there costs 100 rage and its qiCost is not checked.
            boolean rage = GameUtil.containsInt(skill.index, GameTables.scriptLines);
            if (rage ? mate.rage < 100 : mate.mp < skill.qiCost) {
                showToast(rage ? "怒气不足" : "真气不足", false);
            } else if (skill.counter == 0 ? battle.chooseHeroTargets(skill.tier) : battle.chooseMonsterTarget(skill.tier)) {
                return skill.index;
            }
        }
    }

    // -----------------------------------------------------------------------
    // Menu parts
    // -----------------------------------------------------------------------

    private static void showMateStatus() {
        Mate m = chooseMate();
        if (m != null) {
            showPanel(null, new StringBuffer().append(m.name).append("|等级 ").append(m.level)
                    .append("|生命 ").append(m.hp).append('/').append(m.maxHp)
                    .append("|真气 ").append(m.mp).append('/').append(m.maxMp)
                    .append("|怒气 ").append(m.rage).append('/').append(m.maxRage)
                    .append("|经验 ").append(m.exp).append('/').append(m.expToNextLevel)
                    .append("|攻击 ").append(m.attack2).append("  防御 ").append(m.defense)
                    .append("|速度 ").append(m.speed).append("  命中 ").append(m.dodge)
                    .append("|法术 ").append(m.magic).append("  敏捷 ").append(m.crit)
                    .append("|金钱 ").append(Mate.gold).toString(), null, -1);
        }
    }

    /**
     * Slots 1 to 4 of the member's equipment; a slot takes the items of the same type, and the
     * last entry takes off what the slot holds.
     */
    private static void runEquipment() {
        Mate m = chooseMate();
        int slot = 0;
        while (m != null) {
            Item[] worn = m.getEquipmentSlots();
            String[] rows = new String[worn.length];
            for (int i = 0; i < worn.length; i++) {
                rows[i] = "栏位" + (i + 1) + "：" + (worn[i] != null ? worn[i].name : "无");
            }
            slot = choose(m.name + "  装备", rows, null, slot, true);
            if (slot == -1) {
                return;
            }
            // On-screen slot 0 is item kind 1, matching the "slot n+1" labels.
            Item[] options = m.getItemsByKind(slot + 1);
            String[] names = new String[options.length + 1];
            String[] details = new String[names.length];
            for (int i = 0; i < options.length; i++) {
                names[i] = options[i].name;
                details[i] = options[i].label;
            }
            names[options.length] = "卸下";
            int pick = choose(rows[slot], names, details, 0, true);
            // The extra last entry, at index options.length, takes off whatever the slot holds.
            if (pick == options.length) {
                m.unequipSlot(slot + 1);
            } else if (pick != -1) {
                m.useItem(options[pick]);
            }
        }
    }

    private static void showSkills() {
        Mate m = chooseMate();
        if (m != null) {
            Skill[] skills = m.getActiveSkills();
            String[] names = new String[skills.length];
            String[] details = new String[skills.length];
            for (int i = 0; i < skills.length; i++) {
                names[i] = skills[i].name;
                details[i] = skills[i].summary;
            }
            int cursor = 0;
            // This list is for browsing only. Confirm just redraws it with the cursor kept, and
            // back leaves.
            while ((cursor = choose(m.name + "  技能", names, details, cursor, true)) != -1) {
            }
        }
    }

    /**
     * The main quest the story has reached, then each side quest under way.
     */
    private static void showMissions() {
        TextEntry[] side = Mate.getBonuses();
        TextEntry[] entries = new TextEntry[side.length + 1];
        // The main quest is always row 0. The "main" prefix below depends on that position.
        entries[0] = Mate.getFirstBonus();
        System.arraycopy(side, 0, entries, 1, side.length);
        String[] names = new String[entries.length];
        String[] details = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            names[i] = (i == 0 ? "主线：" : "支线：") + entries[i].label;
            details[i] = entries[i].text;
        }
        int cursor = 0;
        while ((cursor = choose("任务", names, details, cursor, true)) != -1) {
        }
    }

    private static Item[] allItems() {
        // The order of these groups is the order the inventory and the grid list items in.
        Item[][] groups = {Mate.getItems(), Mate.getConsumables(), Mate.getMaterials(), Mate.getKeyItems()};
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            count += groups[i].length;
        }
        Item[] all = new Item[count];
        count = 0;
        for (int i = 0; i < groups.length; i++) {
            System.arraycopy(groups[i], 0, all, count, groups[i].length);
            count += groups[i].length;
        }
        return all;
    }

    /**
     * The party member to act on; with one member there is nothing to ask. Null on back.
     */
    private static Mate chooseMate() {
        Mate[] party = GameMain.getParty();
        // An empty party falls through to choose with no items, which can only return -1, so the
        // result is null.
        if (party.length == 1) {
            return party[0];
        }
        String[] names = new String[party.length];
        for (int i = 0; i < party.length; i++) {
            names[i] = party[i].name;
        }
        int i = choose("选择角色", names, null, 0, true);
        return i == -1 ? null : party[i];
    }

    private static String soundLabel() {
        return GameUtil.soundOn ? "声音：开" : "声音：关";
    }

    private static void toggleSound() {
        GameUtil.soundOn = !GameUtil.soundOn;
        if (GameUtil.soundOn) {
            // Track 0 is the title's; a map plays its stage track.
            GameUtil.playLooped(GameMain.getScene() == null ? 0 : GameTables.stageLevels[GameMain.getLevel()] + 1);
        } else {
            GameUtil.stopSound();
        }
    }

    static int lineHeight() {
        // Four pixels of spacing are added to the font size for every menu line.
        return BitmapFont.getInstance().getFontSize() + 4;
    }

    /**
     * What shows behind a menu: the battle when one runs, else the map, else black.
     */
    private static void drawBackdrop(GameGraphics g, Battle battle) {
        if (battle != null) {
            battle.drawOnce(g);
        } else if (GameMain.getScene() != null) {
            GameMain.getScene().renderLayers(g, false);
        } else {
            g.fillScreen(0);
        }
    }

    private static void drawPanel(GameGraphics g, int x, int y, int w, int h) {
        g.drawRectFillSetColor(x, y, w, h, 0x102040);
        g.drawRectSetColor(x, y, w, h, 0xffffff);
    }

    /**
     * Text panel in the middle of the screen with an optional title image; up and down scroll a
     * text longer than the screen. It closes on confirm or back, or after the given number of
     * frames (-1 waits for a key).
     */
    private static void showPanel(GameImage title, String text, Battle battle, int frames) {
        int w = GameCanvas.getScreenWidth();
        int h = GameCanvas.getScreenHeight();
        int lineH = lineHeight();
        String[] lines = GameUtil.splitText(text, w - 40);
        int titleH = title != null ? title.getHeight() + 4 : 0;
        // At least one row is shown even for empty text, and at most as many as fit in the height
        // minus 60 and the title.
        int rows = Math.max(1, Math.min(lines.length, (h - 60 - titleH) / lineH));
        int panelH = titleH + rows * lineH + 12;
        int y = (h - panelH) >> 1;
        int top = 0;
        boolean showing = true;
        while (showing) {
            GameGraphics g = GameMain.beginFrame();
            if (GameCanvas.isKeyDown(1) && top > 0) {
                top--;
            } else if (GameCanvas.isKeyDown(2) && top + rows < lines.length) {
                top++;
            }
            drawBackdrop(g, battle);
            drawPanel(g, 10, y, w - 20, panelH);
            if (title != null) {
                g.drawImageAt(title, w >> 1, y + 4, 17);
            }
            for (int i = 0; i < rows && top + i < lines.length; i++) {
                g.drawStringSetColor(lines[top + i], 20, y + 6 + titleH + i * lineH, 20, 0xffffff);
            }
            // --frames runs only when no key is pressed. Starting from -1 it never reaches 0 in
            // practice, while 12 closes after 12 frames.
            showing = !GameCanvas.isSoftKeyA() && !GameCanvas.isMenuPressed() && --frames != 0;
            GameMain.endFrame();
        }
    }

    /**
     * A list with a cursor in a panel over the backdrop, under a prompt that may run over several
     * lines and over the detail text of the entry under the cursor. Returns the index chosen, or
     * -1 on back when back is allowed.
     */
    private static int choose(String prompt, String[] items, String[] details, int cursor, boolean back) {
        // An empty list clamps to -1, which max lifts to 0. The list below then guards on
        // items.length.
        cursor = Math.max(0, Math.min(cursor, items.length - 1));
        while (true) {
            GameGraphics g = GameMain.beginFrame();
            if (items.length > 0) {
                if (GameCanvas.isKeyDown(1)) {
                    cursor = (cursor + items.length - 1) % items.length;
                } else if (GameCanvas.isKeyDown(2)) {
                    cursor = (cursor + 1) % items.length;
                }
            }
            drawBackdrop(g, Battle.instance);
            int w = GameCanvas.getScreenWidth();
            int lineH = lineHeight();
            String[] head = prompt != null ? GameUtil.splitText(prompt, w - 40) : new String[0];
            String[] info = details != null && items.length > 0 && details[cursor] != null
                    ? GameUtil.splitText(details[cursor], w - 40) : new String[0];
            // At least one row always shows. The rows share the screen height, less 50 pixels,
            // with the prompt and detail lines.
            int rows = Math.max(1, Math.min(items.length,
                    (GameCanvas.getScreenHeight() - 50) / lineH - head.length - info.length));
            // Scrolling keeps the cursor on the last visible row. Example: 5 rows with cursor 7
            // give first 3, showing entries 3 to 7.
            int first = cursor < rows ? 0 : cursor - rows + 1;
            int panelH = (head.length + rows + info.length) * lineH + 12;
            int y = (GameCanvas.getScreenHeight() - panelH) >> 1;
            drawPanel(g, 10, y, w - 20, panelH);
            y += 6;
            for (int i = 0; i < head.length; i++, y += lineH) {
                g.drawStringSetColor(head[i], 20, y, 20, 0xffff00);
            }
            if (items.length == 0) {
                g.drawStringSetColor("（无）", 20, y, 20, 0xc0c0c0);
            }
            for (int i = first; i < first + rows && i < items.length; i++, y += lineH) {
                if (i == cursor) {
                    g.drawRectFillSetColor(14, y - 2, w - 28, lineH, 0x3060a0);
                }
                g.drawStringSetColor(items[i], 20, y, 20, 0xffffff);
            }
            // The "(none)" line takes a row, so the detail text starts below it.
            if (items.length == 0) {
                y += lineH;
            }
            for (int i = 0; i < info.length; i++, y += lineH) {
                g.drawStringSetColor(info[i], 20, y, 20, 0xc0c0c0);
            }
            g.swapColor(0xffffff);
            g.drawSoftKeys("确定", back ? "返回" : null);
            // Confirm on an empty list is ignored, so no index into an empty array is ever
            // returned.
            boolean ok = items.length > 0 && GameCanvas.isSoftKeyA();
            // When back is not allowed, the right soft key does nothing here.
            boolean cancel = back && GameCanvas.isMenuPressed();
            GameMain.endFrame();
            if (ok) {
                return cursor;
            }
            if (cancel) {
                return -1;
            }
        }
    }
}
