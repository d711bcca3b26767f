package unnamed;

/**
 * Thrown for a record id that the store does not hold.
 */
public final class InvalidRecordIdException extends ChannelException {
	
	/**
	 * A fixed serial version keeps serialized instances matching the class.
	 */
	private static final long serialVersionUID = 1L;
	
}
