/*
 * Integer codes 1 to 4 for four slide directions.
 */
package unnamed;

public interface GestureType
{
	static int GESTURE_SLIDE_UP = 0x0001;
	static int GESTURE_SLIDE_DOWN = 0x0002;
	static int GESTURE_SLIDE_LEFT = 0x0003;
	static int GESTURE_SLIDE_RIGHT = 0x0004;
}
