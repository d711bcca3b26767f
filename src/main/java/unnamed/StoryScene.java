package unnamed;

/**
 * Scene that runs the story script: {@code runScriptCommand} carries out one script
 * command from its {@code short[]} arguments, {@code onCommand} handles the
 * scene-level commands.
 */
public final class StoryScene extends GameScene {

    /**
     * Created once by script command 8 from the first actor whose animId is 6, then reused on
     * later calls.
     */
    private Actor mainActor;
    private Actor focusActor;
    /**
     * Actors queued by command 42; entry i belongs with the path at entry i of paths.
     */
    private ActorList walkers;
    /**
     * Tile paths queued by command 42, each an int[][] of {tileX, tileY} steps in walking order,
     * matched by index with walkers.
     */
    private ActorList paths;
    private PathFinder pathFinder;

    /**
     * Touch rectangles as {x, y, width, height}. handleInput uses rows 0 and 1 on most screens and
     * rows 2 and 3 on 360-wide screens.
     */
    private int[][] buttonRects = {
        {158, 290, 30, 30},
        {60, 290, 30, 30},
        {250, 335, 30, 30},
        {90, 335, 30, 30}
    };

    // Unused tables.
    static {
        int[] outerSteps = {7, 10, 6};
        int[] innerSteps = {3, 5, 4};
        int[] coolColors = {11075307, 6684384, 4316080};
        int[] warmColors = {16750453, 16728642, 13373184};
    }

    public StoryScene(int n) {
        super(n);
        new StringBuffer();
        walkers = new ActorList();
        paths = new ActorList();
    }

    /**
     * Flashes the screen by alternating a palette colour with the scene's own
     * rendering.
     *
     * <pre>{@code
     *   for each frame:
     *     if frame % 2 == 0 → fillScreen(colour)
     *     else              → renderLayers(g, false)
     * }</pre>
     *
     * @param blinkCount number of flashes (doubled into frames internally)
     * @param colorIndex index into {@code GameTables.colorPalette}
     */
    private void flashEffect(int blinkCount, int colorIndex) {
        // blinkCount 3 gives count 6: frames 6, 4 and 2 fill with the colour, frames 5, 3 and 1
        // render the scene, and one last frame at 0 draws nothing and ends the loop.
        int colour = GameTables.colorPalette[colorIndex];
        int count = blinkCount << 1;
        boolean animating = true;

        while (animating) {
            GameGraphics g = GameMain.beginFrame();
            // The camera keeps updating while flashing, so the scene frames are not frozen.
            updateCamera(false);

            if (count > 0) {
                if (count % 2 == 0) {
                    g.fillScreen(colour);
                } else {
                    renderLayers(g, false);
                }
            } else {
                animating = false;
            }

            GameMain.endFrame();
            count--;
        }
    }

    /**
     * Starts a scripted move for the actor in the given slot.
     */
    private void startActorMove(int actorSlot, int target, int speed, int direction) {
        Actor actor = getActor(actorSlot);
        actor.startMove(target, speed, direction);
    }

    /**
     * Enable an actor temporarily, place it at the given position with
     * action 0, and run a render loop until the action finishes.  The actor
     * is disabled afterward.
     *
     * @param x     x in pixels
     * @param y     y in pixels
     * @param slot  slot index of the actor to activate
     */
    private void playActorAt(int x, int y, short slot) {
        // focusActor keeps this actor after the call; it is only disabled, not cleared.
        focusActor = getActor(slot);
        focusActor.enabled = true;
        focusActor.setPosition(x, y);
        focusActor.setAction(0, true);

        boolean animating = true;
        int safetyCount = 0;

        while (animating) {
            GameGraphics g = GameMain.beginFrame();
            safetyCount++;

            if (focusActor.isActionOver()) {
                animating = false;
            }

            // Frame limit on 176- and 320-wide screens
            if ((GameCanvas.getScreenWidth() == 176 || GameCanvas.getScreenWidth() == 320) && safetyCount > 20) {
                animating = false;
            }

            renderWorld(g);
            GameMain.endFrame();
        }

        focusActor.enabled = false;
    }

    /**
     * Shows the text of a story line one line at a time over the scene.
     * Each line stays for up to 20 frames or until a key is pressed.
     *
     * @param textId  script string id of the text
     */
    private void showTextLines(short textId) {
        // Wraps to 50 px less than the screen width.
        String[] lines = GameUtil.splitText(ScriptRunner.getString(textId), GameCanvas.getScreenWidth() - 50);
        // The first line starts at the offset in lineStyles[0]; each later line starts at the
        // DataReader.lastIndex left by the line before it.
        int offset = SceneManager.lineStyles[0];
        boolean showing = true;
        short frames = 20;
        int i = 0;
        while (i < lines.length) {
            String line = lines[i];
            int width = DataReader.textWidth(line);
            while (showing) {
                GameGraphics g = GameMain.beginFrame();
                updateCamera(false);
                render(g);
                // A key press ends the current line at once. The frame counter and the showing
                // flag are reset for every line.
                if (frames > 0 && !GameCanvas.hasKeyDown()) {
                    SceneManager.drawTextLine(g, line, offset, width);
                    frames--;
                } else {
                    showing = false;
                }
                GameMain.endFrame();
            }
            offset = DataReader.lastIndex;
            i++;
            frames = 20;
            showing = true;
        }
    }

    /**
     * Shows the splash images with the given text scrolling upward, then
     * waits for the back key.
     *
     * <p>Flow:
     * <pre>
     *   if fadeFlag == 1: fade out the scene
     *   playCredits(images)
     *   textTop = (screenHeight &lt; 320 ? 5 : 40) + images[0].getHeight() + 5
     *   textWidth = screenWidth - 20
     *   textHeight = screenHeight - textTop - 10
     *   // Text starts below the visible area and scrolls up by 2px per
     *   // frame until it has passed the top
     *   // Wait for the back key
     *   if fadeFlag == 1: fade back to the scene
     * </pre>
     *
     * @param fadeFlag  1 to fade the scene out before and back in after
     * @param text          the full text block to display and scroll
     */
    private static void showCredits(int fadeFlag, String text) {
        GameImage[] images = {
            GameImage.load("/1.png"), GameImage.load("/2.png"),
            GameImage.load("/3.png"), GameImage.load("/5.png"), GameImage.load("/6.png")
        };

        // Fade out before showing the images
        boolean fading = true;
        // Runs only when fadeFlag is 1; the scene is drawn under a fade that ends when
        // animateFrames returns true.
        while (fading && fadeFlag == 1) {
            GameGraphics g = GameMain.beginFrame();
            GameMain.getScene().renderLayers(g, false);
            fading = !g.animateFrames(true, 0);
            GameMain.endFrame();
        }

        GameScreen.playCredits(images);

        // Text starts 5 px below the first image. For example, a 320-high screen with a 100-px
        // image gives textAreaY 40 + 100 + 5 = 145, a text area 320 - 145 - 10 = 165 high, and a
        // first scrollY of 310.
        int textAreaY = GameCanvas.getScreenHeight() < 320 ? 5 : 40;
        textAreaY += images[0].getHeight() + 5;

        int textMaxWidth = GameCanvas.getScreenWidth() - 20;
        int textMaxHeight = GameCanvas.getScreenHeight() - textAreaY - 10;

        String[] lines = GameUtil.wrapText(text, textMaxWidth);

        // Text starts at the bottom edge of the text area and moves up 2 px a frame.
        int scrollY = textAreaY + textMaxHeight;
        boolean scrolling = true;
        boolean fadingIn = true;

        while (scrolling) {
            GameGraphics g = GameMain.beginFrame();
            g.fillScreen(0);
            GameScreen.drawSplashBackground(g, images);

            // Lines are 21 px apart. The loop stops once the bottom of the last line has passed
            // above the top of the text area.
            if (lines.length * 21 + scrollY < textAreaY) {
                scrolling = false;
            }

            // Clips the text to the area under the images; restoreClip(oldClip) puts the old clip
            // back afterwards.
            int[] oldClip = g.clipRect(10, textAreaY, textMaxWidth, textMaxHeight);
            for (int i = 0; i < lines.length; i++) {
                int colBg = 0xFFFFFF;
                g.drawStringSetColor(lines[i], 10, scrollY + i * 21, 20, colBg);
            }
            g.restoreClip(oldClip);
            // The images are drawn again after the text, so they show on top of it.
            GameScreen.drawSplashBackground(g, images);

            // The fade-in runs while the text scrolls; it stops being called once animateFrames
            // reports it is done.
            if (fadingIn) {
                fadingIn = !g.animateFrames(false, 0);
            }

            scrollY -= 2;
            GameMain.endFrame();
        }

        // Wait for the back key
        boolean hasKey = true;
        // Waits only for the menu key; any other key is ignored.
        while (hasKey) {
            GameGraphics g = GameMain.beginFrame();
            g.fillScreen(0);
            GameScreen.drawSplashBackground(g, images);
            g.swapColor(0xFFFFFF);
            g.drawSoftKeys(null, "\u8fd4\u56de");
            if (GameCanvas.isMenuPressed()) {
                hasKey = false;
            }
            GameMain.endFrame();
        }

        fading = true;
        // These two fades reverse the first one: out over the images, then in over the scene, both
        // only when fadeFlag is 1.
        while (fading && fadeFlag == 1) {
            GameGraphics g = GameMain.beginFrame();
            g.fillScreen(0);
            GameScreen.drawSplashBackground(g, images);
            fading = !g.animateFrames(true, 0xFFFFFF);
            GameMain.endFrame();
        }

        fading = true;
        while (fading && fadeFlag == 1) {
            GameGraphics g = GameMain.beginFrame();
            GameMain.getScene().renderLayers(g, false);
            fading = !g.animateFrames(false, 0xFFFFFF);
            GameMain.endFrame();
        }
    }

    /**
     * Show text on a black screen.  A single line is drawn through the steps
     * of {@code GameImage.gradient(5, 0, 0xFFFFFF)}, held for 10 frames and
     * stepped back; longer text scrolls upward.
     *
     * <p>Logic:
     * <pre>
     *   parse(text, sw-20)
     *   if(lines.length &lt;= 1):
     *     for each step: draw line with step value
     *     hold 10 frames
     *     for each step in reverse: draw line with step value
     *   else:
     *     // Scroll-up animation (same as showCredits)
     * </pre>
     *
     * @param typeFlag  1 to fade the scene out first
     * @param text       the full text block
     */
    private static void showTextCentered(int typeFlag, String text) {
        boolean fading = true;
        while (fading && typeFlag == 1) {
            GameGraphics g = GameMain.beginFrame();
            GameMain.getScene().renderLayers(g, false);
            fading = !g.animateFrames(true, 0);
            GameMain.endFrame();
        }

        // Same top margin as showCredits, but no image space is reserved.
        int textAreaY = 40;
        if (GameCanvas.getScreenHeight() < 320) {
            textAreaY = 5;
        }

        int textMaxWidth = GameCanvas.getScreenWidth() - 20;
        String[] lines = GameUtil.wrapText(text, textMaxWidth);

        // Only a text that wraps to a single line gets the step animation.
        if (lines.length <= 1) {
            // Each entry of this array is passed to drawStringCentered in turn.
            int[] xPositions = GameImage.gradient(5, 0, 0xFFFFFF);

            // Steps forward
            for (int i = 0; i < xPositions.length; i++) {
                GameGraphics g = GameMain.beginFrame();
                g.fillScreen(0);
                g.drawStringCentered(lines[0], xPositions[i]);
                GameMain.endFrame();
            }

            // Hold 10 frames
            int holdFrames = 10;
            // Holds the last step for 10 frames.
            while (holdFrames-- > 0) {
                GameGraphics g = GameMain.beginFrame();
                g.fillScreen(0);
                g.drawStringCentered(lines[0], xPositions[xPositions.length - 1]);
                GameMain.endFrame();
            }

            // Steps in reverse
            for (int i = xPositions.length - 1; i > 0; i--) {
                GameGraphics g = GameMain.beginFrame();
                g.fillScreen(0);
                g.drawStringCentered(lines[0], xPositions[i]);
                GameMain.endFrame();
            }
        } else {
            // Scrolling starts at screen height minus 10, the bottom of the text area.
            int scrollY = textAreaY + (GameCanvas.getScreenHeight() - textAreaY - 10);
            boolean scrolling = true;

            while (scrolling) {
                GameGraphics g = GameMain.beginFrame();
                g.fillScreen(0);

                // Same 21-px line spacing and end rule as showCredits.
                if (lines.length * 21 + scrollY < textAreaY) {
                    scrolling = false;
                }

                int[] oldClip = g.clipRect(10, textAreaY,
                        textMaxWidth, GameCanvas.getScreenHeight() - textAreaY - 10);
                for (int i = 0; i < lines.length; i++) {
                    int colBg = 0xFFFFFF;
                    g.drawStringSetColor(lines[i], 10, scrollY + i * 21, 20, colBg);
                }
                g.restoreClip(oldClip);
                GameMain.endFrame();

                scrollY -= 2;
            }
        }
    }

    /**
     * Renders the world until the actor in the given slot finishes its
     * action; the actor is then disabled.  On each frame number listed in
     * {@code params} the screen first flashes red and yellow for four frames.
     *
     * @param slot     actor slot whose action drives the timing
     * @param params   frame numbers on which to flash
     */
    private void flashScreen(int slot, short[] params) {
        Actor actor = getActor(slot);
        // Frame numbers in params count from 1.
        int phase = 1;
        boolean flash = true;

        while (flash) {
            GameGraphics g = GameMain.beginFrame();

            // The frame on which the action ends is still drawn, with the actor already disabled.
            if (actor.isActionOver()) {
                actor.enabled = false;
                flash = false;
            }

            // A listed frame first runs its own four flash frames before this frame's world
            // render.
            if (GameUtil.containsShort((short) phase, params)) {
                // Inner loop draws 4 frames of red/yellow alternating
                int inner = 0;
                boolean running = true;
                while (running) {
                    inner++;
                    // inner runs 1 to 4: odd frames fill with 0xFFF000, even frames with 0xFF0000,
                    // so the flash starts with 0xFFF000 and ends after four frames.
                    byte colorToggle = (byte) inner;

                    GameGraphics g2 = GameMain.beginFrame();
                    if (colorToggle % 2 == 0) {
                        g2.drawRectFillSetColor(0, 0,
                                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(),
                                0xFF0000);
                    } else {
                        g2.drawRectFillSetColor(0, 0,
                                GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(),
                                0xFFF000);
                    }
                    if (colorToggle > 3) {
                        running = false;
                    }
                    GameMain.endFrame();
                }
            }

            // phase is incremented whether or not the frame flashed.
            phase++;
            renderWorld(g);
            GameMain.endFrame();
        }
    }

    /**
     * Scroll text upward from below the screen, 3 pixels per frame, until it
     * has passed the top.
     *
     * <pre>
     *   array = parse(text, W - 30)
     *   scrollY = screenHeight + 5
     *   each frame:
     *     fillScreen(0) / swapColor(0xFFFFFF)
     *     draw the lines that are near the visible area at (15, scrollY + 22*i)
     *     stop once scrollY + 22*lines &lt;= 0
     *     scrollY -= 3
     * </pre>
     *
     * @param text  the full text block to be displayed
     */
    private static void scrollText(String text) {
        // Wraps 30 px narrower than the screen; lines are drawn at x 15.
        String[] lines = GameUtil.wrapText(text, GameCanvas.getScreenWidth() - 30);
        int scrollY = GameCanvas.getScreenHeight() + 5;
        boolean scrolling = true;

        while (scrolling) {
            GameGraphics g = GameMain.beginFrame();
            g.fillScreen(0);
            g.swapColor(0xFFFFFF);

            int i;
            for (i = 0; i < lines.length; i++) {
                // Only lines within the screen height, with a 44-px margin above the top, are
                // drawn.
                if (i * 22 + scrollY + 22 + 22 >= 0
                        && i * 22 + scrollY <= GameCanvas.getScreenHeight()) {
                    g.drawString(lines[i], 15, scrollY + i * 22, 20);
                }
            }

            // After the loop i equals lines.length, so this is the bottom of the text. Empty text
            // stops on the first frame with scrollY 0 or less.
            if (i * 22 + scrollY <= 0) {
                scrolling = false;
            }
            scrollY -= 3;
            GameMain.endFrame();
        }
    }

    /**
     * Runs animateFrames over the scene until it reports done; commands 15 and 16 pass true and
     * false.
     */
    private void runTransition(boolean fadeOut) {
        boolean waiting = true;
        while (waiting) {
            GameGraphics g = GameMain.beginFrame();
            renderLayers(g, false);
            waiting = !g.animateFrames(fadeOut, 0);
            GameMain.endFrame();
        }
    }


    /**
     * Same as playActorAt's wait but for an actor already placed: disables it when its action ends,
     * or after 21 frames on 176- and 320-wide screens.
     */
    private void waitActorIdle(int slot) {
        boolean waiting = true;
        int safetyCount = 0;
        Actor actor = getActor(slot);
        while (waiting) {
            GameGraphics g = GameMain.beginFrame();
            if (actor.isActionOver()) {
                actor.enabled = false;
                waiting = false;
            }
            safetyCount++;
            if ((GameCanvas.getScreenWidth() == 176 || GameCanvas.getScreenWidth() == 320) && safetyCount > 20) {
                actor.enabled = false;
                waiting = false;
            }
            renderWorld(g);
            GameMain.endFrame();
        }
    }

    // Renders until the camera pan ends.
    private void waitCameraPan() {
        boolean animatingCameraPan = true;
        while (animatingCameraPan) {
            GameGraphics g = GameMain.beginFrame();
            updateCamera(false);
            render(g);
            // this.animating is updated by the camera code; the loop polls it after each render.
            animatingCameraPan = this.animating;
            GameMain.endFrame();
        }
    }

    /**
     * Advances every moving actor one step per frame until none is still moving, then sets the
     * target's speed back to 8.
     */
    private void runMoves() {
        boolean animating = true;

        while (animating) {
            // Process each actor to continue scripted movement.
            int i = this.actorCount - 1;
            // Stays false unless some actor is still moving after this step, which ends the outer
            // loop.
            animating = false;
            for (; i >= 0; i--) {
                // Get current actor.
                Actor a = getActor(i);
                // If actor is moving.
                if (a.moving) {
                    // Set next frame.
                    a.move();
                    // Check if reach destination.
                    a.stopMovingIfArrived();
                    // Check to see if we are done moving all actors,
                    // if not keep going.
                    if (a.moving) {
                        animating = true;
                    }
                }
            }
            // Start next frame.
            GameGraphics g = GameMain.beginFrame();
            updateCamera(false);
            // Display current frame.
            render(g);
            GameMain.endFrame();
        }

        // Reset speed to 8.
        this.getTarget().speed = 8;
    }

    private void walkQueuedPaths() {
        int longest = 0;
        int pixelX, pixelY, currentX, currentY, destX, destY, travelDir;
        int i;
        int step;
        int[] tmp;

        // Find the length of the longest queued path.
        i = 0;
        // The outer loop runs as many rounds as the longest path. Shorter paths are skipped once
        // used up.
        for (; i < this.paths.count; i++)
            longest = (longest >= ((int[][]) this.paths.items[i]).length) ?
                    longest : ((int[][]) this.paths.items[i]).length;

        step = 0;
        for (; step < longest; step++) {
            // Update the next step for all actors that still need to move.
            i = 0;
            for (; i < this.walkers.count; i++) {

                if (step >= ((int[][]) this.paths.items[i]).length) {
                    continue;
                }
                Actor actor = (Actor) this.walkers.items[i];
                tmp = ((int[][]) this.paths.items[i])[step];
                // Pixel target is the tile origin plus 8.
                pixelX = tmp[0] * ActorList.tileWidth + 8;
                pixelY = tmp[1] * ActorList.tileHeight + 8;
                // Current tile from pixel position; destX/destY are the step's tile.
                currentX = actor.posX / ActorList.tileWidth;
                currentY = actor.posY / ActorList.tileHeight;
                destX = tmp[0];
                destY = tmp[1];

                // Determine the direction actor is moving.
                travelDir = currentX < destX ? 3 : (currentX > destX ? 2 :
                        (currentY < destY ? 1 : (currentY > destY ? 0 : -1)));
                // Vertical moves take the y target, horizontal ones the x target.
                pixelX = travelDir == 0 || travelDir == 1 ? pixelY :
                        ((travelDir == 2 || travelDir == 3) ? pixelX : -1);

                // Set destination of the actor.
                this.startActorMove(
                        actor.actorId,
                        pixelX,
                        8,
                        travelDir
                );
            }

            // Move all actors one step.
            this.runMoves();
        }
        // The walked paths are done; the next command 42 starts a new group.
        this.walkers.clear();
        this.paths.clear();
    }

    /**
     * Find the first actor whose animId is 6.
     *
     */
    private Actor findMainActor() {
        Actor a;
        int i = 0;
        // Returns null if no actor has animId 6; command 8 would then fail on getAnimation().
        for (i = 0; i < this.actorCount; i++) {
            a = getActor(i);
            if (a.animId == 6) {
                return a;
            }
        }
        return null;
    }

    @Override
    public final Object loadResource(String name) {
        // Portraits are created on first use and cached in userData slots 0 to 4, one per known
        // name. Blank or unknown names return null.
        Object ret = null;
        if (GameUtil.isNotBlank(name)) {
            if ("张子龙".equals(name)) {
                if (this.userData[0] == null) {
                    this.userData[0] = new Actor(new Animation("/touxiang_0", true));
                }
                ret = this.userData[0];
            } else if ("吴佩儿".equals(name)) {
                if (this.userData[1] == null) {
                    this.userData[1] = new Actor(new Animation("/touxiang_1", true));
                }
                ret = this.userData[1];
            } else if ("脱脱".equals(name)) {
                if (this.userData[2] == null) {
                    this.userData[2] = new Actor(new Animation("/touxiang_2", true));
                }
                ret = this.userData[2];
            } else if ("桂岚".equals(name)) {
                if (this.userData[3] == null) {
                    this.userData[3] = new Actor(new Animation("/touxiang_3", true));
                }
                ret = this.userData[3];
            } else if ("震天".equals(name)) {
                if (this.userData[4] == null) {
                    this.userData[4] = new Actor(new Animation("/touxiang_4", true));
                }
                ret = this.userData[4];
            }
        }
        return ret;
    }

    @Override
    public final void runScriptCommand(int cmd, short[] args)
    {
        switch (cmd) {
            case 1: // Pause a few frames.
            {
                // Read number of frames to hold.
                short tmp = (short) args[0];
                boolean running = true;
                while (running) {
                    GameGraphics g = GameMain.beginFrame();
                    updateCamera(false);
                    render(g);
                    tmp--;
                    if (tmp < 0) {
                        running = false;
                    }
                    GameMain.endFrame();
                }
                break;
            }
            case 2: // Display a dialog box.

                short dialogId = (short) args[0];
                short bodyId = (short) args[1];
                short faceId = (short) args[2];

                String body = ScriptRunner.getString(bodyId);
                GameScreen.showTextPanel(
                        ScriptRunner.getString(dialogId),
                        body, this, faceId);

                // Clears the key that closed the panel, so it is not read again by the scene.
                GameCanvas.clearInput();
                break;
            case 3: // Show text line by line.

                showTextLines((short) args[0]);
                break;
            case 4: // Random number.
                // 计算一个随机数放入variables[varIndex]
                ScriptRunner.variables[args[0]] = (byte) GameUtil.randomInt(0, 99);
                break;
            case 5:
                this.setMode(args[0]);
                break;
            case 6: // Screen flash effect.

                flashEffect(args[0], args[1]);
                break;
            case 7: // Switch the current character through their ID.
                Actor target = this.getActor(args[0]);
                GameScene.setPlayer(target);
                break;
            case 8: // Play an action on the main actor above the listed actors.
            {
                short actionId = args[0];
                // Only built the first time; later calls reuse the same actor and animation.
                if (this.mainActor == null) {
                    this.mainActor = new Actor(findMainActor().getAnimation());
                }

                this.mainActor.enabled = true;
                this.mainActor.setAction(actionId, true);

                boolean running = true;
                while (running) {
                    GameGraphics g = GameMain.beginFrame();
                    updateCamera(true);
                    this.renderLayers(g, true);

                    // The same action frame is drawn 40 px above every listed actor; args[1..] are
                    // actor slots.
                    int i = 1;
                    for (; i < args.length; i++) {
                        Actor tmpActor = getActor(args[i]);
                        this.mainActor.posX = tmpActor.posX;
                        this.mainActor.posY = tmpActor.posY - 40;
                        this.mainActor.drawWithOffset(g, this.cameraX, this.cameraY);
                    }
                    this.mainActor.updateFrame();

                    running = !this.mainActor.isActionOver();
                    GameMain.endFrame();
                }
                this.mainActor.enabled = false;
                break;
            }
            case 9: // Character action.
                Actor charactor9 = this.getActor(args[0]);
                charactor9.setAction(args[1], false);
                break;
            case 10: // Pan the camera and wait until it stops.

                // Check if there are no arguments to this command.
                if (args.length <= 0) {
                    boolean running = true;
                    // Scroll until stop
                    this.animating = true;
                    while (running) {
                        GameGraphics g = GameMain.beginFrame();
                        updateCamera(true);
                        this.render(g);
                        running = this.animating;
                        GameMain.endFrame();
                    }
                } else {
                    // Set camera movement.
                    this.animating = true;
                    // args are target x, target y and camera speed; speed goes back to 8 after the
                    // pan.
                    this.targetX = args[0];
                    this.targetY = args[1];
                    this.cameraSpeed = args[2];
                    this.snapPending = false;
                    // Scroll until stop.
                    this.waitCameraPan();
                    // Reset speed of camera.
                    this.cameraSpeed = 8;
                }
                break;
            case 11: // Set up actor movement.
                this.startActorMove(args[0], args[1], args[2], args[3]);
                break;
            case 12: // Run actor movement.
                this.runMoves();
                break;
            case 13:
                Actor charactor13 = this.getActor(args[0]);
                charactor13.enabled = true;
                charactor13.setAction(args[1], false);
                // 设置坐标x,y
                charactor13.posX = args[2];
                charactor13.posY = args[3];
                break;
            case 14:
                Actor a = this.getActor(args[0]);
                a.enabled = false;
                break;
            case 15:
                this.runTransition(true);
                break;
            case 16:
                this.runTransition(false);
                break;
            case 17:
                this.fadeIn();
                break;
            case 18:
                this.fadeOut();
                break;
            case 19:
                GameMain.setPendingLevel(args[0], args[1], args[2]);
                break;
            case 20:
                // 滚动说明
                scrollText(ScriptRunner.getString(args[0]));
                GameMain.reset();
                break;
            case 21:
                // 滚动说明
                scrollText(ScriptRunner.getString(args[0]));
                GameMain.reset();
                break;
            case 22:
            {
                short varIndex = (short) args[0];
                short id = (short) args[1];
                if (GameScreen.confirmDialog(ScriptRunner.getString(id))) {
                    // variables[args[0]] gets 1 for yes, 0 for no.
                    ScriptRunner.variables[varIndex] = (byte) 1;
                } else {
                    ScriptRunner.variables[varIndex] = (byte) 0;
                }
                break;
            }
            case 23:
            {
                short mapId = (short) args[0];
                GameMain.addToParty(mapId);
                int count = 0;
                // Counts the flags already set.
                for (int i = 0; i < Mate.saveFlags.length; i++) {
                    if (Mate.saveFlags[i]) {
                        count++;
                        count = (byte) count;
                    }
                }
                // At most three flags are set.
                if (count < 3) {
                    Mate.saveFlags[mapId] = true;
                }
                break;
            }
            case 24:
                GameMain.removeFromParty(args[0]);
                Mate.saveFlags[args[0]] = false;
                break;
            case 25:
            {
                short prop = (short) args[0];
                short itemId = args[1];
                short count = args[2];
                // prop picks the store: 0 material, 1 item, 2 key item, 3 consumable; other values
                // do nothing.
                if (prop == (byte) 0) {
                    Mate.addMaterial(itemId, count);
                }
                if (prop == (byte) 1) {
                    Mate.addItem(itemId, count);
                }
                if (prop == (byte) 2) {
                    Mate.addKeyItem(itemId, count);
                }
                if (prop == (byte) 3) {
                    Mate.addConsumable(itemId, count);
                }
                break;
            }
            case 26:
            {
                short mateIndex = (short) args[0];
                short exp = (short) args[1];
                StringBuffer sb = new StringBuffer();
                GameMain.getMate(mateIndex).addExperience(exp, sb);
                GameScreen.showMessage((GameImage) null, sb.toString());
                break;
            }
            case 27:
            {
                short skillId = args[1];
                GameMain.getMate(args[0]).learnSkill(skillId);
                break;
            }
            case 28:
                GameMain.getMate(0).restoreFull();
                break;
            case 29:
            {
                short idMoney = (short) args[0];
                short isNegative = (short) args[1];
                short num = (short) args[2];
                // args[1] == 1 turns the amount negative, so the same command spends money.
                num = (isNegative == 1) ? (short) -num : num;
                // On failure the variable is 0 and buyItem(3) is called.
                if (Mate.addMoney(num)) {
                    ScriptRunner.variables[idMoney] = (byte) 1;
                } else {
                    ScriptRunner.variables[idMoney] = (byte) 0;
                    GameMain.getRecords().buyItem(3);
                }
                break;
            }
            case 30:
            {
                short idActor = (short) args[0];
                short face = (short) args[1];
                short x = args[2];
                short y = args[3];
                short effectSlot = args[4];
                Actor actorTmp = getActor(idActor);
                // The actor is hidden while playActorAt plays its animation at the old and then the
                // new position.
                actorTmp.enabled = false;
                // Only when the actor is on screen
                if ((actorTmp.posX - cameraX > 0) && (actorTmp.posX - cameraX < GameCanvas.getScreenWidth()) &&
                        (actorTmp.posY - cameraY > 0) && (actorTmp.posY - cameraY < GameCanvas.getScreenHeight())) {
                    // args[4] is passed to playActorAt as the slot of the actor to play.
                    playActorAt(actorTmp.posX, actorTmp.posY, effectSlot);
                }
                playActorAt(x, y, effectSlot);
                actorTmp.setAction(face, false);
                actorTmp.posX = x;
                actorTmp.posY = y;
                actorTmp.enabled = true;
                break;
            }
            case 31:
            {
                // The script counts from 1, so 1 is subtracted here.
                GameMain.getMate(0).setSelectedIndex(args[0] - 1);
                break;
            }
            case 32:
            {
                short boolFlag = (short) args[0];
                // args[0] is the result variable; the rest are passed to the battle.
                int[] battleArgs = new int[args.length - 1];
                for (int i = 0; i < battleArgs.length; ++i) {
                    battleArgs[i] = args[i + 1];
                }
                if (Battle.runBattle(battleArgs, 0)) {
                    ScriptRunner.variables[boolFlag] = (byte) 1;
                } else {
                    ScriptRunner.variables[boolFlag] = (byte) 0;
                    // A lost battle stores 0 and resets the game.
                    GameMain.reset();
                }
                break;
            }
            case 33:
                GameScreen.showShopMenu(args[0], args[1]);
                break;
            case 34:
                Mate.removeItem(args[0], args[1]);
                break;
            case 35:
            {
                short structId = (short) args[0];
                short valId = (short) args[1];
                TextEntry entry = new TextEntry(structId, ScriptRunner.variables[valId]);
                StringBuffer sb = new StringBuffer();
                sb.append(entry.label);
                sb.append("|");
                // Experience and gold come from the entry's defaultHeight and defaultWidth; the
                // message joins label, experience text and gold text with "|".
                GameMain.getMate(0).addExperience(entry.defaultHeight, sb);
                sb.append("|");
                Mate.addGold(entry.defaultWidth, sb);
                GameScreen.showMessage(GameImage.load("/i_55.png"), sb.toString());
                break;
            }
            case 36:
                showTextCentered(args[0], ScriptRunner.getString(args[1]));
                break;
            case 37:
                break;
            case 38:
            {
                short idActor = (short) args[0];
                short idEquip = (short) args[1];
                boolean isPurchased = true;
                // If any of records 0 to 2 is unlocked, the variable is set to 1 without a
                // purchase.
                for (int i = 0; i < 3; i++) {
                    if (GameMain.getRecords().isUnlocked(i)) isPurchased = false;
                }
                if (isPurchased) {
                    if (GameMain.getRecords().buyItem(idEquip)) {
                        ScriptRunner.variables[idActor] = (byte) 1;
                    } else {
                        ScriptRunner.variables[idActor] = (byte) 0;
                    }
                } else {
                    ScriptRunner.variables[idActor] = (byte) 1;
                }
                break;
            }
            case 39:
            {
                waitActorIdle(args[0]);
                break;
            }
            case 40:
                // args[0] is the result variable; args[1..] are string ids of the options.
                String[] items = new String[args.length - 1];
                for (int i = 0; i < items.length; i++) {
                    items[i] = ScriptRunner.getString(args[i + 1]);
                }
                ScriptRunner.variables[args[0]] = (byte) GameScreen.pickMenuOption(items);
                break;
            case 41:
                GameScreen.runGamble();
                break;
            case 42:
                // 角色寻路
                if (pathFinder == null) {
                    pathFinder = new PathFinder(ActorList.mapData, ActorList.mapWidth, ActorList.mapHeight);
                    walkers = new ActorList();
                    paths = new ActorList();
                }
                Actor walker = this.getActor(args[0]);
                // Pixel positions are turned into tile coordinates. args[2] and args[3] are the
                // target in pixels.
                int startX = walker.posX / ActorList.tileWidth;
                int startY = walker.posY / ActorList.tileHeight;
                int destX = args[2] / ActorList.tileWidth;
                int destY = args[3] / ActorList.tileHeight;
                pathFinder.findPath(startX, startY, destX, destY);

                int path[][] = new int[pathFinder.path.count][];//路径
                // Copies the path in reverse: the last item of pathFinder.path becomes step 0.
                for (int k = pathFinder.path.count - 1; k >= 0; k--) {
                    path[pathFinder.path.count - k - 1] = (int[]) pathFinder.path.items[k];
                }
                // Nothing moves yet; command 43 walks all queued paths together.
                paths.add(path);
                walkers.add(walker);
                break;
            case 43:
                walkQueuedPaths();
                break;
            case 44: // Same as 2 with an extra false argument.
                short dialogId2C = (short) args[0];
                short bodyId2C = (short) args[1];
                short faceId2C = (short) args[2];

                String body2C = ScriptRunner.getString(bodyId2C);
                GameScreen.showTextPanelNoWait(
                        ScriptRunner.getString(dialogId2C),
                        body2C, this, faceId2C, false);

                GameCanvas.clearInput();
                break;
            case 45:
            {
                short levelIndex = (short) args[0];
                GameScreen.showLevelIntro(levelIndex);
                break;
            }
            case 46:
            {
                short[] paramsTmp;
                short actorId = (short) args[0];
                paramsTmp = new short[args.length - 1];
                for (int i = 0; i < args.length - 1; i++) {
                    paramsTmp[i] = (short) args[i + 1];
                }
                flashScreen(actorId, paramsTmp);
                break;
            }
            case 47:
                showCredits(args[0], ScriptRunner.getString(args[1]));
                break;
            case 48:
            {
                GameScreen.checkAchievements();
                break;
            }
            case 49:
            {
                short material = (short) args[1];
                ScriptRunner.variables[args[0]] = (byte) Mate.getMaterialCount(material);
                break;
            }
            case 50:
            {
                // Layout is args[0] = result variable, then n values, then n + 1 string ids. With
                // 6 args, n is 2: values are args[1..2] and strings args[3..5].
                String[] items2 = new String[(args.length - 1) / 2 + 1];
                short[] vals = new short[items2.length - 1];
                // Get response items.
                for (int i = 0; i < items2.length; i++) {
                    items2[i] = ScriptRunner.getString(args[i + 1 + vals.length]);
                }
                // Get response values.
                for (int j = 0; j < vals.length; j++) {
                    vals[j] = args[j + 1];
                }
                ScriptRunner.variables[args[0]] = (byte) GameScreen.pickAffectionOption(vals, items2);
                break;
            }
            case 51:
                GameMain.getMate(args[0]).advanceLevel((int) args[1]);
                break;
            case 52:
                // Music is only started when GameUtil.soundOn is true.
                if (!GameUtil.soundOn) {
                    break;
                }
                GameUtil.playLooped(args[0]);
                break;
            case 53:
            {
                // Checks that slots 1 to 4 of equipment are filled for the first two mates.
                byte equipped = 1;
                Mate mate;
                for (byte kk = 0; kk < 2; kk++) {
                    mate = GameMain.getMate(kk);
                    for (byte mm = 1; mm < 5; mm++) {
                        if (mate.equipment[mm] == 0) {
                            equipped = 0;
                            break;
                        }
                    }
                    if (equipped == 0) {
                        break;
                    }
                }
                if (equipped != 0) {
                    ScriptRunner.variables[args[0]] = 1;
                } else {
                    ScriptRunner.variables[args[0]] = 0;
                }
                break;
            }
            case 54:
                // The scene is suspended while the inventory runs and resumed afterwards.
                SceneManager.suspend();
                GameScreen.runInventory();
                SceneManager.resume();
                break;
            case 55:
            {
                short jiaoxueId = args[0];
                String tutorialText = ScriptRunner.getString(args[1]);
                GameImage jiaoxueImg = GameImage.load("/jiaoxue_" + jiaoxueId + ".png");

                boolean fading;
                fading = true;
                // The fades around this screen run only for jiaoxueId 1. Otherwise it follows
                // showCredits with one centred image.
                while (fading && jiaoxueId == 1) {
                    GameGraphics g2 = GameMain.beginFrame();
                    GameMain.getScene().renderLayers(g2, false);
                    fading = !g2.animateFrames(true, 0);
                    GameMain.endFrame();
                }
                final int centerX = GameCanvas.getScreenWidth() >> 1;
                int imageY = (GameCanvas.getScreenHeight() < 320) ? 5 : 40;
                int textStartY = imageY + jiaoxueImg.getHeight() + 5;
                int textMaxWidth = GameCanvas.getScreenWidth() - 20;
                int textMaxHeight = GameCanvas.getScreenHeight() - textStartY - 10;

                String[] lines = GameUtil.wrapText(tutorialText, textMaxWidth);

                fading = true;
                boolean scrolling = true;
                int scrollY = textStartY + textMaxHeight;
                while (scrolling) {
                    GameGraphics g2 = GameMain.beginFrame();
                    g2.fillScreen(0);
                    g2.drawImageAt(jiaoxueImg, centerX, imageY, 17);

                    // Same end rule as showCredits: stop once the last line has passed above
                    // the text area.
                    scrolling = (lines.length * 21 + scrollY < textStartY) ? false : scrolling;

                    int[] oldClip = g2.clipRect(10, textStartY, textMaxWidth, textMaxHeight);
                    for (int i = 0; i < lines.length; i++) {
                        int colBg = 0xFFFFFF;
                        g2.drawStringSetColor(lines[i], 10, scrollY + i * 21, 20, colBg);
                    }
                    g2.restoreClip(oldClip);
                    g2.drawImageAt(jiaoxueImg, centerX, imageY, 17);
                    // The fade-in stops being called once it reports done.
                    fading = fading && !g2.animateFrames(false, 0);
                    scrollY -= 2;

                    GameMain.endFrame();
                }

                boolean waiting = true;
                while (waiting) {
                    GameGraphics g2 = GameMain.beginFrame();
                    g2.fillScreen(0);
                    g2.drawImageAt(jiaoxueImg, centerX, imageY, 17);
                    g2.swapColor(0xFFFFFF);
                    g2.drawSoftKeys(null, "\u8fd4\u56de");
                    if (GameCanvas.isMenuPressed()) waiting = false;
                    GameMain.endFrame();
                }
                waiting = true;
                while (waiting && jiaoxueId == 1) {
                    GameGraphics g2 = GameMain.beginFrame();
                    g2.fillScreen(0);
                    g2.drawImageAt(jiaoxueImg, centerX, imageY, 17);
                    waiting = !g2.animateFrames(true, 0xFFFFFF);
                    GameMain.endFrame();
                }
                waiting = true;
                while (waiting && jiaoxueId == 1) {
                    GameGraphics g2 = GameMain.beginFrame();
                    GameMain.getScene().renderLayers(g2, false);
                    waiting = !g2.animateFrames(false, 0xFFFFFF);
                    GameMain.endFrame();
                }
                break;
            }
            default:
                // Unknown command numbers are reported through showError and otherwise ignored.
                GameUtil.showError("no implements command_" + cmd, new IllegalStateException());
                break;
        }
    }

    @Override
    public final void onCommand(int[] cmd) {
        switch (cmd[0]) {
            case 0:
                GameScreen.mainMenu();
                break;
            case 1:
                GameScreen.runSystemMenu();
                break;
            case 2:
            {
                int[] compresed = new int[cmd.length - 1];
                System.arraycopy(cmd, 1, compresed, 0, cmd.length - 1);
                // Command 2 runs a battle with mode -1, command 6 with mode 0. Losing either
                // resets the game.
                if (!Battle.runBattle(compresed, -1)) {
                    GameMain.reset();
                }
                break;
            }
            case 3:
                int level = cmd[1];
                // While riding, the mount is turned off and actors are activated for the script
                // run, then put back afterwards.
                if (GameMain.riding) {
                    GameMain.getScene().disableMount();
                    GameMain.getScene().getTarget().drawOffsetY = 0;
                    if (GameMain.getScene().slots != null) {
                        GameMain.getScene().activateActors();
                    }
                }
                ScriptRunner.run(level);
                if (GameMain.riding) {
                    GameMain.getScene().enableMount();
                    if (GameMain.getScene().slots != null) {
                        // Slot 0 is skipped; only slots 1 and up are disabled.
                        for (int i = 1; i < GameMain.getScene().slots.length; i++) {
                            Actor a = GameMain.getScene().slots[i];
                            if (a != null) {
                                a.enabled = false;

                            }
                        }
                    }
                }
                break;
            case 5:
                SceneManager.suspend();
                GameScreen.runItemGrid();
                SceneManager.resume();
                break;
            case 6:
            {
                // Pass the parameters to the battle.
                int[] compressed = new int[cmd.length - 1];
                System.arraycopy(cmd, 1, compressed, 0, cmd.length - 1);
                if (!Battle.runBattle(compressed, 0)) {
                    GameMain.reset();
                }
                break;
            }
            case 7:
                // Toggles riding. Turning it off activates the actors; turning it on disables
                // every actor from slot 1 up.
                if (GameMain.riding) {
                    GameMain.riding = false;
                    if (GameMain.getScene().slots != null) {
                        GameMain.getScene().activateActors();
                    }
                } else {
                    GameMain.riding = true;
                    if (GameMain.getScene().slots != null) {
                        for (int i = 1; i < GameMain.getScene().slots.length; i++) {
                            Actor a = GameMain.getScene().slots[i];
                            if (a != null) {
                                a.enabled = false;
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void drawOverlay(GameGraphics g, boolean start)
    {
        if (start) {
            SceneManager.drawHud(g);
        }
    }

    @Override
    protected final void handleInput()
	{
        // 360-wide screens use the touch rectangles from row 2.
        int mode = (GameCanvas.getScreenWidth() == 360) ? 2 : 0;
        // Key checks run in this order, so only the first match acts in a frame.
        if (GameCanvas.isKeyDown(1024)) {
            toggleMinimap();
        } else if (GameCanvas.isKeyDown(32) ||
                GameCanvas.isPointerIn(buttonRects[mode][0], buttonRects[mode][1], buttonRects[mode][2], buttonRects[mode][3])) {
            // Without record 4 unlocked, this button calls buyItem(4) instead of queueing event 7.
            if (GameMain.getRecords().isUnlocked(4)) {
                queueEvent(7);
            } else {
                GameMain.getRecords().buyItem(4);
            }
        } else {
            if (GameCanvas.isKeyDown(64) || GameCanvas.isPointerIn(buttonRects[mode + 1][0], buttonRects[mode + 1][1], buttonRects[mode + 1][2], buttonRects[mode + 1][3])) {
                queueEvent(5);
            } else if (GameCanvas.isKeyDown(4096)) {
                queueEvent(0);
            } else if (GameCanvas.isKeyDown(8192)) {
                queueEvent(1);
            }
        }
    }

}
