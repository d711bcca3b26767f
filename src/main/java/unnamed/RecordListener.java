package unnamed;

/**
 * Told by a record store when one of its records is added, changed or deleted.
 */
public interface RecordListener {
	
	/**
	 * No arguments are passed, so a listener must ask the store what changed.
	 */
	void recordAdded();
	void recordChanged();

	void recordDeleted();
}
