/*
 * Comparator for byte-array records returning PRECEDES, EQUIVALENT or FOLLOWS (-1, 0, 1).
 */
package unnamed;

public interface Ordering {
	
	public static final int FOLLOWS = 1;
	public static final int EQUIVALENT = 0;
	public static final int PRECEDES = -1;
	
	int compareTo(byte[] rec1, byte[] rec2);
	
}
