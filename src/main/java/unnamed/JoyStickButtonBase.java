package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * An on-screen joystick: a touch going down within maxRadius + offset of the centre takes the
 * stick, which then follows the finger up to maxRadius; beyond minRadius the stick presses the
 * direction it leans most to, and lifting the finger recentres it and releases the direction.
 */
public abstract class JoyStickButtonBase implements DrawListener, TouchEventListener {
    /**
     * Normal and pressed images of each part (ResourceIds.loadImage).
     */
    public Bitmap[] baseImage;
    public Bitmap[] stickImage;
    public Bitmap[] ballImage;
    public boolean hasBase;
    public boolean hasStick;
    public boolean hasBall;
    public boolean autoFire;
    public int centerX;
    public int centerY;
    /**
     * Where the stick is drawn.
     */
    public int x;
    public int y;
    public int minRadius;
    public int maxRadius;
    public int offset;
    private boolean captured;

    public abstract void drawCentered(Canvas canvas);

    public abstract void drawPositioned(Canvas canvas);

    public abstract void pressUp();

    public abstract void pressDown();

    public abstract void pressLeft();

    public abstract void pressRight();

    public abstract void releaseButton();

    @Override
    public void draw(final Canvas canvas, final Rect rect) {
        if (this.hasBase) {
            drawCentered(canvas);
        }
        if (this.hasStick) {
            drawPositioned(canvas);
        }
        if (this.hasBall && this.ballImage[0] != null) {
            canvas.drawBitmap(this.ballImage[0], this.x - this.ballImage[0].getWidth() / 2, this.y - this.ballImage[0].getHeight() / 2, null);
        }
    }

    @Override
    public boolean handleTouchEvent(final MotionEvent event) {
        final int dx = (int) event.getX() - this.centerX;
        final int dy = (int) event.getY() - this.centerY;
        // Distance from the centre, used both for the grab zone and for the dead zone.
        final double distance = Math.sqrt(dx * dx + dy * dy);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The grab zone reaches offset past maxRadius: radius 60 and offset 20 accept
                // touches up to 80 from the centre.
                if (distance > this.maxRadius + this.offset) {
                    return false;
                }
                this.captured = true;
                // The press is handled as a move to the touched point.
            case MotionEvent.ACTION_MOVE:
                // Moves that did not begin with a down inside the grab zone are ignored.
                if (!this.captured) {
                    return false;
                }
                // Beyond maxRadius the point is pulled back onto the circle: a touch 120 away with
                // maxRadius 60 halves dx and dy.
                final double scale = distance > this.maxRadius ? this.maxRadius / distance : 1.0;
                this.x = this.centerX + (int) (dx * scale);
                this.y = this.centerY + (int) (dy * scale);
                // Inside minRadius is a dead zone that releases. A direction is sent again on
                // every move, not only when it changes. When abs(dx) equals abs(dy), the vertical
                // axis wins.
                if (distance < this.minRadius) {
                    releaseButton();
                }
                else if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        pressLeft();
                    }
                    else {
                        pressRight();
                    }
                }
                else if (dy < 0) {
                    // Screen y grows downward, so negative dy means up.
                    pressUp();
                }
                else {
                    pressDown();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!this.captured) {
                    return false;
                }
                this.captured = false;
                this.x = this.centerX;
                this.y = this.centerY;
                // Lifting always recentres and releases, even from the dead zone.
                releaseButton();
                return true;
            default:
                return false;
        }
    }
}
