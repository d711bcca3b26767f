package unnamed;

import java.io.IOException;

/**
 * A connection opened by name; every kind is closed the same way.
 */
public interface CloseableResource {
	/**
	 * Every connection kind is released through this single call, which may throw.
	 */
	void close() throws IOException;
}
