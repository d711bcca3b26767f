/*
 * Checks the record store that Connector.open gives over an Android Platform factory. Records
 * added with readFully get ids 1, 2, 3 in order, write replaces a record, and a store reopened
 * through a new Platform keeps what was saved. It also checks that opening without create throws,
 * that an enumeration lists the records and follows a given ordering, and that offsets and lengths
 * pick a slice of the caller's buffer in both directions.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

    @Test
    public void savedRecordsOutliveThePlatform() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A new Platform on the same application context acts as a restart, so only what the store
        // saved reaches the second open.
        Connector.factory = new Platform(context);
        Connector store = Connector.open("r3_rms", true);
        assertEquals(1, store.readFully(new byte[] {7}, 0, 1));
        assertEquals(2, store.readFully(new byte[] {8, 9}, 0, 2));
        store.write(1, new byte[] {5}, 0, 1);
        store.reset();

        Connector.factory = new Platform(context);
        store = Connector.open("r3_rms", false);
        // available gives the record count, 2, and the readFully at the end returns 3, so ids
        // carry on from the saved store instead of starting again at 1.
        assertEquals(2, store.available());
        assertArrayEquals(new byte[] {5}, store.getData(1));
        assertArrayEquals(new byte[] {8, 9}, store.getData(2));
        assertEquals(3, store.readFully(new byte[] {1}, 0, 1));
    }

    @Test(expected = ConnectionException.class)
    public void missingStoreWithoutCreateThrows() throws Exception {
        Connector.factory = new Platform(RuntimeEnvironment.getApplication());
        // Robolectric gives each test a fresh application, so no r3_rms store exists yet.
        Connector.open("r3_rms", false);
    }

    @Test
    public void enumerationListsTheRecords() throws Exception {
        Connector.factory = new Platform(RuntimeEnvironment.getApplication());
        Connector store = Connector.open("r3_rms", true);
        store.readFully(new byte[] {1}, 0, 1);
        store.readFully(new byte[] {2, 3}, 0, 2);

        Field items = RecordEnumerationImpl.class.getDeclaredField("items");
        items.setAccessible(true);
        // The enumeration has no filter and no ordering, and its private items Vector is read by
        // reflection; entries come in id order.
        Vector listed = (Vector) items.get(store.request(null, null, false));
        assertEquals(2, listed.size());
        assertArrayEquals(new byte[] {1}, ((EnumerationEntry) listed.get(0)).data);
        assertEquals(2, ((EnumerationEntry) listed.get(1)).recordId);

        // Longest record first: the ordering sees both records of each pair.
        store.readFully(new byte[] {4, 5, 6}, 0, 3);
        // signum(rec2.length - rec1.length) is positive when the second record is longer, so
        // lengths 3, 2, 1 put ids 3, 2, 1 first to last.
        listed = (Vector) items.get(new RecordEnumerationImpl((RecordStoreImpl) store, null,
                (rec1, rec2) -> Integer.signum(rec2.length - rec1.length), false));
        assertEquals(3, ((EnumerationEntry) listed.get(0)).recordId);
        assertEquals(2, ((EnumerationEntry) listed.get(1)).recordId);
        assertEquals(1, ((EnumerationEntry) listed.get(2)).recordId);
    }

    @Test
    public void offsetsPickTheSliceOfTheCallersBuffer() throws Exception {
        Connector.factory = new Platform(RuntimeEnvironment.getApplication());
        Connector store = Connector.open("r3_rms", true);
        store.readFully(new byte[] {0, 7, 8}, 1, 2);
        assertArrayEquals(new byte[] {7, 8}, store.getData(1));
        store.write(1, new byte[] {0, 0, 5}, 2, 1);
        assertArrayEquals(new byte[] {5}, store.getData(1));
        byte[] buf = {9, 9, 9};
        // read copies record 1 into buf from index 1 and returns its length, 1; bytes outside that
        // slice keep their 9.
        assertEquals(1, store.read(1, buf, 1));
        assertArrayEquals(new byte[] {9, 5, 9}, buf);
    }
}
