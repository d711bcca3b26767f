package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * An on-screen steering wheel: a touch going down within maxRadius + offset of the centre takes
 * the wheel, which turns towards the finger; a finger more than minRadius left of the centre
 * steers left (pressFirst), right of it steers right (pressSecond), and lifting it releases.
 */
public abstract class SteeringWheelBase implements DrawListener, TouchEventListener {
    public Bitmap wheelImage;
    public int centerX;
    public int centerY;
    /**
     * Top-left corner of the wheel image.
     */
    public int x;
    public int y;
    public int minRadius;
    public int maxRadius;
    public int offset;
    public boolean autoFire;
    private boolean captured;
    private float angle;

    public abstract void release();

    public abstract void pressFirst();

    public abstract void pressSecond();

    @Override
    public void draw(final Canvas canvas, final Rect rect) {
        if (this.wheelImage == null) {
            return;
        }
        canvas.save();
        canvas.rotate(this.angle, this.centerX, this.centerY);
        canvas.drawBitmap(this.wheelImage, this.x, this.y, null);
        canvas.restore();
    }

    @Override
    public boolean handleTouchEvent(final MotionEvent event) {
        final int dx = (int) event.getX() - this.centerX;
        final int dy = (int) event.getY() - this.centerY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Squared distances avoid a square root. With maxRadius 60 and offset 10, a down
                // more than 70 pixels from the centre is ignored.
                if (dx * dx + dy * dy > (this.maxRadius + this.offset) * (this.maxRadius + this.offset)) {
                    return false;
                }
                this.captured = true;
                // The press is handled as a move to the touched point.
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a down that landed on the wheel.
                if (!this.captured) {
                    return false;
                }
                // atan2(dx, -dy) measures clockwise from straight up, as screen y grows downward:
                // a finger right of centre gives 90, above it gives 0.
                this.angle = (float) Math.toDegrees(Math.atan2(dx, -dy));
                // Only the horizontal offset picks a side. Within minRadius either way, release
                // runs on every move.
                if (dx <= -this.minRadius) {
                    pressFirst();
                }
                else if (dx >= this.minRadius) {
                    pressSecond();
                }
                else {
                    release();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!this.captured) {
                    return false;
                }
                this.captured = false;
                // The wheel springs back upright when the finger lifts.
                this.angle = 0.0f;
                release();
                return true;
            default:
                return false;
        }
    }
}
