package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads the array tables of item.dat, mission.dat and skill.dat, reads and writes the tables of a
 * save, and holds the small array and text helpers of the game.
 *
 * Every count in the data files and in the saves is an int, as in GameUtil.readShorts:
 * a short array is an int n and n shorts, a string array an int n and n UTF strings, a short
 * matrix an int row count and that many short arrays.
 */
public final class DataReader {

    /**
     * Height of one line of text, from the game font.
     */
    public static int lineSpacing = BitmapFont.getInstance().getFontSize();

    /**
     * Where the next subtitle line starts; SceneManager.drawTextLine leaves it here.
     */
    public static int lastIndex;

    /**
     * The data files and the saves share one short array layout, so both go through
     * GameUtil.readShorts.
     */
    public static short[] readShortArray(DataInputStream in) throws IOException {
        return GameUtil.readShorts(in);
    }

    public static String[] readStringArray(DataInputStream in) throws IOException {
        // The int count comes first. A negative count makes this allocation throw
        // NegativeArraySizeException.
        String[] array = new String[in.readInt()];
        for (int i = 0; i < array.length; i++) {
            array[i] = in.readUTF();
        }
        return array;
    }

    public static short[][] readShortMatrix(DataInputStream in) throws IOException {
        // Each row's length is read from the stream with that row, so the rows need not be equal.
        short[][] rows = new short[in.readInt()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = GameUtil.readShorts(in);
        }
        return rows;
    }

    /**
     * Rows may differ in length, as skill rows grow one by one.
     */
    public static short[][] readShortTable(DataInputStream in) throws IOException {
        return readShortMatrix(in);
    }

    /**
     * This writes the layout readShortTable reads: the row count, then each row as
     * GameUtil.writeShorts writes it. The two must change together.
     */
    public static void writeShortTable(DataOutputStream out, short[][] table) throws IOException {
        out.writeInt(table.length);
        for (int i = 0; i < table.length; i++) {
            GameUtil.writeShorts(out, table[i]);
        }
    }

    public static boolean[][] readFlagTable(DataInputStream in) throws IOException {
        boolean[][] table = new boolean[in.readInt()][];
        for (int i = 0; i < table.length; i++) {
            // Each row carries its own int length ahead of its flags.
            table[i] = new boolean[in.readInt()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = in.readBoolean();
            }
        }
        return table;
    }

    /**
     * This is the layout readFlagTable expects. The outer count comes first, then each row's
     * length followed by its flags.
     */
    public static void writeFlagTable(DataOutputStream out, boolean[][] table) throws IOException {
        out.writeInt(table.length);
        for (int i = 0; i < table.length; i++) {
            out.writeInt(table[i].length);
            for (int j = 0; j < table[i].length; j++) {
                out.writeBoolean(table[i][j]);
            }
        }
    }

    /**
     * A deep copy, so that changing a row of the copy leaves the source table as it was.
     */
    public static short[][] copyShortTable(short[][] table) {
        short[][] copy = new short[table.length][];
        for (int i = 0; i < table.length; i++) {
            // Cloning each row is what makes the copy deep. Copying only the outer array would
            // leave both tables sharing rows.
            copy[i] = table[i].clone();
        }
        return copy;
    }

    public static boolean[][] copyFlagTable(boolean[][] table) {
        boolean[][] copy = new boolean[table.length][];
        for (int i = 0; i < table.length; i++) {
            copy[i] = table[i].clone();
        }
        return copy;
    }

    /**
     * Every entry becomes -1, the mark of a free or untargeted slot.
     */
    public static byte[] reset(byte[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = -1;
        }
        return array;
    }

    /**
     * This is the boolean counterpart of reset(byte[]): every flag becomes false. The same array
     * is returned for chaining.
     */
    public static boolean[] reset(boolean[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = false;
        }
        return array;
    }

    public static byte[][] resetRows(byte[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            reset(rows[i]);
        }
        return rows;
    }

    public static int[] clearInts(int[] array) {
        GameUtil.fillArray(array, 0);
        return array;
    }

    /**
     * The party id list as it stands.
     */
    public static byte[] load(byte[] ids) {
        // This returns the caller's own array, not a copy, so changes made through the result
        // reach it.
        return ids;
    }

    /**
     * Every entry back to 0, e.g. the ride routes at the start of a level.
     */
    public static int[] load(int[] array) {
        return clearInts(array);
    }

    /**
     * The first entry still 0 in a cleared queue; the last one when the queue is full.
     */
    public static int nextSlot(int[] queue) {
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] == 0) {
                return i;
            }
        }
        // A full queue gives the last index rather than one out of range. An empty array gives -1.
        return queue.length - 1;
    }

    /**
     * The first entry that is -1, or 0 when there is none.
     */
    public static int firstEmpty(byte[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == -1) {
                return i;
            }
        }
        // A result of 0 cannot tell "none found" apart from a free slot at index 0.
        return 0;
    }

    /**
     * A copy of the array without the entry at index.
     */
    public static byte[] remove(byte[] array, int index) {
        // The index must lie in 0..length-1, and an empty array throws here. Example: [5,6,7] with
        // index 1 copies 1 entry, then result.length - index = 1 entry from index 2, giving [5,7].
        byte[] result = new byte[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, result.length - index);
        return result;
    }

    /**
     * Scales a cols x rows map to width x height cells, each cell taking the value of the map
     * cell it falls on.
     */
    public static int[] scaleMap(byte[] map, int cols, int rows, int width, int height) {
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer division repeats source cells. Example: a 4x2 map scaled to 8x4 sends
                // x=5, y=3 to column 5*4/8=2 and row 3*2/4=1, which is map index 1*4+2=6.
                scaled[y * width + x] = map[(y * rows / height) * cols + x * cols / width];
            }
        }
        return scaled;
    }

    public static int textWidth(String text) {
        return BitmapFont.getInstance().stringWidth(text);
    }
}
