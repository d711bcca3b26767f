package unnamed;

import org.briviro.plugin.device.JSCLMEXADevice;

/**
 * Task that sends the key code of game action 2 to the device.
 */
public final class MenuLeftKeyTask implements Runnable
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
	public MenuLeftKeyTask(JSCLMEXADevice device)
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
		// Same action as StartLeftKeyTask, sending the key code for game action 2 through the
		// device.
		device.sendKey(
			AppRuntime.display.getKeyCode(2));
	}
}
