/*
 * Maps each Font to a FontInfo holding an Android Paint and its metrics. getFontInfo builds the
 * entry on first request and then reuses it from a static map keyed by the Font, and nothing here
 * removes entries. The measure methods and AndroidGraphics.setFont all go through getFontInfo, so
 * every user of one Font shares one Paint. Widths come from the Paint's float measure, truncated
 * to int.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.HashMap;

/*
 * Caches the Android paint and font metrics of each font.
 */
public final class FontCache
{
    /**
     * Pixel text sizes for the three MIDP sizes; a size that matches none of them gives text size
     * 0.
     */
    public static int SIZE_SMALL = 12, SIZE_MEDIUM = 14, SIZE_LARGE = 16;

    private static final HashMap cache = new HashMap();

    public static int measureChar(Font font, char ch) {
        FontInfo fontInfo = getFontInfo(font);
        // The one-char buffer is kept in the FontInfo, so measuring a char needs no new array.
        fontInfo.charBuffer[0] = ch;
        return (int) fontInfo.paint.measureText(fontInfo.charBuffer, 0, 1);
    }

    public static int measureString(Font font, String str) {
        FontInfo fontInfo = getFontInfo(font);
        return (int) fontInfo.paint.measureText(str);
    }

    static FontInfo getFontInfo(Font font) {
        FontInfo fontInfo = (FontInfo) cache.get(font);
        if (fontInfo == null) {
            Typeface typeface = Typeface.SANS_SERIF;
            // face: 0 system, 32 monospace, 64 proportional
            if (font.getFace() == Font.FACE_SYSTEM) {
                typeface = Typeface.SANS_SERIF;
            } else if (font.getFace() == Font.FACE_MONOSPACE) {
                typeface = Typeface.MONOSPACE;
            } else if (font.getFace() == Font.FACE_PROPORTIONAL) {
                typeface = Typeface.SANS_SERIF;
            }

            // style bits: 1 bold, 2 italic, 4 underlined
            int style = Typeface.NORMAL;
            if ((font.getStyle() & 0) != 0) {
                style = Typeface.NORMAL;
            }
            // Bold sets BOLD, then italic ORs ITALIC in, so bold italic gives BOLD|ITALIC.
            if ((font.getStyle() & Font.STYLE_BOLD) != 0) {
                style = Typeface.BOLD;
            }
            if ((font.getStyle() & Font.STYLE_ITALIC) != 0) {
                style |= Typeface.ITALIC;
            }

            boolean underline = (font.getStyle() & Font.STYLE_UNDERLINED) != 0;

            // size: 8 small, 0 medium, 16 large
            int fontSize = font.getSize() == Font.SIZE_SMALL ? SIZE_SMALL
                    : font.getSize() == Font.SIZE_MEDIUM ? SIZE_MEDIUM : font.getSize() == Font.SIZE_LARGE ? SIZE_LARGE
                            : 0;
            fontInfo = new FontInfo(
                    Typeface.create(typeface, style),
                    fontSize,
                    underline);
            cache.put(font, fontInfo);
        }
        return fontInfo;
    }
}
