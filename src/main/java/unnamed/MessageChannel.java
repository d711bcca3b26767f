/*
 * Closeable channel that creates Addressable objects from strings and sends them; send may throw
 * InterruptedIOException.
 */
package unnamed;

import java.io.InterruptedIOException;

public interface MessageChannel extends CloseableResource {
	public static final String TEXT_MESSAGE = "text";
    public static final String BINARY_MESSAGE = "binary";

    Addressable createAddress(String address);
	void send(Addressable msg) throws InterruptedIOException;
}
