package unnamed;

import java.io.IOException;

/**
 * The named connection or URL could not be opened.
 */
public class ConnectionException2 extends IOException {
	private static final long serialVersionUID = 1L;

	public ConnectionException2(String s) {
		super(s);
	}
}
