/*
 * Sorts EnumerationEntry objects by the owning enumeration's Ordering on their bytes: EQUIVALENT
 * gives 0, FOLLOWS gives 1, and any other result gives -1.
 */
package unnamed;

import java.util.Comparator;

final class RecordComparatorImpl implements Comparator {
    final RecordEnumerationImpl enumeration;

    RecordComparatorImpl(RecordEnumerationImpl enumeration) {
        this.enumeration = enumeration;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        EnumerationEntry v1 = (EnumerationEntry)obj1;
        EnumerationEntry v2 = (EnumerationEntry)obj2;
        // The enumeration's comparator must be set; rebuild sorts only when it is.
        int res = enumeration.comparator.compareTo(v1.data, v2.data);
        if(res == Ordering.EQUIVALENT)
            return 0;
        return res != Ordering.FOLLOWS?-1:1;
    }
}
