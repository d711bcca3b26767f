/*
 * Keeps one named record store in memory as a Hashtable from Integer id to byte array. On first
 * access a missing record is loaded through the owner Platform, and the owner is asked to save
 * each added or changed record. setOpen must be called before most methods, which otherwise throw
 * StoreNotOpenException. readFully appends a record under the next id and write replaces an
 * existing one; both copy the caller's bytes, reject more than 0x100000 bytes with AuthException,
 * and notify registered listeners.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RecordStoreImpl extends Connector {
    /**
     * First bytes of every written header; readHeader rejects a stream whose first bytes differ.
     */
    private static final byte[] magic = {'M','I','D','R','M','S'}; // MIDRMS
    private static final byte versionMajor = 3;
    private static final byte versionMinor = 0;
    /**
     * Transient fields are skipped by Java serialization, so listeners can be null afterwards;
     * reset and notifyListeners check for that.
     */
    private transient Platform owner;
    private transient boolean open;
    /**
     * Highest id assigned or read; the next new record gets lastRecordId + 1.
     */
    private int lastRecordId;
    private int numRecords;
    private Hashtable records;
    private String name;
    /**
     * Incremented on each add and each write.
     */
    private int writeCount;
    private long lastModified;
    private transient Vector listeners;

    public RecordStoreImpl(Platform owner, String name) {
        lastRecordId = 0;
        numRecords = 0;
        records = new Hashtable();
        writeCount = 0;
        lastModified = 0L;
        listeners = new Vector();
        this.owner = owner;
        // Names are cut to 32 chars, so a 40-char name keeps only its first 32.
        if(name.length() <= 32) {
            this.name = name;
        } else {
            this.name = name.substring(0, 32);
        }

        open = false;
    }

    /**
     * Leaves name unset; readHeader fills it.
     */
    public RecordStoreImpl(Platform owner) {
        lastRecordId = 0;
        numRecords = 0;
        records = new Hashtable();
        writeCount = 0;
        lastModified = 0L;
        listeners = new Vector();
        this.owner = owner;
    }

    @Override
    public final int getLength() throws StoreNotOpenException {
        if(!open) throw new StoreNotOpenException();
        request(null, null, false);
        int i;
        synchronized(this) {
            // The result is the next id to be assigned: with lastRecordId 7 it is 8.
            i = lastRecordId + 1;
        }

        return i;
    }

    @Override
    public final byte[] getData(int recordId) throws InvalidRecordIdException, StoreNotOpenException {
        if(!open) throw new StoreNotOpenException();
        else {
            byte buf[];
            synchronized(this) {
                // The buffer is sized from getStatus, which also loads the record if needed, and
                // is filled by read under the same lock.
                buf = new byte[getStatus(recordId)];
                read(recordId, buf, 0);
            }

            // A zero-length record comes back as null.
            return buf.length > 0?buf:null;
        }
    }

    @Override
    public final int getStatus(int recordId) throws InvalidRecordIdException, StoreNotOpenException {
        byte buf[];
        if(!open) throw new StoreNotOpenException();
        else {
            synchronized(this) {
                buf = (byte[])records.get(new Integer(recordId));
                // On a miss the owner gets one chance to load the record into records; if it is
                // still absent, the id is invalid.
                if(buf == null) {
                    owner.loadRecord(this, recordId);
                    buf = (byte[])records.get(new Integer(recordId));
                    if(buf == null) throw new InvalidRecordIdException();
                }
            }
            return buf.length;
        }
    }

    @Override
    public final String getName() throws StoreNotOpenException {
        if(!open) throw new StoreNotOpenException();
        else
            return name;
    }

    @Override
    public final void reset() throws StoreNotOpenException {
        if(!open) throw new StoreNotOpenException();
        if(listeners != null)
            listeners.removeAllElements();
        // getName runs before open is cleared because it throws once the store is closed.
        // Listeners are dropped first, and event 9 is posted with the name.
        owner.postEvent(9, getName());
        open = false;
    }

    @Override
    public final void write(int recordId, byte buf[], int offset, int numBytes) throws ChannelException {
        if(!open) throw new StoreNotOpenException();
        // 0x100000 is 1,048,576 bytes; larger records throw AuthException before any copy.
        if(numBytes > 0x100000)
            throw new AuthException();
        byte copy[] = new byte[numBytes];
        // Bytes are copied from offset. The copy keeps the caller's array independent of the store.
        System.arraycopy(buf, offset, copy, 0, numBytes);
        synchronized(this) {
            // Called only to throw InvalidRecordIdException when the id does not exist, so write
            // never creates a record.
            getData(recordId);
            records.put(new Integer(recordId), copy);
            writeCount++;
            lastModified = System.currentTimeMillis();
        }
        // Saving and notifying happen after the lock is released; listeners get event 3,
        // recordChanged.
        owner.saveRecord(this, recordId);
        notifyListeners(3, recordId);
    }

    @Override
    public final int read(int recordId, byte buf[], int offset)
        throws InvalidRecordIdException, StoreNotOpenException {
        int numBytes;
        synchronized(this) {
            // getStatus also checks that the store is open and loads the record. buf needs room
            // from offset for the whole record, or arraycopy throws.
            numBytes = getStatus(recordId);
            // Bytes are written to buf from offset.
            System.arraycopy(records.get(new Integer(recordId)), 0, buf, offset, numBytes);
        }
        // Event 2 reaches no listener method.
        notifyListeners(2, recordId);
        return numBytes;
    }

    @Override
    public final int readFully(byte buf[], int offset, int numBytes)
        throws ChannelException {
        if(!open) throw new StoreNotOpenException();
        // A null buf is allowed only with numBytes 0. That gives an empty record, which getData
        // returns as null.
        if(buf == null && numBytes > 0)
            throw new NullPointerException();
        if(numBytes > 0x100000)
            throw new AuthException();
        request(null, null, false);
        byte copy[] = new byte[numBytes];
        if(buf != null)
            System.arraycopy(buf, offset, copy, 0, numBytes);
        // The id is read inside the lock, so two concurrent adds receive different ids.
        int id;
        synchronized(this) {
            id = getLength();
            records.put(new Integer(id), copy);
            writeCount++;
            lastModified = System.currentTimeMillis();
            lastRecordId++;
            numRecords++;
        }
        // With lastRecordId 4 the new record gets id 5 and lastRecordId becomes 5; the record is
        // saved and announced as event 1, recordAdded, outside the lock.
        owner.saveRecord(this, id);
        notifyListeners(1, id);
        return id;
    }

    public final void writeHeader(DataOutputStream dos) throws IOException {
        // The layout is 6 magic bytes, the major and minor version, a zero byte, the UTF name,
        // lastModified as a long, writeCount, a zero int, a zero byte, then numRecords.
        dos.write(magic);
        dos.write(versionMajor);
        dos.write(versionMinor);
        dos.write(0);
        dos.writeUTF(name);
        dos.writeLong(lastModified);
        dos.writeInt(writeCount);
        dos.writeInt(0);
        dos.writeByte(0);
        dos.writeInt(numRecords);
    }

    public final int readHeader(DataInputStream dis) throws IOException {
        // Any mismatch in a magic byte throws IOException, and so does the end of the stream,
        // because read then returns -1.
        for(int k = 0; k < magic.length; k++)
            if(dis.read() != magic[k])
                throw new IOException();

        // The two version bytes and the zero byte are skipped without being checked.
        dis.read();
        dis.read();
        dis.read();
        name = dis.readUTF();
        lastModified = dis.readLong();
        writeCount = dis.readInt();
        dis.readInt();
        dis.readByte();
        numRecords = dis.readInt();
        // Returns numRecords, the count of records stored after the header.
        return numRecords;
    }

    public final void writeRecord(DataOutputStream dos, int recordID)
        throws IOException {
        // Each record is written as its id, a zero int, the byte length and the bytes; an empty
        // record gets length 0 and no bytes.
        dos.writeInt(recordID);
        dos.writeInt(0);
        try {
            byte data[] = getData(recordID);
            if(data == null) {
                dos.writeInt(0);
            } else {
                dos.writeInt(data.length);
                dos.write(data);
            }
        } catch(ChannelException e) {
            // Store errors such as an unknown id surface as IOException.
            throw new IOException();
        }
    }

    public final void readRecord(DataInputStream dis) throws IOException {
        int recordId = dis.readInt();
        // Raising lastRecordId to the largest id read keeps records added after loading from
        // reusing a loaded id; numRecords is left to readHeader.
        if(recordId > lastRecordId)
            lastRecordId = recordId;
        int flags = dis.readInt();
        int len = dis.readInt();
        byte data[] = new byte[len];
        dis.readFully(data);
        records.put(new Integer(recordId), data);
    }

    private void notifyListeners(int event, int recordId) {
        long now = System.currentTimeMillis();
        if(listeners != null) {
            for(Enumeration e = listeners.elements(); e.hasMoreElements();) {
                RecordListener l = (RecordListener)e.nextElement();
                // ExcludedRecordListener instances get no events. Event 1 maps to recordAdded, 3
                // to recordChanged and 4 to recordDeleted; 2 and any other value are ignored.
                if(!(l instanceof ExcludedRecordListener)) {
                    switch(event) {
                    case 1:
                        l.recordAdded();
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        l.recordChanged();
                        break;
                    case 4:
                        l.recordDeleted();
                        break;
                    }
                }
            }

        }
    }

    @Override
    public final RecordEnumeration request(Checkable filter,
		Ordering ordering, boolean keepUpdated) throws StoreNotOpenException {
        if(!open)
            throw new StoreNotOpenException();
        return new RecordEnumerationImpl(this, null, null, false);
    }

    @Override
    public final void setListener(RecordListener l) {
        // A listener already present, as judged by equals, is not added twice.
        if(!listeners.contains(l))
            listeners.addElement(l);
    }

    @Override
    public final int available() throws StoreNotOpenException {
        if(!open)
            throw new StoreNotOpenException();
        else
            return numRecords;
    }

    public final void setOpen(boolean o) {
        open = true;
    }

}
