package unnamed;

/**
 * A connection that carries a stream.
 */
public interface StreamResource extends CloseableResource {
}
