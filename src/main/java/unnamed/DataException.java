/*
 * IOException subtype with no state beyond its serial version.
 */
package unnamed;

import java.io.IOException;

public final class DataException extends IOException {

	private static final long serialVersionUID = 1L;
	
}
