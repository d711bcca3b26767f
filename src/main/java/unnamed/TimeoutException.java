package unnamed;

/**
 * Thrown by most Connector methods; it is final and carries no message.
 */
public final class TimeoutException extends ChannelException {
	private static final long serialVersionUID = 1L;
}
