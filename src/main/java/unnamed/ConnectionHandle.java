package unnamed;

/**
 * A file connection.
 */
public interface ConnectionHandle extends StreamResource {
}
