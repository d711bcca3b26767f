package unnamed;

import java.io.IOException;
import java.util.Properties;

/**
 * Created by class name in VirtualDeviceManager.init, which then calls configure.
 */
public interface VirtualDevice
{
	/**
	 * Configure the virtual device.
	 * @param properties
	 * @throws IOException
	 */
	public void configure(Properties properties) throws IOException;

	/**
	 * Called when the device is destroyed.
	 * Clear up references to other objects.
	 */
	public void onDestroy();
}
