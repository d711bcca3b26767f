/*
 * Runs a turn-based battle between the party's heroes and a group of monsters, drawing every frame
 * itself inside blocking loops built on GameMain.beginFrame and GameMain.endFrame. runBattle
 * builds the single instance, loads the heroes flagged in Mate.saveFlags and the monsters listed
 * in the id array, prepares sprites and effect pools, and then hands control to mainLoop. mainLoop
 * fills each unit's reach gauge until one reaches a width-dependent limit; a hero then picks an
 * action from a grid menu, while a monster rolls a skill from GameTables.npcTable. processTurn
 * sends the action to runBattleTurn, runEnemyTurn or runPlayerTurn, which share the target arrays
 * and damage buffers that resetBattleState clears after every turn. Status effects stored in each
 * unit's bonuses table are counted down by tickStatusEffects when its gauge fills, and endBattle
 * or showVictory stops the loop.
 */
package unnamed;

/**
 * Every method runs on one instance and blocks in its own frame loop, so a call returns only after
 * its animation has played out, and calls therefore happen in strict sequence.
 */
public final class Battle {
    /**
     * runBattle assigns this before setup and sets it back to null once the battle returns, so it
     * is non-null only while a battle is running.
     */
    public static Battle instance;

    /**
     * Portrait actors with one entry per hero, in the same order as heroes; drawFrame shows the
     * entry at animIndex, and runBattle nulls the array on exit.
     */
    private static Actor[] avatars;
    private Actor cursorSprite;
    private Actor[] heroEffects;
    /**
     * Derived in runBattle; with the 280 panel width and a background 240 pixels wide, the second
     * offset is 280 - 240 + 5 = 45.
     */
    private int[] barOffsets;
    /**
     * Holds one mark per hero slot for the current action: the code writes 0 for a chosen target
     * and treats -1 as not chosen; resetBattleState resets it after each turn.
     */
    public byte[] heroTargets;
    /**
     * Holds the same kind of marks for monster slots, indexed like monsters and monsterSprites.
     */
    private byte[] monsterTargets;
    private GameImage background;
    private GameImage enemyBackground;
    /**
     * Holds the guard uses left; runBattle sets it to 3, and it drops by one each time a guard
     * ends (the guarding hero acts again, or the hero at heroTurnIndex falls after a monster
     * turn).
     */
    private byte guardCharges;
    /**
     * Holds the index of the hero shielded by the first hero, or -1 when no guard is active.
     */
    private byte guardTarget;
    public Mate[] heroes;
    private Monster[] monsters;
    public SlideAnimation[] heroSprites;
    private SlideAnimation[] monsterSprites;
    private SlideAnimation[] heroBars;
    private SlideAnimation[] monsterBars;
    private SlideAnimation[] effectSprites;
    /**
     * Holds the menu result of the acting hero in its only entry: a skill id, -1 when nothing is
     * chosen, or -2 for the purchase that ends the battle.
     */
    private int[] pendingActions;
    /**
     * Holds the Skill built from pendingActions; its counter field decides which branch of
     * processTurn runs.
     */
    private Skill[] actionFrames;
    private boolean[] actionDone;
    private boolean textAbove;
    private Actor[] effects;
    private int panelWidth;
    private int shakeX;
    private int shakeY;
    private int screenWidth;
    /**
     * Counts down the shake frames of phase 1; drawBackground returns the phase to 0 once it runs
     * out.
     */
    private int phaseTimer;
    /**
     * Counts down in updateFlash, which fills the screen only on odd values.
     */
    private int flashTimer;
    /**
     * Holds the fill selector taken from the skill's radius; 0 means no flash is pending.
     */
    private int flashColor;
    /**
     * Holds the frames left for drawProjectiles to show damage numbers; setActionValue sets it to
     * 10 and resetBattleState waits out any frames that remain.
     */
    private int pendingTextFrames;
    /**
     * Selects the info panel that drawFrame shows: values below heroes.length pick that hero, and
     * larger values pick monster animIndex - heroes.length.
     */
    private byte animIndex = 0;
    /**
     * Holds the index of the hero whose gauge filled, that is, the acting hero.
     */
    private byte heroCursor = 0;
    /**
     * Holds the index of the monster whose gauge filled, that is, the acting monster.
     */
    private byte monsterCursor = 0;
    /**
     * Holds the monster under the selection cursor, which is also the target the hero walks to in
     * a melee attack.
     */
    private byte monsterTurnIndex = 0;
    /**
     * Holds the hero under the selection cursor; on monster turns it ends up as the hero the
     * monster walks to, and guard selection reuses it.
     */
    public byte heroTurnIndex = 0;
    /**
     * Holds, per target slot, the last damage value passed to setActionValue, or -1 after a miss.
     */
    private int[] damageTotals = new int[4];
    /**
     * Counts the hits per target slot during one action, or holds -1 after a miss; drawProjectiles
     * passes it to SceneManager.drawDamage.
     */
    private int[] damageValues = new int[4];
    /**
     * Row n-1 holds x,y pairs for a party of n heroes; on a 240x320 screen a lone hero sits at
     * (200, 160 + 20) = (200, 180), and in a party of three, hero 1 reads indices 2 and 3 of row
     * 2.
     */
    private int[][] heroPositions = {{GameCanvas.getScreenWidth() - 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 20 / 320},
            {GameCanvas.getScreenWidth() - 40, GameCanvas.getScreenHeight() / 2, GameCanvas.getScreenWidth() - 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 70 / 320},
            {GameCanvas.getScreenWidth() - 40, GameCanvas.getScreenHeight() / 2 - GameCanvas.getScreenHeight() * 20 / 320, GameCanvas.getScreenWidth() - 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 30 / 320, GameCanvas.getScreenWidth() - 40,
            GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 80 / 320}};
    /**
     * Uses the same layout as heroPositions for one to four monsters, all at x 40 on the opposite
     * side; initMonsters picks the row by monster count.
     */
    private int[][] monsterPositions = {{40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 20 / 320}, {40, GameCanvas.getScreenHeight() / 2, 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 70 / 320},
            {40, GameCanvas.getScreenHeight() / 2 - GameCanvas.getScreenHeight() * 20 / 320, 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 30 / 320, 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 80 / 320},
            {40, GameCanvas.getScreenHeight() / 2 - GameCanvas.getScreenHeight() * 20 / 320, 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 20 / 320, 40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 60 / 320,
            40, GameCanvas.getScreenHeight() / 2 + GameCanvas.getScreenHeight() * 100 / 320}};
    /**
     * Set to true only by a win (showVictory or endBattle(true)); runBattle returns it, and
     * idleLoop runs only while it is true.
     */
    private boolean battleOver = false;
    /**
     * Keeps mainLoop going; endBattle and showVictory clear it, and a revive purchase in endBattle
     * sets it again.
     */
    private boolean running2 = true;
    /**
     * Keeps the current gauge or menu loop running; tickStatusEffects sets it back to true when a
     * frozen unit loses its turn.
     */
    private boolean inTurn = false;
    /**
     * Holds 0 outside the menu, 1 while moving through the grid, and menuTable code + 2 (2 to 7)
     * once a cell is confirmed.
     */
    private int menuState = 0;
    /**
     * Holds action codes in a 3x4 grid: vertical moves stay in column 1 and horizontal moves in
     * row 1, so the -1 cells are never reached; code 0 attacks, 1 shows status, 2 tries a
     * purchase, 3 opens items, 4 opens skills and 5 guards.
     */
    private byte[][] menuTable = {{-1, 2, -1, -1}, {3, 0, 4, 5}, {-1, 1, -1, -1}};
    private int selectedAction = 0;
    private int menuCol = 1;
    private int menuRow = 1;
    /**
     * True while a hero acts; it decides which side's damage numbers are drawn and whether effects
     * are mirrored.
     */
    private boolean heroTurn = true;
    private boolean showEffects = true;
    /**
     * True from when a hero has walked up to a monster until it walks back; drawUnits then draws
     * an attack-2 hero next to that monster.
     */
    private boolean guardActive = false;
    /**
     * phase 0 draws the background normally, 1 shakes it for phaseTimer frames, 2 skips it, and 3
     * draws it on odd frames only; drainTotal adds up the scaled HP taken from monsters.
     */
    private int phase = 0; private int drainTotal = 0;
    /**
     * Each of damageQueues's four rows queues up to ten values per target slot; the seven text
     * slots use 0-2 for heroes and 3-6 for monsters, with textX holding the vertical and textY the
     * horizontal coordinate.
     */
    private int[][] damageQueues; private int[] textX; private int[] textY; private int[] textEnd;
    /**
     * effectSlot is the next index to use in the heroEffects ring; enemyIds holds two entries per
     * monster.
     */
    private String[] texts; private int effectSlot; private int[] enemyIds; private int level;

    /**
     * Only sizes the text and damage buffers and stores the arguments; runBattle and initMonsters
     * fill everything else before mainLoop starts.
     */
    private Battle(int[] ids, int lvl) { this.damageQueues = new int[4][10]; this.textX = new int[7];this.textY = new int[7];this.textEnd = new int[7];this.texts = new String[7];this.effectSlot = 0; this.enemyIds = ids; this.level = lvl; }

    /**
     * Counts the living heroes first, then fills an array of their indices; for example, with hero
     * 0 dead and heroes 1 and 2 alive it returns {1, 2}.
     */
    private byte[] getAliveHeroIndices() { int count = 0;
        for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { count++; count = (byte) count; } }
        byte[] alive = new byte[count]; int pos = 0;
        for (int idx = 0; idx < heroes.length; idx++, idx = (byte) idx) { if (!heroes[idx].isEmpty()) { alive[pos] = (byte) idx; pos++; pos = (byte) pos; } }
        return alive;
    }

    /**
     * Returns true also for an empty party, since the loop then finds no living hero.
     */
    private boolean isAllHeroesDead() { for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { return false; } } return true; }

    /**
     * Waits out any damage-number frames first so the numbers finish before their buffers are
     * zeroed, then clears both target mark arrays, the four damage queues and
     * SceneManager.valueCache.
     */
    private void resetBattleState() { if (pendingTextFrames > 0) { waitFrames(pendingTextFrames, true); pendingTextFrames = 0; } for (int idx = 0; idx < damageValues.length; idx++) { damageValues[idx] = 0; damageTotals[idx] = 0; }
        monsterTargets = DataReader.reset(monsterTargets); heroTargets = DataReader.reset(heroTargets);
        for (int idx = 0; idx < damageQueues.length; idx++) { damageQueues[idx] = DataReader.clearInts(damageQueues[idx]); }
        SceneManager.valueCache = DataReader.clearInts(SceneManager.valueCache); }

    /**
     * Reports whether every slot of the heroEffects ring has finished; skills with a counter end
     * their hit loop on this.
     */
    private boolean allEffectsFinished() { for (int idx = 0; idx < heroEffects.length; idx++) { if (!heroEffects[idx].actionOver) { return false; } } return true; }

    /**
     * Reached when the menu result is -2; it stops the loop, marks a win and plays the defeat
     * effects of the living monsters before showing the reward text.
     */
    private void showVictory() { running2 = false; battleOver = true; StringBuffer buffer = new StringBuffer(); waitFrames(4, false);
        // Draws three frames, idx 1 to 3, and fills the screen on the odd ones, so two of them
        // flash.
        for (int idx = 1; idx < 4; idx++) { GameGraphics gfx = GameMain.beginFrame(); drawOnce(gfx); if (idx % 2 == 1) { gfx.fillScreen(16777215); } GameMain.endFrame(); }
        // Plays effect 23 on each living monster, then after four frames effect 26, and hides
        // them.
        for (int idx = 0; idx < monsterSprites.length; idx++) { if (!monsters[idx].isEmpty()) { addEffectToQueue(23, monsterSprites[idx]); } }
        waitFrames(4, false);
        for (int idx = 0; idx < monsterSprites.length; idx++) { if (!monsters[idx].isEmpty()) { addEffectToQueue(26, monsterSprites[idx]); monsterSprites[idx].visible = false; } }
        waitFrames(10, false); fadeOutHeroes(); waitFrames(15, false); buildResultText(buffer);
        GameScreen.showResult(GameImage.load("/k_win.png"), null, buffer.toString(), this); battleOver = true; }

    /**
     * Builds a sprite and a gauge-bar sprite for each hero; a hero with attack 0 stands 10 pixels
     * further left, and the animation file number is attack + 1.
     */
    private void initHeroSprites() { heroSprites = new SlideAnimation[heroes.length]; heroBars = new SlideAnimation[heroes.length];
        // Each bar shares its hero's animation and loops action 13 without restart; drawHeroBars
        // draws it at the hero's reach.
        for (int idx = 0; idx < heroes.length; idx++) { if (heroes[idx].attack != 0) { heroSprites[idx] = new SlideAnimation(heroes[idx], heroPositions[heroes.length - 1][idx << 1], heroPositions[heroes.length - 1][(idx << 1) + 1]); } else { heroSprites[idx] = new SlideAnimation(heroes[idx], heroPositions[heroes.length - 1][idx << 1] - 10, heroPositions[heroes.length - 1][(idx << 1) + 1]); } heroBars[idx] = new SlideAnimation(); heroSprites[idx].setAnimation(new Animation("/zhujue0" + (heroes[idx].attack + 1), true)); heroSprites[idx].setDefaultAction(); heroBars[idx].setAnimation(heroSprites[idx].animation); heroBars[idx].setAction(13, false); }
        heroTargets = new byte[heroes.length]; heroTargets = DataReader.reset(heroTargets); }

    /**
     * Passing -1 records a miss by setting both counters to -1; any other value adds one to the
     * hit count, keeps the value, and appends it to that slot's queue at the index
     * DataReader.nextSlot returns.
     */
    private void setActionValue(int value, int slot) { if (value != -1) { damageValues[slot]++; damageTotals[slot] = value; } else { damageValues[slot] = -1; damageTotals[slot] = -1; } pendingTextFrames = 10; damageQueues[slot][DataReader.nextSlot(damageQueues[slot])] = damageTotals[slot]; }

    /**
     * Starts a one-shot effect at the sprite's position only if the ring slot at effectSlot has
     * finished; otherwise the request is dropped, and the index wraps through GameUtil.cycleIndex.
     */
    private void addEffectToQueue(int slotIndex, Actor sprite) { int posX = sprite.posX; int posY = sprite.posY; if (heroEffects[effectSlot].actionOver) { heroEffects[effectSlot].setAction(slotIndex, true); heroEffects[effectSlot].posX = posX; heroEffects[effectSlot].posY = posY; effectSlot++; effectSlot = GameUtil.cycleIndex(effectSlot, heroEffects.length - 1); } }

    /**
     * Places the effect for target slot idx on the user's sprite rather than the target;
     * animateMoves later flies it to the target and hides it on arrival.
     */
    private void addEffectAt(int slotIndex, Actor sprite, int idx) { int posX = sprite.posX; int posY = sprite.posY; effectSprites[idx].setAction(slotIndex, true); effectSprites[idx].posX = posX; effectSprites[idx].posY = posY; effectSprites[idx].visible = true; }

    /**
     * With flag set, the acting hero and monster return to their default actions first; each frame
     * is drawn with effects.
     */
    private void waitFrames(int count, boolean flag) { if (flag) { heroSprites[heroCursor].setDefaultAction(); monsterSprites[monsterCursor].setDefaultAction(); } while (count-- > 0) { drawFrame(GameMain.beginFrame(), true); GameMain.endFrame(); } }

    /**
     * Draws frames until the animation finishes, then resets it to its default action and unpauses
     * it, so a skill's wind-up plays fully before any hit.
     */
    private void waitUntilIdle(SlideAnimation anim) { boolean running3 = true; while (running3) { GameGraphics gfx = GameMain.beginFrame(); if (anim.isFinished()) { anim.setDefaultAction(); anim.paused = false; running3 = false; } drawFrame(gfx, false); GameMain.endFrame(); } }

    /**
     * Shows damage through the same floating-text path with healing off.
     */
    private void showDamage(SlideAnimation target, int value, int idx) { showFloatingText(target, value, false, idx); }

    // Queues a rising number above the target; healing numbers are drawn in the other style.
    private void showFloatingText(SlideAnimation target, int value, boolean healing, int idx) { this.textAbove = healing; StringBuffer buffer = new StringBuffer(); if (value >= 0) { buffer.append("+"); }
        // Only values of 0 or more get a "+" prefix, so negative values keep their own minus sign;
        // the text starts 10 pixels below the frame top and stops 20 pixels higher, which at 2
        // pixels a frame gives 10 frames.
        texts[idx] = buffer.append(value).toString(); textX[idx] = target.posY + target.getAnimation().getFrameMinY(target.curAction) + 10; textEnd[idx] = textX[idx] - 20; textY[idx] = target.posX; }

    /**
     * Plays the cursor effect where the attacker stands, jumps it to the given offset from the
     * target and plays the effect again there; a larger value leaves a wider gap.
     */
    private void performAttack(SlideAnimation attacker, SlideAnimation target, int value) { attacker.visible = false; moveCursorTo(attacker.posX, attacker.posY); attacker.startSlideFrom(target, value); attacker.snapToDestination(); waitFrames(2, true); moveCursorTo(attacker.posX, attacker.posY); attacker.visible = true; }

    /**
     * One roll between 0 and 100 decides all three status chances; types 0-4 and 9 go on the
     * user's own gauge as a value in [k][0] and turns in [k][1].
     */
    private void applyBuffs(SlideAnimation user, Skill skill, byte[] targets, SlideAnimation[] sprites, int offset, int[] results) { int roll = GameUtil.randomInt(0, 100);
        // Each self-buff pairs a skill stat with the turn count from effects; tickStatusEffects
        // counts [k][1] down and clears [k][0] at zero.
        if (skill.effects[0] > 0) { user.target.bonuses[0][0] = skill.duration; user.target.bonuses[0][1] = skill.effects[0]; }
        if (skill.effects[1] > 0) { user.target.bonuses[1][0] = skill.power; user.target.bonuses[1][1] = skill.effects[1]; }
        if (skill.effects[2] > 0) { user.target.bonuses[2][0] = skill.range; user.target.bonuses[2][1] = skill.effects[2]; }
        if (skill.effects[3] > 0) { user.target.bonuses[3][0] = skill.qiRequirement; user.target.bonuses[3][1] = skill.effects[3]; }
        if (skill.effects[4] > 0) { user.target.bonuses[4][0] = skill.damage; user.target.bonuses[4][1] = skill.effects[4]; }
        if (skill.effects[9] > 0) { user.target.bonuses[9][0] = skill.mpCost; user.target.bonuses[9][1] = skill.effects[9]; }
        // Poison fires when roll < 30 and hits every marked target that was not missed, ticking
        // 30% of a fresh strike; a strike of 200 gives 60 per turn, and any burn and freeze on the
        // target are cleared.
        if (skill.effects[6] > 0 && roll < 30) { for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1 && results[idx] != -1) { addEffectAtIndex(29, sprites[idx], idx + offset); sprites[idx].target.bonuses[7][1] = 0; sprites[idx].target.bonuses[8][0] = 0; sprites[idx].target.bonuses[6][0] = user.strike(sprites[idx], skill) * 30 / 100; sprites[idx].target.bonuses[6][1] = skill.effects[6]; } } }
        // Burn fires on the same roll as poison, so a skill with both applies both and burn then
        // removes the poison; each tick takes 20% of a strike, so 200 gives 40.
        if (skill.effects[7] > 0 && roll < 30) { for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1 && results[idx] != -1) { sprites[idx].target.bonuses[6][1] = 0; addEffectAtIndex(34, sprites[idx], idx + offset); sprites[idx].target.bonuses[8][0] = 0; sprites[idx].target.bonuses[7][0] = user.strike(sprites[idx], skill) * 20 / 100; sprites[idx].target.bonuses[7][1] = skill.effects[7]; } } }
        // Freeze needs roll < 20 and runs last, so on such a roll it removes the poison and burn
        // set just above; its turn count sits in [8][0], not [8][1].
        if (skill.effects[8] > 0 && roll < 20) { for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1 && results[idx] != -1) { sprites[idx].target.bonuses[6][1] = 0; sprites[idx].target.bonuses[7][1] = 0; addEffectAtIndex(28, sprites[idx], idx + offset); sprites[idx].target.bonuses[8][0] = skill.effects[8]; } } } }

    /**
     * Plays hit action 4 once, drawing the text 2 pixels higher each frame until the action
     * finishes, then restores the action that was playing before.
     */
    private void showStatusText(SlideAnimation target, String text) { int savedAction = target.curAction; target.setAction(4, true); boolean running3 = true; int step = 0;
        // The finish check runs before drawing, so the frame in which the action ends is still
        // drawn.
        while (running3) { GameGraphics gfx = GameMain.beginFrame(); running3 = target.isFinished() ? false : running3; drawFrame(gfx, true); gfx.drawStringOutlined(text, target.posX - 5, target.posY - 30 - (step << 1), 0, 16777215, 0); GameMain.endFrame(); step++; }
        target.setAction(savedAction, true); }

    /**
     * Handles skills with counter 0, which act on the user's own side; a hero user first pays the
     * skill through takeDamage.
     */
    private void runPlayerTurn(SlideAnimation user, byte[] targets, Skill skill, SlideAnimation[] sprites) { user.setDefaultAction(); if (user.target instanceof Mate) { ((Mate) user.target).takeDamage(skill); }
        // For every marked target it computes the effect results, applies them, and shows at most
        // one number.
        for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1) { addEffectToQueue(0, sprites[idx]);
                // results has one slot per effect type plus a final slot for the heal amount.
                Gauge gauge = sprites[idx].target; int[] results = new int[skill.effects.length + 1];
                // The value written into the target's bonuses is also copied into results so it
                // can be shown as a number.
                if (skill.effects[0] > 0) { results[0] = gauge.bonuses[0][0] = skill.duration; gauge.bonuses[0][1] = skill.effects[0]; }
                if (skill.effects[1] > 0) { results[1] = gauge.bonuses[1][0] = skill.power; gauge.bonuses[1][1] = skill.effects[1]; }
                // Scales by the target's attack; range 20 on attack 150 gives 30.
                if (skill.effects[2] > 0) { results[2] = gauge.bonuses[2][0] = skill.range * gauge.attack / 100; gauge.bonuses[2][1] = skill.effects[2]; }
                // Adds a flat part to a part scaled by the target's defense; qiRequirement 10,
                // damage 50 and defense 80 give 10 + 40 = 50.
                if (skill.effects[3] > 0) { results[3] = gauge.bonuses[3][0] = skill.qiRequirement + skill.damage * gauge.defense / 100; gauge.bonuses[3][1] = skill.effects[3]; }
                if (skill.effects[4] > 0) { results[4] = gauge.bonuses[4][0] = skill.damage; gauge.bonuses[4][1] = skill.effects[4]; }
                // Types 6, 8 and 7 act as cures: the status is zeroed and the result set to -1,
                // which later hides the status icon.
                if (skill.effects[6] > 0) { results[6] = -1; gauge.bonuses[6][0] = 0; }
                if (skill.effects[8] > 0) { results[8] = -1; gauge.bonuses[8][0] = 0; }
                if (skill.effects[7] > 0) { results[7] = -1; gauge.bonuses[7][0] = 0; }
                // The heal is a flat amount plus a percentage of max HP; target 50 with phase 10
                // on 400 max HP restores 50 + 40 = 90.
                results[results.length - 1] = skill.target + gauge.maxHp * skill.phase / 100;
                // A dead target is healed only when effects[5] is 1, which lets such a skill
                // revive.
                if (!gauge.isEmpty() || skill.effects[5] == 1) { gauge.restore(results[results.length - 1]); }
                int pos = 0; int value = 0;
                // Shows the first positive or -1 entry in index order, so a buff value such as
                // power 15 is shown instead of the heal amount.
                for (pos = 0; pos < results.length; pos++) { if (results[pos] > 0 || results[pos] == -1) { value = results[pos]; break; } }
                // Heroes use text and icon slots idx and monsters idx + 3, matching the layout of
                // the text arrays and effects.
                if (value > 0) { showFloatingText(sprites[idx], value, false, heroTurn ? idx : idx + 3); } else if (value == -1) { if (heroTurn) { effects[idx].visible = false; } else { effects[idx + 3].visible = false; } } } }
        // Waits ten frames so numbers and effects play before the targets reset to their default
        // actions.
        waitFrames(10, true);
        for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1) { sprites[idx].setDefaultAction(); } } }

    /**
     * Arms a four-frame flash; updateFlash fills on two of them, using one colour when radius is 1
     * and another otherwise.
     */
    private void flashSkill(Skill skill) { flashColor = skill.radius; flashTimer = 3; }

    /**
     * The timer starts at 10 and the loop stops once --timer drops below zero, so the text rises 2
     * pixels a frame over 11 frames.
     */
    private void runText(String text, int x, int y) { int step = 0; boolean running3 = true; int timer = 10;
        while (running3) { GameGraphics gfx = GameMain.beginFrame(); drawFrame(gfx, true); gfx.drawStringOutlined(text, x - 5, y - 30 - (step << 1), 0, 16777215, 0); running3 = --timer < 0 ? false : running3; step++; GameMain.endFrame(); } }

    /**
     * Splits the table experience evenly among living heroes, then adds gold and rolls item drops,
     * writing every line into the buffer separated by "|".
     */
    private void buildResultText(StringBuffer buffer) { int reward = GameTables.expReward(heroes, monsters);
        // Halves the reward once the first hero's level passes 20; a reward of 300 becomes 150.
        if (heroes[0].level > 20) { reward /= 2; }
        UnlockRewardMenu stat = GameMain.getRecords(); GameMain.getRecords();
        // The unlock with index 6 multiplies the reward by four, so 150 becomes 600.
        if (stat.isUnlocked(6)) { reward <<= 2; }
        int alive = 0;
        for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { alive++; } }
        // With 600 split among two living heroes each gets 300; Math.max keeps the share at least
        // 1 when the reward is small.
        int max = Math.max(1, reward / alive);
        // Heroes at level 300 or above still get an entry, but with 0 experience.
        for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { buffer.append(heroes[idx].name); if (heroes[idx].level < 300) { heroes[idx].addExperience(max, buffer); } else { heroes[idx].addExperience(0, buffer); } buffer.append("|"); } }
        // Gold is the table amount plus a fixed 10.
        Mate.addGold(GameTables.goldReward(heroes, monsters) + 10, buffer);
        // Each monster's levelTable row holds (item id, chance) pairs; an item is granted when the
        // id is positive and a roll between 0 and 100 is at most the chance.
        for (int idx = 0; idx < monsters.length; idx++) { for (int idx2 = 0; idx2 < GameTables.levelTable[monsters[idx].attack].length / 2; idx2++) { int itemId = GameTables.levelTable[monsters[idx].attack][idx2 << 1]; int chance = GameTables.levelTable[monsters[idx].attack][(idx2 << 1) + 1]; if (itemId > 0 && GameUtil.randomInt(0, 100) <= chance) { Item item = new Item(itemId, 1); Mate.applyItem(item.itemId); buffer.append("|"); buffer.append("获得"); buffer.append(item.name); } } } }

    /**
     * Does nothing unless some projectile sprite is visible; otherwise it sends each projectile
     * toward its target and blocks until all have landed.
     */
    private void animateMoves(byte[] targets, SlideAnimation[] sprites) { if (!allAnimationsDone(effectSprites)) {
            for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1) { Actor effect = effectSprites[idx]; Actor target = sprites[idx];
                    // The destination stops 30 pixels short of the target on the side the
                    // projectile comes from, with a step of 20 toward it.
                    if (effect.posX > target.posX) { effect.destX = target.posX + 30; effect.velX = -20; } else { effect.destX = target.posX - 30; effect.velX = 20; }
                    if (effect.posY > target.posY) { effect.destY = target.posY; effect.velY = -20; } else { effect.destY = target.posY; effect.velY = 20; } } }
            boolean running3 = true;
            while (running3) { GameGraphics gfx = GameMain.beginFrame(); animIndex = (byte) (heroes.length + monsterTurnIndex); drawFrame(gfx, true);
                for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1) { Actor effect = effectSprites[idx];
                        // Within 20 pixels an axis snaps to its destination and stops, since a
                        // 20-pixel step would otherwise overshoot; once both axes stop the sprite
                        // is hidden.
                        if (Math.abs(effect.posX - effect.destX) < 20) { effect.velX = 0; effect.posX = effect.destX; }
                        if (Math.abs(effect.posY - effect.destY) < 20) { effect.velY = 0; effect.posY = effect.destY; }
                        if (effect.velY == 0 && effect.velX == 0) { effectSprites[idx].visible = false; }
                        effectSprites[idx].move(); } }
                // The loop ends once allAnimationsDone sees every projectile hidden.
                if (allAnimationsDone(effectSprites)) { running3 = false; }
                GameMain.endFrame(); } } }

    /**
     * Resolves a hero action on monsters: every marked target is struck once up front, and that
     * damage is dealt over several hits timed to skill frames.
     */
    private boolean runBattleTurn(SlideAnimation user, byte[] targets, Skill skill) { user.setAction(skill.speed, true); int[] results = new int[targets.length]; byte[] flags = new byte[targets.length];
        // When effectList contains -1 the effect is fired from the user as a projectile and the
        // target is flagged 1; otherwise it plays directly on the target.
        for (int idx = 0; idx < results.length; idx++) { if (targets[idx] != -1) { if (skill.counter != -1) { if (!GameUtil.containsShort((short) -1, skill.effectList)) { addEffectToQueue(skill.counter, monsterSprites[idx]); } else { addEffectAt(skill.counter, user, idx); flags[idx] = 1; } }
                // A strike result of -1 is a miss: the monster is pushed 15 pixels back and a miss
                // entry is recorded.
                results[idx] = user.strike(monsterSprites[idx], skill); if (results[idx] == -1) { monsterSprites[idx].posX -= 15; setActionValue(-1, idx); } } }
        // A hero user pays for the skill through takeDamage only after the strikes are resolved.
        if (user.target instanceof Mate) { ((Mate) user.target).takeDamage(skill); }
        int[] results1 = new int[targets.length]; int[][] values = new int[targets.length][0];
        // Splits each target's total into one part per effectList entry; with 3 entries, 100
        // becomes 16, 33 and 51.
        for (int idx = 0; idx < values.length; idx++) { if (monsterTargets[idx] != -1) { values[idx] = splitDamage(results[idx], skill.effectList.length); } results1[idx] = 0; }
        // Skills with an effect first let the user's wind-up action finish.
        if (skill.counter != -1) { waitUntilIdle(user); }
        boolean running3 = true; int step = 0; int step2 = 0;
        while (running3) { GameGraphics gfx = GameMain.beginFrame(); animIndex = (byte) (heroes.length + monsterTurnIndex); drawFrame(gfx, true); if (skill.counter != -1 && step2 >= 3) { user.paused = true; } animateMoves(monsterTargets, monsterSprites);
            // A part lands on each frame number listed in effectList, or at once for a projectile
            // target still flagged 1, which then becomes 2 so it cannot repeat.
            for (int idx = 0; idx < monsterTargets.length; idx++) { if (monsterTargets[idx] != -1) { if (results[idx] != -1) { if (!GameUtil.containsShort((short) step2, skill.effectList) && flags[idx] != 1) { if (monsterSprites[idx].curAction == 0 || monsterSprites[idx].isFinished()) { monsterSprites[idx].setDefaultAction(); } } else { addEffectToQueue(23, monsterSprites[idx]);
                                if (monsterSprites[idx].target instanceof Monster) { step = monsterSprites[idx].target.hp; }
                                // critical hit: 150% damage and a screen flash
                                if (user.target instanceof Mate) { int roll = GameUtil.randomInt(0, 1000); Mate mate = (Mate) user.target; short critBonus = mate.crit; if (roll <= mate.bonuses[1][0] + critBonus) { values[idx][results1[idx]] = values[idx][results1[idx]] * 150 / 100; flashSkill(skill); } }
                                // The part is taken only after the critical roll, so a 40-point
                                // part becomes 60 on a critical hit.
                                monsterSprites[idx].target.takeDamage(values[idx][results1[idx]]);
                                setActionValue(values[idx][results1[idx]], idx);
                                // step holds the HP before the hit, so drainTotal grows by HP lost
                                // × rewardRate / maxHp; 50 HP lost of 500 at rate 100 adds 10.
                                if (monsterSprites[idx].target instanceof Monster) { drainTotal += (step - monsterSprites[idx].target.hp) * SceneManager.rewardRate / monsterSprites[idx].target.maxHp; }
                                // Frame numbers listed in skill.steps start the background shake
                                // through phase 1.
                                results1[idx]++; flags[idx] = 2; monsterSprites[idx].setAction(4, true); } if (GameUtil.containsShort((short) step2, skill.steps)) { setPhase(1); } }
                // Without an effect, the user is unpaused while a target plays its hit action, and
                // the loop ends once the user's own action is over.
                if (skill.counter == -1) { if (monsterSprites[idx].curAction == 4 && !monsterSprites[idx].isFinished()) { user.paused = false; } else if (user.isActionOver()) { running3 = false; monsterSprites[idx].setDefaultAction(); user.paused = true; } } } }
            step2++; step2 = (short) step2;
            // With an effect, the loop ends only when the whole heroEffects ring has finished.
            if (skill.counter != -1 && allEffectsFinished()) { for (int idx = 0; idx < monsterTargets.length; idx++) { if (monsterTargets[idx] != -1) { monsterSprites[idx].setDefaultAction(); } } user.paused = true; running3 = false; } GameMain.endFrame(); }
        setPhase(0);
        // Undoes the 15-pixel push given to missed monsters.
        for (int idx = 0; idx < results.length; idx++) { if (targets[idx] != -1 && results[idx] == -1) { monsterSprites[idx].posX += 15; } }
        // Offset 3 makes status icons use the monster slots of effects.
        applyBuffs(user, skill, targets, monsterSprites, 3, results); user.setDefaultAction(); return true; }

    /**
     * Plays the track for this level, builds the battle in a fixed order (heroes, monsters,
     * background, hero sprites, effect pools), runs it, and returns whether it was won.
     */
    public static boolean runBattle(int[] ids, int lvl) { if (GameUtil.soundOn) { GameUtil.playLooped(lvl + 6); }
        GameMain.getScene().clearUserData(); SceneManager.setProgress(0); SceneManager.cursor = null; (SceneManager.cursor = new Actor("/battlejiantou")).setAction(0, true); SceneManager.cursor.prepare();
        // instance must be set before SceneManager.initBattle and prepareBattle run, since they
        // follow its assignment.
        instance = new Battle(ids, lvl); SceneManager.setProgress(10); Battle battle = instance; SceneManager.initBattle(); SceneManager.prepareBattle();
        battle.guardCharges = 3; battle.guardTarget = -1; SceneManager.setProgress(50);
        // Counts the set save flags to size the party, so party order follows flag order.
        int count = 0; for (int idx = 0; idx < Mate.saveFlags.length; idx++) { if (Mate.saveFlags[idx]) { count++; count = (byte) count; } }
        battle.heroes = new Mate[count]; avatars = new Actor[battle.heroes.length]; int slot = 0;
        // Every hero starts with a reach of 10 and gets the portrait named after its flag index.
        for (int idx = 0; idx < Mate.saveFlags.length; idx++) { if (Mate.saveFlags[idx]) { battle.heroes[slot] = GameMain.getMate(idx); battle.heroes[slot].reach = 10; avatars[slot] = new Actor(new Animation("/touxiang_" + idx, true)); avatars[slot].visible = true; avatars[slot].setAction(0, true); slot++; slot = (byte) slot; } }
        battle.initMonsters(); SceneManager.setProgress(60);
        // The background file is chosen by the stage level of the current tile map layer.
        battle.background = GameImage.load("/zhandou" + GameTables.stageLevels[GameMain.getScene().tileMap.layer] + ".png"); SceneManager.setProgress(70);
        battle.barOffsets = new int[2]; battle.panelWidth = 280; battle.screenWidth = GameCanvas.getScreenWidth();
        // initHeroSprites needs heroes filled, and resetBattleState needs heroTargets from it and
        // monsterTargets from initMonsters.
        battle.barOffsets[0] = 5; battle.barOffsets[1] = battle.panelWidth - battle.background.getWidth() + 5; SceneManager.setProgress(80); battle.initHeroSprites(); SceneManager.setProgress(90);
        // Ten ring effects and seven status icons share one animation object.
        new SlideAnimation(null, 0, 0); battle.resetBattleState(); battle.heroEffects = new Actor[10]; battle.effects = new Actor[7]; Animation effectAnim = new Animation("/zdtexiao", true);
        // Ring slots start as finished so addEffectToQueue finds every slot free.
        for (int idx = 0; idx < battle.heroEffects.length; idx++) { battle.heroEffects[idx] = new Actor(); battle.heroEffects[idx].setAnimation(effectAnim); battle.heroEffects[idx].actionOver = true; }
        // Status icons start hidden and appear only through addEffectAtIndex.
        for (int idx = 0; idx < battle.effects.length; idx++) { battle.effects[idx] = new Actor(); battle.effects[idx].setAnimation(effectAnim); battle.effects[idx].actionOver = false; battle.effects[idx].visible = false; }
        battle.effectSprites = new SlideAnimation[4];
        for (int idx = 0; idx < battle.effectSprites.length; idx++) { battle.effectSprites[idx] = new SlideAnimation(); battle.effectSprites[idx].setAnimation(effectAnim); battle.effectSprites[idx].actionOver = false; battle.effectSprites[idx].visible = false; } SceneManager.setProgress(100);
        // After the loop, updateAll restores rage and cooldowns, the won flag is read before
        // instance is cleared, and the map cursor animation replaces the battle cursor.
        instance.mainLoop(); instance.updateAll(); boolean won = instance.battleOver; instance = null; avatars = null; SceneManager.cursor = null; (SceneManager.cursor = new Actor("/k_select")).setAction(0, true); SceneManager.cursor.prepare();
        // Switches back to the map track and clears input so no key held during the battle carries
        // over.
        if (GameUtil.soundOn) { GameUtil.playLooped(GameTables.stageLevels[GameMain.level] + 1); } GameCanvas.clearInput(); return won; }

    /**
     * True when no sprite is visible; projectiles hide themselves on arrival.
     */
    private static boolean allAnimationsDone(SlideAnimation[] anims) { for (int idx = 0; idx < anims.length; idx++) { if (anims[idx].visible) { return false; } } return true; }

    /**
     * Gives -1 for slots without a target or skill, and otherwise the speed of the matching
     * actionFrames entry.
     */
    private int[] resolveHits(int[] targets, Skill[] skills) { int[] results = new int[targets.length];
        for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1 && skills[idx] != null) { results[idx] = actionFrames[idx].speed; } else { results[idx] = -1; } } return results; }

    /**
     * Reads two id entries per monster, so an id array of length 6 makes three monsters, and
     * places each by the row for that monster count.
     */
    private void initMonsters() { monsters = new Monster[enemyIds.length / 2]; monsterSprites = new SlideAnimation[monsters.length]; monsterBars = new SlideAnimation[monsters.length]; monsterTargets = new byte[monsters.length]; monsterTargets = DataReader.reset(monsterTargets);
        // each row holds an animation id and the monster that first loaded it, so the same frames are shared
        byte[][] slots = DataReader.resetRows(new byte[monsters.length + 1][2]);
        // The even entry picks the name and the animation file; on 176-pixel-wide screens monsters
        // move 15 pixels left.
        for (int idx = 0; idx < monsters.length; idx++) { monsters[idx] = new Monster((short) enemyIds[(idx << 1) + 1], (short) enemyIds[idx << 1]); monsters[idx].name = GameTables.monsterNames[enemyIds[idx << 1]]; if (GameCanvas.getScreenWidth() == 176) { monsterSprites[idx] = new SlideAnimation(monsters[idx], monsterPositions[monsters.length - 1][idx << 1] - 15, monsterPositions[monsters.length - 1][(idx << 1) + 1]); } else { monsterSprites[idx] = new SlideAnimation(monsters[idx], monsterPositions[monsters.length - 1][idx << 1], monsterPositions[monsters.length - 1][(idx << 1) + 1]); } monsterBars[idx] = new SlideAnimation();
            int slot = 0;
            // The first monster of an animation id loads the frames; later ones of the same id
            // load only the header and borrow images, frames, modules and size from it. One slot more
            // than the monster count guarantees a free row.
            while (slot < slots.length) { if (slots[slot][0] == -1) { monsterSprites[idx].setAnimation(new Animation("/guai_" + enemyIds[idx << 1], true)); monsterSprites[idx].setDefaultAction(); slots[slot][0] = (byte) GameTables.monsterAnimIds[monsters[idx].attack]; slots[slot][1] = (byte) idx; break; } if (slots[slot][0] != GameTables.monsterAnimIds[monsters[idx].attack]) { slot++; continue; } monsterSprites[idx].setAnimation(new Animation("/guai_" + enemyIds[idx << 1], false)); monsterSprites[idx].animation.image = monsterSprites[slots[slot][1]].animation.image; monsterSprites[idx].animation.partQuads = monsterSprites[slots[slot][1]].animation.partQuads; monsterSprites[idx].animation.partRects = monsterSprites[slots[slot][1]].animation.partRects; monsterSprites[idx].animation.width = monsterSprites[slots[slot][1]].animation.width; monsterSprites[idx].animation.height = monsterSprites[slots[slot][1]].animation.height; monsterSprites[idx].setDefaultAction(); break; }
            // The gauge-bar sprite shares the monster's animation and loops action 13, as the hero
            // bars do.
            monsterBars[idx].setAnimation(monsterSprites[idx].animation); monsterBars[idx].setAction(13, false); }
        // This image is passed to the monster info panel in drawFrame.
        enemyBackground = GameImage.load("/guai.png"); }

    /**
     * Shows a status icon at the sprite's position in effects slot idx, which stays visible until
     * a cure, expiry or death hides it.
     */
    private void addEffectAtIndex(int value, Actor sprite, int idx) { int posX = sprite.posX; int posY = sprite.posY; effects[idx].setAction(value, true); effects[idx].posX = posX; effects[idx].posY = posY; effects[idx].visible = true; }

    /**
     * Sends the sprite back to its origin with cursor effects at both ends; the positions move
     * without drawing frames, so the move shows as a jump.
     */
    private void moveToTarget(SlideAnimation anim) { anim.visible = false; moveCursorTo(anim.posX, anim.posY); anim.returnToOrigin(); boolean running3 = true;
        while (running3) { anim.move();
            // Each axis snaps once it is within 20 pixels, as in animateMoves.
            if (Math.abs(anim.posX - anim.destX) < 20) { anim.velX = 0; anim.posX = anim.destX; }
            if (Math.abs(anim.posY - anim.destY) < 20) { anim.velY = 0; anim.posY = anim.destY; }
            boolean done = false;
            if (anim.velY == 0 && anim.velX == 0) { done = true;
                // On arrival it picks action 0 at 30% HP or more and action 5 below; with 500 max
                // HP the switch is at 150.
                if (anim.target.hp >= anim.target.maxHp * 3 / 10) { anim.setAction(0, true); } else { anim.setAction(5, true); } }
            if (done) { running3 = false; } } moveCursorTo(anim.posX, anim.posY); anim.visible = true; }

    /**
     * Draws in layers: background, units, flash, effects, status icons, info panel, damage
     * numbers, floating text, and finally gauge bars except on 176-pixel-wide screens.
     */
    private void drawFrame(GameGraphics gfx, boolean withEffects) { drawBackground(gfx); drawUnits(gfx); updateFlash(gfx); drawEffects(gfx, withEffects); drawExtras(gfx);
        animIndex = animIndex < 0 ? (byte) 0 : animIndex;
        // Negative animIndex values are treated as 0 before the panel is chosen.
        if (animIndex < heroes.length) { SceneManager.drawMateInfo(gfx, heroes[animIndex], avatars[animIndex]); } else { SceneManager.drawMonsterInfo(gfx, monsters[animIndex - heroes.length], enemyBackground); }
        drawProjectiles(gfx); drawDamageTexts(gfx); if (GameCanvas.getScreenWidth() != 176) { drawHeroBars(gfx); } }

    /**
     * Mirrors runBattleTurn for a monster hitting heroes; the hit frames default to the dropTable
     * row for the monster's attack.
     */
    private boolean runEnemyTurn(SlideAnimation user, byte[] targets, Skill skill) { user.setAction(skill.speed, true); int[] results = new int[targets.length]; int[] results1 = new int[targets.length]; int[][] values = new int[targets.length][0]; byte[] flags = new byte[targets.length]; short[] effectList = GameTables.dropTable[user.target.attack];
        // Skills with an effect replace the hit frames with their own effectList; a miss pushes
        // the hero 15 pixels the other way.
        for (int idx = 0; idx < targets.length; idx++) { if (targets[idx] != -1) { results[idx] = user.strike(heroSprites[idx], skill); if (results[idx] == -1) { heroSprites[idx].posX += 15; setActionValue(-1, idx); } if (skill.counter != -1) { if (!GameUtil.containsShort((short) -1, skill.effectList)) { addEffectToQueue(skill.counter, heroSprites[idx]); } else { addEffectAt(skill.counter, user, idx); flags[idx] = 1; } effectList = skill.effectList; }
                values[idx] = splitDamage(results[idx], effectList.length); } }
        // The panel shows the hero at heroTurnIndex while the hits land.
        if (skill.counter != -1) { waitUntilIdle(user); } animIndex = heroTurnIndex; boolean running3 = true; int step = 0;
        while (running3) { drawFrame(GameMain.beginFrame(), true); if (skill.counter != -1 && step >= 3) { user.paused = true; } animateMoves(targets, heroSprites);
            // A hero in hit action 4 is reset once finished; actions 0 and 5 are reset at once.
            for (int idx = 0; idx < heroTargets.length; idx++) { if (heroTargets[idx] != -1) { if (results[idx] != -1) { if (!GameUtil.containsShort((short) step, effectList) && flags[idx] != 1) { if (heroSprites[idx].curAction == 0 || heroSprites[idx].curAction == 5 || heroSprites[idx].isFinished()) { heroSprites[idx].setDefaultAction(); } } else { addEffectToQueue(23, heroSprites[idx]);
                                // A roll between 0 and 100 at most the monster's bonuses[1][0] +
                                // 20 raises the part to 120%; 50 becomes 60.
                                if (GameUtil.randomInt(0, 100) <= user.target.bonuses[1][0] + 20) { values[idx][results1[idx]] = values[idx][results1[idx]] * 120 / 100; flashSkill(skill); } heroSprites[idx].target.takeDamage(values[idx][results1[idx]]);
                                setActionValue(values[idx][results1[idx]], idx);
                                results1[idx]++; flags[idx] = 2; heroSprites[idx].setAction(4, true); } }
                // As with hero attacks, a skill without an effect ends when the user's action is
                // over and no target is still in its hit action.
                if (skill.counter == -1) { if (heroSprites[idx].curAction == 4 && !heroSprites[idx].isFinished()) { user.paused = false; } else if (user.isActionOver()) { running3 = false; heroSprites[idx].setDefaultAction(); user.paused = true; } } } }
            step++; step = (short) step;
            // A skill with an effect ends once the heroEffects ring is idle.
            if (skill.counter != -1 && allEffectsFinished()) { for (int idx = 0; idx < heroTargets.length; idx++) { if (heroTargets[idx] != -1) { heroSprites[idx].setDefaultAction(); user.paused = true; } } running3 = false; } GameMain.endFrame();
        }
        setPhase(0);
        // Undoes the miss push, and every hero that was hit gains rage.
        for (int idx = 0; idx < results.length; idx++) { if (heroTargets[idx] != -1) { if (results[idx] == -1) { heroSprites[idx].posX -= 15; } else { heroes[idx].gainRage(); } } }
        // Status and self-buffs are applied only for skills with an effect.
        if (skill.counter != -1) { applyBuffs(user, skill, targets, heroSprites, 0, results); } user.setDefaultAction(); return true; }

    // Splits the total into rising parts (1:2:3...), the remainder going to the last hit.
    private static int[] splitDamage(int total, int count) { int[] parts = new int[count]; int weightSum = (count + 1) * count / 2; int given = 0;
        // The weights are 1, 2, 3 and so on over (count + 1) × count / 2, and the rounding loss
        // goes to the last part; with total 10 and count 2, the parts are 3 and 7.
        for (int idx = 0; idx < parts.length; idx++) { given += parts[idx] = Math.max(1, (idx + 1) * total / weightSum); } parts[count - 1] += total - given; return parts; }

    /**
     * Runs once after mainLoop, so every hero gains rage and has its cooldowns reset before
     * SceneManager.finishBattle.
     */
    private void updateAll() { for (int idx = 0; idx < heroes.length; idx++) { heroes[idx].gainRage(); heroes[idx].resetCooldowns(); } SceneManager.finishBattle(); }

    /**
     * Creates the cursor actor on first use from the animation of heroEffects[0], then plays
     * action 26 at the point.
     */
    private void moveCursorTo(int x, int y) { if (cursorSprite == null) { cursorSprite = new Actor(heroEffects[0].getAnimation()); } cursorSprite.posX = x; cursorSprite.posY = y; cursorSprite.setAction(26, true);
        // Blocks until the action is over, drawing the cursor on top of the scene.
        while (!cursorSprite.isActionOver()) { GameGraphics gfx = GameMain.beginFrame(); drawFrame(gfx, true); cursorSprite.drawWithOffset(gfx, 0, 0); cursorSprite.updateFrame(); GameMain.endFrame(); } }

    /**
     * The cursor offset from the hero depends on exact screen widths 240, 320 and 360, with a
     * default for the rest; 360 uses the wide cursor.
     */
    private void drawSelectionInfo(GameGraphics gfx) { if (GameCanvas.getScreenWidth() == 240) { SceneManager.setCursor(heroSprites[heroTurnIndex].posX - 10, heroSprites[heroTurnIndex].posY - 100); } else if (GameCanvas.getScreenWidth() == 320) { SceneManager.setCursor(heroSprites[heroTurnIndex].posX - 50, heroSprites[heroTurnIndex].posY - 60); } else if (GameCanvas.getScreenWidth() == 360) { SceneManager.setCursor(heroSprites[heroTurnIndex].posX + 16, heroSprites[heroTurnIndex].posY - 40); } else { SceneManager.setCursor(heroSprites[heroTurnIndex].posX + 10, heroSprites[heroTurnIndex].posY - 50); } if (GameCanvas.getScreenWidth() == 360) { SceneManager.drawCursorWide(gfx); } else { SceneManager.drawCursor(gfx); }
        gfx.drawStringOutlined(new StringBuffer().append(heroes[heroTurnIndex].name).append("   等级").append(heroes[heroTurnIndex].level).toString(), GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() - 5, 33, 16777215, 0); }

    /**
     * Stops the loop and records the result; on defeat it returns false only when a revive
     * purchase succeeds.
     */
    private boolean endBattle(boolean won) { running2 = false; battleOver = won; StringBuffer buffer = new StringBuffer();
        // A win makes living heroes play action 7, then shows the rewards.
        if (won) { fadeOutHeroes(); waitFrames(15, false); buildResultText(buffer); GameScreen.showResult(GameImage.load("/k_win.png"), null, buffer.toString(), this); return true; }
        waitFrames(4, false); waitFrames(1, false); GameMain.getRecords();
        GameScreen.showMessage(GameImage.load("/k_lose.png"), "很遗憾|队伍全灭"); UnlockRewardMenu stat = GameMain.getRecords(); GameMain.getRecords();
        // Purchase 13 restores every hero to full and resets its sprite, and running2 is set again
        // so mainLoop continues.
        if (stat.buyItem(13)) { waitFrames(2, false);
            // Returning false tells callers the battle goes on; processTurn returns only on true.
            for (int idx = 0; idx < heroes.length; idx++) { heroes[idx].restoreFull(); heroSprites[idx].setDefaultAction(); } running2 = true; return false; } return true; }

    /**
     * Draws the gauge panel, then each living unit's bar at x equal to its reach, so bars slide
     * right as gauges fill.
     */
    private void drawHeroBars(GameGraphics gfx) { SceneManager.drawGaugeBar(gfx);
        // Heroes use row y 32 and monsters y 40; markers sit 3 pixels left of the bar.
        for (int idx = 0; idx < heroBars.length; idx++) { if (!heroes[idx].isEmpty()) { heroBars[idx].animation.draw(gfx, heroes[idx].reach, 32, false, false, heroBars[idx].curFrame); heroBars[idx].updateFrame(); SceneManager.drawMateMarker(gfx, heroes[idx].reach - 3); } }
        for (int idx = 0; idx < monsterBars.length; idx++) { if (!monsters[idx].isEmpty()) { monsterBars[idx].animation.draw(gfx, monsters[idx].reach, 40, false, false, monsterBars[idx].curFrame); monsterBars[idx].updateFrame(); SceneManager.drawMonsterMarker(gfx, monsters[idx].reach - 3); } } }

    /**
     * Does nothing when the flag is false; during monster turns effects are mirrored to face the
     * heroes.
     */
    private void drawEffects(GameGraphics gfx, boolean flag) { if (flag) {
            // Only ring slots whose action is not over are drawn and advanced.
            for (int idx = 0; idx < heroEffects.length; idx++) { if (!heroEffects[idx].actionOver) { if (heroTurn) { heroEffects[idx].drawFlipped(gfx, 0, 0, false); } else { heroEffects[idx].drawFlipped(gfx, 0, 0, true); } heroEffects[idx].updateFrame(); } }
            for (int idx = 0; idx < effectSprites.length; idx++) { if (effectSprites[idx].visible && effectSprites[idx].curAction != -1) { if (heroTurn) { effectSprites[idx].drawFlipped(gfx, 0, 0, false); } else { effectSprites[idx].drawFlipped(gfx, 0, 0, true); } effectSprites[idx].updateFrame(); } } } }

    // Lets the player pick a hero (index 1 and up) that the first hero will shield.
    private boolean selectGuardTarget() { if (guardCharges == 0) { GameScreen.showToast("已无保护次数", false); heroTurnIndex = -1; return false; }
        // Guarding needs uses left and a second hero; each failure sets heroTurnIndex to -1 and
        // returns false.
        if (heroes.length == 1) { GameScreen.showToast("没有女性角色可保护", false); heroTurnIndex = -1; return false; }
        // Starts at hero 1, moving to 2 when hero 1 is dead.
        heroTurnIndex = 1;
        if (heroes[heroTurnIndex].isEmpty()) { heroTurnIndex = 2; }
        // Walks up from hero 1 while heroes are dead; reaching the last index means no other hero
        // is alive.
        for (int idx = 1; idx < heroes.length && heroes[idx].isEmpty(); idx++) { if (idx == heroes.length - 1) { GameScreen.showToast("女性角色均已死亡", false); heroTurnIndex = -1; return false; } }
        boolean running3 = true;
        while (running3) { GameGraphics gfx = GameMain.beginFrame();
            // The menu key cancels with -1.
            if (GameCanvas.isMenuPressed()) { heroTurnIndex = -1; return false; }
            // Up wraps at 0 or below to the last hero and down wraps to 1, so hero 0 is never
            // offered; dead heroes are skipped.
            if (GameCanvas.isKeyDown(1)) { do { heroTurnIndex--; heroTurnIndex = (byte) (heroTurnIndex <= 0 ? heroes.length - 1 : (int) heroTurnIndex); } while (heroes[heroTurnIndex].isEmpty()); }
            else if (GameCanvas.isKeyDown(2)) { do { heroTurnIndex++; heroTurnIndex = heroTurnIndex >= heroes.length ? (byte) 1 : heroTurnIndex; } while (heroes[heroTurnIndex].isEmpty()); } else if (GameCanvas.isKeyDown(256)) { running3 = false; } animIndex = heroTurnIndex; drawFrame(gfx, true); drawSelectionInfo(gfx); GameMain.endFrame(); } return true; }

    /**
     * Each round runs a gauge phase until a unit is ready, a menu phase for heroes, and then
     * processTurn, until running2 turns false.
     */
    private void mainLoop() { while (running2) { inTurn = true;
            while (inTurn) { GameGraphics gfx = GameMain.beginFrame(); int limit = 220;
                // The gauge limit depends on screen width: 220 by default, 159 at 176, 302 at 320
                // and 341 at 360.
                if (GameCanvas.getScreenWidth() == 176) { limit = 159; } else if (GameCanvas.getScreenWidth() == 320) { limit = 302; } else if (GameCanvas.getScreenWidth() == 360) { limit = 341; }
                // a full gauge acts first (heroes before monsters); otherwise all gauges fill until one is full
                boolean ready = false;
                // An already full gauge acts before any gauge grows, and tickStatusEffects may set
                // inTurn back to true.
                for (int idx = 0; idx < heroes.length; idx++) { if (heroes[idx].reach >= limit) { heroes[idx].reach = (short) limit; heroCursor = (byte) idx; heroTurn = true; inTurn = false; animIndex = heroCursor; tickStatusEffects(); ready = true; break; } }
                // Monsters are checked only when no hero is ready.
                if (!ready) { for (int idx = 0; idx < monsters.length; idx++) { if (monsters[idx].reach >= limit) { monsters[idx].reach = (short) limit; monsterCursor = (byte) idx; heroTurn = false; inTurn = false; tickStatusEffects(); ready = true; break; } } }
                // Growth is speed + bonuses[9][0], scaled by limit/220; speed 30 on a 320 screen
                // adds 30 × 302 / 220 = 41.
                if (!ready) {
                    for (int idx = 0; idx < heroes.length; idx++) {
                        // Dead heroes do not gain reach.
                        if (!heroes[idx].isEmpty()) { if (GameCanvas.getScreenWidth() == 176) { heroes[idx].reach += (heroes[idx].speed + heroes[idx].bonuses[9][0]) * 159 / 220; }
                            else if (GameCanvas.getScreenWidth() == 320) { heroes[idx].reach += (heroes[idx].speed + heroes[idx].bonuses[9][0]) * 302 / 220; } else if (GameCanvas.getScreenWidth() == 360) { heroes[idx].reach += (heroes[idx].speed + heroes[idx].bonuses[9][0]) * 341 / 220; }
                            else { heroes[idx].reach += heroes[idx].speed + heroes[idx].bonuses[9][0]; }
                            // The first hero to reach the limit is clamped to it and acts, and the
                            // remaining heroes skip growth this frame.
                            if (heroes[idx].reach >= limit) { heroes[idx].reach = (short) limit; heroCursor = (byte) idx; animIndex = heroCursor; heroTurn = true; inTurn = false; tickStatusEffects(); ready = true; break; } } }
                    // Monsters grow only in frames where no hero filled.
                    if (!ready) { for (int idx = 0; idx < monsters.length; idx++) {
                        if (!monsters[idx].isEmpty()) { if (GameCanvas.getScreenWidth() == 176) { monsters[idx].reach += (monsters[idx].speed + monsters[idx].bonuses[9][0]) * 159 / 220; }
                            else if (GameCanvas.getScreenWidth() == 320) { monsters[idx].reach += (monsters[idx].speed + monsters[idx].bonuses[9][0]) * 302 / 220; } else if (GameCanvas.getScreenWidth() == 360) { monsters[idx].reach += (monsters[idx].speed + monsters[idx].bonuses[9][0]) * 341 / 220; }
                            else { monsters[idx].reach += monsters[idx].speed + monsters[idx].bonuses[9][0]; }
                            // The monster is clamped to the limit and takes the turn, with its
                            // statuses ticked first.
                            if (monsters[idx].reach >= limit) { monsters[idx].reach = (short) limit; monsterCursor = (byte) idx; heroTurn = false; inTurn = false; tickStatusEffects(); break; } } } } }
                // The scene is drawn each gauge frame without the info panel.
                drawBackground(gfx); drawUnits(gfx); updateFlash(gfx); drawEffects(gfx, showEffects); drawExtras(gfx); drawProjectiles(gfx); drawDamageTexts(gfx); drawHeroBars(gfx); GameMain.endFrame(); }
            // The menu always starts on the centre cell, row 1 column 1.
            if (heroTurn) { int[] targets = {-1}; menuState = 1; menuCol = 1; menuRow = 1;
                // A first hero who guarded ends the guard when acting again: it walks back and one
                // charge is spent.
                if (heroCursor == 0 && guardTarget != -1) { guardTarget = -1; guardCharges--; moveToTarget(heroSprites[heroCursor]); }
                // choice carries the menu result: a skill id, -1, or -2.
                inTurn = true; int choice = 0;
                while (inTurn) { GameGraphics gfx = GameMain.beginFrame();
                    // Each state either handles grid input or runs a sub-screen that blocks until
                    // it returns.
                    switch (menuState) {
                        // Key 1 lowers the row and key 2 raises it, wrapping through 0 to 2; when
                        // in row 1 the column first snaps to 1, so vertical moves stay in column
                        // 1.
                        case 1: { if (GameCanvas.isKeyDown(1)) { if (menuRow == 1 && (menuCol == 0 || menuCol == 2 || menuCol == 3)) { menuCol = 1; } menuRow--; menuRow = menuRow == -1 ? 2 : menuRow; selectedAction = menuTable[menuRow][menuCol]; choice = -1; }
                            else if (GameCanvas.isKeyDown(2)) { if (menuRow == 1 && (menuCol == 0 || menuCol == 2 || menuCol == 3)) { menuCol = 1; } menuRow++; menuRow = menuRow == 3 ? 0 : menuRow; selectedAction = menuTable[menuRow][menuCol]; choice = -1; }
                            else if (GameCanvas.isKeyDown(8)) { if (menuCol == 1 && (menuRow == 0 || menuRow == 2)) { menuRow = 1; } menuCol--; if (heroes[heroCursor].attack == 0) { menuCol = menuCol == -1 ? 3 : menuCol; } else { menuCol = menuCol == -1 ? 2 : menuCol; } selectedAction = menuTable[menuRow][menuCol]; choice = -1; }
                            else if (GameCanvas.isKeyDown(4)) { if (menuCol == 1 && (menuRow == 0 || menuRow == 2)) { menuRow = 1; } menuCol++; if (heroes[heroCursor].attack == 0) { menuCol = menuCol == 4 ? 0 : menuCol; } else { menuCol = menuCol == 3 ? 0 : menuCol; } selectedAction = menuTable[menuRow][menuCol]; choice = -1; }
                            else if (GameCanvas.isKeyDown(256)) { menuState = menuTable[menuRow][menuCol] + 2; choice = menuTable[menuRow][menuCol]; }
                            else { selectedAction = menuTable[menuRow][menuCol]; choice = -1; }
                            // Moving through the grid draws the scene with the acting hero's
                            // panel.
                            animIndex = heroCursor; drawFrame(gfx, true); int offsetY; int offsetX;
                            // Offsets for the cursor grid depend on screen width; widths at or
                            // below 176 use a different x for code 5.
                            if (GameCanvas.getScreenWidth() <= 176) { if (selectedAction == 5) { offsetY = 42; offsetX = 5; } else { offsetY = 42; offsetX = 28; } } else if (GameCanvas.getScreenWidth() == 320) { offsetY = 42; offsetX = -41; } else if (GameCanvas.getScreenWidth() == 360) { offsetY = -20; offsetX = -60; } else { offsetX = 0; offsetY = 0; }
                            SceneManager.drawMenu(gfx, selectedAction, heroes[heroCursor].attack == 0);
                            // Cells are 40 pixels apart around the screen centre; cell (1, 1) sits
                            // at half the width minus 17.
                            SceneManager.setCursor(offsetX + (GameCanvas.getScreenWidth() / 2 - 17 + (menuCol - 1) * 40), offsetY + (GameCanvas.getScreenHeight() / 2 - 50 + (menuRow - 1) * 40));
                            SceneManager.drawCursor(gfx);
                            switch (selectedAction) { case 5: gfx.drawStringOutlined(new StringBuffer().append("保护   ").append(guardCharges).append("次").toString(), GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() - 5, 33, 16777215, 0); break; default: break; }
                            break; }
                        // A confirmed target attacks with the skill whose id equals the hero's
                        // attack; cancelling in the picker sets menuState back to 1.
                        case 2: if (chooseMonsterTarget(1)) { inTurn = false; choice = heroes[heroCursor].attack; } break;
                        case 3: GameScreen.showStatus(); menuState = 1; break;
                        // Code 2 tries purchase 12; success makes the result -2.
                        case 4: GameMain.getRecords(); UnlockRewardMenu stat = GameMain.getRecords(); GameMain.getRecords();
                            // Failure or refusal returns to the grid.
                            if (stat.buyItem(12)) { choice = -2; inTurn = false; break; } menuState = 1; break;
                        // Items that are used end the turn with -1.
                        case 5: if (GameScreen.openItems(this)) { inTurn = false; choice = -1; break; } menuState = 1; break;
                        // A skill id from the skill screen ends the turn; -1 returns to the grid.
                        case 6: choice = GameScreen.openSkills(this, heroes[heroCursor]);
                            if (choice != -1) { inTurn = false; break; } menuState = 1; break;
                        // The hero slides beside the chosen ally at offset 50, and guardTarget
                        // records that ally.
                        case 7: if (selectGuardTarget()) { performAttack(heroSprites[heroCursor], heroSprites[heroTurnIndex], 50); waitFrames(2, true); guardTarget = heroTurnIndex; inTurn = false; choice = -1; break; } menuState = 1; break; default: break; } GameMain.endFrame(); } targets[0] = choice;
                menuState = 0;
                // For -2 the victory path runs; otherwise the result becomes a one-entry action
                // with negative results turned into Skill(0).
                if (targets[0] == -2) { showVictory(); } else { pendingActions = targets; actionFrames = new Skill[1]; actionFrames[0] = new Skill(pendingActions[0] < 0 ? 0 : pendingActions[0]); resolveHits(pendingActions, actionFrames); actionDone = new boolean[1]; actionDone[0] = true; } }
            // processTurn does nothing once running2 has been cleared.
            processTurn(); }
        // Once the loop ends, idleLoop keeps the scene drawn.
        idleLoop(); }

    /**
     * Later draws appear on top; every monster's frame advances even when dead, but only living
     * ones are drawn.
     */
    private void drawUnits(GameGraphics gfx) { if (heroTurn) {
            // While an attack-2 hero stands at a monster, it is drawn right after that monster, so
            // monsters drawn later cover it.
            if (heroes[heroCursor].attack == 2 && guardActive) {
                for (int idx = 0; idx < monsterSprites.length; idx++) { if (!monsters[idx].isEmpty()) { monsterSprites[idx].drawWithOffset(gfx, 0, 0); }
                    monsterSprites[idx].updateFrame(); if (monsterTurnIndex == idx) { heroSprites[heroCursor].drawWithOffset(gfx, 0, 0);
                        heroSprites[heroCursor].updateFrame(); } }
                // The other heroes are drawn after all monsters.
                for (int idx = 0; idx < heroSprites.length; idx++) { if (heroes[idx].attack != 2) { heroSprites[idx].drawWithOffset(gfx, 0, 0); heroSprites[idx].updateFrame(); } } }
            else { for (int idx = 0; idx < monsterSprites.length; idx++) {
                    if (!monsters[idx].isEmpty()) { monsterSprites[idx].drawWithOffset(gfx, 0, 0); } monsterSprites[idx].updateFrame(); }
                for (int idx = 0; idx < heroSprites.length; idx++) { heroSprites[idx].drawWithOffset(gfx, 0, 0); heroSprites[idx].updateFrame(); } } }
        else {
            // On monster turns heroes are drawn first, so monsters appear on top.
            for (int idx = 0; idx < heroSprites.length; idx++) { heroSprites[idx].drawWithOffset(gfx, 0, 0); heroSprites[idx].updateFrame(); }
            for (int idx = 0; idx < monsterSprites.length; idx++) { if (!monsters[idx].isEmpty()) { monsterSprites[idx].drawWithOffset(gfx, 0, 0); } monsterSprites[idx].updateFrame(); } } }

    /**
     * Only phase 1 sets a timer, 7 frames; other phases keep phaseTimer as it is.
     */
    private void setPhase(int value) { phase = value; switch (value) { case 1: phaseTimer = 7; break; default: break; } }

    /**
     * Phase 1 lasts while phaseTimer counts down, then sets the timer to 5 and returns to phase 0;
     * phases 2 and 3 return early to skip the background.
     */
    private void drawBackground(GameGraphics gfx) { gfx.fillScreen(0); switch (phase) { case 1: if (phaseTimer-- > 0) { GameUtil.randomInt(0, 2); GameUtil.randomInt(0, 2); GameUtil.randomInt(0, 4); GameUtil.randomInt(0, 4); break; } phaseTimer = 5; setPhase(0); break; case 2: return; case 3: if (GameMain.getFrameCount() % 2 == 0) { return; } break; default: break; }
        // The shake offsets are reset to zero on every frame that reaches this point.
        shakeX = 0; shakeY = 0; if (background != null) { gfx.drawImageAt(background, 0, 0, 0); } }

    /**
     * Fills on odd timer values: from 3 it fills at 3 and 1, skips 2 and 0, and clears the colour
     * when the timer goes below zero.
     */
    private void updateFlash(GameGraphics gfx) { if (flashColor != 0) {
            if (flashTimer < 0) { flashColor = 0; }
            else if (flashTimer-- % 2 == 1) { if (flashColor == 1) { gfx.fillScreen(16777215); } else { gfx.fillScreen(16711680); } } } }

    /**
     * Decrements the shared frame counter whether or not anything is drawn.
     */
    private void drawProjectiles(GameGraphics gfx) { if (pendingTextFrames-- > 0) {
            // Hero turns show numbers above monsters using slot idx + 3; monster turns show them
            // above heroes.
            if (heroTurn) { for (int idx = 0; idx < monsterTargets.length; idx++) {
                    if (monsterTargets[idx] != -1) { SceneManager.drawDamage(gfx, damageValues[idx], damageQueues[idx], monsterSprites[idx].posX, monsterSprites[idx].posY, idx + 3); } } }
            else { for (int idx = 0; idx < heroTargets.length; idx++) { if (heroTargets[idx] != -1) { SceneManager.drawDamage(gfx, damageValues[idx], damageQueues[idx], heroSprites[idx].posX, heroSprites[idx].posY, idx); } } } } }

    /**
     * textAbove applies to every slot at once, so the last caller of showFloatingText picks the
     * style for all of them.
     */
    private void drawDamageTexts(GameGraphics gfx) { for (int idx = 0; idx < texts.length; idx++) { if (texts[idx] != null) { if (textAbove) { SceneManager.drawHealText(gfx, texts[idx], textY[idx], textX[idx]); } else { SceneManager.drawDamageText(gfx, texts[idx], textY[idx], textX[idx]); } textX[idx] -= 2; if (textX[idx] <= textEnd[idx]) { texts[idx] = null; } } } }

    /**
     * Moves to the next living monster not yet marked, wrapping from the last monster to the
     * first.
     */
    private void advanceMonsterCursor() { do { monsterTurnIndex++; monsterTurnIndex = monsterTurnIndex >= monsters.length ? (byte) 0 : monsterTurnIndex; } while (monsters[monsterTurnIndex].isEmpty() || monsterTargets[monsterTurnIndex] != -1); }

    /**
     * Status icons play and stay visible until something hides them.
     */
    private void drawExtras(GameGraphics gfx) { for (int idx = 0; idx < effects.length; idx++) { if (effects[idx].visible) { effects[idx].drawFlipped(gfx, 0, 0, false); effects[idx].updateFrame(); } } }

    // Counts down buffs of the unit about to act and applies poison (6), burn (7) and freeze (8).
    private void tickStatusEffects() { if (heroTurn) {
            // [k][1] counts turns left; when it reaches 0, the value [k][0] is cleared too.
            if (heroes[heroCursor].bonuses[0][1] != 0) { heroes[heroCursor].bonuses[0][1]--; if (heroes[heroCursor].bonuses[0][1] == 0) { heroes[heroCursor].bonuses[0][0] = 0; } }
            if (heroes[heroCursor].bonuses[1][1] != 0) { heroes[heroCursor].bonuses[1][1]--; if (heroes[heroCursor].bonuses[1][1] == 0) { heroes[heroCursor].bonuses[1][0] = 0; } }
            if (heroes[heroCursor].bonuses[2][1] != 0) { heroes[heroCursor].bonuses[2][1]--; if (heroes[heroCursor].bonuses[2][1] == 0) { heroes[heroCursor].bonuses[2][0] = 0; } }
            if (heroes[heroCursor].bonuses[3][1] != 0) { heroes[heroCursor].bonuses[3][1]--; if (heroes[heroCursor].bonuses[3][1] == 0) { heroes[heroCursor].bonuses[3][0] = 0; } }
            if (heroes[heroCursor].bonuses[4][1] != 0) { heroes[heroCursor].bonuses[4][1]--; if (heroes[heroCursor].bonuses[4][1] == 0) { heroes[heroCursor].bonuses[4][0] = 0; } }
            if (heroes[heroCursor].bonuses[9][1] != 0) { heroes[heroCursor].bonuses[9][1]--; if (heroes[heroCursor].bonuses[9][1] == 0) { heroes[heroCursor].bonuses[9][0] = 0; } }
            // Poison and burn deal their stored amount through restore with a negative value, show
            // what restore returns, and hide the icon once the turns run out.
            if (heroes[heroCursor].bonuses[6][1] != 0) { heroes[heroCursor].bonuses[6][1]--; showDamage(heroSprites[heroCursor], heroes[heroCursor].restore(-heroes[heroCursor].bonuses[6][0]), heroCursor); showStatusText(heroSprites[heroCursor], "毒"); if (heroes[heroCursor].bonuses[6][1] == 0) { effects[heroCursor].visible = false; } }
            if (heroes[heroCursor].bonuses[7][1] != 0) { heroes[heroCursor].bonuses[7][1]--; showDamage(heroSprites[heroCursor], heroes[heroCursor].restore(-heroes[heroCursor].bonuses[7][0]), heroCursor); showStatusText(heroSprites[heroCursor], "灼"); if (heroes[heroCursor].bonuses[7][1] == 0) { effects[heroCursor].visible = false; } }
            // Freeze uses [8][0] as its counter, resets reach to 10 and sets inTurn, so the unit
            // loses this turn and the gauge phase goes on.
            if (heroes[heroCursor].bonuses[8][0] != 0) { heroes[heroCursor].bonuses[8][0]--; runText("定", heroSprites[heroCursor].posX, heroSprites[heroCursor].posY); heroes[heroCursor].reach = 10; inTurn = true;
                if (heroes[heroCursor].bonuses[8][0] == 0) { effects[heroCursor].visible = false; } }
            // A hero killed by a tick has its cooldowns reset and loses its icon; if none remain,
            // the battle is lost.
            if (heroes[heroCursor].isEmpty()) { heroes[heroCursor].resetCooldowns(); effects[heroCursor].visible = false;
                if (isAllHeroesDead()) { endBattle(false); } } }
        else {
            // Monsters tick the same slots in the same order.
            if (monsters[monsterCursor].bonuses[0][1] != 0) { monsters[monsterCursor].bonuses[0][1]--; if (monsters[monsterCursor].bonuses[0][1] == 0) { monsters[monsterCursor].bonuses[0][0] = 0; } }
            if (monsters[monsterCursor].bonuses[1][1] != 0) { monsters[monsterCursor].bonuses[1][1]--; if (monsters[monsterCursor].bonuses[1][1] == 0) { monsters[monsterCursor].bonuses[1][0] = 0; } }
            if (monsters[monsterCursor].bonuses[2][1] != 0) { monsters[monsterCursor].bonuses[2][1]--; if (monsters[monsterCursor].bonuses[2][1] == 0) { monsters[monsterCursor].bonuses[2][0] = 0; } }
            if (monsters[monsterCursor].bonuses[3][1] != 0) { monsters[monsterCursor].bonuses[3][1]--; if (monsters[monsterCursor].bonuses[3][1] == 0) { monsters[monsterCursor].bonuses[3][0] = 0; } }
            if (monsters[monsterCursor].bonuses[4][1] != 0) { monsters[monsterCursor].bonuses[4][1]--; if (monsters[monsterCursor].bonuses[4][1] == 0) { monsters[monsterCursor].bonuses[4][0] = 0; } }
            if (monsters[monsterCursor].bonuses[9][1] != 0) { monsters[monsterCursor].bonuses[9][1]--; if (monsters[monsterCursor].bonuses[9][1] == 0) { monsters[monsterCursor].bonuses[9][0] = 0; } }
            // Monster numbers and icons use slot monsterCursor + 3.
            if (monsters[monsterCursor].bonuses[6][1] != 0) { monsters[monsterCursor].bonuses[6][1]--; showDamage(monsterSprites[monsterCursor], monsters[monsterCursor].restore(-monsters[monsterCursor].bonuses[6][0]), monsterCursor + 3); showStatusText(monsterSprites[monsterCursor], "毒"); if (monsters[monsterCursor].bonuses[6][1] == 0) { effects[monsterCursor + 3].visible = false; } }
            if (monsters[monsterCursor].bonuses[7][1] != 0) { monsters[monsterCursor].bonuses[7][1]--; showDamage(monsterSprites[monsterCursor], monsters[monsterCursor].restore(-monsters[monsterCursor].bonuses[7][0]), monsterCursor + 3); showStatusText(monsterSprites[monsterCursor], "灼"); if (monsters[monsterCursor].bonuses[7][1] == 0) { effects[monsterCursor + 3].visible = false; } }
            // A frozen monster also falls back to reach 10.
            if (monsters[monsterCursor].bonuses[8][0] != 0) { monsters[monsterCursor].bonuses[8][0]--; runText("定", monsterSprites[monsterCursor].posX, monsterSprites[monsterCursor].posY); monsters[monsterCursor].reach = 10; inTurn = true;
                if (monsters[monsterCursor].bonuses[8][0] == 0) { effects[monsterCursor + 3].visible = false; } }
            // A monster killed by a tick has all statuses cleared; if it was the last one, the
            // battle is won.
            if (monsters[monsterCursor].isEmpty()) { monsters[monsterCursor].bonuses[6][1] = 0; monsters[monsterCursor].bonuses[7][1] = 0; monsters[monsterCursor].bonuses[8][0] = 0; effects[monsterCursor + 3].visible = false;
                // endBattle(true) runs inside the gauge phase, and clearing running2 ends mainLoop
                // after this round.
                if (allMonstersDead()) { endBattle(true); } } } }

    /**
     * Runs only after a win, until animateFrames reports the ending animation is done.
     */
    private void idleLoop() { boolean running3 = true;
        while (running3 && battleOver) { GameGraphics gfx = GameMain.beginFrame(); animIndex = heroCursor; drawFrame(gfx, true);
            // The acting hero's panel stays shown meanwhile.
            if (gfx.animateFrames(true, 0)) { running3 = false; } GameMain.endFrame(); } }

    /**
     * Takes one of three paths based on the counter of the action: -1 walks up and strikes, 0
     * supports allies, and anything else attacks from where the unit stands.
     */
    private void processTurn() { if (running2) {
            if (heroTurn) {
                // The hero walks to the monster at monsterTurnIndex, the one chosen in the picker.
                if (actionFrames[0].counter == -1) { SlideAnimation user = heroSprites[heroCursor]; SlideAnimation target = monsterSprites[monsterTurnIndex];
                    animIndex = (byte) (heroes.length + monsterTurnIndex); boolean flag = false;
                    for (int idx = 0; idx < pendingActions.length; idx++) {
                        // The walk happens once, before the first action; attack-2 heroes stop 35
                        // pixels away and others 75.
                        if (pendingActions[idx] != -1) { if (!flag && actionDone[idx]) { if (user.target.attack == 2) { performAttack(user, target, 35); } else { performAttack(user, target, 75); } guardActive = true; waitFrames(2, true); flag = true; }
                            runBattleTurn(user, monsterTargets, actionFrames[idx]);
                            // A killed target plays effect 26, is hidden, loses its statuses and
                            // icon, and five frames follow.
                            if (target.target.isEmpty()) { addEffectToQueue(26, monsterSprites[monsterTurnIndex]); monsterSprites[monsterTurnIndex].visible = false; monsterSprites[monsterTurnIndex].target.bonuses[7][1] = 0; monsterSprites[monsterTurnIndex].target.bonuses[8][0] = 0; monsterSprites[monsterTurnIndex].target.bonuses[6][1] = 0; effects[monsterTurnIndex + 3].visible = false; waitFrames(5, true); } } }
                    // The hero walks back only if it walked out.
                    waitFrames(2, true); if (flag) { moveToTarget(user); } guardActive = false; waitFrames(2, true); }
                else if (actionFrames[0].counter == 0) { animIndex = heroTurnIndex; runPlayerTurn(heroSprites[heroCursor], heroTargets, actionFrames[0], heroSprites); }
                else { SlideAnimation user = heroSprites[heroCursor]; byte[] targets = monsterTargets;
                    // The panel shows the selected monster during the attack.
                    animIndex = (byte) (heroes.length + monsterTurnIndex); boolean flag = false;
                    for (int idx = 0; idx < pendingActions.length; idx++) {
                        // After each action, every marked monster that died is hidden and cleared,
                        // with one five-frame pause per action.
                        if (pendingActions[idx] != -1) { runBattleTurn(user, targets, actionFrames[idx]); for (int idx2 = 0; idx2 < targets.length; idx2++) {
                                if (targets[idx2] != -1 && monsterSprites[idx2].target.isEmpty()) { addEffectToQueue(26, monsterSprites[idx2]); monsterSprites[idx2].visible = false; monsterSprites[idx2].target.bonuses[7][1] = 0; monsterSprites[idx2].target.bonuses[8][0] = 0; monsterSprites[idx2].target.bonuses[6][1] = 0; effects[idx2 + 3].visible = false; flag = true; } }
                            if (flag) { waitFrames(5, true); flag = false; } } }
                    waitFrames(2, true); waitFrames(2, true); }
                // The win check needs the selected monster dead; afterwards the hero's reach
                // resets to 10.
                if (monsters[monsterTurnIndex].isEmpty() && allMonstersDead()) { endBattle(true); return; } heroes[heroCursor].reach = 10; }
            else { Skill skill = new Skill(0);
                // Monsters with attack 20 or 21 default to Skill(3) with effect 33.
                if (monsters[monsterCursor].attack == 20 || monsters[monsterCursor].attack == 21) { skill = new Skill(3); skill.counter = 33; }
                // npcTable[0] is the percentage chance of a special skill, and the rest of the row
                // lists candidate skill ids.
                if (GameUtil.randomInt(0, 100) < GameTables.npcTable[monsters[monsterCursor].attack][0]) { skill = new Skill(GameTables.npcTable[monsters[monsterCursor].attack][GameUtil.randomInt(1, GameTables.npcTable[monsters[monsterCursor].attack].length - 1)]); }
                // tier is the number of heroes to hit.
                short tier = skill.tier; byte[] alive = getAliveHeroIndices();
                // With no hero alive the battle ends as a loss.
                if (alive.length <= 0) { endBattle(false); }
                else if (tier > 1 && tier >= alive.length) {
                    // A tier above 1 that covers all living heroes marks every one of them.
                    for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { heroTargets[idx] = 0; } } }
                else { byte pick = (byte) GameUtil.randomInt(0, alive.length - 1); int remaining = tier; boolean running3 = true;
                    // Picks heroes at random without repeats; with tier 2 and living {0, 2},
                    // picking 2 first leaves {0}, and heroTurnIndex ends on the last pick.
                    while (running3) { heroTargets[alive[pick]] = 0; if (--remaining <= 0) { running3 = false; }
                        else { alive = DataReader.remove(alive, pick); pick = (byte) GameUtil.randomInt(0, alive.length - 1); } heroTurnIndex = alive[pick]; } }
                // a guarded hero is swapped for the first hero, who takes the hit instead
                if (guardTarget != -1) {
                    // If the guarded hero is picked, its mark moves to hero 0, and counters in
                    // ScriptRunner.variables and Mate.savedStatW are raised.
                    if (guardTarget == heroTurnIndex) { ScriptRunner.variables[heroes[heroTurnIndex].attack + 2]++; Mate.savedStatW++; heroTargets[heroTurnIndex] = -1; heroTurnIndex = 0; heroTargets[0] = 0; }
                    else if (heroTurnIndex == 0) { heroSprites[0].returnToOrigin(); heroSprites[0].snapToDestination(); } }
                // The panel shows the acting monster.
                animIndex = (byte) (heroes.length + monsterCursor);
                // Without an effect, the monster walks to heroTurnIndex, strikes and walks back.
                if (skill.counter == -1) {
                    SlideAnimation user = monsterSprites[monsterCursor]; SlideAnimation target = heroSprites[heroTurnIndex]; Skill[] skills = {skill};
                    // Walking stops 75 pixels from the hero.
                    performAttack(user, target, 75); animIndex = (byte) (heroes.length + monsterCursor); waitFrames(2, true);
                    // A hero who dies plays action 6 and loses statuses and icon.
                    for (int idx = 0; idx < skills.length; idx++) { if (skills[idx] != null) { runEnemyTurn(user, heroTargets, skills[idx]); if (target.target.isEmpty()) { target.setAction(6, false); heroSprites[heroTurnIndex].target.bonuses[7][1] = 0; heroSprites[heroTurnIndex].target.bonuses[8][0] = 0; heroSprites[heroTurnIndex].target.bonuses[6][1] = 0; effects[heroTurnIndex].visible = false; } } }
                    // After the strike the monster walks back to its place.
                    waitFrames(2, true); moveToTarget(user); waitFrames(2, true); }
                else if (skill.counter == 0) {
                    // Support skills mark every living monster.
                    for (int idx = 0; idx < monsters.length; idx++) { if (!monsters[idx].isEmpty()) { monsterTargets[idx] = 0; } }
                    // The acting monster's own side is the target list.
                    runPlayerTurn(monsterSprites[monsterCursor], monsterTargets, skill, monsterSprites); }
                else { SlideAnimation user = monsterSprites[monsterCursor]; byte[] targets = heroTargets; Skill[] skills = {skill};
                    // Effect skills hit from where the monster stands.
                    animIndex = (byte) (heroes.length + monsterCursor);
                    // Each marked hero who dies gets the same death handling as in the melee path.
                    for (int idx = 0; idx < skills.length; idx++) { if (skills[idx] != null) { runEnemyTurn(user, targets, skills[idx]);
                            for (int idx2 = 0; idx2 < targets.length; idx2++) { if (targets[idx2] != -1 && heroSprites[idx2].target.isEmpty()) { heroSprites[idx2].setAction(6, false); heroSprites[idx2].target.bonuses[7][1] = 0; heroSprites[idx2].target.bonuses[8][0] = 0; heroSprites[idx2].target.bonuses[6][1] = 0; effects[idx2].visible = false; } } } } }
                // After the turn the guarding first hero moves back beside the guarded ally at
                // offset 50.
                if (guardTarget != -1 && heroTurnIndex == 0) { heroSprites[0].startSlideFrom(heroSprites[guardTarget], 50); heroSprites[0].snapToDestination(); }
                // Negative values are clamped to 0 so the check below can index heroes.
                heroTurnIndex = heroTurnIndex < 0 ? (byte) 0 : heroTurnIndex;
                // If the hero died, any guard ends and the first hero returns home.
                if (heroes[heroTurnIndex].isEmpty()) { if (guardTarget != -1) { guardTarget = -1; guardCharges--; moveToTarget(heroSprites[0]); heroSprites[0].setDefaultAction(); }
                    if (isAllHeroesDead() && endBattle(false)) { return; } }
                // The acting monster's reach resets to 10.
                monsters[monsterCursor].reach = 10; }
            // Every turn finishes by clearing the target marks and damage buffers.
            resetBattleState(); } }

    /**
     * Moves to the next unmarked hero, wrapping to 0.
     */
    private void advanceHeroCursor() { do { heroTurnIndex++; heroTurnIndex = heroTurnIndex >= heroes.length ? (byte) 0 : heroTurnIndex; } while (heroTargets[heroTurnIndex] != -1); }

    /**
     * Living heroes play action 7 on a win.
     */
    private void fadeOutHeroes() { for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { heroSprites[idx].setAction(7, true); } } }

    /**
     * True when every monster is dead.
     */
    private boolean allMonstersDead() { for (int idx = 0; idx < monsters.length; idx++) { if (!monsters[idx].isEmpty()) { return false; } } return true; }

    /**
     * Starts on the first unmarked slot; returns the confirmed index, or -1 when the menu key is
     * pressed.
     */
    public final byte selectHeroTarget() { heroTurnIndex = (byte) DataReader.firstEmpty(heroTargets); boolean running3 = true;
        while (running3) { GameGraphics gfx = GameMain.beginFrame();
            // The menu key cancels with -1.
            if (GameCanvas.isMenuPressed()) { heroTurnIndex = -1; return heroTurnIndex; }
            // Up wraps from 0 to the last hero, skipping marked ones.
            if (GameCanvas.isKeyDown(1)) { do { heroTurnIndex--; heroTurnIndex = (byte) (heroTurnIndex < 0 ? heroes.length - 1 : (int) heroTurnIndex); } while (heroTargets[heroTurnIndex] != -1); }
            else if (GameCanvas.isKeyDown(2)) { advanceHeroCursor(); }
            else if (GameCanvas.isKeyDown(256)) { running3 = false; } animIndex = heroTurnIndex; drawFrame(gfx, true); drawSelectionInfo(gfx); GameMain.endFrame(); } return heroTurnIndex; }

    /**
     * Draws one full frame with effects.
     */
    public final void drawOnce(GameGraphics gfx) { drawFrame(gfx, true); }

    /**
     * value is the number of heroes to mark; a count above 1 that covers the living heroes marks
     * all without asking.
     */
    public final boolean chooseHeroTargets(int value) { byte[] alive = getAliveHeroIndices();
        // Marks every living hero.
        if (value > 1 && value >= alive.length) { for (int idx = 0; idx < heroes.length; idx++) { if (!heroes[idx].isEmpty()) { heroTargets[idx] = 0; } } return true; }
        while (true) { GameGraphics gfx = GameMain.beginFrame(); byte target = selectHeroTarget();
            // Marks one hero per confirmation and returns false if any pick is cancelled.
            if (target == -1) { return false; } value--; heroTargets[target] = 0;
            // Stops after the requested count and moves the cursor on.
            if (value <= 0) { return true; } advanceHeroCursor(); drawFrame(gfx, true); drawSelectionInfo(gfx); GameMain.endFrame(); } }

    /**
     * Refuses items whose attr5 + attr13 is nonzero when the target's HP is full, and items whose
     * attr6 + attr14 is nonzero when MP is full; each refusal shows a message and returns false.
     */
    public final boolean useItemOn(SlideAnimation target, Item item) { if (item.attr5 + item.attr13 != 0 && target.target.hp == target.target.maxHp) { GameScreen.showToast("目标生命已满", false); return false; }
        // Refuses such items when the target's MP is full.
        if (item.attr6 + item.attr14 != 0 && target.target.mp == target.target.maxMp) { GameScreen.showToast("目标真气已满", false); return false; }
        // A dead target accepts only items with extra[3] equal to 1.
        if (target.target.isEmpty() && item.extra[3] != 1) { GameScreen.showToast("目标已死亡", false); return false; } int timer = 10; target.setDefaultAction(); addEffectToQueue(0, target); animIndex = heroTurnIndex; boolean running3 = true;
        while (running3) { GameGraphics gfx = GameMain.beginFrame(); int next = timer - 1;
            // After about ten frames, the item is applied through the hero at heroTurnIndex.
            if (timer < 0) { int amount = heroes[heroTurnIndex].applyRestoreItem(item, false);
                // A positive result shows as healing and a negative one as damage.
                if (amount > 0) { showFloatingText(target, amount, true, heroTurnIndex); }
                else if (amount < 0) { showDamage(target, -amount, heroTurnIndex); } running3 = false; }
            // Resets the hero's action each frame while waiting.
            heroSprites[heroTurnIndex].setDefaultAction(); drawFrame(gfx, true); GameMain.endFrame(); timer = next; }
        // Returns true once the item has been applied.
        heroSprites[heroTurnIndex].setDefaultAction(); return true; }

    /**
     * count is the number of monsters to mark; above 1, if the count covers every living monster,
     * all are marked without asking.
     */
    public final boolean chooseMonsterTarget(int count) { if (count > 1) { int alive = 0;
            for (int idx = 0; idx < monsters.length; idx++) { if (!monsters[idx].isEmpty()) { alive++; alive = (byte) alive; } }
            // Marks every living monster.
            if (count >= alive) { for (int idx = 0; idx < monsterSprites.length; idx++) { if (!monsters[idx].isEmpty()) { monsterTargets[idx] = 0; } } return true; } }
        // a single living monster is picked without asking
        int alive = 0; byte first = -1;
        // first holds the only living monster's index, or -1 once a second living one is found.
        for (alive = 0; alive < monsters.length; alive++) { if (!monsters[alive].isEmpty()) {
                if (first != -1) { first = -1; break; } first = (byte) alive; } }
        // With exactly one living monster it is selected with no prompt.
        monsterTurnIndex = first;
        // With several, the cursor starts on the first living monster.
        if (monsterTurnIndex == -1) { int idx = 0; byte pick = 0;
            // pick starts at 0 and takes the first living index.
            for (pick = 0; idx < monsters.length; idx++) { if (!monsters[idx].isEmpty()) { pick = (byte) idx; break; } }
            monsterTurnIndex = pick; boolean running3 = true;
            while (running3) { GameGraphics gfx = GameMain.beginFrame();
                // Up moves back and wraps, skipping dead or marked monsters.
                if (GameCanvas.isKeyDown(1)) { do { monsterTurnIndex--; monsterTurnIndex = (byte) (monsterTurnIndex < 0 ? monsters.length - 1 : (int) monsterTurnIndex); } while (monsters[monsterTurnIndex].isEmpty() || monsterTargets[monsterTurnIndex] != -1); }
                else if (GameCanvas.isKeyDown(2)) { advanceMonsterCursor(); }
                else if (GameCanvas.isKeyDown(256)) { if (monsterTargets[monsterTurnIndex] == -1) { monsterTargets[monsterTurnIndex] = 0; }
                    // Returns true once count picks are made; otherwise the cursor moves on.
                    if (--count == 0) { return true; } advanceMonsterCursor(); }
                else if (GameCanvas.isKeyDown(8192)) { menuState = 1; running3 = false; } animIndex = (byte) (heroes.length + monsterTurnIndex); drawFrame(gfx, true);
                // The cursor offset depends on screen width, as in drawSelectionInfo.
                if (GameCanvas.getScreenWidth() == 240) { SceneManager.setCursor(monsterSprites[monsterTurnIndex].posX - 10, monsterSprites[monsterTurnIndex].posY - 100); }
                else if (GameCanvas.getScreenWidth() == 320) { SceneManager.setCursor(monsterSprites[monsterTurnIndex].posX - 50, monsterSprites[monsterTurnIndex].posY - 60); }
                else if (GameCanvas.getScreenWidth() == 360) { SceneManager.setCursor(monsterSprites[monsterTurnIndex].posX + 16, monsterSprites[monsterTurnIndex].posY - 40); }
                else { SceneManager.setCursor(monsterSprites[monsterTurnIndex].posX + 10, monsterSprites[monsterTurnIndex].posY - 50); }
                // The 360-wide screen uses the wide cursor.
                if (GameCanvas.getScreenWidth() == 360) { SceneManager.drawCursorWide(gfx); } else { SceneManager.drawCursor(gfx); }
                // Shows the monster's name and level.
                gfx.drawStringOutlined(new StringBuffer().append(monsters[monsterTurnIndex].name).append("   等级").append(monsters[monsterTurnIndex].level).toString(), GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() - 5, 33, 16777215, 0); GameMain.endFrame(); }
            return false; }
        // Marks the only living monster.
        monsterTargets[monsterTurnIndex] = 0; return true; }
}
