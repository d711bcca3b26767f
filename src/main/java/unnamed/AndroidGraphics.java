/*
 * Implements the Graphics drawing calls on an Android Canvas, one built over a Bitmap or one
 * assigned through the public canvas field. Shapes use two anti-aliased paints, stroke and fill,
 * which setColor keeps at one opaque color. Text uses the Paint that FontCache shares per font,
 * and drawString copies the current color into it. The clip is mirrored in fields for the getters:
 * setClip replaces it, clipRect reads the canvas bounds back, and translate shifts it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;

public class AndroidGraphics extends Graphics {

    /**
     * Public so a caller can attach a canvas after the no-argument constructor, which leaves it
     * null; the drawing calls dereference it.
     */
    public Canvas canvas;

    private Bitmap bitmap;

    public AndroidGraphics() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The canvas is reset at once, so drawing starts untranslated with the clip covering the whole
     * bitmap.
     */
    public AndroidGraphics(Bitmap bitmap) {
        this();
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
        initCanvas(canvas);
    }

    private Paint strokePaint;
    private Paint fillPaint;

    private static final DashPathEffect dashEffect = new DashPathEffect(new float[] { 5, 5 }, 0);

    /**
     * Sets the default font and undoes the translation that getTranslateX and getTranslateY
     * report; only a bitmap-backed canvas gets its clip set to the full bitmap. reset calls this
     * on the current canvas.
     */
    private void initCanvas(Canvas canvas) {
        this.canvas = canvas;
        setFont(Font.getDefaultFont());
        // reset canvas
        translate(-getTranslateX(), -getTranslateY());
        if (bitmap != null) {
            setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public final void drawImage(Image image, int x, int y, int anchor) {
        // An empty clip makes drawImage draw nothing.
        if (clipHeight <= 0 || clipWidth <= 0) {
            return;
        }
        if (image == null) {
            return;
        }
        Bitmap bitmap;

        // Mutable and immutable images keep their Bitmap in different classes, so isMutable picks
        // the cast.
        if (image.isMutable()) {
            bitmap = ((MutableBitmapImage) image).bitmap;
        } else {
            bitmap = ((BitmapImage) image).bitmap;
        }
        if (bitmap == null) {
        	Log.w("AndroidDisplayGraphics", "bitmap null");
            return;
        }

        // The anchor is turned into a top-left corner: HCENTER|BOTTOM for a 40x20 bitmap at
        // (100,50) draws at (80,30).
        x -= anchorShiftX(anchor, bitmap.getWidth());
        y -= anchorShiftY(anchor, bitmap.getHeight());
        canvas.drawBitmap(bitmap, x, y, null);
    }

    /** How far HCENTER (1) or RIGHT (8) moves x back for an area this wide. */
    private static int anchorShiftX(int anchor, int width) {
        // HCENTER is tested first, so it wins when both bits are set; a width of 41 gives a shift
        // of 20.
        return (anchor & 1) != 0 ? width / 2 : (anchor & 8) != 0 ? width : 0;
    }

    /** How far VCENTER (2) or BOTTOM (0x20) moves y up for an area this high. */
    private static int anchorShiftY(int anchor, int height) {
        return (anchor & 2) != 0 ? height / 2 : (anchor & 0x20) != 0 ? height : 0;
    }

    private int anchor = 0;

    @Override
    public final int getAnchor() {
        return anchor;
    }

    @Override
    public final void drawString(String str, int x, int y, int anchor) {
    	if (anchor == 0) {
    		// TOP | LEFT
    		anchor = 20;
    	}
    	// drawText treats y as the baseline, so each vertical anchor moves the baseline.
    	// metrics.top is negative, so TOP moves it down: with top -15 and y 10 the baseline is 25.
    	// With no vertical bit, y stays the baseline.
    	if ((anchor & 0x10) != 0) {
    		// TOP
    		y -= fontInfo.metrics.top;
    	} else if ((anchor & 0x20) != 0) {
    		// BOTTOM
    		y -= fontInfo.metrics.bottom;
    	} else if ((anchor & 2) != 0) {
    		// VCENTER
    		y -= fontInfo.metrics.descent;
			// With descent 4 and ascent -13 this nets y + 4, which centers the ascent-to-descent
			// span on y.
			y += (fontInfo.metrics.descent - fontInfo.metrics.ascent)/2;
    	}

        // The alignment is set on the Paint that FontCache shares, so with no horizontal bit the
        // last alignment used with that font applies.
        if ((anchor & 1) != 0) {
        	// HCENTER
        	fontInfo.paint.setTextAlign(Paint.Align.CENTER);
        } else if ((anchor & 8) != 0) {
        	// RIGHT
        	fontInfo.paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 4) != 0) {
        	// LEFT
        	fontInfo.paint.setTextAlign(Paint.Align.LEFT);
        }
		// The text Paint is separate from strokePaint, so the current color is copied in on each
		// call.
		fontInfo.paint.setColor(strokePaint.getColor());
        canvas.drawText(str, x, y, fontInfo.paint);
    }

    private Matrix matrix = new Matrix();

    @Override
    public final void drawRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (image == null) {
            throw new NullPointerException();
        }
        if (x_src < 0 || y_src < 0) {
            throw new IllegalArgumentException("Area out of Image: x" + x_src + " y:" + y_src);
        }
        if (image.isMutable() && image.getGraphics() == this) {
            throw new IllegalArgumentException("Image is source and target");
        }
        Bitmap bitmap = image.isMutable() ? ((MutableBitmapImage) image).bitmap : ((BitmapImage) image).bitmap;

        matrix.reset();
        int drawWidth, drawHeight, dx, dy;
        // Each case builds the matrix, swaps the drawn size for quarter turns, and picks dx and dy
        // to bring the source area to the local origin. For TRANS_MIRROR, source x in
        // x_src..x_src+width maps to -x_src-width..-x_src, and dx = width + x_src moves it to
        // 0..width.
        switch (transform) {
        case 0: // TRANS_NONE
            drawHeight = height;
            drawWidth = width;
            dx = -x_src;
            dy = -y_src;
            break;
        case 1: // TRANS_MIRROR_ROT180
            matrix.preScale(-1, 1);
            matrix.preRotate(-180);
            drawHeight = height;
            drawWidth = width;
            dx = -x_src;
            dy = height + y_src;
            break;
        case 2: // TRANS_MIRROR
            matrix.preScale(-1, 1);
            drawHeight = height;
            drawWidth = width;
            dx = width + x_src;
            dy = -y_src;
            break;
        case 3: // TRANS_ROT180
            matrix.preRotate(180);
            drawHeight = height;
            drawWidth = width;
            dx = width + x_src;
            dy = height + y_src;
            break;
        case 4: // TRANS_MIRROR_ROT270
            matrix.preScale(-1, 1);
            matrix.preRotate(-270);
            drawHeight = width;
            drawWidth = height;
            dx = -y_src;
            dy = -x_src;
            break;
        case 5: // TRANS_ROT90
            matrix.preRotate(90);
            drawHeight = width;
            drawWidth = height;
            dx = height + y_src;
            dy = -x_src;
            break;
        case 6: // TRANS_ROT270
            matrix.preRotate(270);
            drawHeight = width;
            drawWidth = height;
            dx = -y_src;
            dy = width + x_src;
            break;
        case 7: // TRANS_MIRROR_ROT90
            matrix.preScale(-1, 1);
            matrix.preRotate(-90);
            drawHeight = width;
            drawWidth = height;
            dx = height + y_src;
            dy = width + x_src;
            break;
        default:
            throw new IllegalArgumentException("Bad transform");
        }

        // The anchor places the drawn area as in drawImage.
        x_dest -= anchorShiftX(anchor, drawWidth);
        y_dest -= anchorShiftY(anchor, drawHeight);
        // The clip limits drawing to the transformed area at its destination; restore undoes the
        // clip and the translation.
        canvas.save();
        canvas.clipRect(x_dest, y_dest, drawWidth + x_dest, drawHeight + y_dest, Region.Op.INTERSECT);
        canvas.translate(x_dest + dx, y_dest + dy);
        canvas.drawBitmap(bitmap, matrix, null);
        canvas.restore();
    }

    public FontInfo fontInfo;

    @Override
    public final void reset() {
        initCanvas(canvas);
    }

    private Font fontSpec;

    @Override
    public final void setFont(Font font) {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        this.fontSpec = font;
        fontInfo = FontCache.getFontInfo(font);
    }

    private int clipX = 0;
    private int clipY = 0;
    private int clipWidth = 0;
    private int clipHeight = 0;

    @Override
    public final int getClipHeight() {
        return clipHeight;
    }

    @Override
    public final int getClipWidth() {
        return clipWidth;
    }

    @Override
    public final int getClipX() {
        return clipX;
    }

    @Override
    public final int getClipY() {
        return clipY;
    }

    @Override
    public final void clipRect(int x, int y, int width, int height) {
        // The canvas bounds are read back, so the fields hold the real intersection: clip
        // 0,0,100,100 with clipRect(50,50,100,100) stores 50,50,50,50.
        canvas.clipRect(x, y, x + width, y + height, Region.Op.INTERSECT);
        Rect clipRect = canvas.getClipBounds();
        clipX = clipRect.left;
        clipY = clipRect.top;
        clipWidth = clipRect.right - clipX;
        clipHeight = clipRect.bottom - clipY;
    }

    @Override
    public final void drawLine(int x1, int y1, int x2, int y2) {
        int offsetX, offsetY;
        // The end with the larger coordinate gains one pixel so both endpoints are drawn:
        // (0,0)-(3,0) runs 0 to 4, and (3,0)-(0,0) runs 4 to 0.
        if (x1 > x2) {
            offsetX = 1;
        } else {
            offsetX = 0;
            x2 += 1;
        }
        if (y1 > y2) {
            offsetY = 1;
        } else {
            offsetY = 0;
            y2 += 1;
        }
        canvas.drawLine(x1 + offsetX, y1 + offsetY, x2, y2, strokePaint);
    }

    @Override
    public final void drawRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, strokePaint);
    }

    @Override
    public final void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    @Override
    public final void setClip(int x, int y, int width, int height) {
        // The fields keep the values as given, while the canvas clip below replaces the old clip
        // rather than intersecting with it.
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
        // An empty or negative size leaves an empty canvas clip.
        if (width > 0 && height > 0) {
            canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
        } else {
            canvas.clipRect(x, y, x, y, Region.Op.REPLACE);
        }
    }

    @Override
    public final void setColor(int rgb) {
        // The rgb value has no alpha, so alpha 0xFF is forced: 0x00FF00 becomes 0xFF00FF00.
        strokePaint.setColor(0xFF000000 | rgb);
        fillPaint.setColor(0xFF000000 | rgb);
        super.setColor(rgb);
    }

    @Override
    public final void translate(int x, int y) {
        canvas.translate(x, y);

        super.translate(x, y);

        // The clip is kept in translated coordinates: clipX 0 becomes -10 after translate(10, 0).
        clipX -= x;
        clipY -= y;
    }

}
