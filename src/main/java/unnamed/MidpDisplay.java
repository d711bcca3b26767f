/*
 * Contract for the display side of the runtime: size and position, foreground and pause state, key
 * input and key state, the MIDP menu, drawing, and creation of images, players, streams and
 * connections. LeftKeyTask reads getKeyCode through AppRuntime.display, OptionsMenu uses getMenu
 * and handleMenuItem, and VirtualDeviceManager takes the host view from getView.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public interface MidpDisplay
{
	int getKeyCode(int gameAction);

	DisplayView getView();

	int getHeight();

	int getWidth();

	boolean isForeground();

	boolean isPaused();

	void pause();

	void resume();

	void showMenu();

	void hideMenu();

	void setSize(int width, int height);

	void setPosition(int x, int y);

	void sendKey(int keyCode);

	void pressKey(int keyCode);

	void releaseKey(int keyCode);

	int getState();

	void repaint();

	Player loadStream(final InputStream stream, final String mime) throws IOException;

	Displayable getMenu();

	void handleMenuItem(MenuEntry item);

	void setMenu(Displayable menu);

	Graphics getGraphics();

	Image loadImage(final String path) throws IOException;

	Image createImage(int newWidth, int newHeight, boolean mutable, int background);

	Image createImageFromPixels(int[] data, int newWidth, int newHeight, boolean hasAlpha);

	Image createImageFromBytes(byte[] data, int offset, int length);

	void configure(Properties props);

	void onDestroy();

	int getKeyState(int keyCode);

	void clearKey(int keyCode);

	InputStream getResourceAsStream(String name) throws IOException;

	CloseableResource openConnection(String name, int access, boolean timeouts) throws IOException;

	int getResourceId(String name);

}
