package unnamed;

import java.io.IOException;

/**
 * The named connection or URL could not be opened.
 */
public class ConnectionNotFoundException extends IOException {
	/**
	 * A fixed serial version keeps the serial form from depending on a computed default.
	 */
	private static final long serialVersionUID = 1L;

	public ConnectionNotFoundException(String s) {
		super(s);
	}
}
