/*
 * Builds a text entry by copying row i from one of three groups of parallel static arrays, chosen
 * by mode: 0 selects the first group, 1 the second, and any other value the other group. The
 * chosen group's labels, descriptions, widths and heights arrays must be set and hold index i
 * before construction, or a NullPointerException or ArrayIndexOutOfBoundsException follows.
 */
package unnamed;

/**
 * Entry built from one of three static table sets, holding a label,
 * a description and two short values.
 */
public final class TextEntry {

    // Shared static entry tables
    public static String[] secondKeys;
    public static String[] otherLabels;
    public static String[] secondLabels;
    public static String[] secondDescriptions;
    public static String[] otherDescriptions;
    public static String[] firstLabels;
    public static String[] firstDescriptions;

    public static short[] secondExtras;
    public static short[] secondValues;

    public static short[] primaryTable;
    public static short[] secondaryTable;

    public static short[] otherIds;
    public static short[] otherWidths;
    public static short[] otherHeights;

    public static short[] otherValues;
    public static short[] secondWidths;
    public static short[] secondHeights;

    public static short[] extraTable;

    public static short[] firstWidths;
    public static short[] firstHeights;

    public static short[] secondIds;

    public static short[] firstExtras;
    public static short[] firstValues;
    public static short[] firstIds;

    public String label;
    private String description;
    public short defaultWidth;
    public short defaultHeight;
    /**
     * Holds the description as a new String built through a StringBuffer; a null description
     * becomes the text "null".
     */
    public String text;

    /**
     * Only mode 1 records the row number here; the other modes leave the default 0.
     */
    public int index;

    /**
     * Leaves every field at its default: null strings, zero sizes and index 0.
     */
    public TextEntry() {
    }

    public TextEntry(int mode, int i) {
        StringBuffer buf = new StringBuffer();
        if (mode == 0) {
            label = firstLabels[i];
            description = firstDescriptions[i];
            defaultWidth = firstWidths[i];
            defaultHeight = firstHeights[i];
        } else if (mode == 1) {
            label = secondLabels[i];
            description = secondDescriptions[i];
            defaultWidth = secondWidths[i];
            defaultHeight = secondHeights[i];
            index = i;
        } else {
            label = otherLabels[i];
            description = otherDescriptions[i];
            defaultWidth = otherWidths[i];
            defaultHeight = otherHeights[i];
        }
        // StringBuffer.append writes "null" for a null description, so text is never null after
        // this constructor.
        text = buf.append(description).toString();
    }
}
