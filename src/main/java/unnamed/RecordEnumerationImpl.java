/*
 * Snapshots a RecordStoreImpl's records into EnumerationEntry items, optionally filtered and
 * sorted by an Ordering through RecordComparatorImpl. With keepUpdated, an EnumerationListener
 * registered on the store rebuilds the snapshot on each add, change or delete.
 */
package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public final class RecordEnumerationImpl implements RecordEnumeration {
    private Vector items = new Vector();
    private boolean keepUpdated;
    private RecordStoreImpl store;
    private Checkable filter;
    private RecordListener listener;
    Ordering comparator;
    private final Comparator sortComparator = new RecordComparatorImpl(this);

    public RecordEnumerationImpl(RecordStoreImpl recordStore,
		Checkable filter, Ordering comparator, boolean keepUpdated) {
        listener = new EnumerationListener(this);
        store = recordStore;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        // The first snapshot is taken before the listener is registered. Reads made by rebuild
        // raise event 2, which the store ignores, so rebuilding never triggers itself.
        rebuild();
        if(keepUpdated)
            recordStore.setListener(listener);
    }

    public final void rebuild() {
        items.removeAllElements();
        synchronized(store) {
            // Ids start at 1, and j counts the records found until it reaches available(). A
            // missing id throws InvalidRecordIdException and is skipped without counting, so with
            // records at ids 1 and 3, id 2 is skipped and the loop stops after id 3.
            int i = 1;
            try {
                for(int j = 0; j < store.available(); i++)
                    try {
                        byte data[] = store.getData(i);
                        j++;
                        // isReady takes no record data, so the filter keeps or drops a record by
                        // its own state alone.
                        if(filter == null || filter.isReady())
                            items.add(new EnumerationEntry(this, i, data));
                    } catch(InvalidRecordIdException ex) { }
            } catch(ChannelException e) {
                // A ChannelException ends the scan, keeping the entries gathered so far.
                e.printStackTrace();
            }
        }
        // Sorting runs after the store lock is released.
        if(comparator != null)
            Collections.sort(items, sortComparator);
    }

}
