/*
 * Singleton canvas that turns platform key and pointer events into bit masks for the game loop to
 * poll once per frame. It draws one of three things: a shared offscreen image, a full-screen
 * message, or a pause screen. Event callbacks write keyState, pendingRelease and the pointer
 * position, and the game thread calls updateInput at the start of a frame, reads keysDown,
 * keyState and the pointer, then calls endFrame, which settles releases and clears the pointer.
 * keyToCode gives every key its own bit, so every check is a mask test. Pausing is split between
 * onPause, which puts up the pause screen, and keyPressed, which takes it down.
 */
package unnamed;

public final class GameCanvas extends BaseCanvas {

    /**
     * Paint covers the whole screen with the background colour and centres this text over the
     * offscreen image for as long as message is non-null.
     */
    public static void setMessage(String message) {
        GameCanvas.message = message;
        GameCanvas.messageColor = 0xffffff;
        GameCanvas.messageBackground = 0x0;
    }

    /**
     * True while any bit is held in keyState, including a press that no frame has captured yet.
     */
    public static boolean hasKeyDown() {
        return keyState != 0;
    }

    /**
     * altMode swaps which soft-key bit counts as menu, and isSoftKeyB always tests the other one.
     */
    public static boolean isMenuPressed() {
        return isKeyDown(altMode ? 4096 : 8192);
    }

    /**
     * Rebinds graphics to the offscreen image; with no image, the graphics set by paint stays in
     * use.
     */
    public static void refreshScreen() {
        if (screen != null) {
            graphics = screen.getGraphics();
        }
    }

    public static void repaintCanvas() {
        if (instance != null) {
            instance.repaint();
        }
    }

    /**
     * Sleeps 200 ms on each side of creating the canvas instance; if the instance already exists,
     * only the waits remain.
     */
    public static void restart(boolean flag) {
        GameUtil.sleep(200);
        getInstance();
        GameUtil.sleep(200);
    }

    public static void mapKeys(int[] keyIndices, int[] gameKeyCodes) {
    }

    public static boolean isKeyHeld(int keys) {
        return (keyState & keys) != 0;
    }

    /**
     * Null until refreshScreen, or the first paint done without an offscreen image, sets it.
     */
    public static GameGraphics getGraphics() {
        return graphics;
    }

    /**
     * Blocks the calling thread in 100 ms steps until a paint has supplied graphics, then blanks
     * the screen.
     */
    public static void waitForGraphics() {
        repaintCanvas();
        while (graphics == null) {
            GameUtil.sleep(100);
        }
        graphics.fillScreen(0);
    }

    /**
     * Edges are inclusive, so x = 10 with w = 20 accepts pointerX from 10 to 30, which is 21
     * pixels. With no pointer position (-1) the result is always false.
     */
    public static boolean isPointerIn(int x, int y, int w, int h) {
        return isPointerValid() ? pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h :
                false;
    }

    /**
     * Confirm accepts the soft key that menu does not use, plus bit 256 (gameKey5 or the '5' key).
     */
    public static boolean isSoftKeyA() {
        return isKeyDown((altMode ? 8192 : 4096) | 0x100);
    }

    public static boolean isSoftKeyB() {
        return isKeyDown(altMode ? 8192 : 4096);
    }

    public static boolean isAltMode() {
        return altMode;
    }

    public static boolean hasScreen() {
        return screen != null;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * The canvas size is read only here, so screenWidth and screenHeight keep these values until
     * initScreen runs again.
     */
    public static void initScreen() {
        restart(true);
        screenWidth = getInstance().getWidth();
        screenHeight = getInstance().getHeight();
    }

    public static void resetModes() {
        skipUpdate = false;
        altMode = false;
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * Drops every held, pending and repeated key and the pointer, so nothing stays latched across
     * a hide or show; -1 marks that there is no pointer position.
     */
    public static void clearInput() {
        inputReady = false;
        keyState = 0;
        keysDown = 0;
        keysRepeated = 0;
        keysReleased = 0;
        previousKeys = 0;
        pendingRelease = 0;
        pointerPressed = false;
        pointerX = -1;
        pointerY = -1;
    }

    public static boolean isPointerValid() {
        return pointerX != -1 && pointerY != -1;
    }

    /**
     * Frame start. With skipUpdate set, the capture is followed at once by a release, so presses
     * still show for this frame and the soft keys are forced up. pushRelease then marks the frame
     * as begun for the pointer handshake.
     */
    public static void updateInput() {
        if (!skipUpdate) {
            captureKeys();
        } else {
            captureKeys();
            releaseKeys();
        }
        pushRelease();
    }

    public static void setPaused(boolean paused) {
        GameCanvas.paused = paused;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Negative codes are folded to positive, so -6 and -7 reach gameKey6 and gameKey7. Each result
     * is a single distinct bit: 1, 2, 8, 4 and 256 for gameKey1-5 or the digits 2, 8, 4, 6, 5.
     * Only gameKey6 and gameKey7 give 4096 and 8192. The other digits, '#' and '*' give 128, 16,
     * 64, 32, 1024, 512 and 2048. Anything else gives 0, which no mask test matches.
     */
    private static int keyToCode(int key) {
        if (key < 0) {
            key = -key;
        }
        if (key == gameKey1 || key == keyChar2) {
            return 1;
        }
        if (key == gameKey2 || key == keyChar8) {
            return 2;
        }
        if (key == gameKey3 || key == keyChar4) {
            return 8;
        }
        if (key == gameKey4 || key == keyChar6) {
            return 4;
        }
        if (key == gameKey5 || key == keyChar5) {
            return 256;
        }
        if (key == gameKey6) {
            return 4096;
        }
        if (key == gameKey7) {
            return 8192;
        }
        if (key == keyChar1) {
            return 128;
        } else if (key == keyChar3) {
            return 16;
        } else if (key == keyChar7) {
            return 64;
        } else if (key == keyChar9) {
            return 32;
        } else if (key == keyChar0) {
            return 1024;
        } else if (key == keyHash) {
            return 512;
        } else if (key == keyStar) {
            return 2048;
        }
        return 0;
    }

    /**
     * keysDown holds only the bits newly pressed at the last capture, so a held key reads true for
     * one frame; isKeyHeld tests keyState for a continuous hold.
     */
    public static boolean isKeyDown(int keys) {
        return (keysDown & keys) != 0;
    }

    /**
     * Also true while the platform sends repeat events for the key, until the key's release clears
     * its bit.
     */
    public static boolean isKeyActive(int keys) {
        return isKeyDown(keys) ? true : (keysRepeated & keys) != 0;
    }

    /**
     * Frame end. The release step is skipped under skipUpdate because updateInput already did it.
     * popRelease clears the pointer, so a tap stays visible only until the next endFrame.
     */
    public static void endFrame() {
        if (!skipUpdate) {
            releaseKeys();
        }
        popRelease();
    }

    /**
     * pushRelease and popRelease alternate: whichever one is called out of turn runs the other
     * first. As a result pointerPressed is true after a frame start and false after a frame end,
     * and neither recurses more than one level.
     */
    private static void pushRelease() {
        if (pointerPressed) {
            popRelease();
        }
        pointerPressed = true;
    }

    private static void popRelease() {
        if (!pointerPressed) {
            pushRelease();
        }
        pointerX = -1;
        pointerY = -1;
        pointerPressed = false;
    }

    /**
     * Calling capture twice in a row runs a release in between, which keeps capture and release
     * paired. Example: previousKeys 0b01 and keyState 0b11 give keysDown 0b10, only the newly
     * pressed key.
     */
    private static synchronized void captureKeys() {
        if (inputReady) {
            releaseKeys();
        }
        keysDown = ~previousKeys & keyState;
        previousKeys = keyState;
        inputReady = true;
    }

    public static boolean isPauseShown() {
        return pauseShown;
    }

    /**
     * The forced soft-key releases go through keyReleased, where -6 and -7 map to 4096 and 8192.
     * keyReleased takes the same class lock that this synchronized method already holds.
     */
    private static synchronized void releaseKeys() {
        if (!inputReady) {
            captureKeys();
        }
        if (skipUpdate) {
            getInstance().keyReleased(-6);
            getInstance().keyReleased(-7);
        }
        // Releases that came in during the same frame as the press are applied only here, once a
        // frame has captured the press, so even a very short tap is seen as down for one frame.
        keyState &= ~(pendingRelease & previousKeys);
        // Pending bits just applied are dropped; bits for keys no frame has captured yet stay
        // pending for a later frame.
        pendingRelease &= ~previousKeys;
        keysReleased = 0;
        inputReady = false;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Called when the canvas is hidden. If the paused flag is set, pauseShown latches the pause
     * screen on and it will be drawn. Music stops if it is enabled, and held input is dropped.
     */
    @Override
    protected final void onPause() {
        if (paused) {
            pauseShown = true;
            repaint();
        }
        if (GameUtil.soundOn) {
            GameUtil.stopSound();
        }
        clearInput();
    }

    /**
     * Called when the canvas is shown again. A running game restarts its music at once; a paused
     * one only redraws, leaving the music to the resume key in keyPressed.
     */
    @Override
    protected final void onShow() {
        if (!paused) {
            if (GameUtil.soundOn) {
                GameUtil.replaySound();
            }
        } else {
            repaint();
        }
        clearInput();
    }

    @Override
    protected final void paint(Graphics g) {
        // If initScreen recorded a width of 360 but the canvas is not 360 by 360 now, only a fixed
        // notice is drawn. keyPressed ignores keys under the same test.
        if (screenWidth == 360 && (getWidth() != 360 || getHeight() != 360)) {
            GameGraphics gameGraphics = new GameGraphics(g);
            gameGraphics.swapColor(0x0);
            gameGraphics.fillRectOffset(0, 0, getWidth(), getHeight());
            gameGraphics.swapColor(0xffffff);
            gameGraphics.drawString("本游戏仅支持竖屏使用，请切换", getWidth() >> 1, getHeight() >> 1, 3);
            return;
        }
        // Without an offscreen image, drawing goes straight to the paint Graphics; this is what
        // ends the wait in waitForGraphics.
        if (screen == null) {
            graphics = new GameGraphics(g);
        }
        // The pause screen replaces the game image entirely until keyPressed clears pauseShown.
        if (paused && pauseShown) {
            GameGraphics gameGraphics = new GameGraphics(g);
            gameGraphics.fillScreen(0);
            gameGraphics.swapColor(0xffffff);
            gameGraphics.drawString("游戏暂停");
            gameGraphics.drawSoftKeys("返回", null);
        } else {
            if (screen != null) {
                g.drawImage(screen.getImage(), 0, 0, 20);
            }
            // The message is drawn after the image, so it hides the image.
            if (message != null) {
                graphics.fillScreen(messageBackground);
                graphics.drawStringCentered(message, messageColor);
            }
        }
    }

    /**
     * The bottom corners, edgeWidth by edgeHeight pixels, act as the two soft keys. Example on a
     * 240 by 320 screen: x < 40 and y > 295 presses gameKey6 (bit 4096), and x > 200 and y > 295
     * presses gameKey7 (bit 8192). A press anywhere else only stores the position, which stays
     * readable until the next endFrame.
     */
    @Override
    protected final void pointerPressed(int x, int y) {
        if (x >= 0 && x <= screenWidth) {
            if (y >= 0 && y <= screenHeight) {
                if (x < edgeWidth && y > screenHeight - edgeHeight) {
                    keyPressed(gameKey6);
                } else if (x > screenWidth - edgeWidth && y > screenHeight - edgeHeight) {
                    keyPressed(gameKey7);
                } else {
                    pointerX = x;
                    pointerY = y;
                }
            }
        }
    }

    /**
     * Releases only the corner soft keys; a stored pointer position is cleared by endFrame, not
     * here.
     */
    @Override
    protected final void pointerReleased(int x, int y) {
        if (x >= 0 && x <= screenWidth) {
            if (y >= 0 && y <= screenHeight) {
                if (x < edgeWidth && y > screenHeight - edgeHeight) {
                    keyReleased(gameKey6);
                } else if (x > screenWidth - edgeWidth && y > screenHeight - edgeHeight) {
                    keyReleased(gameKey7);
                }
            }
        }
    }

    @Override
    protected final void keyPressed(int key) {
        if (screenWidth != 360 || getWidth() == 360 && getHeight() == 360) {
            int keys = keyToCode(key);
            // While the pause screen is up, keys never reach keyState. Only the soft key that
            // isSoftKeyB tests (4096 normally, 8192 in altMode) hides the screen and restarts
            // enabled music; the other soft key is ignored.
            if (paused && pauseShown) {
                if (!altMode) {
                    if (keys == 8192) {
                    } else {
                        if (keys == 4096) {
                            if (GameUtil.soundOn) {
                                GameUtil.replaySound();
                            }
                            pauseShown = false;
                        }
                    }
                } else {
                    if (keys == 4096) {
                    } else {
                        if (keys == 8192) {
                            if (GameUtil.soundOn) {
                                GameUtil.replaySound();
                            }
                            pauseShown = false;
                        }
                    }
                }
            } else {
                // The game thread reads and clears the same key state between frames.
                synchronized (GameCanvas.class) {
                    keyState |= keys;
                }
            }
        }
    }

    /**
     * Not gated by the pause screen, unlike presses and releases.
     */
    @Override
    protected final void keyRepeated(int key) {
        keysRepeated |= keyToCode(key);
    }

    @Override
    protected final void keyReleased(int key) {
        // The game thread reads and clears the same key state between frames.
        synchronized (GameCanvas.class) {
            int keys = keyToCode(key);
            if (!paused || !pauseShown) {
                // previousKeys tells whether a frame has captured this key yet; if not, the
                // release is deferred to releaseKeys.
                if ((previousKeys & keys) != 0) {
                    keyState &= ~keys;
                } else {
                    pendingRelease |= keys;
                }
                keysReleased |= keys;
                keysRepeated &= ~keys;
            }
        }
    }

    /**
     * Set by setPaused; together with pauseShown, it decides whether the pause screen is drawn and
     * keys are intercepted.
     */
    private static boolean paused = false;

    /**
     * Offscreen image. When non-null, paint copies it to the canvas and refreshScreen takes
     * graphics from it.
     */
    private static GameImage screen;

    private static boolean ready;

    private static String message;

    private static int messageColor;

    private static int messageBackground;

    private static int screenWidth;

    private static int screenHeight;

    private static GameGraphics graphics;

    private static GameCanvas instance;

    /**
     * -1 in either coordinate means there is no pointer position this frame.
     */
    private static int pointerX = -1;

    private static int pointerY = -1;

    private static boolean pointerPressed = false;

    /**
     * Size of the corner touch areas that act as soft keys.
     */
    private static int edgeWidth = 40;

    private static int edgeHeight = 25;

    /**
     * True from a capture until the following release; keeps capture and release strictly
     * alternating.
     */
    private static boolean inputReady = false;

    /**
     * Platform codes after keyToCode negates them; 6 and 7 are the soft keys that map to 4096 and
     * 8192.
     */
    private static int gameKey1 = 1;

    private static int gameKey2 = 2;

    private static int gameKey3 = 3;

    private static int gameKey4 = 4;

    private static int gameKey5 = 5;

    private static int gameKey6 = 6;

    private static int gameKey7 = 7;

    private static int keyChar0 = (int) '0';

    private static int keyChar1 = (int) '1';

    private static int keyChar2 = (int) '2';

    private static int keyChar3 = (int) '3';

    private static int keyChar4 = (int) '4';

    private static int keyChar5 = (int) '5';

    private static int keyChar6 = (int) '6';

    private static int keyChar7 = (int) '7';

    private static int keyChar8 = (int) '8';

    private static int keyChar9 = (int) '9';

    private static int keyHash = (int) '#';

    private static int keyStar = (int) '*';

    /**
     * Bits currently held. The event callbacks write them under the class lock, and the frame
     * capture reads them.
     */
    private static int keyState = 0;

    /**
     * Bits that became held between the two latest captures.
     */
    private static int keysDown = 0;

    private static int keysRepeated = 0;

    private static int keysReleased = 0;

    /**
     * keyState as of the last capture; keyReleased uses it to tell captured keys from pending
     * ones.
     */
    private static int previousKeys = 0;

    /**
     * Releases waiting for a capture before they may clear keyState.
     */
    private static int pendingRelease = 0;

    private static boolean altMode = false;

    /**
     * When true, updateInput does both capture and release, and endFrame skips its release.
     */
    private static boolean skipUpdate = false;

    /**
     * True from an onPause while paused until the resume key is pressed; drives both paint and
     * keyPressed.
     */
    private static boolean pauseShown = false;

    protected GameCanvas() {
        instance = this;
    }

}
