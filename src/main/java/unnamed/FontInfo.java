/*
 * Holds one anti-aliased Paint set to a typeface, pixel size and underline, together with its
 * integer metrics, read once, and a one-char scratch buffer.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class FontInfo
{
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint.FontMetricsInt metrics;
    final char[] charBuffer = new char[1];

    public FontInfo(Typeface typeface, int size, boolean underline) {
        paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setUnderlineText(underline);
        metrics = paint.getFontMetricsInt();
    }
}
