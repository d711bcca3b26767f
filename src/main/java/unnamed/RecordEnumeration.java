package unnamed;

/**
 * The records of a store, as listed by Connector.request.
 */
public interface RecordEnumeration {
}
