/*
 * Runs the game's main thread. run() loads the data tables from resource files, prepares the
 * "r3_rms" save store and plays a skippable five-part intro. It then alternates between the start
 * menu and level play according to phase until stopRunning clears running. Every loop here
 * brackets its drawing with beginFrame, which stamps the start time and polls input, and endFrame,
 * which presents the frame, waits out pauses and pads to frameDelay. Party, mates and pending
 * player placement live in static fields that saveRecord and loadRecord serialize. initData must
 * allocate mates and partyIds before loading, saving or any party call.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;

public final class GameMain implements Runnable {
    /**
     * Ids of the mates in the party, in order, each used as an index into mates. initData sets it
     * to {0}, and addToParty and removeFromParty replace the array instead of resizing it.
     */
    private static byte[] partyIds;
    /**
     * One Mate per id from 0 to Mate.mateCount - 1, allocated by initData; loadRecord refills the
     * existing array, so it must already exist.
     */
    private static Mate mates[];
    /**
     * Text table read from /string.dat in run(); getString indexes it directly, so callers must
     * pass an index below the stored count.
     */
    private static String strings[];
    /**
     * The level being played, assigned by runLevel and nulled when it exits; saveRecord,
     * addToParty and removeFromParty dereference it.
     */
    private static GameScene scene;
    private static UnlockRewardMenu records;
    /**
     * Minimum frame length in milliseconds; endFrame busy-waits until a frame has lasted at least
     * this long.
     */
    private static int frameDelay;
    private static int frameCount;
    /**
     * The phase loop at the end of run() exits once stopRunning clears this.
     */
    private static boolean running = true;
    /**
     * 0 makes run() show the start menu, 1 makes it play a level; reset sets 0, while initNewGame
     * and continueGame set 1.
     */
    private static int phase = 0;
    /**
     * Stamped by beginFrame and read by endFrame to measure how long the frame took.
     */
    private static long frameStart = 0L;
    /**
     * runLevel sets this and keeps calling scene.drawFrame while it stays true; setPendingLevel,
     * reset and loadRecord clear it to end the current level.
     */
    private static boolean scenePending = true;
    public static boolean riding = false;
    public static int level = 1;
    /**
     * Player placement applied once on the next level entry: pendingState -1 means leave the
     * player where the scene puts it. Otherwise pendingSpawn, if not -1, names an actor whose
     * position is used, else spawnX and spawnY are used.
     */
    private static int pendingSpawn = -1;
    private static int pendingState = -1;
    private static int spawnX = -1;
    private static int spawnY = -1;
    private Actor avatars[];
    private GameImage backgroundImage;
    private GameImage overlayImage;
    private Actor monsterSprites[];
    private Actor introSprites[];
    private Actor effectSprites[];
    private Actor heroSprites[];
    /**
     * Horizontal start of the tiled intro background, moved 20 pixels left per drawn frame and
     * wrapped by one image width.
     */
    private short scrollX;

    static {
        String temp[] = {
            "\u6682\u65E0\u5B58\u6863", "\u7B2C\u4E8C\u5B58\u6863", "\u7B2C\u4E09\u5B58\u6863", "**\u5B58\u6863"
        };
    }

    public GameMain() {
        scrollX = 0;
        // frameDelay is static, so constructing any instance resets the frame length for the whole
        // game to 80 ms.
        frameDelay = 80;
    }

    public static byte[] getPartyIds() {
        return partyIds;
    }

    public static void stopRunning() {
        running = false;
    }

    /**
     * Plays a scene transition: each frame redraws the scene's layers and stops once animateFrames
     * reports the animation finished. runLevel passes leaving false on entry and true on exit.
     */
    private static void runScene(GameScene target, boolean leaving) {
        boolean animating = true;
        for (; animating; endFrame()) {
            GameGraphics g = beginFrame();
            target.renderLayers(g, false);
            if(g.animateFrames(leaving, 0))
            	animating = false;
        }

    }

    /**
     * Clears the screen to black and tiles the background at y 110 from scrollX. It draws three
     * copies by default, four at width 360 and five at width 320, so the strip still spans the
     * screen after scrolling left by up to one image width.
     */
    private void drawBackground(GameGraphics g) {
        g.drawRectFillSetColor(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0);
        g.drawImageAt(backgroundImage, scrollX, 110, 0);
        g.drawImageAt(backgroundImage, scrollX + backgroundImage.getWidth(), 110, 0);
        g.drawImageAt(backgroundImage, scrollX + (backgroundImage.getWidth() << 1), 110, 0);
        if (GameCanvas.getScreenWidth() == 360)
            g.drawImageAt(backgroundImage, scrollX + backgroundImage.getWidth() * 3, 110, 0);
        else
        if (GameCanvas.getScreenWidth() == 320) {
            g.drawImageAt(backgroundImage, scrollX + backgroundImage.getWidth() * 3, 110, 0);
            g.drawImageAt(backgroundImage, scrollX + (backgroundImage.getWidth() << 2), 110, 0);
        }
        // Example with a 100-pixel image: scrollX steps 0, -20, ... -100, then -120, which wraps
        // to -20, so the visible pattern repeats seamlessly.
        scrollX -= 20;
        if (-scrollX > backgroundImage.getWidth())
            scrollX += backgroundImage.getWidth();
        // The overlay is drawn at half the screen width with anchor 17, the same anchor the
        // centered skip prompts use.
        g.drawImageAt(overlayImage, GameCanvas.getScreenWidth() / 2, 0, 17);
    }

    /**
     * The save body written after the header. loadRecord reads the same fields in the same order:
     * each mate's state, then variables 3 to 5 as single bytes, then the partyIds count as one
     * byte followed by the ids, then Mate's static data. Changing the order or width of any field
     * here breaks loading of existing saves.
     */
    private static void writeRecord(DataOutputStream output)
        throws IOException {
        for (int i = 0; i < Mate.mateCount; i++)
            mates[i].writeState(output);

        output.writeByte(ScriptRunner.variables[3]);
        output.writeByte(ScriptRunner.variables[4]);
        output.writeByte(ScriptRunner.variables[5]);
        output.writeByte(partyIds.length);
        for (int j = 0; j < partyIds.length; j++)
            output.writeByte(partyIds[j]);

        Mate.writeStatics(output);
    }

    /**
     * Writes every name pair as two UTF strings into record 5. loadArchiveNames reads back exactly
     * three pairs, so names should hold three rows of two non-null strings.
     */
    public static void saveArchiveNames(String names[][])
        throws IOException, ChannelException {
        Connector c = Connector.open("r3_rms", false);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(content);
        for (int i = 0; i < names.length; i++) {
            output.writeUTF(names[i][0]);
            output.writeUTF(names[i][1]);
        }

        output.flush();
        // The bytes are taken after flush so that everything written through the DataOutputStream
        // is included.
        byte contents[] = content.toByteArray();
        c.write(5, contents, 0, contents.length);
        output.close();
        content.close();
        c.reset();
    }

    /**
     * First part of intro i: monster and hero slide toward each other beside the clipped avatar.
     * Returns true as soon as soft key A is seen, leaving that frame without endFrame; the caller
     * then fades out itself.
     */
    private boolean playIntroScene(int i) {
        heroSprites[i].actionCycle = true;
        heroSprites[i].changeAction(0);
        int approachDone = 0;
        int offset = 0;
        int ticks = 0;
        for (boolean playing = true; playing; endFrame()) {
            GameGraphics g = beginFrame();
            drawBackground(g);
            // The avatar is limited to a 150x100 box at (80, 0); the previous clip is restored
            // before the sprites draw.
            int rect[] = g.clipRect(80, 0, 150, 100);
            avatars[i].drawWithOffset(g, -155, -60);
            g.restoreClip(rect);
            // Intro 4 swaps sides: its monster is drawn flipped and enters from the right, and its
            // hero enters from the left.
            if (i != 4) {
                monsterSprites[i].drawWithOffset(g, -(offset * 9), -210);
                monsterSprites[i].updateFrame();
                heroSprites[i].drawWithOffset(g, -(GameCanvas.getScreenWidth() - (offset << 3)), -210);
                heroSprites[i].updateFrame();
            } else {
                monsterSprites[i].drawFlipped(g, -(GameCanvas.getScreenWidth() - (offset << 3)), -210, true);
                monsterSprites[i].updateFrame();
                heroSprites[i].drawWithOffset(g, -(offset * 9), -210);
                heroSprites[i].updateFrame();
            }
            // Trace: offset goes 1, 3, 6, 10 over ticks 1 to 4, then approachDone freezes it. The
            // loop stops after the frame where ticks reaches 7, so the part lasts seven frames and
            // ends with the monster at x -90 and the hero at -(width - 80).
            ticks++;
            offset = approachDone != 0 ? offset : offset + ticks;
            approachDone = ticks <= 3 ? approachDone : 1;
            playing = ticks <= 6 ? playing : false;
            if (GameCanvas.isSoftKeyA())
                return true;
            // The skip prompt is drawn last in every frame, centered near the bottom edge, one
            // line spacing plus 5 pixels up.
            g.drawStringOutlined("\u6309\u786E\u5B9A\u952E\u8DF3\u8FC7", GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() - DataReader.lineSpacing - 5, 17, 0xffffff, 0);
        }

        return false;
    }

    public static GameScene getScene() {
        return scene;
    }

    /**
     * Created on first use and reused afterwards, so saveRecord, loadRecord and run() all act on
     * the same UnlockRewardMenu.
     */
    public static UnlockRewardMenu getRecords() {
        if (records == null)
            records = new AdMidlet();
        return records;
    }

    /**
     * flags[i] reflects record i + 1: it is true exactly when that record's status is 1, the same
     * status for which loadArchiveNames falls back to defaults.
     */
    public static boolean[] loadFlags()
        throws ChannelException {
        boolean flags[] = new boolean[3];
        Connector c = Connector.open("r3_rms", false);
        for (int i = 0; i < 3; i++)
            if (c.getStatus(i + 1) == 1)
                flags[i] = true;
            else
                flags[i] = false;

        c.reset();
        return flags;
    }

    public static String[][] loadArchiveNames()
        throws IOException, ChannelException {
        int size[] = {
            3, 2
        };
        // Array.newInstance with dimensions {3, 2} builds a String[3][2], so there are always
        // three rows to fill.
        String names[][] = (String[][]) (Array.newInstance(java.lang.String.class, size));
        Connector c = Connector.open("r3_rms", false);
        // When record 5 has status 1, every row gets the default first name and an empty second
        // string; otherwise six UTF strings are read in saveArchiveNames order.
        if (c.getStatus(5) == 1) {
            for (int i = 0; i < names.length; i++) {
                names[i][0] = "\u6682\u65E0\u5B58\u6863";
                names[i][1] = "";
            }

        } else {
            DataInputStream input = GameUtil.createDataInput(c.getData(5));
            for (int j = 0; j < names.length; j++) {
                names[j][0] = input.readUTF();
                names[j][1] = input.readUTF();
            }

            input.close();
        }
        c.reset();
        return names;
    }

    /**
     * Maps each id in partyIds to its Mate, in list order. Every id must be a valid index into
     * mates.
     */
    public static Mate[] getParty() {
        Mate[] party = new Mate[partyIds.length];
        for (int i = 0; i < party.length; i++) {
            byte id = partyIds[i];
            // The entries are the Mate objects held in mates, not copies, so changes made through
            // the returned party show up in getMate.
            party[i] = GameMain.mates[id];
        }

        return party;
    }

    public static GameGraphics beginFrame() {
        // The time is stamped before input is polled, so polling counts toward the frameDelay
        // budget.
        frameStart = System.currentTimeMillis();
        GameCanvas.updateInput();
        return GameCanvas.getGraphics();
    }

    /**
     * Returns to the start menu: clearing scenePending ends runLevel's draw loop, and phase 0
     * makes run() show the menu next.
     */
    public static void reset() {
        phase = 0;
        scenePending = false;
        ScriptRunner.stop();
    }

    public static void endFrame() {
        // Presents the frame, counts it and then paces. Time spent paused counts as elapsed
        // because frameStart was stamped before the pause. Example: frameDelay 80 and a 30 ms
        // frame give a 50 ms yield loop, while a frame of 80 ms or more does not wait.
        GameCanvas.endFrame();
        GameCanvas.repaintCanvas();
        frameCount++;
        // While paused, this blocks in 100 ms sleeps for as long as isPauseShown() is true.
        if (GameCanvas.isPaused()) {
            for (; GameCanvas.isPauseShown(); GameUtil.sleep(100L));
        }
        long elapsed = System.currentTimeMillis() - frameStart;
        if (elapsed < frameDelay) {
            // The deadline is absolute, so repeated yieldCpu calls cannot overshoot it by
            // accumulating.
            long deadline = frameDelay - elapsed + System.currentTimeMillis();
            while (deadline > System.currentTimeMillis()) {
                GameUtil.yieldCpu();
            }
        }
    }

    /**
     * Slot 4 is saved through getRecords(); any other slot gets the current game state.
     * @param slot
     */
    public static void saveRecord(int slot) {
        if (slot == 4)
            getRecords().saveProgress();
        else
            try {
                Connector c = Connector.open("r3_rms", false);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(content);
                if (slot == 4)
                    getRecords().saveProgress();
                else {
                    // Record layout: scene flags, script variables, level as one byte, then the
                    // player's x, y and action as shorts, then the writeRecord body. loadRecord
                    // reads these in this order, and level must fit in a signed byte to read back
                    // unchanged.
                    GameScene.writeFlags(output);
                    ScriptRunner.writeVariables(output);
                    // scene is dereferenced here, so this branch expects a level to be loaded.
                    Actor player = scene.getTarget();
                    output.writeByte(level);
                    if (player != null) {
                        output.writeShort(player.posX);
                        output.writeShort(player.posY);
                        output.writeShort(player.curAction);
                    } else {
                        // Three -1 shorts stand in for a missing player. loadRecord then sets
                        // pendingState to -1, so the next level entry places no one.
                        output.writeShort(-1);
                        output.writeShort(-1);
                        output.writeShort(-1);
                    }
                    writeRecord(output);
                }
                byte[] contents = content.toByteArray();
                output.close();
                content.close();
                c.write(slot, contents, 0, contents.length);
                c.reset();
            } catch (ChannelException ex) {
                GameUtil.showError("World.saveRecord(int) throw exption", ex);
            } catch (IOException ex) {
                GameUtil.showError("\u5B58\u6863\u683C\u5F0F\u5F02\u5E38\uFF01", ex);
            }
    }

    /**
     * Moves play to another level. Clearing scenePending ends the current runLevel loop, and since
     * phase stays 1, run() calls runLevel again. That entry uses the new level, places the player
     * at actor spawnIndex's position and sets action state. spawnX and spawnY are cleared because
     * pendingSpawn takes priority when not -1.
     */
    public static void setPendingLevel(int level, int spawnIndex, int state) {
        scenePending = false;
        GameMain.level = level;
        pendingSpawn = spawnIndex;
        pendingState = state;
        spawnX = -1;
        spawnY = -1;
        ScriptRunner.stop();
    }

    public static boolean continueGame() {
        // Level play starts only if GameScreen.saveSlots(false) returns true; otherwise phase
        // stays as it was.
        if (GameScreen.saveSlots(false)) {
            phase = 1;
            return true;
        } else
            return false;
    }

    public static void initNewGame() {
        // initData runs first, so a new game starts from level 1 with fresh mates and a party of
        // mate 0 before phase switches to level play.
        initData();
        phase = 1;
        DataReader.reset(Mate.saveFlags);
        Mate.saveFlags[0] = true;
    }

    /**
     * Removes the first occurrence of id, keeping the others in order. Example: {0, 2, 3} minus 2
     * becomes {0, 3}. If id is absent, nothing changes and activateActors is not called.
     */
    public static void removeFromParty(int id) {
        int i = 0;
        int index = -1;
        for (; i < partyIds.length; i++) {
            if (partyIds[i] != id)
                continue;
            index = i;
            break;
        }

        if (index != -1) {
            byte temp[] = new byte[partyIds.length - 1];
            int count = 0;
            for (int j = 0; j < partyIds.length; j++)
                if (j != index) {
                    temp[count] = partyIds[j];
                    count++;
                }

            partyIds = temp;
            scene.activateActors();
        }
    }

    public static int getFrameCount() {
        return frameCount;
    }

    /**
     * Second part of intro i: the hero plays action 9 once, effect sprites burst around it, and
     * everything freezes and fades to white. Returns true on soft key A. Each case nudges effect
     * sprites 0 to 2 and sets their action; sprite 3 keeps action 23 from run(), and only case 4
     * also moves it.
     */
    private boolean playHeroIntro(int i) {
        heroSprites[i].changeAction(9);
        heroSprites[i].actionCycle = false;
        switch (i) {
            case 0:
                for (int j = 0; j < effectSprites.length - 1; j++)
                    effectSprites[j].changeAction(4);

                break;

            case 1:
                for (int j = 0; j < effectSprites.length - 1; j++) {
                    effectSprites[j].posX += 20;
                    effectSprites[j].posY += 30;
                    effectSprites[j].changeAction(6);
                }

                break;

            case 2:
                heroSprites[i].posX -= 40;
                for (int j = 0; j < effectSprites.length - 1; j++) {
                    effectSprites[j].posX += 10;
                    effectSprites[j].posY -= 10;
                    effectSprites[j].changeAction(23);
                }

                break;

            case 3:
                for (int j = 0; j < effectSprites.length - 1; j++) {
                    effectSprites[j].posY -= 30;
                    effectSprites[j].posX += 20;
                    effectSprites[j].changeAction(7);
                }

                break;

            case 4:
                for (int j = 0; j < effectSprites.length - 1; j++) {
                    effectSprites[j].posX += 80;
                    effectSprites[j].changeAction(32);
                }
                effectSprites[3].posX += 80;
                break;
        }
        int effectsDone = 0;
        int fading = 0;
        int fadeTicks = 0;
        for (boolean playing = true; playing; endFrame()) {
            GameGraphics g = beginFrame();
            drawBackground(g);
            int rect[] = g.clipRect(80, 0, 150, 100);
            avatars[i].drawWithOffset(g, -155, -60);
            g.restoreClip(rect);
            // Effects 0 and 1 appear only after the hero's one-shot action ends, and only until
            // the effects finish.
            if (heroSprites[i].isActionOver() && effectsDone == 0) {
                if (i != 4) {
                    effectSprites[0].drawWithOffset(g, -50, -180);
                    effectSprites[1].drawWithOffset(g, -100, -190);
                } else {
                    effectSprites[0].drawFlipped(g, -50, -180, true);
                    effectSprites[1].drawFlipped(g, -100, -190, true);
                }
                effectSprites[0].updateFrame();
                effectSprites[1].updateFrame();
            }
            if (i != 4)
                monsterSprites[i].drawWithOffset(g, -90, -210);
            else
                monsterSprites[i].drawFlipped(g, -177, -210, true);
            // Once effectsDone is set, updateFrame stops for the monster, hero and effects, so the
            // last pose is held while the scene fades.
            if (effectsDone == 0)
                monsterSprites[i].updateFrame();
            if (effectsDone == 0) {
                if (i != 4)
                    effectSprites[3].drawWithOffset(g, -90, -210);
                else
                    effectSprites[3].drawFlipped(g, -90, -210, true);
                effectSprites[3].updateFrame();
            }
            if (i != 4)
                heroSprites[i].drawWithOffset(g, -177, -210);
            else
                heroSprites[i].drawWithOffset(g, -90, -210);
            if (effectsDone == 0)
                heroSprites[i].updateFrame();
            if (heroSprites[i].isActionOver() && effectsDone == 0) {
                if (i != 4)
                    effectSprites[2].drawWithOffset(g, -60, -220);
                else
                    effectSprites[2].drawFlipped(g, -60, -220, true);
                effectSprites[2].updateFrame();
            }
            // Effect 0 finishing marks the end of the effects. The frame that sets effectsDone
            // counts fadeTicks to 1, and the fade starts on the frame where it passes 8, so the
            // pose holds for eight frames.
            if (effectSprites[0].isActionOver() && effectsDone == 0) {
                effectsDone = 1;
                fadeTicks = 0;
            }
            if (effectsDone != 0 && fading == 0 && ++fadeTicks > 8) {
                fading = 1;
                fadeTicks = 0;
            }
            // The fade draws eleven frames, since fadeTicks restarts at 0 and playing stops once
            // it exceeds 10. The screen is filled white before SceneManager draws its transition.
            if (fading != 0) {
                g.drawRectFillSetColor(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0xffffff);
                fadeTicks++;
                SceneManager.drawTransition(g);
                if (fadeTicks > 10)
                    playing = false;
            }
            if (GameCanvas.isSoftKeyA())
                return true;
            g.drawStringOutlined("\u6309\u786E\u5B9A\u952E\u8DF3\u8FC7", GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() - DataReader.lineSpacing - 5, 17, 0xffffff, 0);
        }

        return false;
    }

    /**
     * Third part of intro i: the name sprite slides in, holds and flies off, then the screen fades
     * to white. Actions are numbered three per intro: i*3 enters, i*3+2 holds and i*3+1 leaves.
     * Returns true on soft key A.
     */
    private boolean playNameIntro(int i) {
        introSprites[i].changeAction(i * 3);
        int stage = 0;
        int offset = 0;
        int ticks = 0;
        int fading = 0;
        for (boolean playing = true; playing; endFrame()) {
            GameGraphics g = beginFrame();
            g.drawRectFillSetColor(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0);
            introSprites[i].drawWithOffset(g, -offset, -GameCanvas.getScreenHeight() / 2);
            introSprites[i].updateFrame();
            // Entry trace: offset goes 0, 20, 60, 120 over the first four frames. On the fifth
            // frame it is no longer below 120, so stage 1 starts the hold action.
            if (offset < 120)
                offset = ticks * 20 + offset;
            else if (stage == 0) {
                stage = 1;
                introSprites[i].changeAction(i * 3 + 2);
            }
            // During the hold, offset creeps by one per frame until the hold action ends. Stage 3
            // then restarts ticks at 0 so the exit accelerates from rest.
            if (stage == 1) {
                offset++;
                if (introSprites[i].isActionOver()) {
                    stage = 3;
                    introSprites[i].changeAction(i * 3 + 1);
                    ticks = 0;
                }
            }
            // The exit adds 0, 20, 40, 60... per frame, and the fade begins once offset passes the
            // screen width plus 1250. Stage 4 stops moving the sprite.
            if (stage == 3) {
                offset += ticks * 20;
                if (offset > GameCanvas.getScreenWidth() + 1250) {
                    stage = 4;
                    fading = 1;
                    ticks = 0;
                }
            }
            ticks++;
            if (fading != 0) {
                g.drawRectFillSetColor(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0xffffff);
                SceneManager.drawTransition(g);
                // ticks restarts at 0 when the fade begins, so eleven fade frames are drawn before
                // playing stops.
                if (ticks > 10)
                    playing = false;
            }
            if (GameCanvas.isSoftKeyA())
                return true;
            g.drawStringOutlined("\u6309\u786E\u5B9A\u952E\u8DF3\u8FC7", GameCanvas.getScreenWidth() / 2, GameCanvas.getScreenHeight() - DataReader.lineSpacing - 5, 17, 0xffffff, 0);
        }

        return false;
    }

    /**
     * Resets all game state for a new game: script variables, scene flags, level 1, no pending
     * placement, a fresh Mate for every id and a party holding only mate 0.
     */
    public static void initData() {
        ScriptRunner.clearVariables();
        GameScene.resetFlags();
        level = 1;
        pendingSpawn = -1;
        pendingState = -1;
        spawnX = -1;
        spawnY = -1;
        mates = new Mate[Mate.mateCount];
        for (int i = 0; i < Mate.mateCount; i++)
            mates[i] = new Mate(i);

        partyIds = (new byte[] {
            0
        });
    }

    /**
     * Plays one level. scene.drawFrame is called repeatedly until something clears scenePending.
     * Then the exit transition runs, the image cache is cleared and scene is nulled. run() calls
     * this again while phase stays 1, which is how setPendingLevel and loadRecord switch levels.
     */
    private static void runLevel() {
        scenePending = true;
        DataReader.load(GameTables.cooldownA);
        // scene is assigned before loading, so code reached from loadLevel and drawFrame can use
        // getScene.
        scene = new StoryScene(level);

        if (GameUtil.soundOn)
            GameUtil.playLooped(GameTables.stageLevels[level] + 1);
        System.out.println("[info] Level " + level + " enter...");
        try {
            scene.loadLevel();
        } catch (IOException ex) {
            GameUtil.showError("scene.initResource() error", ex);
        }
        // Placement applies once: both pending values are reset after use, so later entries keep
        // the scene's own start position.
        if (pendingState != -1) {
            Actor player = scene.getTarget();
            if (pendingSpawn != -1) {
                int pos[] = scene.getActorPosition(pendingSpawn);
                player.setPosition(pos[0], pos[1]);
            } else {
                player.setPosition(spawnX, spawnY);
            }
            player.setAction(pendingState, false);
            pendingState = -1;
            pendingSpawn = -1;
        }
        // The entry transition is skipped when scene.update() returns true.
        if (!scene.update())
            runScene(scene, false);
        // While riding, every actor slot after the first is disabled
        if (riding && scene.slots != null) {
        	for (int i=1; i<scene.slots.length; ++i) {
        		Actor actor = scene.slots[i];
        		if (actor != null)
        			actor.enabled = false;
        	}
        }
        while (scenePending)
            scene.drawFrame();
        runScene(scene, true);
        // Between levels scene stays null until the next runLevel assigns it.
        GameScene.clearImageCache();
        scene = null;
    }

    /**
     * Drops every intro image and sprite reference so they can be garbage collected once the intro
     * ends or is skipped.
     */
    private void clearRefs() {
        backgroundImage = null;
        overlayImage = null;
        avatars = null;
        heroSprites = null;
        effectSprites = null;
        monsterSprites = null;
        introSprites = null;
    }

    public static String getString(int i) {
        return strings[i];
    }

    /**
     * Reads a record written by saveRecord, in the same order. Besides restoring mates and flags,
     * it stages a level switch: scenePending is cleared and the saved position and action are
     * stored with pendingSpawn -1. The next runLevel therefore enters the saved level at x and y.
     */
    public static void loadRecord(int slot) {
        if (slot == 4)
            getRecords().reset();
        else
            try {
                Connector c = Connector.open("r3_rms", false);
                DataInputStream input = GameUtil.createDataInput(c.getData(slot));
                if (slot == 4)
                    getRecords().reset();
                else {
                    GameScene.readFlags(input);
                    ScriptRunner.readVariables(input);
                    short savedLevel = (short) input.readByte();
                    short x = input.readShort();
                    short y = input.readShort();
                    short state = input.readShort();
                    scenePending = false;
                    level = savedLevel;
                    spawnX = x;
                    spawnY = y;
                    pendingState = state;
                    pendingSpawn = -1;
                    ScriptRunner.stop();
                    // Each Mate is rebuilt from new Mate(i) before readState, so fields the save
                    // does not cover start from their constructor values.
                    for (int i = 0; i < Mate.mateCount; i++)
                        mates[i] = new Mate(i);

                    for (int i = 0; i < Mate.mateCount; i++)
                        mates[i].readState(input);

                    ScriptRunner.variables[3] = input.readByte();
                    ScriptRunner.variables[4] = input.readByte();
                    ScriptRunner.variables[5] = input.readByte();
                    // The party size is read as a signed byte, matching the single byte
                    // writeRecord wrote for partyIds.length.
                    partyIds = new byte[input.readByte()];
                    for (int i = 0; i < partyIds.length; i++)
                        partyIds[i] = input.readByte();

                    Mate.readStatics(input);
                }
                input.close();
                c.reset();
            } catch (ChannelException ex) {
                GameUtil.showError("World.loadRecord(int) throw exption", ex);
            } catch (IOException ex) {
                GameUtil.showError("\u5B58\u6863\u683C\u5F0F\u5F02\u5E38\uFF01", ex);
            }
    }

    public static Mate getMate(int index) {
        return mates[index];
    }

    /**
     * Appends id to the end of the party unless it is already present, in which case nothing
     * changes and activateActors is not called.
     */
    public static void addToParty(int id) {
        for (int i = 0; i < partyIds.length; i++)
            if (partyIds[i] == id)
                return;

        byte temp[] = new byte[partyIds.length + 1];
        System.arraycopy(partyIds, 0, temp, 0, partyIds.length);
        // The id is stored as a byte, so it must fit that range for later comparisons with
        // partyIds to match.
        temp[temp.length - 1] = (byte) id;
        partyIds = temp;
        partyIds = DataReader.load(temp);
        scene.activateActors();
    }

    public static int getLevel() {
        return level;
    }

    @Override
    public final void run() {
        // The screen is set up and graphics are awaited before anything, including the logo, is
        // drawn.
        GameCanvas.initScreen();
        GameCanvas.waitForGraphics();

        try {
            getRecords().showLogoImage();

            ScriptRunner.open("/script.dat");
            SceneManager.init();

            // Each data file is read field by field in a fixed order that must match the file's
            // layout. Reordering or skipping a read shifts every later table.
            DataInputStream itemInput = GameUtil.openStream("/item.dat");
            Item.types = DataReader.readShortArray(itemInput);
            Item.names = DataReader.readStringArray(itemInput);
            Item.requiredLevels = DataReader.readShortArray(itemInput);
            Item.descriptions = DataReader.readStringArray(itemInput);
            Item.attr1Table = DataReader.readShortArray(itemInput);
            Item.attr2Table = DataReader.readShortArray(itemInput);
            Item.attr3Table = DataReader.readShortArray(itemInput);
            Item.attr4Table = DataReader.readShortArray(itemInput);
            Item.attr5Table = DataReader.readShortArray(itemInput);
            Item.attr6Table = DataReader.readShortArray(itemInput);
            Item.attr7Table = DataReader.readShortArray(itemInput);
            Item.attr8Table = DataReader.readShortArray(itemInput);
            Item.attr9Table = DataReader.readShortArray(itemInput);
            Item.attr10Table = DataReader.readShortArray(itemInput);
            Item.attr11Table = DataReader.readShortArray(itemInput);
            Item.attr12Table = DataReader.readShortArray(itemInput);
            Item.attr13Table = DataReader.readShortArray(itemInput);
            Item.attr14Table = DataReader.readShortArray(itemInput);
            Item.extraTable = DataReader.readShortMatrix(itemInput);
            Item.attr15Table = DataReader.readShortArray(itemInput);
            Item.attr16Table = DataReader.readShortArray(itemInput);
            itemInput.close();

            DataInputStream missionInput = GameUtil.openStream("/mission.dat");
            TextEntry.firstLabels = DataReader.readStringArray(missionInput);
            TextEntry.firstDescriptions = DataReader.readStringArray(missionInput);
            TextEntry.firstIds = DataReader.readShortArray(missionInput);
            TextEntry.firstWidths = DataReader.readShortArray(missionInput);
            TextEntry.firstHeights = DataReader.readShortArray(missionInput);
            TextEntry.firstValues = DataReader.readShortArray(missionInput);
            TextEntry.firstExtras = DataReader.readShortArray(missionInput);
            TextEntry.primaryTable = DataReader.readShortArray(missionInput);
            TextEntry.secondaryTable = DataReader.readShortArray(missionInput);
            TextEntry.otherLabels = DataReader.readStringArray(missionInput);
            TextEntry.otherDescriptions = DataReader.readStringArray(missionInput);
            TextEntry.otherIds = DataReader.readShortArray(missionInput);
            TextEntry.otherWidths = DataReader.readShortArray(missionInput);
            TextEntry.otherHeights = DataReader.readShortArray(missionInput);
            TextEntry.otherValues = DataReader.readShortArray(missionInput);
            TextEntry.extraTable = DataReader.readShortArray(missionInput);
            TextEntry.secondKeys = DataReader.readStringArray(missionInput);
            TextEntry.secondLabels = DataReader.readStringArray(missionInput);
            TextEntry.secondDescriptions = DataReader.readStringArray(missionInput);
            TextEntry.secondIds = DataReader.readShortArray(missionInput);
            TextEntry.secondWidths = DataReader.readShortArray(missionInput);
            TextEntry.secondHeights = DataReader.readShortArray(missionInput);
            TextEntry.secondValues = DataReader.readShortArray(missionInput);
            TextEntry.secondExtras = DataReader.readShortArray(missionInput);
            missionInput.close();

            DataInputStream monsterInput = GameUtil.openStream("/monster.dat");
            // monster.dat holds nine shorts, one per base or rate value.
            Monster.hpBase = monsterInput.readShort();
            Monster.attackBase = monsterInput.readShort();
            Monster.defenseBase = monsterInput.readShort();
            Monster.speedBase = monsterInput.readShort();
            Monster.hpMutation = monsterInput.readShort();
            Monster.attackMutation = monsterInput.readShort();
            Monster.dropRate = monsterInput.readShort();
            Monster.expBase = monsterInput.readShort();
            Monster.goldBase = monsterInput.readShort();
            monsterInput.close();

            Mate.loadMateData();
            Skill.loadSkills();

            DataInputStream stringInput = GameUtil.openStream("/string.dat");
            // string.dat is a short count followed by that many UTF strings.
            short count = stringInput.readShort();
            strings = new String[count];
            for (int i = 0; i < count; i++)
                strings[i] = stringInput.readUTF();

            stringInput.close();

            try {
                // This is the only open call here that passes true.
                Connector c = Connector.open("r3_rms", true);
                boolean created = false;
                // A new store gets five empty records
                if (c.available() <= 0) {
                    for (int i = 0; i < 5; i++)
                        c.readFully(new byte[1], 0, 1);

                    created = true;
                }
                c.reset();
                // A store that had no records is seeded through saveRecord(4); an existing one
                // goes through loadRecord(4). Both reach getRecords().
                if (created)
                    saveRecord(4);
                else
                    loadRecord(4);
            } catch (ChannelException ex) {
                GameUtil.showError("World.initRMS() throw exption.", ex);
            }
            GameUtil.loadSoundCount();
            getRecords();
            UnlockRewardMenu.refreshDisplay();
        } catch (IOException ex) {
            GameUtil.showError("World.ready() error.", ex);
        }
        // Intro assets: five avatars, heroes, monsters and name sprites, one per intro index, plus
        // four effect sprites sharing one effect animation. All name sprites share one animation
        // too.
        backgroundImage = GameImage.load("/1.png");
        overlayImage = GameImage.load("/quan.png");
        avatars = new Actor[5];
        heroSprites = new Actor[5];
        effectSprites = new Actor[4];
        monsterSprites = new Actor[5];
        introSprites = new Actor[5];
        Animation effectAnimation = new Animation("/zdtexiao", true);
        Animation nameAnimation = new Animation("/mingzi", true);
        // Entry i selects the monster animation file used in intro i.
        byte bossIds[] = {
            5, 4, 1, 16, 3
        };
        for (int i = 0; i < avatars.length; i++) {
            if (i != 4) {
                avatars[i] = new Actor(new Animation("/touxiang_" + i, true));
                avatars[i].changeAction(0);
            } else {
                avatars[i] = new Actor(new Animation("/touxiang_" + i, true));
                avatars[i].changeAction(0);
                avatars[i].posX += 10;
            }
            if (i != 4) {
                heroSprites[i] = new Actor(new Animation("/zhujue0" + (i + 1), true));
                heroSprites[i].changeAction(0);
            } else {
                heroSprites[i] = new Actor(new Animation("/guai_13", true));
                heroSprites[i].changeAction(0);
            }
            monsterSprites[i] = new Actor(new Animation("/guai_" + bossIds[i], true));
            monsterSprites[i].changeAction(0);
            introSprites[i] = new Actor();
            introSprites[i].setAnimation(nameAnimation);
        }

        for (int i = 0; i < effectSprites.length; i++) {
            effectSprites[i] = new Actor();
            effectSprites[i].setAnimation(effectAnimation);
            effectSprites[i].changeAction(23);
        }

        if (GameUtil.soundOn)
            GameUtil.playLooped(0);
        // Avatars start at (-75, 60); width 320 moves them to x -35 and width 360 to x -20.
        for (int i = 0; i < avatars.length; i++) {
            avatars[i].posX = -75;
            avatars[i].posY = 60;
        }
        if (GameCanvas.getScreenWidth() == 320) {
            for (int i = 0; i < avatars.length; i++)
                avatars[i].posX = -35;

            int introIndex = 0;
            boolean playingIntros = true;
            while (playingIntros)
                if (playIntroScene(introIndex) || playHeroIntro(introIndex) || playNameIntro(introIndex)) {
                    clearRefs();
                    byte fadeTicks = 0;
                    boolean fading = true;
                    while (fading) {
                        GameGraphics g = beginFrame();
                        g.drawRectFillSetColor(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0xffffff);
                        fadeTicks++;
                        SceneManager.drawTransition(g);
                        // fadeTicks counts 1 to 11, and the fade stops on the frame it exceeds 10.
                        fading = fadeTicks > 10 ? false : fading;
                        endFrame();
                    }
                    playingIntros = false;
                } else if (++introIndex == 5)
                    playingIntros = false;

            clearRefs();
        } else {
            if (GameCanvas.getScreenWidth() == 360) {
                for (int i = 0; i < avatars.length; i++)
                    avatars[i].posX = -20;

            }
            int introIndex = 0;
            boolean playingIntros = true;
            // Same intro sequence as the width-320 branch; the branches differ only in avatar
            // placement.
            while (playingIntros)
                if (playIntroScene(introIndex) || playHeroIntro(introIndex) || playNameIntro(introIndex)) {
                    clearRefs();
                    byte fadeTicks = 0;
                    boolean fading = true;
                    while (fading) {
                        GameGraphics g = beginFrame();
                        g.drawRectFillSetColor(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 0xffffff);
                        fadeTicks++;
                        SceneManager.drawTransition(g);
                        fading = fadeTicks > 10 ? false : fading;
                        endFrame();
                    }
                    playingIntros = false;
                } else if (++introIndex == 5)
                    playingIntros = false;

            clearRefs();
        }
        // Dispatches on phase until running is cleared; menu and level code change phase to switch
        // between them.
        while (running)
            switch (phase) {
                case 0:
                    GameScreen.runStartMenu();
                    break;

                case 1:
                    runLevel();
                    break;
            }
        // After the loop ends, the display is cleared with show(null) and the application exits.
        AppProperties.getInstance().show(null);
        AppRuntime2.getInstance().exit();
    }
}
