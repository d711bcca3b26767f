/*
 * Final ChannelException subtype that can pass an optional message up to Exception.
 */
package unnamed;

public final class ConnectionException extends ChannelException {
	private static final long serialVersionUID = 1L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(String s) {
		super(s);
	}
}
