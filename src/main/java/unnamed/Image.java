/*
 * Static factories pass image creation and loading to AppRuntime.display, and createBlankImage
 * first rejects a zero or negative width or height. Instances of this base class report a 0×0
 * immutable image. Asking one for Graphics throws IllegalStateException, and drawRGB does nothing.
 */
package unnamed;

import java.io.IOException;

public class Image {

    public static Image createImageFromBytes(byte[] png, final int off, final int len) {
        return AppRuntime.display.createImageFromBytes(png, off, len);
    }

    public static Image createBlankImage(final int width, final int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }

        return AppRuntime.display.createImage(width, height, false, 0xFFFFFF);
    }

    public static Image createImageFromPath(final String path) throws IOException {
        return AppRuntime.display.loadImage(path);
    }

    public Graphics getGraphics() {
        throw new IllegalStateException("Image is immutable");
    }

    public void drawRGB(final int[] pixels, final int offset, final int scanlength, final int dstX, final int dstY, final int dstWidth, final int dstHeight) {
        
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public boolean isMutable() {
        return false;
    }
}
