package unnamed;

/**
 * Thrown by most Connector methods while the store is closed; it carries no message.
 */
public final class StoreNotOpenException extends ChannelException {
	/**
	 * Fixed explicitly so serialized instances stay compatible while the fields don't change.
	 */
	private static final long serialVersionUID = 1L;
}
