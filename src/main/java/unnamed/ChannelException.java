/*
 * Checked base exception, so catching it also catches ConnectionException and AuthException.
 */
package unnamed;

public class ChannelException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChannelException() {
		super();
	}

	public ChannelException(String s) {
		super(s);
	}
}
