package unnamed;

/**
 * A ChannelException subtype.
 */
public final class ObsoleteException extends ChannelException {
	
	private static final long serialVersionUID = 1L;
	
}
