/*
 * Turns accelerometer readings into presses of on-screen direction buttons through the shared
 * WTKPropVirtualDevice.workerThread. The first ten readings after construction or calibrate() set
 * a baseline. Each later reading is compared against that baseline. A large enough deviation on
 * one axis presses one direction button, and at most one button is held at a time. The held button
 * is released once all three deviations fall back under their thresholds. onSensorChanged does
 * nothing while FullFeatureVirtualDevice.isButtonsEnabled() is false.
 */
package unnamed;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.briviro.plugin.vd.FullFeatureVirtualDevice;
import org.briviro.plugin.vd.WTKPropVirtualDevice;

public final class AccelerometerListener implements SensorListener {
    private int sampleCount = 0;

    /**
     * Reference reading for x, y and z, in the same axis order and sign as the x, y and z fields.
     */
    private int[] baseline = new int[3];
    private int x;
    private int y;
    private int z;

    /**
     * Button this listener currently holds, or null; it must be null before another direction can
     * be pressed.
     */
    private ScreenButton activeButton;

    public AccelerometerListener() {
        this.sampleCount = 0;
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        if (!FullFeatureVirtualDevice.isButtonsEnabled()) {
            return;
        }
        // In portrait the first sensor axis is negated and used as x. Otherwise the first two axes
        // are swapped. The int casts truncate toward zero, so 9.7 becomes 9.
        if (WTKPropVirtualDevice.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.x = -(int) event.values[0];
            this.y = (int) event.values[1];
        }
        else {
            this.x = (int) event.values[1];
            this.y = (int) event.values[0];
        }
        this.z = (int) event.values[2];
        // Each of the first ten readings overwrites the baseline, so the baseline ends up being
        // the tenth reading.
        if (this.sampleCount < 10) {
            this.baseline[0] = this.x;
            this.baseline[1] = this.y;
            this.baseline[2] = this.z;
            ++this.sampleCount;
        }
        else {
            final int dx = this.x - this.baseline[0];
            final int dy = this.y - this.baseline[1];
            final int dz = this.z - this.baseline[2];
            // Release needs all three deviations under their limits at once; z is measured against
            // the vertical threshold.
            if (Math.abs(dx) < FullFeatureVirtualDevice.getSensorHorizonThreshold() && Math.abs(dy) < FullFeatureVirtualDevice.getSensorVerticalThreshold() && Math.abs(dz) < FullFeatureVirtualDevice.getSensorVerticalThreshold() && this.activeButton != null) {
                WTKPropVirtualDevice.workerThread.release(this.activeButton);
                this.activeButton = null;
            }
            // x is checked first, then y, then z, so only one axis can press per reading. Example:
            // baseline x 2 and reading x -3 give dx -5; with a horizontal threshold of 4 this
            // presses the left button.
            if (Math.abs(dx) >= FullFeatureVirtualDevice.getSensorHorizonThreshold() && this.activeButton == null) {
                if (dx < 0) {
                    this.activeButton = FullFeatureVirtualDevice.getSensorLeft();
                }
                else {
                    this.activeButton = FullFeatureVirtualDevice.getSensorRight();
                }
                WTKPropVirtualDevice.workerThread.press(this.activeButton);
            }
            else if (Math.abs(dy) >= FullFeatureVirtualDevice.getSensorVerticalThreshold() && this.activeButton == null) {
                if (dy > 0) {
                    this.activeButton = FullFeatureVirtualDevice.getSensorDown();
                }
                else {
                    this.activeButton = FullFeatureVirtualDevice.getSensorUp();
                }
                WTKPropVirtualDevice.workerThread.press(this.activeButton);
            }
            else if (Math.abs(dz) >= FullFeatureVirtualDevice.getSensorVerticalThreshold() && this.activeButton == null) {
                if (dz > 0) {
                    this.activeButton = FullFeatureVirtualDevice.getSensorUp();
                }
                else {
                    this.activeButton = FullFeatureVirtualDevice.getSensorDown();
                }
                WTKPropVirtualDevice.workerThread.press(this.activeButton);
            }
        }
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int n) {
    }

    @Override
    public final void calibrate() {
        // Resetting sampleCount makes the next ten readings form a new baseline. A held button is
        // released so it does not stay pressed.
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.sampleCount = 0;
        this.baseline[0] = 0;
        this.baseline[1] = 0;
        this.baseline[2] = 0;
        if (this.activeButton != null) {
            WTKPropVirtualDevice.workerThread.release(this.activeButton);
            this.activeButton = null;
        }
    }
}
