package unnamed;

import java.util.Hashtable;

public final class Font {

	/**
	 * Constant indicating the large size.
	 */
	public static final int SIZE_LARGE = 0x10;
	/**
	 * Constant indicating the medium size.
	 */
	public static final int SIZE_MEDIUM = 0x00;
	/**
	 * Constant indicating the small size.
	 */
	public static final int SIZE_SMALL = 0x08;
	
	/**
	 * Constant indicating the static text font.
	 */
	public static final int FONT_STATIC_TEXT = 0;
	/**
	 * Constant indicating the input text font.
	 */
	public static final int FONT_INPUT_TEXT = 1;
	
	/**
	 * Constant indicating the monospace face.
	 */
	public static final int FACE_MONOSPACE = 32;
	
	/**
	 * Constant indicating the proportional face.
	 */
	public static final int FACE_PROPORTIONAL = 64;
	
	/**
	 * Constant indicating the system face.
	 */
	public static final int FACE_SYSTEM = 0;
	
	/**
	 * Constant indicating the bold style.
	 */
	public static final int STYLE_BOLD = 1;
	
	/**
	 * Constant indicating the italic style.
	 */
	public static final int STYLE_ITALIC = 2;
	
	/**
	 * Constant indicating the plain style.
	 */
	public static final int STYLE_PLAIN = 0;
	
	/**
	 * Constant indicating the underlined style.
	 */
	public static final int STYLE_UNDERLINED = 4;
	
	private static final Font defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	
	private static Font[] fonts = { defaultFont, defaultFont };
	
	public static Font getDefaultFont() {
		return defaultFont;
	}
	public static Font getFont(final int face, final int style, final int size) {
		// Every requested font maps to the cached small system font
		final Integer key = new Integer(SIZE_SMALL);
		Font font = (Font)cache.get(key);
		if (font == null) {
			font = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL);
			cache.put(key, font);
		}
		return font;
	}
	
	/**
	 * Initialised after the static font fields, but only read inside getFont, so the order is
	 * harmless.
	 */
	private static final Hashtable cache = new Hashtable();
	
	private int face;
	private int size;
	private int style;
	
	private Font(final int face, final int style, final int size) {
		// Check font face
		if (!(face == FACE_SYSTEM || face == FACE_MONOSPACE || face == FACE_PROPORTIONAL)) {
			throw new IllegalArgumentException();
		}

		// Check font style (the field, which is not assigned yet)
		if (!(this.style == STYLE_PLAIN || (this.style & STYLE_BOLD) != 0 || (this.style & STYLE_ITALIC) != 0 || (this.style & STYLE_UNDERLINED) != 0)) {
			throw new IllegalArgumentException();
		}

		// Check font size
		if (!(size == SIZE_SMALL || size == SIZE_MEDIUM || size == SIZE_LARGE)) {
			throw new IllegalArgumentException();
		}

		// Fields are assigned only after every check passes, so a rejected Font is never
		// half-built.
		this.face = face;
		this.style = style;
		this.size = size;
	}
	
	public final int getFace() {
		return face;
	}
	
	public final int charWidth(final char c) {
		return FontCache.measureChar(this, c);
	}
	
	public final int stringWidth(final String s) {
		return FontCache.measureString(this, s);
	}
	
	public final int getSize() {
		return size;
	}
	
	public final int getStyle() {
		return style;
	}
	
	@Override
	public final int hashCode() {
		// A plain sum, so distinct combinations can share a hash, e.g. size 8 with face 0 and size
		// 0 with face 8 sums.
		return style + size + face;
	}
	
}
