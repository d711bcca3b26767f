package unnamed;

/**
 * The game's growable list: count entries kept in order in items, added at the end and popped
 * from the front (first in, first out). Also holds the current map's collision data, which
 * GameScene.loadLevel publishes for path finding.
 */
public final class ActorList {

    public static byte[] mapData;
    public static int mapWidth;
    public static int mapHeight;
    public static int tileWidth;
    public static int tileHeight;

    public Object[] items;
    public int count;

    public ActorList() {
        this(10);
    }

    public ActorList(int capacity) {
        // At least 1, so doubling in add always grows the array (0 << 1 would stay 0).
        items = new Object[Math.max(capacity, 1)];
    }

    public final void add(Object o) {
        if (count == items.length) {
            // Capacity doubles on each overflow: 10, then 20, then 40.
            Object[] grown = new Object[count << 1];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = o;
    }

    /**
     * Removes and returns the first entry.
     */
    public final Object pop() {
        // The list must not be empty: count would drop to -1 and arraycopy would throw. Every
        // entry shifts down, so each pop costs count steps.
        Object first = items[0];
        System.arraycopy(items, 1, items, 0, --count);
        items[count] = null;
        return first;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    public final void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    public final void copyInto(Object[] array) {
        // array must hold at least count entries.
        System.arraycopy(items, 0, array, 0, count);
    }
}
