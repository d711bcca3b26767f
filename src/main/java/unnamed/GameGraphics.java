/*
 * Wraps a Graphics object so callers draw in a space shifted by translateX and translateY, which
 * the draw methods add just before calling the underlying graphics. Images, strings and digit
 * strips are placed by anchor bits: the anchored methods check the anchor with isValidAnchor,
 * shift x and y themselves, then draw with anchor 20, so the underlying call applies no alignment
 * of its own. Flip flags go through combineFlags into drawTransformed, which uses drawRegion for
 * flips or partial sources. clipRect and setOrigin return the previous clip or origin for later
 * restoring, and the transition animation keeps its frames and position in static fields, so all
 * instances share one run.
 */
package unnamed;

/**
 * Graphics wrapper with translation, anchored drawing of images, text and
 * rectangles, sprite region blitting and an animated frame sequence.
 */
public final class GameGraphics {
    // Animation state shared across all instances.
    private static int frameTick;
    /**
     * True while no run is in progress; starts true so the first animateFrames call begins a run.
     */
    private static boolean runFinished;
    private static int frameIndex;
    /**
     * Built lazily by animateFrames and set back to null when a run ends, so the next run rebuilds
     * them with that call's color.
     */
    private static GameImage[] animationFrames;
    /**
     * Counts constructed wrappers; it is only reported by toString.
     */
    private static int instanceCount;

    static {
        frameTick = 0;
        runFinished = true;
        frameIndex = 0;
        animationFrames = null;
        instanceCount = 0;
    }

    private Graphics graphics;
    private int translateX;
    private int translateY;
    private BitmapFont font;

    public GameGraphics(Graphics graphics) {
        translateX = 0;
        translateY = 0;
        // Checked before the font lookup, so a null graphics fails with nothing counted in
        // instanceCount.
        if (graphics == null) {
            throw new NullPointerException();
        }
        this.graphics = graphics;
        BitmapFont font = BitmapFont.getInstance();
        // The native font is installed only when BitmapFont has one; otherwise drawString and
        // drawChar render through BitmapFont.drawText.
        if (font.getFontImpl() != null) {
            this.graphics.setFont(font.getFontImpl());
        }
        this.font = font;
        instanceCount++;
    }

    @Override
    public final String toString() {
        return new StringBuffer()
                .append("[Graphics] Color:").append(graphics.getColor())
                .append(" TranslateX:").append(translateX)
                .append(" TranslateY:").append(translateY)
                .append(" ClipX:").append(getClipX())
                .append(" ClipY:").append(getClipY())
                .append(" ClipWidth:").append(graphics.getClipWidth())
                .append(" ClipHeight:").append(graphics.getClipHeight())
                .append(" Font:").append(font)
                .append(" GrayScale:").append(graphics.getGrayScale())
                .append(" StrokeStyle:").append(graphics.getStrokeStyle())
                .append(" NumberOfInstance:").append(instanceCount)
                .toString();
    }

    public final int getTranslateX() {
        return translateX;
    }

    public final int getTranslateY() {
        return translateY;
    }

    public final BitmapFont getFont() {
        return font;
    }

    private int getClipX() {
        // Converts the device clip origin into this wrapper's coordinates by removing the
        // translation.
        return graphics.getClipX() - translateX;
    }

    private int getClipY() {
        return graphics.getClipY() - translateY;
    }

    /**
     * Encodes the two flips as 0 none, 1 flipX only, 2 flipY only and 3 both; drawTransformed maps
     * these codes to drawRegion modes.
     */
    private static int combineFlags(boolean flipX, boolean flipY) {
        if (!flipX && !flipY) return 0;
        if (flipX && !flipY) return 1;
        if (!flipX && flipY) return 2;
        return 3;
    }

    public final int swapColor(int newColor) {
        // Returns the previous color so a caller can restore it with another swapColor call.
        int old = graphics.getColor();
        graphics.setColor(newColor);
        return old;
    }

    public final int getColor() {
        return graphics.getColor();
    }

    private void drawTransformed(GameImage image, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
        // Anchor 0 means 20, top-left, where neither axis is shifted; bit 8 shifts left by the
        // full width, bit 1 by half, and for y bit 32 shifts up by the full height, bit 2 by half.
        if (anchor == 0) {
            anchor = 20;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }
        // The shift uses the source region size, not the whole image, so an anchored frame of a
        // sprite sheet aligns on the frame itself.
        if ((anchor & 4) != 4) {
            if ((anchor & 8) == 8) {
                x -= srcW;
            } else if ((anchor & 1) == 1) {
                x -= srcW >> 1;
            }
        }
        if ((anchor & 16) != 16) {
            if ((anchor & 32) == 32) {
                y -= srcH;
            } else if ((anchor & 2) == 2) {
                y -= srcH >> 1;
            }
        }
        // An unflipped draw of the whole image takes the plain drawImage path and skips
        // drawRegion.
        if (transform == 0 && srcX == 0 && srcY == 0 && srcW == image.getWidth() && srcH == image.getHeight()) {
            graphics.drawImage(image.getImage(), x + translateX, y + translateY, 20);
            return;
        }
        Graphics g = graphics;
        Image img = image.getImage();
        int mode;
        // The callers in this class pass combineFlags results, so only cases 0 to 3 are reached
        // from here; any code outside 0 to 7 throws.
        switch (transform) {
            case 0: mode = 0; break;
            case 1: mode = 2; break;
            case 2: mode = 1; break;
            case 3: mode = 3; break;
            case 4: mode = 5; break;
            case 5: mode = 7; break;
            case 6: mode = 4; break;
            case 7: mode = 6; break;
            default: throw new IllegalArgumentException();
        }
        // Translation is added only here, after the anchor shift, and anchor 20 keeps drawRegion
        // from shifting again.
        g.drawRegion(img, srcX, srcY, srcW, srcH, mode, x + translateX, y + translateY, 20);
    }

    // Horizontal and vertical parts of the anchor must each be a single bit.
    private static boolean isValidAnchor(int a) {
        boolean ok;
        int v;
        if (a == 20 || a == 0) {
            ok = true;
        } else {
            ok = false;
            // 0x32 selects the vertical bits 32, 16 and 2, and v & (v - 1) is zero only when
            // exactly one is set; 0xd below does the same for horizontal bits 8, 4 and 1. Example:
            // 36 is 32|4 and passes, while 1 alone fails because no vertical bit is set.
            v = a & 0x32;
            if (v != 0 && (v & (v - 1)) == 0) {
                ok = true;
            }
            if (ok) {
                ok = false;
                v = a & 0xd;
                if (v != 0 && (v & (v - 1)) == 0) {
                    ok = true;
                }
            }
        }
        return ok;
    }

    public final int drawRectSetColor(int x, int y, int w, int h, int newColor) {
        // Returns the previous color and leaves newColor set, as drawStringSetColor does.
        int old = swapColor(newColor);
        drawRectOutline(x, y, w, h);
        return old;
    }

    public final int drawStringSetColor(String s, int x, int y, int anchor, int newColor) {
        int old = swapColor(newColor);
        drawString(s, x, y, anchor);
        return old;
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        int sx = translateX + x1;
        int sy = translateY + y1;
        int ex = translateX + x2;
        int ey = translateY + y2;
        graphics.drawLine(sx, sy, ex, ey);
    }

    public final void drawImageCentered(GameImage image) {
        // Anchor 3 (1|2) centers the image on the screen midpoint.
        drawImageAt(image, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3);
    }

    /**
     * Draws the four edges of a w by h box but leaves out the corner pixels. Example: w 10, h 5 at
     * (0,0) gives the top from x 1 to 8, the right at x 9 for y 1 to 3, the bottom back from 8 to
     * 1 at y 4, and the left at x 0 for y 3 to 1.
     */
    private void drawFrame(int x, int y, int w, int h, int style) {
        int rw = w - 1;
        int rh = h - 1;
        drawLine(x + 1, y, x + rw - 1, y);
        drawLine(x + rw, y + 1, x + rw, y + rh - 1);
        drawLine(x + rw - 1, y + rh, x + 1, y + rh);
        drawLine(x, y + rh - 1, x, y + 1);
    }

    public final void drawFrameSprites(GameImage image, int style) {
        // Tiles the image into fixed rectangles: rows at y 83 and 114, columns at x 22 and 151,
        // and the 128 by 30 interior from (23,84), all relative to the current translation.
        drawImageTiled(image, 23, 83, 128, 1);
        drawImageTiled(image, 23, 114, 128, 1);
        drawImageTiled(image, 22, 84, 1, 30);
        drawImageTiled(image, 151, 84, 1, 30);
        drawImageTiled(image, 23, 84, 128, 30);
    }

    public final void drawImageAt(GameImage image, int x, int y, int anchor) {
        drawImageFlagged(image, false, false, x, y, anchor);
    }

    public final void drawImageTiled(GameImage image, int clipX, int clipY, int clipW, int clipH) {
        // Tile counts round up: clipW 128 with a 10 pixel image gives 127/10 + 1 = 13 tiles
        // covering 130 pixels, and the clip trims the extra 2.
        int cols = ((clipW - 1) / image.getWidth()) + 1;
        int rows = ((clipH - 1) / image.getHeight()) + 1;
        // The clip is narrowed to the tiled area for the loop, then the saved clip is restored so
        // later drawing is unaffected.
        int[] saved = clipRect(clipX, clipY, clipW, clipH);
        // The outer loop runs over columns and the inner over rows, despite the variable names;
        // each tile is top-left anchored at its grid position.
        for (int r = 0; r < cols; r++) {
            for (int c = 0; c < rows; c++) {
                drawImageFlagged(image, false, false,
                        clipX + image.getWidth() * r,
                        clipY + image.getHeight() * c, 20);
            }
        }
        restoreClip(saved);
    }

    public final void drawImageRegion(GameImage image, int cols, int col, int x, int y, int anchor) {
        drawImageSubregion(image, cols, 1, col, 0, false, false, x, y, anchor);
    }

    public final void drawImageSubregion(GameImage image, int frameW, int frameH, int col, int row, boolean flipX, boolean flipY, int x, int y, int anchor) {
        // frameW and frameH are frame counts, not sizes: a 64 pixel wide image with frameW 4 gives
        // 16 pixel cells, so col 2 starts at source x 32; any remainder pixels at the right or
        // bottom are never drawn.
        int sw = image.getWidth() / frameW;
        int sh = image.getHeight() / frameH;
        drawImageSubregionFlag(image, col * sw, row * sh, sw, sh, flipX, flipY, x, y, anchor);
    }

    public final void drawImageText(GameImage image, String text, int[] metrics, int x, int y, int anchor) {
        // Each entry of digits selects a cell of a horizontal strip: source x is cellW times the
        // digit, and every cell starts at source y 0.
        int[] digits = GameUtil.charsToDigits(text);
        if (anchor == 0) {
            anchor = 20;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }
        int cellW = metrics[0];
        int cellH = metrics[1];
        int stepX = metrics[2];
        // Alignment uses the total advance, not cell widths: 3 digits with stepX 8 give width 24,
        // so right anchor 8 moves x back by 24 and center anchor 1 by 12.
        int width = stepX * digits.length;
        if ((anchor & 4) != 4) {
            if ((anchor & 8) == 8) {
                x -= width;
            } else if ((anchor & 1) == 1) {
                x -= width >> 1;
            }
        }
        if ((anchor & 16) != 16) {
            if ((anchor & 32) == 32) {
                y -= cellH;
            } else if ((anchor & 2) == 2) {
                y -= cellH >> 1;
            }
        }
        for (int i = 0; i < digits.length; i++) {
            // Each cell is drawn with anchor 20 because the whole string was already aligned
            // above.
            drawImageSubregionFlag(image, cellW * digits[i], 0, cellW, cellH, false, false, i * stepX + x, y, 20);
        }
    }

    public final void drawImageFlagged(GameImage image, boolean flipX, boolean flipY, int x, int y, int anchor) {
        int transform = combineFlags(flipX, flipY);
        if (anchor == 0) {
            anchor = 20;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }
        if ((anchor & 4) != 4) {
            if ((anchor & 8) == 8) {
                // Unlike drawTransformed, alignment here uses the full image width and height.
                x -= image.getWidth();
            } else if ((anchor & 1) == 1) {
                x -= image.getWidth() >> 1;
            }
        }
        if ((anchor & 16) != 16) {
            if ((anchor & 32) == 32) {
                y -= image.getHeight();
            } else if ((anchor & 2) == 2) {
                y -= image.getHeight() >> 1;
            }
        }
        if (transform == 0) {
            graphics.drawImage(image.getImage(), translateX + x, translateY + y, 20);
        } else {
            // Anchor 20 is passed so drawTransformed does not shift x and y a second time.
            drawTransformed(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
        }
    }

    public final void drawStringCentered(String s, int newColor) {
        drawStringSetColor(s, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3, newColor);
    }

    public final void drawStringAnchored(String s, int x, int y, int w, int h, int newColor) {
        // The color set here is left in place; nothing restores the previous one.
        swapColor(newColor);
        drawStringCentered2(s, x, y, w, h);
    }

    public final void drawStringAt(String s, int x, int y, int w, int h, int[] metrics) {
        // Centers the text horizontally in the box and places it 15 pixels below y; metrics[0]
        // becomes the fill color and metrics[1] the outline color via drawStringBox.
        drawStringBox(s, x + (w >> 1), y + 15, 3, metrics);
    }

    public final void drawStringBox(String s, int x, int y, int anchor, int[] metrics) {
        drawStringOutlined(s, x, y, anchor, metrics[0], metrics[1]);
    }

    public final void drawSoftKeyLabels(String leftLabel, String rightLabel, int x, int y, int w, int h, int margin) {
        String left = leftLabel;
        String right = rightLabel;
        // In alt mode the labels change sides before drawing.
        if (GameCanvas.isAltMode()) {
            right = leftLabel;
            left = rightLabel;
        }
        if (left != null) {
            // Anchor 36 (32|4) is bottom-left and 40 (32|8) bottom-right, both inset by margin
            // from the box corners; a null label is skipped.
            drawString(left, x + margin, y + h - margin, 36);
        }
        if (right != null) {
            drawString(right, x + w - margin, y + h - margin, 40);
        }
    }

    public final boolean animateFrames(boolean reverse, int color) {
        // Frames are built only when GameScreen.hasTransitions() is true; eleven 32 by 32 RGB
        // images are made from one shared pixel buffer refilled for each frame.
        if (GameScreen.hasTransitions() && animationFrames == null) {
            int[] pixelData = new int[1024];
            animationFrames = new GameImage[11];
            for (int i = 0; i < animationFrames.length; i++) {
                GameUtil.fillColor(pixelData, i * 11, color);
                animationFrames[i] = GameImage.createRGBImage(pixelData, 32, 32, true);
            }
        }
        if (animationFrames == null) {
            // With no frames there is nothing to animate, so the call reports the run as already
            // finished.
            return true;
        }
        // runFinished being true means the last run ended, so a new one starts: at frame 0 when
        // reverse is set and at the last frame otherwise.
        if (runFinished) {
            if (reverse) {
                frameIndex = 0;
            } else {
                frameIndex = animationFrames.length - 1;
            }
            runFinished = false;
        }
        // The 32 by 32 frame is tiled over the whole screen.
        drawImageAtOrigin(animationFrames[frameIndex]);
        frameTick++;
        if (frameTick > 0) {
            frameTick = 0;
            if (reverse) {
                frameIndex++;
                // Since the index moves every call, a run lasts 11 calls: forward from 0 it passes
                // the end after drawing frame 10, and backward from 10 it goes below 0 after
                // drawing frame 0, so true is returned on the call that draws the last frame.
                if (frameIndex >= animationFrames.length) {
                    runFinished = true;
                }
            } else {
                frameIndex--;
                if (frameIndex < 0) {
                    runFinished = true;
                }
            }
        }
        if (runFinished) {
            animationFrames = null;
        }
        return runFinished;
    }

    public final void drawChar(char c, int x, int y, int anchor) {
        // The check uses the constant 6 (4|2): x is used as the left edge and y as the vertical
        // center, as drawString does for anchor 6.
        if (!isValidAnchor(6)) throw new IllegalArgumentException();
        int sy = y - font.getAscent() - (font.getFontSize() >> 1);
        int sx = translateX + x;
        sy += translateY;
        if (font.hasFontImpl()) {
            graphics.drawChar(c, sx, sy, 20);
        } else {
            BitmapFont.drawText(graphics, String.valueOf(c), sx, sy);
        }
    }

    public final void drawImageAtOrigin(GameImage image) {
        drawImageTiled(image, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    public final void drawImageOffset(GameImage image, int x, int y, int offsetX) {
        // Centers the image (anchor 3) at x + 75 horizontally and half of offsetX below y.
        drawImageAt(image, x + 75, (offsetX >> 1) + y, 3);
    }

    public final void drawImageSubregionFlag(GameImage image, int srcX, int srcY, int srcW, int srcH, boolean flipX, boolean flipY, int destX, int destY, int anchor) {
        int transform = combineFlags(flipX, flipY);
        drawTransformed(image, srcX, srcY, srcW, srcH, transform, destX, destY, anchor);
    }

    public final void drawImageTextRight(GameImage image, String text, int[] metrics, int x, int y, int digitCount) {
        int[] digits = GameUtil.charsToDigits(text);
        int cellW = metrics[0];
        int cellH = metrics[1];
        int stepX = metrics[2];
        // Placement ignores the text length: x 100, stepX 8 and digitCount 3 give 100 - 4 - 32 =
        // 64 as the left of the first cell.
        int startX = x - (stepX >> 1) - ((digitCount + 1) * stepX);
        for (int i = 0; i < digits.length; i++) {
            drawImageSubregionFlag(image, cellW * digits[i], 0, cellW, cellH, false, false, i * stepX + startX, y, 20);
        }
    }

    // -----------------------------------------------------------------------
    // Text helpers
    // -----------------------------------------------------------------------

    public final void drawString(String s) {
        // Anchor 3 centers the text on the screen midpoint.
        drawString(s, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3);
    }

    public final void drawString(String s, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = 20;
        } else if (!isValidAnchor(anchor)) {
            throw new IllegalArgumentException();
        }
        if ((anchor & 4) != 4) {
            if ((anchor & 8) == 8) {
                x -= font.stringWidth(s);
            } else if ((anchor & 1) == 1) {
                x -= font.stringWidth(s) >> 1;
            }
        }
        // The vertical position starts at y minus the font ascent; bottom anchor 32 subtracts the
        // full font size and center anchor 2 half of it, so y 50 with ascent 10 and size 12
        // centered gives 34.
        int sy = y - font.getAscent();
        if ((anchor & 16) != 16) {
            if ((anchor & 32) == 32) {
                sy -= font.getFontSize();
            } else if ((anchor & 2) == 2) {
                int baseHeight = font.getFontSize();
                sy -= baseHeight >> 1;
            }
        }
        int sx = x;
        sx += translateX;
        sy += translateY;
        // The native font path draws at the computed top-left point; otherwise BitmapFont renders
        // the same point.
        if (font.hasFontImpl()) {
            graphics.drawString(s, sx, sy, 20);
        } else {
            BitmapFont.drawText(graphics, s, sx, sy);
        }
    }

    public final void drawStringCentered2(String s, int x, int y, int w, int h) {
        drawString(s, (w >> 1) + x, (h >> 1) + y, 3);
    }

    public final void drawStringOutlined(String s, int x, int y, int anchor, int fillColor, int outlineColor) {
        // The outline pass draws the text nine times at every one pixel offset around (x, y),
        // including (0,0), before the fill pass draws over the center.
        int[] offsets = {-1, 0, 1};
        swapColor(outlineColor);
        for (int dx = 0; dx < offsets.length; dx++) {
            for (int dy = 0; dy < offsets.length; dy++) {
                drawString(s, offsets[dx] + x, offsets[dy] + y, anchor);
            }
        }
        // The color is left at fillColor afterwards; the outline color is not restored either.
        drawStringSetColor(s, x, y, anchor, fillColor);
    }

    public final int[] setOrigin(int newX, int newY) {
        int[] saved = saveOrigin();
        // The origin is replaced, not added to: setOrigin(5, 5) twice leaves the translation at
        // (5, 5).
        translateX = newX;
        translateY = newY;
        return saved;
    }

    /** Returns the current translate as a 2-element array. */
    private int[] saveOrigin() {
        return new int[]{translateX, translateY};
    }

    /** Sets translate from supplied array, returns the old translate as a 2-element array. */
    public final int[] setOriginArray(int[] tx) {
        int[] saved = saveOrigin();
        // tx must hold at least two values: tx[0] becomes translateX and tx[1] translateY, the
        // same layout setOrigin returns.
        translateX = tx[0];
        translateY = tx[1];
        return saved;
    }

    // -----------------------------------------------------------------------
    // Utility rects
    // -----------------------------------------------------------------------

    public final void drawPoint(int x, int y) {
        // A zero-length line draws a single pixel.
        drawLine(x, y, x, y);
    }

    public final int drawShapeSetColor(int x, int y, int w, int h) {
        int old = swapColor(h);
        drawLine(10, x, y, w);
        return old;
    }

    public final void drawLineSet(int x, int y, int w, int h, int color) {
        swapColor(color);
        // Sets the color permanently and draws the outline with its four corner pixels left out.
        drawFrame(x, y, w, h, 1);
    }

    public final void drawSoftKeys(String leftLabel, String rightLabel) {
        // A 5 pixel margin is used inside the full screen box.
        drawSoftKeyLabels(leftLabel, rightLabel, 0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight(), 5);
    }

    public final int[] restoreClip(int[] rect) {
        // rect holds x, y, width and height in translated coordinates, as clipRect returns; the
        // clip in place before this call is returned.
        return clipRect(rect[0], rect[1], rect[2], rect[3]);
    }

    public final int drawRectFillSetColor(int x, int y, int w, int h, int newColor) {
        int old = swapColor(newColor);
        fillRectOffset(x, y, w, h);
        return old;
    }

    public final void fillScreen(int newColor) {
        swapColor(newColor);
        fillRectOffset(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
    }

    public final int[] clipRect(int x, int y, int w, int h) {
        // The saved clip is held in untranslated coordinates, so passing it back through
        // restoreClip re-applies the current translation.
        int[] saved = {getClipX(), getClipY(), graphics.getClipWidth(), graphics.getClipHeight()};
        int sx = translateX + x;
        int sy = translateY + y;
        // setClip replaces any previous clip, so the following clipRect with the same rectangle
        // leaves exactly this rectangle, not an intersection with the old clip.
        graphics.setClip(sx, sy, w, h);
        graphics.clipRect(sx, sy, w, h);
        return saved;
    }

    public final void drawBorder(int x, int y, int w, int h, int newColor) {
        swapColor(newColor);
        // The four one pixel edges plus the interior fill the whole w by h box except its four
        // corner pixels.
        fillRectOffset(x + 1, y, w - 2, 1);
        fillRectOffset(x + 1, y + h - 1, w - 2, 1);
        fillRectOffset(x, y + 1, 1, h - 2);
        fillRectOffset(x + w - 1, y + 1, 1, h - 2);
        fillRectOffset(x + 1, y + 1, w - 2, h - 2);
    }

    public final void drawRectOutline(int x, int y, int w, int h) {
        int sx = translateX + x;
        int sy = translateY + y;
        // Passes w-1 and h-1 to drawRect, so the far edges sit at x+w-1 and y+h-1, as in
        // drawFrame.
        int ex = w - 1;
        int ey = h - 1;
        graphics.drawRect(sx, sy, ex, ey);
    }

    public final void drawFrameDefault(int x, int y, int w, int h) {
        drawFrame(x, y, w, h, 1);
    }

    public final void fillRectOffset(int x, int y, int w, int h) {
        // Only the translation is applied; width and height pass through unchanged.
        int sx = translateX + x;
        int sy = translateY + y;
        graphics.fillRect(sx, sy, w, h);
    }
}
