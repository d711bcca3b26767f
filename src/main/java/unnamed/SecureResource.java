package unnamed;

/**
 * A socket connection.
 */
public interface SecureResource extends StreamResource {
}
