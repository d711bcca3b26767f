package unnamed;

/**
 * MIDP drawing: keeps the colour and the translation; AndroidGraphics does the drawing.
 */
public abstract class Graphics {

    private int color;

    private int translateX;

    private int translateY;

    public void setColor(int rgb) {
        // Only the RGB bits are kept and any alpha byte is dropped, so getColor never exceeds
        // 0xFFFFFF.
        color = rgb & 0xFFFFFF;
    }

    public int getColor() {
        return color;
    }

    /**
     * Translations add up, e.g. translate(5, 0) twice gives 10.
     */
    public void translate(int x, int y) {
        translateX += x;
        translateY += y;
    }

    public int getTranslateX() {
        return translateX;
    }

    public int getTranslateY() {
        return translateY;
    }

    /**
     * The average of the colour's red, green and blue.
     */
    public int getGrayScale() {
        // E.g. 0x336699 gives (51 + 102 + 153) / 3 = 102; integer division rounds down.
        return (((color >> 16) & 0xFF) + ((color >> 8) & 0xFF) + (color & 0xFF)) / 3;
    }

    /**
     * Always solid (0): there is no dotted stroke setting.
     */
    public int getStrokeStyle() {
        return 0;
    }

    /**
     * Called before each paint: back to no translation, the whole clip and the default font.
     */
    public void prepare() {
        reset();
    }

    public void drawChar(char character, int x, int y, int anchor) {
        // A char goes through drawString, so it follows the same anchor and font rules.
        drawString(String.valueOf(character), x, y, anchor);
    }

    public abstract void drawImage(Image image, int x, int y, int anchor);

    public abstract int getAnchor();

    public abstract void drawString(String str, int x, int y, int anchor);

    public abstract void drawRegion(Image image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor);

    public abstract void reset();

    public abstract void setFont(Font font);

    public abstract int getClipHeight();

    public abstract int getClipWidth();

    public abstract int getClipX();

    public abstract int getClipY();

    public abstract void clipRect(int x, int y, int width, int height);

    public abstract void drawLine(int x1, int y1, int x2, int y2);

    public abstract void drawRect(int x, int y, int width, int height);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void setClip(int x, int y, int width, int height);
}
