package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Makes players for media streams through the running display.
 */
public final class PlayerFactory {
	/**
	 * The running display does the loading; stream and type go to it unchanged.
	 */
	public static Player createPlayer(InputStream stream, String mime) throws IOException {
		return AppRuntime.display.loadStream(stream, mime);
	}
}
