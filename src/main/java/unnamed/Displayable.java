/*
 * Base for screens, holding a title, an item list, a type code, a visibility flag and the managing
 * DisplayManager. Width and height start as -1 and are read from AppRuntime.display on first
 * request, then cached. Later size changes are therefore not picked up. The view hooks and
 * show/pause hooks do nothing unless a subclass overrides them.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

public abstract class Displayable {
	
	public static final int TICKER_ID = 0xFE;

	public static final int CANVAS = 0;
	public static final int GAMECANVAS = 1;
	
	public static final int FORM = 2;
	public static final int LIST = 3;
	public static final int TEXTBOX = 4;
	public static final int ALERT = 5;


	/** The DisplayManager that is currently managing this Displayable. */
	public DisplayManager owner = null;
	
	private CommandListener commandListener = null;

	/** The type of this Displayable ([[Game]]Canvas, [Text]Box, Form, ...) */
	public int type = CANVAS;

	private int width = -1;

	private int height = -1;
	
	public boolean visible = false;
	
	public String title;
	public ArrayList items;
	
	public Displayable(final String title) {
		this.title = title;
		this.items = new ArrayList();
	}

	/**
	 * Fills both cached sizes at once, so whichever getter runs first also sets the other.
	 */
	private void measure() {
		width = AppRuntime.display.getWidth();
		height = AppRuntime.display.getHeight();
	}

	public final int getHeight() {
		if (height == -1) {
			measure();
		}
		return height;
	}

	public View getView() {
		return null;
	}
	
	public final int getWidth() {
		if (width == -1) {
			measure();
		}
		return width;
	}
	
	public void setView(final View view) { }
	
	// 屏幕显示为当前屏幕事件
	protected void onShow() { }
	// 屏幕隐藏事件
	protected void onPause() { }
	
}
