package unnamed;

/**
 * A connection to a storage the handset manages.
 */
public interface ManagedResource extends CloseableResource {
}
