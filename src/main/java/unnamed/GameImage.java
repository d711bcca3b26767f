package unnamed;

import java.io.IOException;

/**
 * The game's image: one runtime Image with its size, drawn through GameGraphics.
 */
public final class GameImage {

    private final Image image;

    private GameImage(Image image) {
        this.image = image;
    }

    /**
     * Loads an absolute path such as "/1.png"; a failure shows the error screen and gives null.
     */
    public static GameImage load(String path) {
        try {
            return new GameImage(Image.createImageFromPath(path));
        } catch (IOException e) {
            // The error screen is shown first. Callers get null and must check for it before
            // drawing.
            GameUtil.showError("GameImage.load(String) error. path = " + path, e);
            return null;
        }
    }

    public static GameImage createBlankImage(int width, int height) {
        return new GameImage(Image.createBlankImage(width, height));
    }

    public static GameImage createRGBImage(int[] argb, int width, int height, boolean alpha) {
        return new GameImage(AppRuntime.display.createImageFromPixels(argb, width, height, alpha));
    }

    /**
     * steps colours going evenly from one RGB colour to another, both ends included.
     */
    public static int[] gradient(int steps, int from, int to) {
        // steps 0 gives an empty array. steps 1 gives just from, because the divisor is kept at 1.
        int[] colors = new int[steps];
        for (int i = 0; i < steps; i++) {
            int color = 0;
            // Only bits 0 to 23 are built, so any alpha in from or to is dropped and the result's
            // top byte is 0.
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = from >> shift & 0xff;
                int b = to >> shift & 0xff;
                // Example: gradient(5, 0, 0xFFFFFF) at i=2 gives 255*2/4 = 127 per channel, which
                // is 0x7F7F7F.
                color |= (a + (b - a) * i / Math.max(steps - 1, 1)) << shift;
            }
            colors[i] = color;
        }
        return colors;
    }

    public final Image getImage() {
        return image;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final GameGraphics getGraphics() {
        // Each call wraps a fresh GameGraphics around image.getGraphics().
        return new GameGraphics(image.getGraphics());
    }
}
