package unnamed;

/**
 * A store listener of the runtime's own that record events are not sent to.
 */
public interface ExcludedRecordListener extends RecordListener {
}
