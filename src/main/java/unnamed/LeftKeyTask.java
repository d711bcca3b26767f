/*
 * Runnable that asks the current display for the key code mapped to game action 2 and sends that
 * code to the stored device.
 */
package unnamed;

import org.briviro.plugin.device.JSCLMEXADevice;

/**
 * Task that sends the key code of game action 2 to the device.
 */
public final class LeftKeyTask implements Runnable
{
	/*-----------------------------------------------------------
	 *		Variables
	 *-----------------------------------------------------------
	 */
	final JSCLMEXADevice device;

	/*-----------------------------------------------------------
	 *		Constructor
	 *-----------------------------------------------------------
	 */
	public LeftKeyTask(JSCLMEXADevice device)
	{
		this.device = device;
	}

	/*-----------------------------------------------------------
	 *		Methods
	 *-----------------------------------------------------------
	 */
	@Override
	public final void run()
	{
		// The code is looked up on each run, so a changed key mapping takes effect at once.
		device.sendKey(
			AppRuntime.display.getKeyCode(2));
	}
}
