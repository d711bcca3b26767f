/*
 * The static open call forwards to the shared Platform factory, which returns the concrete
 * Connector. Instances offer read, write, query and status calls. Unless a subclass overrides
 * them, these return -1 or null, or do nothing.
 */
package unnamed;

public class Connector {
	/**
	 * Must be assigned before open is called, or open throws NullPointerException; being static,
	 * one assignment serves every caller.
	 */
	public static Platform factory;
	public static final int AUTHMODE_PRIVATE = 0;
	public static final int AUTHMODE_ANY = 1;

	public static Connector open(String connectionId, boolean authMode) throws ChannelException {
		return factory.open(connectionId, authMode);
	}
	
	// Default implementations do nothing; platform-specific subclasses provide the real behaviour.
	public void setListener(RecordListener listener) {}
	public void reset() throws StoreNotOpenException {}
	public int available() throws StoreNotOpenException { return -1; }
	public int read(int address, byte[] data, int offset) throws InvalidRecordIdException, StoreNotOpenException { return -1; }
	public int getLength() throws StoreNotOpenException { return -1; }
	public int readFully(byte[] bytes, int offset, int length) throws ChannelException { return -1; }
	/**
	 * Unlike the other defaults, this returns a real value, taken from the static
	 * Platform.getName.
	 */
	public String getName() throws StoreNotOpenException { return Platform.getName(); }
	public RecordEnumeration request(Checkable checkable, Ordering ordering, boolean needKeepData) throws StoreNotOpenException { return null; }
	public void write(int address, byte[] data, int offset, int length) throws ChannelException {}
	public int getStatus(int address) throws InvalidRecordIdException, StoreNotOpenException { return -1; }
	public byte[] getData(int address) throws InvalidRecordIdException, StoreNotOpenException { return null; }
}
