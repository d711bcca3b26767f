package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * An on-screen hand brake at x, y, the size of its image: a touch going down on its upper half
 * presses switch 0, on its lower half switch 1, shown by the up or down frame; lifting the finger
 * releases it.
 */
public abstract class HandBrakeBase implements DrawListener, TouchEventListener {
    public int x;
    public int y;
    /**
     * ResourceIds.loadImage; image 0 is drawn.
     */
    public Bitmap[] image;
    public Bitmap upFrame;
    public Bitmap downFrame;
    /**
     * The switch held, -1 for none.
     */
    private int pressed = -1;

    public abstract void press(int index);

    public abstract void release(int index);

    @Override
    public void draw(final Canvas canvas, final Rect rect) {
        if (this.image == null) {
            return;
        }
        canvas.drawBitmap(this.image[0], this.x, this.y, null);
        // Only a held switch draws a frame over image 0; -1 draws none.
        final Bitmap frame = this.pressed == 0 ? this.upFrame : this.pressed == 1 ? this.downFrame : null;
        if (frame != null) {
            canvas.drawBitmap(frame, this.x, this.y, null);
        }
    }

    @Override
    public boolean handleTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.image == null) {
                    return false;
                }
                // Image 0 alone sets the hit area and the split between halves.
                final int height = this.image[0].getHeight();
                if (!new Rect(this.x, this.y, this.x + this.image[0].getWidth(), this.y + height).contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                // The midpoint row and below count as the lower half: height 40 at y 100 gives
                // switch 0 only for y below 120.
                this.pressed = event.getY() < this.y + height / 2 ? 0 : 1;
                press(this.pressed);
                return true;
            case MotionEvent.ACTION_UP:
                // An up with nothing held is reported as not handled.
                if (this.pressed == -1) {
                    return false;
                }
                release(this.pressed);
                // Cleared after release, so a second up does nothing. Moving off the image does
                // not release; only lifting does.
                this.pressed = -1;
                return true;
            default:
                return false;
        }
    }
}
