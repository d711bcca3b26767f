/*
 * Runs one level's scene: it loads the tile map, sprites and actors, scrolls a camera, and draws
 * the map, depth-sorted actors, weather effects, a minimap and black bars. It also feeds queued
 * int[] commands to the subclass's onCommand. loadLevel must run before update or drawFrame,
 * because it creates the actor arrays, world size and camera bounds they read. In drawFrame the
 * order is camera, handleInput, actor behaviours, followers, rendering, minimap, overlay, end of
 * frame, and then the command queue. The static flags array keeps one short of bit flags per
 * level; it is shared by every scene and is saved and restored through writeFlags and readFlags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GameScene {

    /**
     * Tag that queueCommand puts in element 0 of every array it queues.
     */
    private static final int CMD_BATTLE = 2;

    /**
     * Tag at element 0 of arrays from queueSpecialEvent; processCommands reports whether one was
     * drained.
     */
    private static final int CMD_RUN_SCRIPT = 3;

    /**
     * Static, so it is shared across scenes; updateCamera(true) reads it, so setPlayer must have
     * run first.
     */
    public static Actor player;

    /**
     * One short per level index, each bit one flag; readFlags and writeFlags stream exactly 100
     * shorts (200 bytes).
     */
    private static short[] flags = new short[100];

    /**
     * In mode 3 renderLayers adds entry frameCount % 2, so the map and actors jitter by +3 and -3
     * pixels on alternate frames.
     */
    private static int[] shakeOffsets = {
            3, -3
    };

    /**
     * Colour pair passed to drawStringBox when drawing the level name.
     */
    private static int[] palette = new int[] {
            0x00ffffff, 0x00000000
    };

    /**
     * updateCamera clears this once the camera reaches its target; nothing in this class sets it
     * true.
     */
    public boolean animating;

    /**
     * While true, the next updateCamera jumps straight to the target; loadLevel sets it so the
     * first frame does not pan in from 0,0.
     */
    public boolean snapPending;

    /**
     * Drawn alone in mode 2 and marked on the minimap; drawFrame reads its position while the
     * minimap shows, so it must be set by then.
     */
    private Actor target;

    /**
     * 0 or 1, picked once in initParticles; 0 gives rain, snow and leaves a rightward dx, 1 a
     * leftward one.
     */
    private int direction;

    /**
     * Sized for 150 particles and shared by rain (first 25), snow (150) and drawBirds (first 10).
     */
    private short[] particleX, particleY;

    private byte[] particleDy, particleDx, particleKind;

    /**
     * Created on the first drawBirds call; rightBird reuses leftBird's Animation object.
     */
    private Actor leftBird, rightBird;

    /**
     * Minimap position and pixel size, computed in loadLevel.
     */
    private int mapTop, mapWidthPx, mapHeightPx;

    /**
     * Shown at the top right in place of the minimap while it is hidden.
     */
    private GameImage minimapIcon;

    /**
     * Built in loadLevel from tile data scaled to mapWidthPx by mapHeightPx.
     */
    private GameImage minimapImage;

    /**
     * Two markers sharing one animation; entry 0 marks the target on the minimap.
     */
    private Actor[] signActors;

    private int mapLeft;

    /**
     * Number of actors read from scene.dat; equals actors.length.
     */
    public int actorCount;

    /**
     * Indexed by the actor id used by getActor, which is the order of the records in scene.dat.
     */
    private Actor[] actors;

    private int visibleCount;

    /**
     * Same capacity as actors; only the first visibleCount entries are valid after each drawActors
     * call.
     */
    private Actor[] visibleActors;

    /**
     * One entry per sprite.dat record; entries whose mask bit is clear stay null.
     */
    private Animation[] sprites;

    /**
     * World size in pixels, columns or rows times the tile size.
     */
    public int worldWidth, worldHeight;

    /**
     * Top-left corner of the view in world pixels.
     */
    public int cameraX, cameraY;

    private int screenWidth, screenHeight;

    /**
     * Smallest allowed camera coordinates (3).
     */
    private int marginLeft, marginTop;

    /**
     * Largest camera coordinates: world size minus screen size minus 3, e.g. a 640 px world on a
     * 240 px screen gives 397.
     */
    private int maxX, maxY;

    /**
     * Point the camera scrolls toward; clamped into the margins on every updateCamera call.
     */
    public int targetX, targetY;

    /**
     * Pixels moved per axis per updateCamera call.
     */
    public int cameraSpeed = 8;

    /**
     * Party members indexed by the ids from GameMain.getPartyIds, so those ids must be 0 to 4.
     */
    public Actor[] slots = new Actor[5];

    /**
     * 1 and 2 draw black instead of tiles, 2 also shows only the target, 3 shakes, 4 blanks the
     * screen except the bars, 5 rains and 6 snows.
     */
    private int mode = 0;

    /**
     * The first call of each effect only initialises its particles and draws nothing that frame.
     */
    private boolean snowReady = false, rainReady = false, birdsReady = false;

    /**
     * Height in pixels of the top and bottom bars; fadeIn and fadeOut step it by 2.
     */
    private int blackBars = 0;

    private boolean showingMinimap = true;

    /**
     * Holds int[] commands whose element 0 is a tag or a raw event id.
     */
    private ActorList commandQueue = new ActorList();

    /**
     * Five free slots for subclasses, emptied by clearUserData.
     */
    public Object[] userData = new Object[5];

    /**
     * Index into flags, GameTables and the scene.dat offset table.
     */
    private int level;

    /**
     * Its tileData is rewritten by loadLevel, which marks barrier tiles as -1.
     */
    public TileMap tileMap;

    /**
     * Only creates the TileMap; nothing is loaded until loadLevel runs.
     */
    public GameScene(int level) {
        this.level = level;
        this.tileMap = new TileMap(level);
    }

    /**
     * In a first pass, each enabled actor that overlaps the screen rectangle is insertion-sorted
     * into visibleActors; a second pass draws them in that order, so later entries paint over
     * earlier ones.
     */
    private void drawActors(GameGraphics g, boolean update) {
        visibleCount = 0;

        for (int i = 0; i < actorCount; i++) {
            Actor actor = actors[i];
            if (actor == null || !actor.enabled) {
                continue;
            }

            if (actor.collidesRect(cameraX, cameraY, screenWidth, screenHeight)) {
                // Keep visible actors sorted by layer, then by bottom edge
                int insertPos = 0;
                // Skips past lower layers and stops at a higher layer; within a layer it stops at
                // the first actor whose bottom is at or below the new one's. For existing bottoms
                // 50 and 80 and a new bottom of 60, the insert is at index 1; on equal bottoms the
                // later actor goes first and is drawn beneath.
                while (insertPos < visibleCount) {
                    if (visibleActors[insertPos].viewLayer < actor.viewLayer) {
                        insertPos++;
                        continue;
                    }

                    if (visibleActors[insertPos].viewLayer > actor.viewLayer) {
                        break;
                    }

                    if (visibleActors[insertPos].posY + visibleActors[insertPos].boxBottom >= actor.posY + actor.boxBottom) {
                        break;
                    }
                    insertPos++;
                }

                // Shifts the tail right to open the slot; capacity is actorCount, so it cannot
                // overrun.
                for (int j = visibleCount; j > insertPos; j--) {
                    visibleActors[j] = visibleActors[j - 1];
                }

                visibleActors[insertPos] = actor;
                visibleCount++;
            }
        }

        for (int i = 0; i < visibleCount; i++) {
            Actor actor = visibleActors[i];
            if (mode != 2) {
                actor.drawWithOffset(g, cameraX, cameraY);
            } else {
                // In mode 2 only the target actor is drawn
                if (actor == target) {
                    actor.drawWithOffset(g, cameraX, cameraY);
                }
            }
            // fadeIn and fadeOut pass false, so animations freeze during the bars; only actors on
            // screen advance frames.
            if (update) {
                actor.updateFrame();
            }
        }
    }

    public static void setPlayer(Actor player) {
        GameScene.player = player;
    }

    /**
     * Reads 100 big-endian shorts; a shorter stream ends in an EOFException from readShort.
     */
    public static void readFlags(DataInputStream s) throws IOException {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = s.readShort();
        }
    }

    public static void writeFlags(DataOutputStream s) throws IOException {
        for (int i = 0; i < flags.length; i++) {
            s.writeShort(flags[i]);
        }
    }

    /**
     * Nulls each entry of Animation's static cache; does nothing when the cache was never
     * allocated.
     */
    public static void clearImageCache() {
        if (Animation.imageCache == null) {
            return;
        }
        for (int i = 0; i < Animation.imageCache.length; i++) {
            Animation.imageCache[i] = null;
        }
    }

    /**
     * In modes 1 and 2 the screen is cleared to 0 instead of drawing tiles; actors are still drawn
     * over it.
     */
    private void drawMap(GameGraphics g) {
        if (mode == 1 || mode == 2) {
            g.fillScreen(0);
        } else {
            tileMap.draw(g, cameraX, cameraY);
        }
    }

    private void drawStatusBar(GameGraphics g) {
        int x = GameCanvas.getScreenWidth() - 3;
        g.drawStringBox(GameTables.mapNames[level], x, 11, 10, palette);
    }

    public static void resetFlags() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = 0;
        }
    }

    /**
     * Rain in mode 5: 25 streaks inside a box that extends 6 px past each side and 20 px above and
     * below the screen; mode 6 hands off to drawSnow.
     */
    private void drawParticles(GameGraphics g) {
        if (mode == 5) {
            int boundWidth = GameCanvas.getScreenWidth() + 12;
            int boundHeight = GameCanvas.getScreenHeight() + 20 + 20;

            if (!rainReady) {
                initParticles();

                for (int i = 0; i < 25; i++) {
                    particleX[i] = (short) GameUtil.randomInt(-6, boundWidth - 6);
                    // Drops start above the box and enter it as they fall.
                    particleY[i] = (short) GameUtil.randomInt(-20 - boundHeight, -20);
                    if (direction == 0) {
                        particleDx[i] = 6;
                    } else {
                        particleDx[i] = -6;
                    }
                    particleDy[i] = (byte) (15 + GameUtil.randomInt(0, 5));
                    particleKind[i] = (byte) GameUtil.randomInt(0, 2);
                }
                rainReady = true;
            } else {
                g.swapColor(0x00bbbbbb);
                for (int i = 0; i < 25; i++) {
                    particleX[i] += particleDx[i];
                    particleY[i] += particleDy[i];

                    // Wraps x into [-6, boundWidth-6); adding boundWidth keeps the dividend
                    // positive when dx is -6. With a 240 px screen (boundWidth 252), x = 250 gives
                    // 508 % 252 = 4, so -2, and x = -10 gives 248, so 242.
                    particleX[i] = (short) ((particleX[i] - -6 + boundWidth) % boundWidth + -6);
                    // y is wrapped only once a drop has entered the box, so drops still above it
                    // keep falling in.
                    if (particleY[i] > -20) {
                        particleY[i] = (short) ((particleY[i] - -20 + boundHeight) % boundHeight + -20);
                    }

                    if (direction == 0) {
                        // Kind nonzero draws a 6 by 19 px streak, kind 0 a 3 by 9 px one.
                        if (particleKind[i] != 0) {
                            g.drawLine(particleX[i], particleY[i], particleX[i] + 6, particleY[i] + 19);
                        } else {
                            g.drawLine(particleX[i], particleY[i], particleX[i] + 3, particleY[i] + 9);
                        }
                    } else {
                        if (particleKind[i] != 0) {
                            // When blowing left, the streak slants to the left of the
                            // particle, matching the negative dx.
                            g.drawLine(particleX[i], particleY[i], particleX[i] - 6, particleY[i] + 19);
                        } else {
                            g.drawLine(particleX[i], particleY[i], particleX[i] - 3, particleY[i] + 9);
                        }
                    }
                }
            }
        }

        if (mode == 6) {
            drawSnow(g);
        }
    }

    /**
     * Snow: 150 flakes move by dx and dy each frame, wrapping across the screen; kind nonzero is
     * one point, kind 0 a 2 by 2 outline. renderLayers also calls it when the level's weather type
     * is 0.
     */
    private void drawSnow(GameGraphics g) {
        int boundWidth = GameCanvas.getScreenWidth();
        int boundHeight = GameCanvas.getScreenHeight();

        if (!snowReady) {
            initParticles();
            for (int i = 0; i < 150; i++) {
                particleX[i] = (short) GameUtil.randomInt(0, boundWidth + 0);
                particleY[i] = (short) GameUtil.randomInt(0 - boundHeight, 0);
                if (direction == 0) {
                    particleDx[i] = (byte) GameUtil.randomInt(0, 1);
                } else {
                    particleDx[i] = (byte) GameUtil.randomInt(-1, 0);
                }
                // Falls by 1 px per frame when randomInt gives nonzero, otherwise by 2.
                particleDy[i] = (byte) (GameUtil.randomInt(0, 2) != 0 ? 1 : 2);
                particleKind[i] = (byte) GameUtil.randomInt(0, 2);
            }
            snowReady = true;
        } else {
            g.swapColor(0x00ffffff);
            for (int i = 0; i < 150; i++) {
                particleX[i] += particleDx[i];
                particleY[i] += particleDy[i];

                // Adding boundWidth first keeps a flake moving left from x 0 to x -1 on screen at
                // boundWidth-1.
                particleX[i] = (short) ((particleX[i] + boundWidth) % boundWidth);
                // Negative starting y values let flakes enter from the top gradually instead of
                // all at once.
                if (particleY[i] > 0) {
                    particleY[i] = (short) ((particleY[i] + boundHeight) % boundHeight);
                }

                if (particleKind[i] != 0) {
                    g.drawPoint(particleX[i], particleY[i]);
                } else {
                    g.drawRectOutline(particleX[i], particleY[i], 2, 2);
                }
            }
        }
    }

    /**
     * Like drawSnow with 10 particles, but each one draws leftBird's animation, passing the
     * negated particle position as the offset that drawActors uses for the camera.
     */
    private void drawBirds(GameGraphics g) {
        int boundWidth = GameCanvas.getScreenWidth();
        int boundHeight = GameCanvas.getScreenHeight();

        if (!birdsReady) {
            this.initParticles();
            for (int i = 0; i < 10; i++) {
                particleX[i] = (short) GameUtil.randomInt(0, boundWidth + 0);
                particleY[i] = (short) GameUtil.randomInt(0 - boundHeight, 0);
                if (direction == 0) {
                    particleDx[i] = (byte) GameUtil.randomInt(0, 1);
                } else {
                    particleDx[i] = (byte) GameUtil.randomInt(-1, 0);
                }
                particleDy[i] = (byte) (GameUtil.randomInt(0, 2) != 0 ? 1 : 2);
                particleKind[i] = (byte) GameUtil.randomInt(0, 2);
            }
            birdsReady = true;

            this.leftBird = null;
            this.rightBird = null;
            this.leftBird = new Actor(new Animation("/yezi", true));
            this.rightBird = new Actor();
            this.rightBird.setAnimation(this.leftBird.animation);

            // Picks action pair 1 and 0, or 3 and 2, for the two birds.
            if (GameUtil.randomInt(0, 1) == 1) {
                this.leftBird.changeAction(1);
                this.rightBird.changeAction(0);
            } else {
                this.leftBird.changeAction(3);
                this.rightBird.changeAction(2);
            }
        } else {
            g.swapColor(0x00ffffff);
            for (int i = 0; i < 10; i++) {
                particleX[i] += particleDx[i];
                particleY[i] += particleDy[i];

                particleX[i] = (short) ((particleX[i] + boundWidth) % boundWidth);
                if (particleY[i] > 0) {
                    particleY[i] = (short) ((particleY[i] + boundHeight) % boundHeight);
                }
                leftBird.drawWithOffset(g, -particleX[i], -particleY[i]);
            }
            // Animations advance once per frame, not once per particle.
            leftBird.updateFrame();
            rightBird.updateFrame();
        }
    }

    /**
     * Calls every actor, disabled or not; there is no null check, so loadLevel must have filled
     * actors.
     */
    private void updateActors() {
        for (int i = 0; i < actorCount; i++) {
            actors[i].updateBehavior();
        }
    }

    /**
     * In party order, each slotted actor that has a referenceActor calls followMaster; the leader,
     * whose reference activateActors clears, is skipped.
     */
    private void updateFollowers() {
        byte[] partyIds = GameMain.getPartyIds();
        for (int i = 0; i < partyIds.length; i++) {
            byte id = partyIds[i];
            if ((slots[id] != null) && (slots[id].referenceActor != null)) {
                slots[id].followMaster();
            }
        }
    }

    /**
     * Allocates once, with 150 entries for the largest effect (snow); direction is picked at the
     * same time, so every effect shares it for the scene's life.
     */
    private void initParticles() {
        if (particleX == null) {
            particleX = new short[150];
            particleY = new short[150];
            particleDy = new byte[150];
            particleDx = new byte[150];
            particleKind = new byte[150];
            direction = GameUtil.randomInt(0, 1);
        }
    }

    /**
     * Drains the queue in FIFO order through onCommand. Returns true if any CMD_RUN_SCRIPT
     * command was seen, even if later commands ran after it.
     */
    private boolean processCommands() {
        boolean scriptRan = false;
        while (!commandQueue.isEmpty()) {
            int[] command = (int[]) commandQueue.pop();
            if (command[0] == CMD_RUN_SCRIPT) {
                scriptRan = true;
            }

            // onCommand receives the whole array, tag included. The loop checks isEmpty on each
            // pass, so commands that onCommand queues are drained in the same call.
            onCommand(command);
        }

        return scriptRan;
    }

    public abstract Object loadResource(String name);

    /**
     * Order matters: sprites load before actors, because each actor takes sprites[animId]. The
     * minimap is built before barriers are marked, so barrier tiles do not show on it.
     */
    public final void loadLevel() throws IOException {
        tileMap.loadLayer();

        worldWidth = tileMap.colCount * tileMap.tileWidth;
        worldHeight = tileMap.rowCount * tileMap.tileHeight;

        screenWidth = GameCanvas.getScreenWidth();
        screenHeight = GameCanvas.getScreenHeight();

        marginLeft = 3;
        marginTop = 3;
        maxX = worldWidth - screenWidth - marginLeft;
        maxY = worldHeight - screenHeight - marginTop;
        snapPending = true;

        DataInputStream ds = GameUtil.openStream("/sprite.dat");

        // sprite.dat holds an unsigned short count, then for each sprite a short byte size and
        // that many bytes.
        int spriteCount = ds.readUnsignedShort();
        sprites = new Animation[spriteCount];

        // Only sprites whose bit is set in the map's mask are loaded
        for (int i = 0; i < spriteCount; i++) {
            // Sprite indexes 0-63 check bits in spriteMaskLow and 64 and up check spriteMaskHigh.
            // An index of 128 or more wraps the shift and reuses low bits.
            long layer;
            int layerIdx;
            if (i < 64) {
                layer = tileMap.spriteMaskLow;
                layerIdx = i;
            } else {
                layer = tileMap.spriteMaskHigh;
                layerIdx = i - 64;
            }
            short size = ds.readShort();
            // Unwanted records are skipped by their size so the stream stays aligned for the next
            // one; an actor whose animId names a skipped sprite gets a null animation.
            if ((layer & 1L << layerIdx) != 0) {
                sprites[i] = new Animation(ds);
            } else {
                ds.skipBytes(size);
            }
        }
        ds.close();

        ds = GameUtil.openStream("/scene.dat");

        // scene.dat holds a count, a table of ints, then the level blocks. Skipping
        // offsets[level-1] bytes after the table lands on this level's block, so offsets[k] is
        // where level k+1 starts, counted from the end of the table.
        int levelCount = ds.readUnsignedShort();
        int[] offsets = new int[levelCount];

        for (int i = 0; i < levelCount; i++) {
            offsets[i] = ds.readInt();
        }

        if (level > 0) {
            ds.skipBytes(offsets[level - 1]);
        }

        actorCount = ds.readUnsignedShort();

        actors = new Actor[actorCount];
        visibleActors = new Actor[actorCount];

        for (int i = 0; i < actorCount; i++) {
            Actor actor = new Actor();
            actors[i] = actor;
            // Each actor gets its record index, the same id that getActor uses.
            actor.readFrom(ds, i);

            actor.animation = sprites[actor.animId];
            // Runs after the animation is assigned, since setAction acts on that animation.
            actor.setAction(actor.curAction, true);
        }

        ds.close();

        // The minimap box side is a quarter of the screen height (a 320 px height gives 80). The
        // longer map axis fills it: 60 by 30 tiles gives 80 by 40 px.
        int mapWidth = GameCanvas.getScreenHeight() * 80 / 320;
        int mapLeft = GameCanvas.getScreenWidth() - mapWidth;

        int mw = tileMap.colCount;
        int mh = tileMap.rowCount;
        if (mw > mh) {
            mapWidthPx = mapWidth;
            mapHeightPx = mh * mapWidthPx / mw;
        } else {
            mapHeightPx = mapWidth;
            mapWidthPx = mw * mapHeightPx / mh;
        }

        // Centres the image horizontally in a box that ends 3 px from the right edge, and places
        // it 23 px from the top.
        this.mapLeft = ((mapWidth - mapWidthPx) >> 1) + mapLeft - 3;
        this.mapTop = 20 + 3;

        // The result holds one value per minimap pixel at index x + y * mapWidthPx, as the loop
        // below reads it.
        int[] scaledMap = DataReader.scaleMap(tileMap.tileData,
                tileMap.colCount, tileMap.rowCount,
                mapWidthPx, mapHeightPx);

        // Four (dx, dy) pairs: down, up, right, left.
        final int[] adjacentOffsets = new int[] {
                0, 1, 0, -1, 1, 0, -1, 0
        };

        int[] pixels = new int[scaledMap.length];
        for (int i = 0; i < scaledMap.length; i++) {
            // Cells of -1 keep pixel value 0, which is fully transparent because the image is
            // created with alpha.
            if (scaledMap[i] == -1) {
                continue;
            }
            int x = i % mapWidthPx;
            int y = i / mapWidthPx;

            // The minimap's border gets the outline colour
            if (x == 0 || y == 0 || x == mapWidthPx - 1 || y == mapHeightPx - 1) {
                pixels[i] = 0xff605e56;
                continue;
            }

            // Values 1 and 2 share one colour and 0 has another, all with alpha 0xd8; any other
            // value stays transparent unless a neighbour rule below applies.
            if (scaledMap[i] == 2) {
                pixels[i] = 0xd8617a8b;
            } else if (scaledMap[i] == 0) {
                pixels[i] = 0xd87d745b;
            } else if (scaledMap[i] == 1) {
                pixels[i] = 0xd8617a8b;
            }

            // The first matching neighbour wins: a cell next to a -1 cell takes the outline
            // colour, and a value-1 cell next to a value-0 cell takes the edge colour.
            for (int j = 0; j < adjacentOffsets.length; j += 2) {
                int dx = adjacentOffsets[j] + x, dy = adjacentOffsets[j + 1] + y;
                if (dx < 0 || dy < 0 || dx >= mapWidthPx || dy >= mapHeightPx) {
                    continue;
                }
                int dIdx = dx + dy * mapWidthPx;

                if (scaledMap[dIdx] == -1) {
                    pixels[i] = 0xff605e56;
                    break;
                }

                if (scaledMap[dIdx] == 0 && scaledMap[i] == 1) {
                    pixels[i] = 0xffa1a9a4;
                    break;
                }
            }
        }
        minimapImage = GameImage.createRGBImage(pixels, mapWidthPx, mapHeightPx, true);

        // Both markers share one animation and differ only in action (3 and 2).
        signActors = new Actor[2];
        signActors[0] = new Actor("/k_map_sign");
        signActors[0].changeAction(3);

        signActors[1] = new Actor(signActors[0].animation);
        signActors[1].changeAction(2);

        minimapIcon = GameImage.load("/i_99.png");

        // Tiles covered by barrier actors are marked as blocked
        for (int i = 0; i < actors.length; i++) {
            Actor a = actors[i];
            if (!a.barrier) {
                continue;
            }
            // The box edges are inclusive, so with 16 px tiles, x1 = 20 and x2 = 47 cover columns
            // 1 and 2. Integer division rounds toward zero, so x1 = -5 still maps to column 0.
            int x1 = a.posX + a.boxLeft;
            int y1 = a.posY + a.boxTop;
            int x2 = a.posX + a.boxRight;
            int y2 = a.posY + a.boxBottom;

            int col0 = x1 / tileMap.tileWidth;
            int row0 = y1 / tileMap.tileHeight;
            int col1 = x2 / tileMap.tileWidth;
            int row1 = y2 / tileMap.tileHeight;
            for (int x = col0; x <= col1; x++) {
                for (int y = row0; y <= row1; y++) {
                    if (x < 0 || x >= tileMap.colCount ||
                            y < 0 || y >= tileMap.rowCount) {
                        continue;
                    }
                    // -1 is the same value the minimap treats as empty.
                    tileMap.tileData[x + y * tileMap.colCount] = -1;
                }
            }
        }
        // The marked map is the current map for path finding
        ActorList.mapData = tileMap.tileData;
        ActorList.mapWidth = tileMap.colCount;
        ActorList.mapHeight = tileMap.rowCount;
        ActorList.tileWidth = tileMap.tileWidth;
        ActorList.tileHeight = tileMap.tileHeight;
    }

    public abstract void runScriptCommand(int cmd, short[] args);

    /**
     * Same as renderWorld: it draws the scene with actor animation updates.
     */
    public final void render(GameGraphics g) {
        renderLayers(g, true);
    }

    public final void setSlot(Actor ally, int slot) {
        slots[slot] = ally;
    }

    /**
     * With waitPlayer true the target is recentred on the player; with false the camera scrolls
     * toward a targetX and targetY set elsewhere. Each axis moves cameraSpeed pixels and stops
     * exactly on the target, e.g. from 100 toward 113 at speed 8 it goes 108, then 113.
     */
    public final void updateCamera(boolean waitPlayer) {
        if (waitPlayer) {
            targetX = player.posX - (GameCanvas.getScreenWidth() >> 1);
            targetY = player.posY - (GameCanvas.getScreenHeight() >> 1);
        }

        targetX = GameUtil.clamp(targetX, marginLeft, maxX);
        targetY = GameUtil.clamp(targetY, marginTop, maxY);

        if (cameraX < targetX) {
            cameraX += cameraSpeed;
            if (cameraX > targetX) {
                cameraX = targetX;
            }
        } else if (cameraX > targetX) {
            cameraX -= cameraSpeed;
            if (cameraX < targetX) {
                cameraX = targetX;
            }
        }

        if (cameraY < targetY) {
            cameraY += cameraSpeed;
            if (cameraY > targetY) {
                cameraY = targetY;
            }
        } else if (cameraY > targetY) {
            cameraY -= cameraSpeed;
            if (cameraY < targetY) {
                cameraY = targetY;
            }
        }

        if (cameraX == targetX && cameraY == targetY) {
            animating = false;
        }

        // The snap comes after the stepping and the animating check, so a snapped call can leave
        // animating unchanged.
        if (snapPending) {
            cameraX = targetX;
            cameraY = targetY;
            snapPending = false;
        }
    }

    /**
     * Adds CMD_BATTLE in front of the given code; the caller's array is copied, not kept.
     */
    public final void queueCommand(int[] code) {
        int[] real = new int[code.length + 1];
        real[0] = CMD_BATTLE;
        System.arraycopy(code, 0, real, 1, code.length);
        commandQueue.add(real);
    }

    /**
     * Tests bit p of this level's short, e.g. p = 3 is true when the value is 8.
     */
    public final boolean isFlagSet(int p) {
        return (flags[level] >> p & 1) == 1;
    }

    /**
     * The compound assignment narrows back to short, so only bits 0 to 15 are kept.
     */
    public final void setFlag(int p) {
        flags[level] |= 1 << p;
    }

    public final void renderWorld(GameGraphics g) {
        renderLayers(g, true);
    }

    /**
     * Draws the map, actors, mode particles, per-level weather, level name and then the bars; mode
     * 4 draws only black and the bars. The shake offset is removed again before the particles, so
     * the weather and the name stay still.
     */
    public final void renderLayers(GameGraphics g, boolean updateActor) {
        if (mode == 4) {
            g.fillScreen(0);
        } else {
            int originX = cameraX;

            // Mode 3 shakes the screen horizontally
            if (mode == 3) {
                cameraX += shakeOffsets[GameMain.getFrameCount() % shakeOffsets.length];
            }

            drawMap(g);
            drawActors(g, updateActor);

            if (mode == 3) {
                cameraX = originX;
            }

            drawParticles(g);

            // Per-level weather that applies whatever the mode: 0 draws snow and 1 draws
            // drawBirds.
            if (GameTables.weatherTypes[level] == 0) {
                drawSnow(g);
            } else if (GameTables.weatherTypes[level] == 1) {
                drawBirds(g);
            }

            drawStatusBar(g);
        }

        drawBlackBars(g);
    }

    /** The top and bottom bars, blackBars high, over whatever the scene drew. */
    private void drawBlackBars(GameGraphics g) {
        if (blackBars > 0) {
            g.swapColor(0);
            g.fillRectOffset(0, 0, GameCanvas.getScreenWidth(), blackBars);
            g.fillRectOffset(0, GameCanvas.getScreenHeight() - blackBars, GameCanvas.getScreenWidth(), blackBars);
        }
    }

    public final void setTarget(Actor actor) {
        target = actor;
    }

    public abstract void onCommand(int[] data);

    /**
     * Links the slotted actors into a chain in the party order. The first present one
     * leads, and each later one copies state from the previous present one.
     */
    public final void activateActors() {
        // References are cleared first, so a slotted actor missing from the party order is left
        // with none.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].referenceActor = null;
            }
        }

        byte[] partyIds = GameMain.getPartyIds();
        Actor refActor = null;
        for (int i = 0; i < partyIds.length; i++) {
            byte id = partyIds[i];
            if (slots[id] != null) {
                if (refActor == null) {
                    slots[id].referenceActor = null;
                } else {
                    slots[id].copyStateFrom(refActor);
                }
                refActor = slots[id];
                // Every present member is made visible and enabled on each call; update calls this
                // each tick, but drawFrame does not.
                refActor.visible = true;
                refActor.enabled = true;
            }
        }
    }

    public abstract void drawOverlay(GameGraphics g, boolean updateActor);

    /**
     * Returns a fresh array; an id out of range is reported by getActor, and actor 0's position
     * comes back.
     */
    public final int[] getActorPosition(int id) {
        return new int[] {
                getActor(id).posX, getActor(id).posY
        };
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * One tick without drawing. Unlike drawFrame it relinks the party with activateActors and
     * returns whether a CMD_RUN_SCRIPT command was drained.
     */
    public final boolean update() {
        updateCamera(true);
        activateActors();
        updateActors();
        this.updateFollowers();

        return processCommands();
    }

    /**
     * An id out of range is reported through showError and answered with actor 0 instead of an
     * exception.
     */
    public final Actor getActor(int id) {
        if (id < 0 || id >= actors.length) {
            GameUtil.showError("actor not found. id = " + id, new IllegalArgumentException());
            return actors[0];
        }
        return actors[id];
    }

    /**
     * Queues a one-element array holding the raw id; an id equal to 3 is counted as CMD_RUN_SCRIPT
     * by processCommands.
     */
    public final void queueEvent(int id) {
        int[] code = new int[] {
                id
        };
        commandQueue.add(code);
    }

    /**
     * Queues {CMD_RUN_SCRIPT, id}, so processCommands returns true for it.
     */
    public final void queueSpecialEvent(int id) {
        int[] code = new int[] {
                CMD_RUN_SCRIPT, id
        };
        commandQueue.add(code);
    }

    public final int getLevel() {
        return level;
    }

    public final Actor getTarget() {
        return target;
    }

    /**
     * One full frame: camera, input hook, behaviours, scene with its black bars, minimap or its
     * icon, overlay, then commands after the frame is shown.
     */
    public final void drawFrame() {
        // Every drawing call below must happen between beginFrame and endFrame.
        GameGraphics g = GameMain.beginFrame();

        updateCamera(true);

        handleInput();

        updateActors();
        this.updateFollowers();

        renderLayers(g, true);

        // Tapping the icon's area, or the shown minimap, flips showingMinimap for the next frame.
        if (!showingMinimap) {
            // Anchor: top | right
            g.drawImageAt(minimapIcon, mapLeft + mapWidthPx, mapTop, 24);
            if (GameCanvas.isPointerIn(mapLeft + mapWidthPx - minimapIcon.getWidth(), mapTop, minimapIcon.getWidth(), minimapIcon.getHeight())) {
                toggleMinimap();
            }
        } else {
            if (minimapImage != null) {
                // Anchor: top | left
                if ((GameCanvas.getScreenWidth() == 176) && GameMain.level == 16) {
                    g.drawImageFlagged(minimapImage, false, true, mapLeft, mapTop, 20);
                } else {
                    g.drawImageAt(minimapImage, mapLeft, mapTop, 20);
                }
                if (GameCanvas.isPointerIn(mapLeft, mapTop, minimapImage.getWidth(), minimapImage.getHeight())) {
                    toggleMinimap();
                }

                // Scales world coordinates to minimap pixels, e.g. posX 320 in a 640 px world with
                // an 80 px map gives mapLeft + 40.
                int px = mapLeft + (target.posX) * mapWidthPx / worldWidth;
                int py = mapTop + (target.posY) * mapHeightPx / worldHeight;
                signActors[0].drawAbsolute(g, px, py);

                for (int i = 0; i < actorCount; i++) {
                    Actor actor = getActor(i);
                    if (!actor.visible || !actor.enabled) {
                        continue;
                    }

                    // Only actors with animId 13 are plotted, as 3 by 3 red marks; positions
                    // outside the map are skipped.
                    if (actor.animId == 13) {
                        int x = actor.posX * mapWidthPx / worldWidth;
                        int y = actor.posY * mapHeightPx / worldHeight;

                        if ((x < 0) || (y < 0) || x > mapWidthPx || y > mapHeightPx) {
                            continue;
                        }
                        g.drawLineSet(
                                x + mapLeft - 1, y + mapTop - 1,
                                3, 3, 0x00ff0000);
                    }
                }
                // Only signActors[1]'s frame is advanced here.
                signActors[1].updateFrame();
            }
        }

        // The overlay comes after the minimap, so it is drawn over it.
        drawOverlay(g, true);

        GameMain.endFrame();

        // Commands run after the frame is shown; the script result is ignored here.
        processCommands();
    }

    /**
     * Blocks while it renders frames without actor updates, growing the bars 2 px per frame up to
     * a sixth of the screen width; a 240 px width gives 40 px after 20 frames.
     */
    public final void fadeIn() {
        blackBars = 0;
        while (blackBars < (GameCanvas.getScreenWidth() / 6)) {
            GameGraphics g = GameMain.beginFrame();
            blackBars += 2;
            if (blackBars > (GameCanvas.getScreenWidth() / 6)) {
                blackBars = GameCanvas.getScreenWidth() / 6;
            }
            renderLayers(g, false);
            GameMain.endFrame();
        }
    }

    /**
     * Shrinks the bars 2 px per frame to 0; returns at once if they are already 0.
     */
    public final void fadeOut() {
        while (blackBars > 0) {
            GameGraphics g = GameMain.beginFrame();
            blackBars -= 2;
            if (blackBars < 0) {
                blackBars = 0;
            }
            renderLayers(g, false);
            GameMain.endFrame();
        }
    }

    public final void toggleMinimap() {
        showingMinimap = !showingMinimap;
    }

    /**
     * Disabled actors with animId 9 are skipped when drawing and on the minimap, but updateActors
     * still calls their updateBehavior.
     */
    public final void disableMount() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].animId == 9) {
                actors[i].enabled = false;
            }
        }
    }

    /**
     * Enables every actor with animId 9 again.
     */
    public final void enableMount() {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i].animId == 9) {
                actors[i].enabled = true;
            }
        }
    }

    /**
     * Called once per drawFrame, after the camera update and before actor behaviours.
     */
    protected abstract void handleInput();

    /**
     * Nulls each of the five userData slots.
     */
    public final void clearUserData() {
        for (int i = 0; i < userData.length; i++) {
            userData[i] = null;
        }
    }
}
