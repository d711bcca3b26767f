package unnamed;

import android.hardware.SensorEventListener;

/**
 * Registered for the default accelerometer at game rate.
 */
public interface SensorListener extends SensorEventListener
{
	/**
	 * If the input device need to calibrated, you can make calibration at the moment.
	 */
	public void calibrate();
}
