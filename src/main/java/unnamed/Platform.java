package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Record-store manager behind Connector.open: each store is one file in the app's files
 * directory, in RecordStoreImpl's own layout (header, then every record).
 */
public class Platform {
	private final File dir;
	/**
	 * Stores by name; each is read from disk once, then the same instance is reused.
	 */
	private final Hashtable stores = new Hashtable();

	public Platform(Context context) {
		dir = context.getFilesDir();
	}

	public static String getName() {
		return "Android";
	}

	/**
	 * Reads the whole store on first open, so its record ids continue from the saved ones. A
	 * store with no file is made (and written) only when create is set.
	 */
	public synchronized Connector open(String name, boolean create) throws ChannelException {
		RecordStoreImpl store = (RecordStoreImpl)stores.get(name);
		if(store == null) {
			File file = new File(dir, name + ".rms");
			if(file.exists()) {
				store = new RecordStoreImpl(this);
				try {
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					try {
						// readHeader gives the record count, and that many records follow in the
						// file.
						for(int n = store.readHeader(in); n > 0; n--)
							store.readRecord(in);
					} finally {
						in.close();
					}
				} catch(IOException e) {
					// Any IOException is rethrown as a ChannelException carrying only its text.
					throw new ChannelException(e.toString());
				}
			} else if(create) {
				// A new store is written once straight away, so its file exists for the next open.
				store = new RecordStoreImpl(this, name);
				store.setOpen(true);
				saveRecord(store, 0);
			} else {
				// With no file and create unset, the open fails with the name.
				throw new ConnectionException(name);
			}
			stores.put(name, store);
		}
		// Reopening a cached store marks it open again and returns the same instance.
		store.setOpen(true);
		return store;
	}

	// Every record is read at open.
	public void loadRecord(RecordStoreImpl store, int recordId) {
	}

	/**
	 * Writes the whole store back at once, so it is on disk before the caller goes on.
	 */
	public void saveRecord(RecordStoreImpl store, int recordId) throws ChannelException {
		// Ids 1 to getLength() - 1 are written, so length 4 writes records 1, 2 and 3; recordId
		// does not limit the write.
		int next = store.getLength();
		try {
			// FileOutputStream truncates, so the file holds only this write.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, store.getName() + ".rms")));
			try {
				store.writeHeader(out);
				for(int i = 1; i < next; i++)
					store.writeRecord(out, i);
			} finally {
				out.close();
			}
		} catch(IOException e) {
			throw new ChannelException(e.toString());
		}
	}

	// Closing a store leaves nothing to write.
	public void postEvent(int event, String name) {
	}
}
