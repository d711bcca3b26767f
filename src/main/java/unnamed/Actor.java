/*
 * Models one scene object: its position and hitbox, its animation playback, and the per-type
 * behaviour chosen by animId. readFrom loads an actor from a level stream, turns absolute box
 * coordinates into offsets, and applies type defaults such as draw layer, speed, scene slot and
 * the static followerActor and attachedActor links. Each tick updateBehavior runs keyboard
 * movement for the scene target or the type's own logic, move and resolveTileCollision shift the
 * actor against the tile map, and updateFrame steps the current action's frames. The draw methods
 * then render curFrame, while actors with a referenceActor trail it through followMaster's
 * two-entry history instead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Actor {

    // 状态变量
    public int actorId, animId, curAction, posX, posY;
    /**
     * flipX mirrors drawing; enabled gates updateBehavior; barrier comes from flag bit 0x4 and is
     * forced on for animId 19 to 40; visible suppresses drawing and, for animId 5, starts the
     * respawn count.
     */
    public boolean flipX, moving, visible, enabled, barrier;
    /**
     * Vertical mirror, read from bit 0x2 of the record's flag byte and applied to the animation
     * bounds in collidesRect.
     */
    private boolean flipY;

    /**
     * Shared animId 6 actor registered by readFrom, the last one loaded if there are several; a
     * touch on a barrier actor enables it with action 8 forced, 30 px above that actor.
     */
    private static Actor followerActor;
    /**
     * Last loaded animId 16 actor; the animId 16 branch of updateBehavior does nothing while this
     * is null.
     */
    private static Actor attachedActor;
    /**
     * Signed 16-bit values read after the record's fixed fields, used per animId as flag ids,
     * event ids, level arguments or variable indices. Stays empty when the record has none, so any
     * type that indexes it needs a record carrying enough values.
     */
    private short[] parameters;

    // 移动与碰撞
    private byte moveStepsLeft, moveStepIndex, moveDirection;
    /**
     * Destination of a scripted move; -1 means none and is restored by stopMovingIfArrived.
     * updateMovement also treats a -1 read from its path table as keeping the current coordinate.
     */
    public int destX, destY;
    /**
     * Position before the last velocity step, saved by move and updateMovement;
     * stopMovingIfArrived overwrites it with the current position.
     */
    public int prePosX, prePosY;
    /**
     * Gates the target's keyboard handling in updateBehavior; the static initializer is the only
     * place here that assigns it.
     */
    private static boolean inputEnabled;
    /**
     * Vertical draw shift added only by drawWithOffset; animId 9 sets the target's value to -25
     * while GameMain.riding and back to 0 otherwise, and animId 16 adds it to its own placement.
     */
    public byte drawOffsetY;

    /**
     * Hitbox edges as offsets from posX/posY, so the world box runs from posX+boxLeft to
     * posX+boxRight; readFrom stores the record's absolute coordinates minus the position, and
     * animId 0 to 3 get a fixed -7,-6,7,5 box.
     */
    public int boxLeft;
    public int boxTop;
    public int boxRight;
    public int boxBottom;

    /**
     * Pixels per tick used to build velX/velY: 8 for animId 0 to 3 and path moves, 2 while an
     * animId 5 actor patrols and 6 while it chases.
     */
    public int speed;
    /**
     * Per-tick displacement applied by move and updateMovement; the target's input handling clears
     * it each tick it runs, so it only holds while a key is down.
     */
    public int velX;
    public int velY;
    /**
     * Holds frameParts, one array per action whose entries pack a frame number in the low 10 bits
     * and a duration above them; must be set before any setAction, draw or collidesRect call.
     */
    public Animation animation;

    // 动画与动作系统
    public int curFrame;
    /**
     * Position within frameParts[curAction]; setAction resets it to 0 and updateFrame clamps it to
     * the last entry.
     */
    private int actionFrameIndex;
    /**
     * Ticks spent on the current entry, compared by updateFrame with that entry's duration.
     */
    private int frameTime;
    /**
     * When true updateFrame wraps to the first entry after the last; when false the last frame is
     * held.
     */
    public boolean actionCycle;
    /**
     * Set by updateFrame each time the last entry's time runs out, even when the action loops, and
     * cleared only when setAction starts an action that has frames.
     */
    public boolean actionOver;
    // While set, an action that ends holds its last frame instead of starting over.
    public boolean paused;

    /**
     * Actor this one trails; while non-null updateBehavior skips this actor and followMaster
     * drives it instead.
     */
    public Actor referenceActor;
    /**
     * historyWriteIndex and historyReadIndex walk the two history slots modulo 2; historyCount
     * counts the initial fills and stops growing at 2.
     */
    private int historyWriteIndex, historyReadIndex, historyCount;
    /**
     * Two snapshots of the reference actor, each holding x, y, viewLayer, action modulo 8 and
     * actionCycle as 1 or 0; allocated by copyStateFrom.
     */
    private int[][] history;

    /**
     * Patrol axis picked by randomizePatrol, true for horizontal and false for vertical; it also
     * decides which velocity component flips after a tile hit.
     */
    private boolean isDirX;
    /**
     * Chase mode of animId 5 actors: false while patrolling, true while the target is inside the
     * view box.
     */
    private boolean isWake;
    /**
     * Detection box offsets around the actor used by animId 5; readFrom sets it to -32..32, waking
     * scales it by 3/2 to -48..48, and losing the target scales back by 2/3, which with Java's
     * truncating division returns exactly to -32..32.
     */
    private int viewBoxLeft;
    private int viewBoxTop;
    private int viewBoxRight;
    private int viewBoxBottom;
    /**
     * endX/endY with startX/startY bound the patrol segment; only the patrol axis spans a range,
     * the other pair both equal the current coordinate.
     */
    private int endX;
    private int endY;
    private int startX;
    private int startY;
    /**
     * Tile value last sampled under the actor's position, for the target and animId 5 only;
     * isTileBlocked uses it to choose which tile values block.
     */
    private int phyLayer;

    /**
     * Ticks spent hidden by an animId 5 actor; it reappears at 400, and the count is reset when a
     * touch hides it again.
     */
    private int rebornTimer;
    /**
     * Draw layer set by readFrom per type, 2 by default; collidesWith with sameLayerOnly also
     * requires equal values, and animId 16 switches between 2 and 3.
     */
    public int viewLayer;

    /**
     * Builds an actor with no animation and idle defaults: curAction -1 so the first setAction
     * always applies, destX/destY -1 and no path running. setAnimation must follow before drawing
     * or changing actions.
     */
    public Actor() {
        this.parameters = new short[0];
        this.moving = false;
        this.destX = -1;
        this.destY = -1;
        this.curAction = -1;
        this.actionCycle = true;
        this.drawOffsetY = 0;
        this.moveStepsLeft = -1;
        this.moveStepIndex = 0;
        this.moveDirection = 0;
        this.rebornTimer = 0;
        this.isDirX = true;
        this.isWake = true;
        this.viewBoxLeft = 0;
        this.viewBoxTop = 1;
        this.viewBoxRight = 2;
        this.viewBoxBottom = 3;
        this.phyLayer = 0;
        this.visible = true;
    }

    /**
     * Same defaults as the no-argument constructor, with the given animation attached.
     */
    public Actor(final Animation animation) {
        this.parameters = new short[0];
        this.moving = false;
        this.destX = -1;
        this.destY = -1;
        this.curAction = -1;
        this.actionCycle = true;
        this.drawOffsetY = 0;
        this.moveStepsLeft = -1;
        this.moveStepIndex = 0;
        this.moveDirection = 0;
        this.rebornTimer = 0;
        this.isDirX = true;
        this.isWake = true;
        this.viewBoxLeft = 0;
        this.viewBoxTop = 1;
        this.viewBoxRight = 2;
        this.viewBoxBottom = 3;
        this.phyLayer = 0;
        this.visible = true;
        this.animation = animation;
    }

    /**
     * Same defaults, with an Animation built from the given string and a true flag passed to its
     * constructor.
     */
    public Actor(final String s) {
        this.parameters = new short[0];
        this.moving = false;
        this.destX = -1;
        this.destY = -1;
        this.curAction = -1;
        this.actionCycle = true;
        this.drawOffsetY = 0;
        this.moveStepsLeft = -1;
        this.moveStepIndex = 0;
        this.moveDirection = 0;
        this.rebornTimer = 0;
        this.isDirX = true;
        this.isWake = true;
        this.viewBoxLeft = 0;
        this.viewBoxTop = 1;
        this.viewBoxRight = 2;
        this.viewBoxBottom = 3;
        this.phyLayer = 0;
        this.visible = true;
        this.animation = new Animation(s, true);
    }

    static {
        // Link state starts empty and keyboard control starts on; readFrom fills followerActor and
        // attachedActor.
        Actor.followerActor = null;
        Actor.attachedActor = null;
        Actor.inputEnabled = true;
    }

    /**
     * Drives animId 7 actors along a path from GameTables.bossEncounters[parameters[0]] while
     * carrying the scene target with them. A touch from the target while idle starts the path,
     * each arrival starts the next point on the same tick, and after the last point the target is
     * pushed 30 px further in the last direction, the cooldownA entry for parameters[0] flips, and
     * scene actors are reactivated unless riding.
     */
    private void updateMovement() {
        if (this.moving) {
            final GameScene scene = GameMain.getScene();
            if (this == scene.getTarget() || this.animId == 5) {
                // Refreshes phyLayer from the tile under the actor, but only for the scene target
                // or animId 5, matching move.
                final int tileX = GameUtil.clamp(this.posX / scene.tileMap.tileWidth, 0,
                        scene.tileMap.colCount - 1);
                final int tileY = GameUtil.clamp(this.posY / scene.tileMap.tileHeight, 0,
                        scene.tileMap.rowCount - 1);
                this.phyLayer = scene.tileMap.tileData[tileY * scene.tileMap.colCount + tileX];
            }
            this.prePosX = this.posX;
            this.prePosY = this.posY;
            this.posX += this.velX;
            this.posY += this.velY;
            // Stops once either moving axis is within speed of its destination; the position is
            // not snapped onto destX/destY.
            this.stopMovingIfArrived();
            // The target is set to this actor's position on every moving tick, so it travels the
            // path with it.
            GameMain.getScene().getTarget().posX = this.posX;
            GameMain.getScene().getTarget().posY = this.posY;
        }
        if (!this.moving) {
            // A finished step counts moveStepsLeft down and moves moveStepIndex to the next point;
            // -1 means no path is running.
            if (this.moveStepsLeft != -1) {
                --this.moveStepsLeft;
                ++this.moveStepIndex;
            }
            if (this.moveStepsLeft == 0) {
                this.moveStepsLeft = -1;
                this.moveStepIndex = 0;
                // Pushes the target 30 px along the last direction of travel: 0 up, 1 down, 2
                // left, 3 right.
                switch (this.moveDirection) {
                    case 0: {
                        GameMain.getScene().getTarget().posY -= 30;
                        break;
                    }
                    case 1: {
                        GameMain.getScene().getTarget().posY += 30;
                        break;
                    }
                    case 2: {
                        GameMain.getScene().getTarget().posX -= 30;
                        break;
                    }
                    case 3: {
                        GameMain.getScene().getTarget().posX += 30;
                        break;
                    }
                }
                // Flips the cooldownA entry between 0 and 1, so the next run starts in the other
                // half of the table.
                GameTables.cooldownA[this.parameters[0]] = (byte) ((GameTables.cooldownA[this.parameters[0]] != 0)
                        ? 0 : 1);
                if (!GameMain.riding && GameMain.getScene().slots != null) {
                    GameMain.getScene().activateActors();
                }
            }
        }
        // Idle: a touch from the target starts a new run. Mid-path and stopped: start the next
        // point.
        if (this.moveStepsLeft == -1) {
            if (collidesWith(this, GameMain.getScene().getTarget(),
                    false)) {
                this.enabled = true;
                this.moving = true;
                this.actionCycle = true;
                this.speed = 8;
                if (GameMain.getScene().slots != null) {
                    // Slot 0 is skipped; every other occupied slot is disabled while the run
                    // starts.
                    for (int i = 1; i < GameMain.getScene().slots.length; ++i) {
                        final Actor actor = GameMain.getScene().slots[i];
                        if (actor != null) {
                            actor.enabled = false;
                        }
                    }
                }
                // The table holds two points per step, x,y pairs at moveStepIndex*2: length 12
                // gives 3 steps, starting at index 0 (points 0 to 2) when cooldownA is 0,
                // otherwise at index 3 (points 3 to 5).
                this.moveStepsLeft = (byte) (GameTables.bossEncounters[this.parameters[0]].length / 4);
                if (GameTables.cooldownA[this.parameters[0]] == 0) {
                    this.moveStepIndex = 0;
                } else {
                    this.moveStepIndex = this.moveStepsLeft;
                }
                this.destX = GameTables.bossEncounters[this.parameters[0]][this.moveStepIndex << 1];
                if (this.destX == -1) {
                    this.destX = this.posX;
                }
                this.destY = GameTables.bossEncounters[this.parameters[0]][(this.moveStepIndex << 1) + 1];
                if (this.destY == -1) {
                    this.destY = this.posY;
                }
                // Velocity is set on both axes towards the point; Y is decided last, so
                // moveDirection reflects the vertical direction whenever both axes change.
                if (this.destX > this.posX) {
                    this.velX = this.speed;
                    this.moveDirection = 3;
                } else if (this.destX == this.posX) {
                    this.velX = 0;
                } else {
                    this.velX = -this.speed;
                    this.moveDirection = 2;
                }
                if (this.destY > this.posY) {
                    this.velY = this.speed;
                    this.moveDirection = 1;
                } else if (this.destY == this.posY) {
                    this.velY = 0;
                } else {
                    this.velY = -this.speed;
                    this.moveDirection = 0;
                }
            }
        } else if (!this.moving) {
            // Same set-up as the start of a run, here for the next point after an arrival.
            this.enabled = true;
            this.moving = true;
            this.actionCycle = true;
            this.speed = 8;
            this.destX = GameTables.bossEncounters[this.parameters[0]][this.moveStepIndex << 1];
            if (this.destX == -1) {
                this.destX = this.posX;
            }
            this.destY = GameTables.bossEncounters[this.parameters[0]][(this.moveStepIndex << 1) + 1];
            if (this.destY == -1) {
                this.destY = this.posY;
            }
            if (this.destX > this.posX) {
                this.velX = this.speed;
                this.moveDirection = 3;
            } else if (this.destX == this.posX) {
                this.velX = 0;
            } else {
                this.velX = -this.speed;
                this.moveDirection = 2;
            }
            if (this.destY > this.posY) {
                this.velY = this.speed;
                this.moveDirection = 1;
            } else if (this.destY == this.posY) {
                this.velY = 0;
            } else {
                this.velY = -this.speed;
                this.moveDirection = 0;
            }
        }
    }

    /**
     * Reports whether the tile at a column and row blocks this actor: -1 always blocks, 1 blocks
     * while phyLayer is 0, 0 blocks while phyLayer is 1, and any other value never blocks. Indices
     * are not range checked; callers pass clamped values.
     */
    private boolean isTileBlocked(final GameScene gameScene, final int tileX, final int tileY) {
        final byte tile = gameScene.tileMap.tileData[tileY * gameScene.tileMap.colCount
                + tileX];
        return tile == -1 || (this.phyLayer == 0 && tile == 1)
                || (this.phyLayer == 1 && tile == 0);
    }

    /**
     * Tests the two actors' world hitboxes for overlap through GameUtil.overlaps; with
     * sameLayerOnly set, actors on different viewLayer values never collide.
     */
    private static boolean collidesWith(final Actor actor, final Actor other, final boolean sameLayerOnly) {
        if (sameLayerOnly && actor.viewLayer != other.viewLayer) {
            return false;
        }
        return GameUtil.overlaps(other.posX + other.boxLeft,
                other.posY + other.boxTop, other.posX + other.boxRight,
                other.posY + other.boxBottom, actor.posX + actor.boxLeft,
                actor.posY + actor.boxTop, actor.posX + actor.boxRight, actor.posY
                        + actor.boxBottom);
    }

    /**
     * Starts a fresh patrol around the current position on a random axis, with a half-width from
     * GameUtil.randomInt(10, 35) and a random direction at the current speed; posX 100 and range
     * 20 give startX 80, endX 120 and velY 0.
     */
    private void randomizePatrol() {
        this.isDirX = (GameUtil.randomInt(0, 1) == 0);
        final int range = GameUtil.randomInt(10, 35);
        if (this.isDirX) {
            this.startX = this.posX - range;
            this.endX = range + this.posX;
            this.endY = this.posY;
            this.startY = this.posY;
            this.velX = ((GameUtil.randomInt(0, 1) == 0) ? 1 : -1) * this.speed;
            this.velY = 0;
        } else {
            this.startY = this.posY - range;
            this.endY = range + this.posY;
            this.endX = this.posX;
            this.startX = this.posX;
            this.velY = ((GameUtil.randomInt(0, 1) == 0) ? 1 : -1) * this.speed;
            this.velX = 0;
        }
    }

    /**
     * Pushes the actor out of blocked tiles under its hitbox and returns true when any tile in
     * that range is blocked, even if no push applied. The edge that moves depends on the signs of
     * velX and velY, so it must run right after a velocity step. With slide, when only one end of
     * the blocked side is solid the actor is nudged along that side so it slips past corners; the
     * target uses slide, animId 5 reverses instead.
     */
    private boolean resolveTileCollision(final boolean slide) {
        final GameScene scene = GameMain.getScene();
        final int left = this.posX + this.boxLeft;
        final int right = this.posX + this.boxRight;
        final int top = this.posY + this.boxTop;
        final int bottom = this.posY + this.boxBottom;
        // Integer division maps pixel edges to tile indices; clamping keeps a box that leaves the
        // map testing edge tiles instead of indexing outside tileData.
        final int leftTile = left / scene.tileMap.tileWidth;
        final int topTile = top / scene.tileMap.tileHeight;
        final int rightTile = right / scene.tileMap.tileWidth;
        final int bottomTile = bottom / scene.tileMap.tileHeight;
        final int minTileX = GameUtil.clamp(leftTile, 0, scene.tileMap.colCount - 1);
        final int maxTileX = GameUtil.clamp(rightTile, 0, scene.tileMap.colCount - 1);
        final int minTileY = GameUtil.clamp(topTile, 0, scene.tileMap.rowCount - 1);
        final int maxTileY = GameUtil.clamp(bottomTile, 0, scene.tileMap.rowCount - 1);
        boolean hit = false;
        for (int i = minTileX; i <= maxTileX; ++i) {
            for (int j = minTileY; j <= maxTileY; ++j) {
                if (this.isTileBlocked(scene, i, j)) {
                    // Moving left into the leftmost column puts the box's left edge on that tile's
                    // right boundary: tileWidth 16, column 3 and boxLeft -7 give posX 71 and left
                    // edge 64.
                    if (i == minTileX && this.velX < 0) {
                        this.posX = (i + 1) * scene.tileMap.tileWidth - this.boxLeft;
                        if (slide) {
                            if (this
                                    .isTileBlocked(scene, i, minTileY)
                                    && !this.isTileBlocked(scene, i, maxTileY)) {
                                // Top of this column solid and bottom clear: the box top moves to
                                // one pixel below the top of row maxTileY.
                                this.posY = scene.tileMap.tileHeight * maxTileY - this.boxTop + 1;
                            } else if (!this.isTileBlocked(scene, i, minTileY) && this.isTileBlocked(scene, i,
                                    maxTileY)) {
                                // Bottom solid and top clear: the box bottom moves to one pixel
                                // above row maxTileY.
                                this.posY = scene.tileMap.tileHeight * maxTileY - this.boxBottom - 1;
                            }
                        }
                    } else if (i == maxTileX && this.velX > 0) {
                        // Moving right leaves the box's right edge one pixel left of the blocked
                        // column: column 5, tileWidth 16 and boxRight 7 give posX 72 and right
                        // edge 79.
                        this.posX = scene.tileMap.tileWidth * i - this.boxRight - 1;
                        if (slide) {
                            if (this
                                    .isTileBlocked(scene, i, minTileY)
                                    && !this.isTileBlocked(scene, i, maxTileY)) {
                                this.posY = scene.tileMap.tileHeight * maxTileY - this.boxTop + 1;
                            } else if (!this.isTileBlocked(scene, i, minTileY) && this.isTileBlocked(scene, i,
                                    maxTileY)) {
                                this.posY = scene.tileMap.tileHeight * maxTileY - this.boxBottom - 1;
                            }
                        }
                    }
                    // The vertical rule runs independently of the horizontal one, so a corner hit
                    // can push on both axes.
                    if (j == minTileY && this.velY < 0) {
                        // Moving up puts the box top on the blocked row's lower boundary.
                        this.posY = (j + 1) * scene.tileMap.tileHeight - this.boxTop;
                        if (slide) {
                            if (this
                                    .isTileBlocked(scene, minTileX, j)
                                    && !this.isTileBlocked(scene, maxTileX, j)) {
                                // Left end of this row solid and right end clear: the box left
                                // edge moves to one pixel right of column maxTileX's left edge.
                                this.posX = scene.tileMap.tileWidth * maxTileX - this.boxLeft + 1;
                            } else if (!this.isTileBlocked(scene, minTileX, j) && this.isTileBlocked(scene, maxTileX,
                                    j)) {
                                this.posX = scene.tileMap.tileWidth * maxTileX - this.boxRight - 1;
                            }
                        }
                    } else if (j == maxTileY && this.velY > 0) {
                        // Moving down leaves the box bottom one pixel above the blocked row.
                        this.posY = scene.tileMap.tileHeight * j - this.boxBottom - 1;
                        if (slide) {
                            if (this
                                    .isTileBlocked(scene, minTileX, j)
                                    && !this.isTileBlocked(scene, maxTileX, j)) {
                                this.posX = scene.tileMap.tileWidth * maxTileX - this.boxLeft + 1;
                            } else if (!this.isTileBlocked(scene, minTileX, j) && this.isTileBlocked(scene, maxTileX,
                                    j)) {
                                this.posX = scene.tileMap.tileWidth * maxTileX - this.boxRight - 1;
                            }
                        }
                    }
                    hit = true;
                }
            }
        }
        return hit;
    }

    /**
     * Besides stopping drawing, this starts the respawn countdown for animId 5 in updateBehavior.
     */
    public final void hide() {
        this.visible = false;
    }

    public final Animation getAnimation() {
        return this.animation;
    }

    /**
     * Ends a path move once a moving axis is within speed of its destination, clearing velocity
     * and resetting destX/destY to -1: posX 95, destX 100 and speed 8 stop at 95. It also copies
     * the current position into prePosX/prePosY.
     */
    public final void stopMovingIfArrived() {
        this.prePosX = this.posX;
        this.prePosY = this.posY;
        if ((this.velX != 0 && Math.abs(this.posX - this.destX) <= this.speed)
                || (this.velY != 0 && Math.abs(this.posY - this.destY) <= this.speed)) {
            this.moving = false;
            this.velX = 0;
            this.velY = 0;
            this.destX = -1;
            this.destY = -1;
        }
    }

    /**
     * Starts a straight move toward a coordinate on one axis: direction 0 up and 1 down take
     * target as destY, 2 left and 3 right take it as destX, and the other axis keeps its
     * coordinate.
     */
    public final void startMove(final int target, final int speed, final int direction) {
        this.enabled = true;
        this.moving = true;
        this.actionCycle = true;
        this.speed = speed;
        switch (direction) {
            case 0: {
                this.destY = target;
                this.destX = this.posX;
                this.velY = -speed;
                this.velX = 0;
                break;
            }
            case 1: {
                this.destY = target;
                this.destX = this.posX;
                this.velY = speed;
                this.velX = 0;
                break;
            }
            case 2: {
                this.destX = target;
                this.destY = this.posY;
                this.velX = -speed;
                this.velY = 0;
                break;
            }
            case 3: {
                this.destX = target;
                this.destY = this.posY;
                this.velX = speed;
                this.velY = 0;
                break;
            }
        }
        // Direction codes swap 0 and 1 to become action indices, with the walking variant 4
        // higher: direction 0 with 8 actions picks action 5, with 4 actions it falls back to 1,
        // and with fewer to 0.
        int dir = direction;
        if (dir == 0) {
            dir = 1;
        } else if (dir == 1) {
            dir = 0;
        }
        if (dir + 4 < this.animation.frameParts.length) {
            dir += 4;
            this.setAction(dir, false);
        } else if (dir < this.animation.frameParts.length) {
            this.setAction(dir, false);
        } else {
            this.setAction(0, false);
        }
    }

    /**
     * Switches action unless it is already current and force is false; force restarts the same
     * action from its first entry. curAction is stored before any check, so an out-of-range or
     * empty action is reported through GameUtil.showError while curFrame, frameTime and actionOver
     * keep their old values.
     */
    public final void setAction(final int action, final boolean force) {
        if (force || this.curAction != action) {
            if (action < 0) {
                GameUtil.showError("[error] actionID < 0.", new IllegalArgumentException());
            }
            this.curAction = action;
            this.actionFrameIndex = 0;
            if (this.curAction >= 0 && this.curAction < this.animation.frameParts.length) {
                if (this.animation.frameParts[this.curAction].length <= 0) {
                    GameUtil.showError(
                            new StringBuffer()
                                    .append("Actor\u5f53\u524d\u52a8\u4f5c\u4e3a\u7a7a\u5e27. actorId=")
                                    .append(this.actorId).append(" action=").append(this.curAction)
                                    .toString(),
                            new IllegalArgumentException());
                } else {
                    // The first entry's low 10 bits give the frame shown at once.
                    this.curFrame = (this.animation.frameParts[this.curAction][0] & 0x3FF);
                    this.frameTime = 0;
                    this.actionOver = false;
                }
            } else {
                GameUtil.showError(
                        new StringBuffer().append("Actor.setAction() error. action not found. actorId=")
                                .append(this.actorId).append(" action=").append(this.curAction).toString(),
                        new IllegalArgumentException());
            }
        }
    }

    /**
     * Replaces the animation without touching curAction or the frame index; updateFrame only
     * advances when curAction exists in the new one.
     */
    public final void setAnimation(final Animation animation) {
        this.animation = animation;
    }

    // Makes the current action loop.
    public final void prepare() {
        this.actionCycle = true;
    }

    /**
     * Converts world to screen by subtracting the camera and adds drawOffsetY, so a riding target
     * is drawn 25 px higher.
     */
    public final void drawWithOffset(final GameGraphics gameGraphics, final int cameraX, final int cameraY) {
        if (this.visible) {
            this.animation.draw(gameGraphics, this.posX - cameraX,
                    this.posY - cameraY + this.drawOffsetY, this.flipX, this.flipY, this.curFrame);
        }
    }

    /**
     * Like drawWithOffset, but the horizontal mirror comes from the argument and drawOffsetY is
     * ignored.
     */
    public final void drawFlipped(final GameGraphics gameGraphics, final int cameraX, final int cameraY,
            final boolean flip) {
        if (this.visible) {
            this.animation.draw(gameGraphics, this.posX - cameraX, this.posY - cameraY, flip,
                    this.flipY, this.curFrame);
        }
    }

    /**
     * Makes this actor a trailer of referenceActor, starting at its position, layer, loop flag and
     * action with an empty two-slot history; followMaster needs the history this allocates.
     */
    public final void copyStateFrom(final Actor referenceActor) {
        this.referenceActor = referenceActor;
        this.history = new int[2][5];
        this.posX = referenceActor.posX;
        this.posY = referenceActor.posY;
        this.actionCycle = referenceActor.actionCycle;
        this.viewLayer = referenceActor.viewLayer;
        this.setAction(referenceActor.curAction, false);
        this.historyWriteIndex = 0;
        this.historyCount = 0;
        this.historyReadIndex = 0;
    }

    /**
     * Loads one actor record. The leading short counts the bytes that follow: 16 fixed bytes (anim
     * id, action, flags, one skipped byte, position and four box edges) and then two bytes per
     * parameter, so 22 gives 3 parameters. Per-type defaults follow, keyed by animId.
     */
    public final void readFrom(final DataInputStream dataInputStream, final int actorId) throws IOException {
        this.actorId = actorId;
        final int paramCount = (dataInputStream.readShort() - 16) / 2;
        this.animId = dataInputStream.readUnsignedByte();
        this.curAction = dataInputStream.readUnsignedByte();
        final int flags = dataInputStream.readUnsignedByte();
        // Flag bits: 0x1 flipX, 0x2 flipY, 0x4 barrier, 0x8 enabled.
        this.flipX = ((flags & 0x1) != 0x0);
        this.flipY = ((flags & 0x2) != 0x0);
        this.barrier = ((flags & 0x4) != 0x0);
        this.enabled = ((flags & 0x8) != 0x0);
        dataInputStream.skipBytes(1);
        this.posX = dataInputStream.readShort();
        this.posY = dataInputStream.readShort();
        // Box edges arrive in world coordinates and are stored relative to the position just read,
        // so the position must be read first.
        this.boxLeft = dataInputStream.readShort() - this.posX;
        this.boxTop = dataInputStream.readShort() - this.posY;
        this.boxRight = dataInputStream.readShort() - this.posX;
        this.boxBottom = dataInputStream.readShort() - this.posY;
        if (paramCount != 0) {
            this.parameters = new short[paramCount];
            for (int i = 0; i < this.parameters.length; ++i) {
                this.parameters[i] = dataInputStream.readShort();
            }
        }
        // Default draw layer before the per-type overrides.
        this.viewLayer = 2;
        switch (this.animId) {
            // animId 18 takes action 1 when the scene flag in parameters[0] is set and action 0
            // otherwise, so the flag its updateBehavior branch sets carries over when the level is
            // read again.
            case 18: {
                this.viewLayer = 1;
                if (GameMain.getScene().isFlagSet(this.parameters[0])) {
                    this.curAction = 1;
                    break;
                }
                this.curAction = 0;
                break;
            }
            case 13: {
                this.viewLayer = 1;
                break;
            }
            // animId 5 starts patrolling at speed 2, asleep, with a 64-pixel square detection box.
            case 5: {
                this.speed = 2;
                this.randomizePatrol();
                this.isWake = false;
                this.viewBoxLeft = -32;
                this.viewBoxTop = -32;
                this.viewBoxRight = 32;
                this.viewBoxBottom = 32;
                break;
            }
            case 14:
            case 15: {
                this.viewLayer = 3;
                break;
            }
            case 16: {
                this.viewLayer = 3;
                // A later animId 16 actor replaces this link.
                Actor.attachedActor = this;
                break;
            }
            case 17: {
                this.viewLayer = 3;
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3: {
                // animId 0 becomes the scene target and player in slot 0; 1, 2 and 3 go to slots
                // 2, 1 and 3. All four get speed 8 and a fixed hitbox from -7,-6 to 7,5 that
                // replaces the record's box.
                switch (this.animId) {
                    case 0: {
                        GameMain.getScene().setTarget(this);
                        GameScene.setPlayer(this);
                        GameMain.getScene().setSlot(this, 0);
                        break;
                    }
                    case 1: {
                        GameMain.getScene().setSlot(this, 2);
                        break;
                    }
                    case 2: {
                        GameMain.getScene().setSlot(this, 1);
                        break;
                    }
                    case 3: {
                        GameMain.getScene().setSlot(this, 3);
                        break;
                    }
                }
                this.speed = 8;
                this.boxLeft = -7;
                this.boxTop = -6;
                this.boxRight = 7;
                this.boxBottom = 5;
                this.velX = 0;
                this.velY = 0;
                break;
            }
            case 6: {
                this.viewLayer = 4;
                // animId 6 starts disabled on layer 4 and waits for a barrier touch to enable it.
                Actor.followerActor = this;
                this.enabled = false;
                break;
            }
        }
        // Values 19 to 40 are barriers whatever the flag bit said; updateBehavior treats every
        // animId above 18 through its barrier branch.
        if (this.animId > 18 && this.animId < 41) {
            this.barrier = true;
        }
    }

    /**
     * Draws at a screen position given directly, without camera or drawOffsetY.
     */
    public final void drawAbsolute(final GameGraphics gameGraphics, final int x, final int y) {
        if (this.visible) {
            this.animation.draw(gameGraphics, x, y, this.flipX, this.flipY,
                    this.curFrame);
        }
    }

    /**
     * Tests a rectangle against the hitbox first, then against the animation's bounding box placed
     * at the position and mirrored when flipped: minX -10 and maxX 20 at posX 100 with flipX span
     * 80 to 110.
     */
    public final boolean collidesRect(final int x, final int y, final int width, final int height) {
        boolean hit = GameUtil.overlaps(this.posX + this.boxLeft, this.posY
                + this.boxTop, this.posX + this.boxRight, this.posY
                + this.boxBottom, x, y, x + width, y + height);
        if (!hit) {
            final int left = this.flipX ? (this.posX - this.animation.getMaxX())
                    : (this.posX + this.animation.getMinX());
            final int right = this.flipX ? (this.posX - this.animation.getMinX())
                    : (this.posX + this.animation.getMaxX());
            final int top = this.flipY ? (this.posY - this.animation.getMaxY())
                    : (this.posY + this.animation.getMinY());
            final int bottom = this.flipY ? (this.posY - this.animation.getMinY())
                    : (this.posY + this.animation.getMaxY());
            hit = GameUtil.overlaps(left, top, right, bottom, x, y, x + width,
                    y + height);
        }
        return hit;
    }

    /**
     * Applies one velocity step. phyLayer is sampled before the step for the target and animId 5,
     * and only the target is clamped so its hitbox stays inside the world: boxLeft -7 and boxRight
     * 7 in a world 320 wide limit posX to 7..313.
     */
    public void move() {
        final GameScene scene = GameMain.getScene();
        if (this == scene.getTarget() || this.animId == 5) {
            final int tileX = GameUtil.clamp(this.posX / scene.tileMap.tileWidth, 0,
                    scene.tileMap.colCount - 1);
            final int tileY = GameUtil.clamp(this.posY / scene.tileMap.tileHeight, 0,
                    scene.tileMap.rowCount - 1);
            this.phyLayer = scene.tileMap.tileData[tileX + tileY * scene.tileMap.colCount];
        }
        this.prePosX = this.posX;
        this.prePosY = this.posY;
        this.posX += this.velX;
        this.posY += this.velY;
        if (this == scene.getTarget()) {
            this.posX = GameUtil.clamp(this.posX, 0 - this.boxLeft, scene.worldWidth - this.boxRight);
            this.posY = GameUtil.clamp(this.posY, 0 - this.boxTop, scene.worldHeight - this.boxBottom);
        }
    }

    public final void setPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public final void changeAction(final int action) {
        this.setAction(action, false);
    }

    /**
     * Drops the walking offset: actions 4 to 7 map to 0 to 3, so 6 becomes 2.
     */
    public void setDefaultAction() {
        this.setAction(this.curAction % 4, false);
    }

    /**
     * Makes this actor trail referenceActor two recorded steps behind. A hidden follower is first
     * shown and reset through copyStateFrom. The first two calls only record; later, while the
     * reference moves, each call applies the oldest snapshot and overwrites that slot with the
     * reference's current state. Recording A and B, then at C the follower moves to A and the slot
     * holds C; the next call moves it to B. While the reference stands still nothing is recorded.
     */
    public final void followMaster() {
        if (!this.visible) {
            this.visible = true;
            this.copyStateFrom(this.referenceActor);
            this.setAction(this.referenceActor.curAction % 8, false);
        }
        if (this.historyCount < 2) {
            this.history[this.historyWriteIndex][0] = this.referenceActor.posX;
            this.history[this.historyWriteIndex][1] = this.referenceActor.posY;
            this.history[this.historyWriteIndex][2] = this.referenceActor.viewLayer;
            this.history[this.historyWriteIndex][3] = this.referenceActor.curAction % 8;
            this.history[this.historyWriteIndex][4] = (this.referenceActor.actionCycle ? 1 : 0);
            this.historyWriteIndex = (this.historyWriteIndex + 1) % 2;
            ++this.historyCount;
        } else {
            this.velX = this.referenceActor.velX;
            this.velY = this.referenceActor.velY;
            if (this.referenceActor.velX != 0 || this.referenceActor.velY != 0) {
                // Read before write: after the two initial records the read and write indices
                // point at the same slot.
                this.posX = this.history[this.historyReadIndex][0];
                this.posY = this.history[this.historyReadIndex][1];
                this.viewLayer = this.history[this.historyReadIndex][2];
                this.actionCycle = (this.history[this.historyReadIndex][4] == 1);
                this.setAction(this.history[this.historyReadIndex][3], false);
                this.history[this.historyWriteIndex][0] = this.referenceActor.posX;
                this.history[this.historyWriteIndex][1] = this.referenceActor.posY;
                this.history[this.historyWriteIndex][2] = this.referenceActor.viewLayer;
                this.history[this.historyWriteIndex][3] = this.referenceActor.curAction % 8;
                this.history[this.historyWriteIndex][4] = (this.referenceActor.actionCycle ? 1 : 0);
                this.historyWriteIndex = (this.historyWriteIndex + 1) % 2;
                this.historyReadIndex = (this.historyReadIndex + 1) % 2;
            } else {
                // Stopped reference: stay in place and fall back to the idle version of the
                // current action.
                this.setDefaultAction();
            }
        }
    }

    /**
     * Advances the current action by one tick. Each entry's bits from 10 up give how many calls it
     * lasts: entry (3 << 10) | 12 shows frame 12 for three calls, and a duration of 0 advances
     * every call. Past the last entry actionOver is set, then playback wraps to the first entry
     * when actionCycle is true and paused false, otherwise holds the last.
     */
    public final void updateFrame() {
        if (this.curAction < this.animation.frameParts.length) {
            // Clamp covers an index left past the end after the action or animation changed.
            if (this.actionFrameIndex >= this.animation.frameParts[this.curAction].length) {
                this.actionFrameIndex = this.animation.frameParts[this.curAction].length - 1;
            }
            ++this.frameTime;
            // 低10位为帧号，其余位为该帧持续时间
            if (this.frameTime >= (this.animation.frameParts[this.curAction][this.actionFrameIndex] & 0xFFFF) >> 10) {
                ++this.actionFrameIndex;
                if (this.actionFrameIndex >= this.animation.frameParts[this.curAction].length) {
                    this.actionOver = true;
                    if (this.actionCycle && !this.paused) {
                        this.actionFrameIndex = 0;
                    } else {
                        this.actionFrameIndex = this.animation.frameParts[this.curAction].length - 1;
                    }
                }
                this.curFrame = (this.animation.frameParts[this.curAction][this.actionFrameIndex] & 0x3FF);
                this.frameTime = 0;
            }
        }
    }

    /**
     * Per-tick logic for enabled actors without a referenceActor, tested in order: the scene
     * target reads keys and moves with tile collision; any animId above 18 reacts to the target
     * touching it on the same layer; the rest switch on animId. Disabled actors and trailers are
     * left untouched.
     */
    public final void updateBehavior() {
        if (this.enabled && this.referenceActor == null) {
            if (this == GameMain.getScene().getTarget()) {
                if (Actor.inputEnabled) {
                    // Velocity is cleared first so releasing every key stops the target on this
                    // tick.
                    this.velX = 0;
                    this.velY = 0;
                    // Key codes 1, 2, 8 and 4 move up, down, left and right; only the first
                    // pressed in that order counts, so no diagonal moves. Actions 5, 4, 6 and 7
                    // are the walking variants that setDefaultAction reduces to 1, 0, 2 and 3.
                    if (GameCanvas.isKeyDown(1) || GameCanvas.isKeyHeld(1)) {
                        this.velX = 0;
                        this.velY = -this.speed;
                        this.actionCycle = true;
                        this.setAction(5, false);
                        this.moveDirection = 0;
                    } else if (GameCanvas.isKeyDown(2) || GameCanvas.isKeyHeld(2)) {
                        this.velX = 0;
                        this.velY = this.speed;
                        this.actionCycle = true;
                        this.setAction(4, false);
                        this.moveDirection = 1;
                    } else if (GameCanvas.isKeyDown(8) || GameCanvas.isKeyHeld(8)) {
                        this.velY = 0;
                        this.velX = -this.speed;
                        this.actionCycle = true;
                        this.setAction(6, false);
                        this.moveDirection = 2;
                    } else if (GameCanvas.isKeyDown(4) || GameCanvas.isKeyHeld(4)) {
                        this.velY = 0;
                        this.velX = this.speed;
                        this.actionCycle = true;
                        this.setAction(7, false);
                        this.moveDirection = 3;
                    } else {
                        this.setDefaultAction();
                    }
                    // While riding, the walk animation is replaced by idle while movement
                    // continues.
                    if (GameMain.riding) {
                        this.setDefaultAction();
                    }
                    // Tile collision runs only after a real step, since it uses the velocity sign
                    // to pick the edge to push.
                    if (this.velX != 0 || this.velY != 0) {
                        this.move();
                        this.resolveTileCollision(true);
                    }
                }
            } else if (this.animId > 18) {
                // Only a touch on the same viewLayer counts; followerActor is placed 30 px above
                // this actor with action 8 forced, and the block is skipped while it is already
                // enabled.
                if (collidesWith(this, GameMain.getScene().getTarget(),
                        true)) {
                    if (!Actor.followerActor.enabled) {
                        Actor.followerActor.setAction(8, true);
                        Actor.followerActor.enabled = true;
                        Actor.followerActor.actionCycle = true;
                        Actor.followerActor.posX = this.posX;
                        Actor.followerActor.posY = this.posY - 30;
                    }
                    // Key code 256 while touching queues the special event stored in
                    // parameters[0].
                    if (GameCanvas.isKeyDown(256)) {
                        final short eventId = this.parameters[0];
                        GameMain.getScene().queueSpecialEvent(eventId);
                    }
                }
            } else {
                switch (this.animId) {
                    // Touching animId 13 requests a level change with parameters 0, 1 and 2 as
                    // arguments.
                    case 13: {
                        if (collidesWith(this, GameMain.getScene().getTarget(),
                                false)) {
                            GameMain.setPendingLevel(this.parameters[0], this.parameters[1],
                                    this.parameters[2]);
                            break;
                        }
                        break;
                    }
                    // Places this actor on the target by its moveDirection: up +7,-23 on layer 2,
                    // down +7,-20, left -15,-20, right +12,-20, each shifted by the target's
                    // drawOffsetY; any direction but up uses layer 3.
                    case 16: {
                        if (Actor.attachedActor == null) {
                            break;
                        }
                        if (GameMain.getScene().getTarget().moveDirection == 0) {
                            this.viewLayer = 2;
                            this.posX = GameMain.getScene().getTarget().posX + 7;
                            this.posY = GameMain.getScene().getTarget().posY - 23 + GameMain.getScene().getTarget().drawOffsetY;
                        } else {
                            this.viewLayer = 3;
                        }
                        if (GameMain.getScene().getTarget().moveDirection == 1) {
                            this.posX = GameMain.getScene().getTarget().posX + 7;
                            this.posY = GameMain.getScene().getTarget().posY - 20 + GameMain.getScene().getTarget().drawOffsetY;
                        }
                        if (GameMain.getScene().getTarget().moveDirection == 2) {
                            this.posX = GameMain.getScene().getTarget().posX - 15;
                            this.posY = GameMain.getScene().getTarget().posY - 20 + GameMain.getScene().getTarget().drawOffsetY;
                        }
                        if (GameMain.getScene().getTarget().moveDirection == 3) {
                            this.posX = GameMain.getScene().getTarget().posX + 12;
                            this.posY = GameMain.getScene().getTarget().posY - 20 + GameMain.getScene().getTarget().drawOffsetY;
                            break;
                        }
                        break;
                    }
                    // Runs every tick: while riding it sits on the target and lifts the target's
                    // drawing 25 px; otherwise it resets that offset to 0 and parks at -100,-100.
                    case 9: {
                        if (GameMain.riding) {
                            this.posX = GameMain.getScene().getTarget().posX;
                            this.posY = GameMain.getScene().getTarget().posY;
                            GameMain.getScene().getTarget().drawOffsetY = -25;
                            break;
                        }
                        GameMain.getScene().getTarget().drawOffsetY = 0;
                        this.posX = -100;
                        this.posY = -100;
                        break;
                    }
                    // parameters hold the flag id (0), item type (1) and count (2). Key 256 in
                    // action 0 switches to action 1, sets the flag readFrom checks, applies the
                    // item effect and shows a notice with count and item name; in action 1 the
                    // same key shows a fixed notice only.
                    case 18: {
                        if (collidesWith(this, GameMain.getScene().getTarget(),
                                false)) {
                            if (this.curAction == 0) {
                                if (GameCanvas.isKeyDown(256)) {
                                    final short itemType = this.parameters[1];
                                    final short flagId = this.parameters[0];
                                    final short count = this.parameters[2];
                                    this.setAction(1, false);
                                    GameMain.getScene().setFlag(flagId);
                                    final Item item = new Item(itemType, 1);
                                    Mate.applyItemEffect(item.itemId, count);
                                    GameScreen.showNotice(new StringBuffer().append("获得").append(count).append("个")
                                            .append(item.name).toString());
                                }
                                break;
                            }
                            if (GameCanvas.isKeyDown(256)) {
                                GameScreen.showNotice("宝箱是空的");
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    // Hidden: stay still and reappear after 400 ticks. Visible: step, stay inside
                    // the patrol segment while asleep, bounce off tiles, and on touching the
                    // target hide and, unless UnlockRewardMenu.isReady() returns true, queue its
                    // parameters as a scene command. Otherwise the view box decides between
                    // chasing and patrolling.
                    case 5: {
                        if (!this.visible) {
                            this.velX = 0;
                            this.velY = 0;
                            ++this.rebornTimer;
                            if (this.rebornTimer >= 400) {
                                this.visible = true;
                                break;
                            }
                            break;
                        } else {
                            this.move();
                            // Clamping while asleep lands the actor exactly on startX/endX or
                            // startY/endY, which the equality test further down needs to turn it
                            // around.
                            if (!this.isWake) {
                                this.posX = GameUtil.clamp(this.posX, this.startX, this.endX);
                                this.posY = GameUtil.clamp(this.posY, this.startY, this.endY);
                            }
                            // A tile hit flips velocity only along the patrol axis, even while
                            // chasing.
                            if (this.resolveTileCollision(false)) {
                                if (this.isDirX) {
                                    this.velX = -this.velX;
                                } else {
                                    this.velY = -this.velY;
                                }
                            }
                            if (this.visible && collidesWith(this, GameMain.getScene().getTarget(),
                                    false)) {
                                GameMain.getRecords();
                                if (!UnlockRewardMenu.isReady()) {
                                    final int[] array = new int[this.parameters.length];
                                    for (int k = 0; k < this.parameters.length; ++k) {
                                        array[k] = this.parameters[k];
                                    }
                                    GameMain.getScene().queueCommand(array);
                                }
                                this.rebornTimer = 0;
                                this.visible = false;
                                break;
                            } else {
                                final Actor target = GameMain.getScene().getTarget();
                                final int viewLeft = this.posX + this.viewBoxLeft;
                                final int viewTop = this.posY + this.viewBoxTop;
                                final int viewRight = this.posX + this.viewBoxRight;
                                final int viewBottom = this.posY + this.viewBoxBottom;
                                final int targetLeft = target.posX + target.boxLeft;
                                final int targetTop = target.posY + target.boxTop;
                                final int targetRight = target.posX + target.boxRight;
                                final int targetBottom = target.posY + target.boxBottom;
                                if (GameUtil.overlaps(viewLeft, viewTop, viewRight, viewBottom, targetLeft, targetTop,
                                        targetRight, targetBottom)) {
                                    // Waking widens the view box by half and raises speed to 6, so
                                    // the target must get farther away to escape than to be
                                    // noticed.
                                    if (!this.isWake) {
                                        this.isWake = true;
                                        this.viewBoxLeft = this.viewBoxLeft * 3 / 2;
                                        this.viewBoxTop = this.viewBoxTop * 3 / 2;
                                        this.viewBoxRight = this.viewBoxRight * 3 / 2;
                                        this.viewBoxBottom = this.viewBoxBottom * 3 / 2;
                                        this.speed = 6;
                                    }
                                    final int dx = this.posX - GameMain.getScene().getTarget().posX;
                                    final int dy = this.posY - GameMain.getScene().getTarget().posY;
                                    final int absDx = Math.abs(dx);
                                    final int absDy = Math.abs(dy);
                                    int speedX = this.speed;
                                    int speedY = this.speed;
                                    // 按距离比例把速度分配到两个方向
                                    if (absDx != 0 || absDy != 0) {
                                        // Speed is split in proportion to the distances and the
                                        // parts always add up to speed: dx 30, dy -10 and speed 6
                                        // give speedX 4 and speedY 2, and the signs point toward
                                        // the target, here velX -4 and velY +2.
                                        speedX = this.speed * absDx / (absDx + absDy);
                                        speedY = this.speed - speedX;
                                    }
                                    this.velX = ((dx > 0) ? -1 : 1) * speedX;
                                    this.velY = ((dy > 0) ? -1 : 1) * speedY;
                                    break;
                                } else {
                                    // Losing the target shrinks the box back, drops speed to 2 and
                                    // starts a new patrol around where the chase ended.
                                    if (this.isWake) {
                                        this.isWake = false;
                                        this.viewBoxLeft = this.viewBoxLeft * 2 / 3;
                                        this.viewBoxTop = this.viewBoxTop * 2 / 3;
                                        this.viewBoxRight = this.viewBoxRight * 2 / 3;
                                        this.viewBoxBottom = this.viewBoxBottom * 2 / 3;
                                        this.speed = 2;
                                        this.randomizePatrol();
                                    }
                                    // Turns around when the patrol-axis coordinate sits exactly on
                                    // a bound.
                                    if (this.isDirX) {
                                        if (this.posX == this.startX || this.posX == this.endX) {
                                            this.velX = -this.velX;
                                            break;
                                        }
                                        break;
                                    } else {
                                        if (this.posY == this.startY || this.posY == this.endY) {
                                            this.velY = -this.velY;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // animId 7 is driven entirely by updateMovement.
                    case 7: {
                        this.updateMovement();
                        break;
                    }
                    // Follows ScriptRunner.variables at parameters[0]+9: 0 shows action 1, 1 shows
                    // action 0, 2 disables the actor so this stops running; other values leave it
                    // unchanged.
                    case 17: {
                        if (ScriptRunner.variables[this.parameters[0] + 9] == 0) {
                            this.setAction(1, false);
                        }
                        if (ScriptRunner.variables[this.parameters[0] + 9] == 1) {
                            this.setAction(0, false);
                        }
                        if (ScriptRunner.variables[this.parameters[0] + 9] == 2) {
                            this.enabled = false;
                            break;
                        }
                        break;
                    }
                    // While the target touches it in action 0, queues the event in parameters[0]
                    // when the variable indexed by parameters[1] equals parameters[2]; this
                    // repeats on every tick the condition holds.
                    case 4: {
                        if (collidesWith(this, GameMain.getScene().getTarget(),
                                false)) {
                            if (this.curAction == 0) {
                                final short eventId = this.parameters[0];
                                final short varIdx = this.parameters[1];
                                final short value = this.parameters[2];
                                if (ScriptRunner.variables[varIdx] == value) {
                                    GameMain.getScene().queueSpecialEvent(eventId);
                                    break;
                                }
                                break;
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                    // Disables the actor after one pass of its action; since actionOver is set
                    // even for looping actions, the forced action 8 from a barrier touch plays
                    // once and the actor then waits for the next touch.
                    case 6: {
                        if (this.actionOver) {
                            this.enabled = false;
                            this.actionCycle = true;
                            break;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * True once the current action has run through its last entry since the last setAction that
     * had frames.
     */
    public final boolean isActionOver() {
        return this.actionOver;
    }

    /**
     * Debug dump of identity, flags, position, box, motion, animation and patrol state in one
     * string.
     */
    @Override
    public String toString() {
        return
                new StringBuffer().append("Actor{").append("actorID=").append(this.actorId).append("anim=")
                        .append(this.animation).append("animID=").append(this.animId).append("flipX=")
                        .append(this.flipX).append("flipY=").append(this.flipY).append("enable=").append(this.enabled)
                        .append("barrier=").append(this.barrier).append("visible=").append(this.visible)
                        .append("parameters=").append(this.parameters).append("posX=").append(this.posX).append("posY=")
                        .append(this.posY).append("prePosX=").append(this.prePosX).append("prePosY=")
                        .append(this.prePosY).append("viewLayer=").append(this.viewLayer).append("vel=")
                        .append(this.speed).append("vX=").append(this.velX).append("vY=").append(this.velY)
                        .append("activeBox0=").append(this.boxLeft).append("activeBox1=").append(this.boxTop)
                        .append("activeBox2=").append(this.boxRight).append("activeBox3=").append(this.boxBottom)
                        .append("isMoving=").append(this.moving).append("destX=").append(this.destX)
                        .append("destY=").append(this.destY).append("curAction=").append(this.curAction)
                        .append("curAFrame=").append(this.actionFrameIndex).append("curFrame=").append(this.curFrame)
                        .append("curFrameTime=").append(this.frameTime).append("actionCycle=")
                        .append(this.actionCycle).append("actionOver=").append(this.actionOver)
                        .append("timerToReborn=").append(this.rebornTimer).append("startX=").append(this.startX)
                        .append("startY=").append(this.startY).append("endX=").append(this.endX)
                        .append("endY=").append(this.endY).append("isDirX=").append(this.isDirX).append("isWake=")
                        .append(this.isWake).append("viewBox0=").append(this.viewBoxLeft).append("viewBox1=")
                        .append(this.viewBoxTop).append("viewBox2=").append(this.viewBoxRight).append("viewBox3=")
                        .append(this.viewBoxBottom).append("phyLayer=").append(this.phyLayer)
                        .append('}').toString();
    }

}
