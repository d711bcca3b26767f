/*
 * Draws and measures text either through a platform Font or through a 12-pixel dot-matrix glyph
 * table. getInstance builds the single shared instance: with the built-in flag set it wraps the
 * default Font and measures its glyph box; otherwise it loads the glyph bitmaps and the code table
 * from two resources and keeps no Font. The static drawText turns a string into glyph codes with
 * convertString and draws each code pixel by pixel, so getInstance must have loaded those tables
 * first. charWidth and stringWidth use the same 6- or 12-pixel advance plus one pixel of spacing
 * that drawText uses.
 */
package unnamed;

public final class BitmapFont {
    /**
     * Chooses which branch getInstance takes; it is read only on the first call, since the
     * instance is kept after that.
     */
    private static boolean useBuiltinFont = true;
    /**
     * Masks run from the most significant bit down, so index j tests column j of a glyph row byte.
     */
    private static final int[] bitMasks = {128, 64, 32, 16, 8, 4, 2, 1};
    /**
     * Single-byte glyphs start at code*12, with twelve one-byte rows each; double-byte glyphs
     * start at byte 3060, with twenty-four bytes each.
     */
    private static byte[] fontData;
    /**
     * Holds 256 two-byte page offsets, followed by the per-page entry lists that convertString
     * searches.
     */
    private static byte[] fontIndex;
    private static BitmapFont instance = null;


    /**
     * Built once in the static initializer and wrapped by getInstance when the built-in flag is
     * set.
     */
    private static Font defaultFont;
    private Font fontImpl;
    private int glyphTop;
    private int glyphBottom;
    private int glyphHeight;

    static {
        defaultFont = Font.getFont(0, 0, 8);
    }

    /**
     * A null font selects the dot-matrix path; glyph measurement runs only for a real font.
     */
    private BitmapFont(Font fontImpl) {
        this.fontImpl = fontImpl;
        if (fontImpl != null)
            measureGlyphs(fontImpl);
    }

    public static void enableBuiltinFont() {
        useBuiltinFont = true;
    }

    public static BitmapFont getInstance() {
        if (BitmapFont.instance == null)
            if (useBuiltinFont) {
                instance = new BitmapFont(defaultFont);
            } else {
                fontData = GameUtil.readFileBytes("/bf.dat");
                fontIndex = GameUtil.readFileBytes("/bm.dat");
                instance = new BitmapFont(null);
            }
        return instance;
    }

    /**
     * 画一段文字并测量字体的上边界和高度
     */
    private void measureGlyphs(Font font) {
        try {
            // Draws the sample string on a 100x100 blank image, then scans the pixel array filled
            // from it for the first and last rows that differ from the bottom-right pixel, which
            // is taken as the background.
            int pixels[] = new int[10000];
            Image image = Image.createBlankImage(100, 100);
            Graphics g = image.getGraphics();
            g.setFont(font);
            g.setColor(0xff0000);
            g.drawString("我是谁", 0, 0, 20);
            image.drawRGB(pixels, 0, 100, 0, 0, 100, 100);
            int transparentRgb = pixels[pixels.length - 1];
            int y;
            int bottom = (y = -1);
            int top = -1;
            for (y = 0; y < 100; y++)
                for (int x = 0; x < 100; x++)
                    if (pixels[y * 100 + x] != transparentRgb) {
                        // Only the first hit sets top, while bottom moves to each later row with
                        // ink, so together they bound all drawn rows.
                        top = top == -1 ? y : top;
                        bottom = y;
                    }

            // If no pixel differs, both stay -1 and the height comes out as 1.
            glyphTop = top;
            glyphBottom = bottom;
            glyphHeight = glyphBottom - glyphTop + 1;
        } catch (Throwable e) {
            e.printStackTrace();
            // The fallback assumes a 12-row box starting at 0, the same height as the dot-matrix
            // glyphs.
            glyphTop = 0;
            glyphBottom = 11;
            glyphHeight = glyphBottom - glyphTop + 1;
        }
    }

    /**
     * 画一个单字节字符，只画33到126之间的字符。
     */
    private static void drawByte(Graphics g, byte b, int x, int y) {
        // Masking turns the signed byte into 0..255; codes outside 33..126, such as space and
        // newline, draw nothing but still take their advance in drawText.
        int c = b & 0xff;
        if (c < 33 || c > 126)
            return;
        // Twelve bytes per glyph, one per row; for 'A' (65) the rows start at byte 780, and only
        // the top six bits of each row are used as columns.
        c = c * 12;
        for (int i = 0; i < 12; i++) {
            byte dotColumn = fontData[c++];
            for (int j = 0; j < 6; j++) {
                if ((bitMasks[j] & dotColumn) == bitMasks[j])
                {
                    drawPixel(g, x + j, y + i);
                }
            }
        }
    }

    private static void drawPixel(Graphics g, int x, int y) {
        g.drawLine(x, y, x, y);
    }

    /**
     * 用点阵字库画字符串。
     */
    public static void drawText(Graphics g, String text, int x, int y) {
        byte textData[];
        int skip;
        // A blank string becomes empty, so convertString returns an empty array and nothing is
        // drawn.
        if (GameUtil.isBlank(text))
            text = "";
        textData = convertString(text);
        if (textData == null)
            return;

        skip = 0;
        int index = 0;
        // Stopping one byte short of the end guarantees that a two-byte code always has its second
        // byte; a lone last byte is handled after the loop.
        for (; index < textData.length - 1; ) {
            int leadByte = textData[index];
            // leadByte is sign-extended from the byte, so it is masked before the test.
            if (((leadByte & 0xff) <= 127)) //非汉字部分
            {
                drawByte(g, textData[index], x + skip, y);
                skip += 6; //计算位置
                index++;
            } else {
                //汉字
                byte first = textData[index], last = textData[index + 1];
                int col = x + skip;
                // Codes form rows of 94 starting at byte value 161, with 24 bytes per glyph after
                // the single-byte area; bytes 176 and 161 give 15*94*24 + 0 + 3060 = 36900.
                int offset = ((first & 0xff) - 161) * 94 * 24 + ((last & 0xff) - 161) * 24 + 3060;
                if (offset > fontData.length - 1) { //超出点阵数据范围，按一个字节跳过
                    skip += 6;
                    index++;
                } else {
                    // A negative offset, from bytes below 161, draws nothing but still consumes
                    // both bytes and 12 pixels.
                    if (offset >= 0) //在范围内画的
                    {
                        // Each glyph row is two bytes: all eight bits of the first and the top
                        // four of the second, giving 12 columns.
                        for (int i = 0; i < 12; i++) { //画一个字，每行12个点
                            byte dotColumn = fontData[offset++];
                            for (int j = 0; j < 8; j++) {//用位掩码判断点阵中这一行的第j列是否点亮
                                if ((bitMasks[j]& dotColumn) == bitMasks[j]) {
                                    drawPixel(g, col + j, y + i);
                                }
                            }
                            dotColumn = fontData[offset++];
                            for (int j = 0; j < 4; j++) {
                                if ((bitMasks[j] & dotColumn )  == bitMasks[j]) {
                                    drawPixel(g, col + 8 + j, y + i);
                                }
                            }

                        }
                    }
                    skip += 12;
                    index += 2;
                }
            }
            // One pixel of spacing follows every code, matching the +1 in charWidth.
            skip++; //字符间距
        }
        // Drawn without trailing spacing, since nothing follows it.
        if (index == textData.length - 1) //还剩最后一个字节，按单字节字符画
            drawByte(g,textData[textData.length-1],x + skip,y);
    }

    /**
     * 按码表把字符串转换成点阵字库的编码，ASCII字符占一个字节，其余字符占两个字节
     */
    private static final byte[] convertString(String s) {

        try {
            // The first 512 bytes of the code table hold 256 big-endian offsets, one for each
            // possible high byte of a char.
            char pageOffsets[] = new char[256];
            byte buffer[] = new byte[768];
            System.arraycopy(fontIndex, 0, buffer, 0, 512);
            int pos = 0;
            for (int page = 0; page < 256; page++) {
                pageOffsets[page] = (char) ((buffer[pos] & 0xff) << 8); //高字节
                pageOffsets[page] = (char) (pageOffsets[page] + (buffer[pos + 1] & 0xff)); //低字节
                pos += 2;
            }


            int byteCount = s.length();
            // Each char yields at most two bytes, so twice the string length always suffices.
            byte encoded[] = new byte[byteCount << 1]; //每个字符最多两个字节
            int lastByteIndex = 0;
            for (int i = 0; i < byteCount; i++) //逐个字符转换
            {
                char ch = s.charAt(i);          //取得s的第i个字
                char high = (char) (ch >> 8);  //高八位
                byte low = (byte) ch;  //低八位
                // Any char from 128 up is looked up; its page holds a count byte and then that
                // many triples of low byte and two code bytes.
                if (high != 0 || (low & 0x80) != 0) { //非ASCII字符，查码表
                    high = pageOffsets[high];
                    // Copies 768 bytes from the page offset, which is room for the count and up to
                    // 255 triples.
                    System.arraycopy(fontIndex, high, buffer, 0, buffer.length);
                    // A char whose low byte is not in its page is dropped and emits nothing.
                    for (int j = 1; j < ((buffer[0] & 0xff) * 3 + 1); j += 3) {
                        if (buffer[j] == low) {
                            encoded[lastByteIndex++] = buffer[j + 1];
                            encoded[lastByteIndex++] = buffer[j + 2];
                            break;
                        }
                    }

                } else {
                    encoded[lastByteIndex++] = low;
                    // A newline is written twice, so drawText gives it two single-byte slots of
                    // advance.
                    if (low == 10) {
                        encoded[lastByteIndex++] = low;
                    }
                }
            }

            // Trims the buffer to the bytes actually written.
            byte resultBytes[] = new byte[lastByteIndex];
            for (int k = 0; k < lastByteIndex; k++) {
                resultBytes[k] = encoded[k];
            }

            return resultBytes;
        } catch (Exception e) {
            GameUtil.showError("XFont.str2bytes(String) throw exception.", e);
        }
        return null;
    }

    protected final Font getFontImpl() {
        return fontImpl;
    }

    public final int charWidth(char ch) {
        int width = 0;
        if (hasFontImpl()) {
            width = fontImpl.charWidth(ch);
        } else {
            // Uses the same test as convertString: only chars below 128 are 6 pixels wide, so 'A'
            // gives 7 and '我' gives 13 once spacing is added.
            char c = (char) (ch >> 8);
            byte b = (byte) ch; // 取ch的低八位
            if (c == 0 && (b & 0x80) == 0) {
                width += 6;       //单字节字符
            } else {
                width += 12;
            }

            width += 1;           //字符间距
        }
        return width;
    }

    public final int stringWidth(String str) {
        int width = 0;
        if (hasFontImpl()) {
            width = fontImpl.stringWidth(str);
        } else {
            // Sums per-char widths, each of which already includes its one pixel of spacing.
            for (int i = 0; i < str.length(); i++) {
                width += charWidth(str.charAt(i));
            }
        }
        return width;
    }

    public final boolean hasFontImpl() {
        return fontImpl != null;
    }

    public final int getFontSize() {
        // Without a font, 12 matches the dot-matrix glyph rows.
        return hasFontImpl() ? glyphHeight : 12;
    }

    protected final int getAscent() {
        // Returns the first inked row found by measureGlyphs, that is, the blank rows above glyphs
        // drawn at the top; it is 0 for the dot-matrix font.
        return hasFontImpl() ? glyphTop : 0;
    }
}
