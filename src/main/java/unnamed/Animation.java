/*
 * Loads sprite animation data and draws single quads of it. The binary stream holds part
 * rectangles, quads made of placed parts, and frames that list quads with durations. readFrames
 * decodes these into the short arrays and precomputes bounding boxes and total ticks. The source
 * image comes from one of two places: the image field when loaded by path, or the shared
 * imageCache slot when built from a stream. draw reads both the arrays and that image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Animation {
    /**
     * Images shared by id, with 72 slots. The first stream-built Animation with a given id loads
     * the image and later ones reuse it.
     */
    public static GameImage[] imageCache;
    private short[] frameMinX;
    private short[] frameMinY;
    private byte[] frameOffsets;
    /**
     * One array per quad; every four shorts are a part rectangle index, flip flags, x offset and y
     * offset.
     */
    public short[][] partQuads;
    // each entry: low 10 bits are a quad index, the bits above are its duration
    public short[][] frameParts;
    private short[] frameMaxX;
    private short[] frameMaxY;
    private short[] frameTicks;
    /**
     * Four shorts per part: source x, source y, width and height within the image.
     */
    public short[] partRects;
    public short width;
    public short height;
    public GameImage image;

    /**
     * Union of all frame bounds. It starts at the extreme opposite values so the first frame
     * always replaces them.
     */
    private short minX;
    private short minY;
    private short maxX;
    private short maxY;

    static {
        imageCache = new GameImage[72];
    }

    private int animationId;
    private int cacheIndex;
    private String imagePath;

    /**
     * Reads "path.bin": first a UTF image name, then the frame data. The image path becomes name
     * plus ".png", and the image is loaded only when loadImage is set. Width and height stay 0
     * without it.
     */
    public Animation(String path, boolean loadImage) {
        minX = Short.MAX_VALUE;
        maxX = Short.MIN_VALUE;
        minY = Short.MAX_VALUE;
        maxY = Short.MIN_VALUE;

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append(path);
            buffer.append(".bin");
            DataInputStream stream = GameUtil.openStream(buffer.toString());

            String name = stream.readUTF();
            readFrames(stream);
            stream.close();

            buffer.delete(0, buffer.length());
            this.imagePath = buffer.append(name).append(".png").toString();

            if (loadImage) {
                this.image = GameImage.load(this.imagePath);
                this.width = (short) this.image.getWidth();
                this.height = (short) this.image.getHeight();
            }
        } catch (IOException exception) {
            GameUtil.showError("Animation() init error.", exception);
        }
    }

    /**
     * The id is read as an unsigned short and used directly as the cache slot, so it must be below
     * 72. The image field stays null, which makes draw use the cached image.
     */
    public Animation(DataInputStream inputStream) {
        minX = Short.MAX_VALUE;
        maxX = Short.MIN_VALUE;
        minY = Short.MAX_VALUE;
        maxY = Short.MIN_VALUE;

        try {
            this.animationId = inputStream.readUnsignedShort();
            this.cacheIndex = this.animationId;

            if (imageCache[this.cacheIndex] == null) {
                String animationName = GameMain.getString(this.animationId);
                imageCache[this.cacheIndex] = GameImage.load("/" + animationName);
            }

            this.width = (short) imageCache[this.cacheIndex].getWidth();
            this.height = (short) imageCache[this.cacheIndex].getHeight();
            this.readFrames(inputStream);
        } catch (IOException exception) {
            GameUtil.showError("Animation(int,DataInputStream) throw exption.", exception);
        }
    }

    /**
     * Reads an int part count and four ints per part, each narrowed to short. Then it reads a byte
     * quad count; each quad skips two bytes and holds a byte count of four-short records. Then it
     * reads a byte frame count; each frame skips one byte and holds a byte count of little-endian
     * two-byte entries, followed by two shorts whose high bytes are kept as offsets.
     */
    private void readFrames(DataInputStream inputStream) throws IOException {
        int partCount = inputStream.readInt();
        this.partRects = new short[partCount << 2];

        for (int i = 0; i < partCount; ++i) {
            this.partRects[i << 2] = (short) inputStream.readInt();
            this.partRects[(i << 2) + 1] = (short) inputStream.readInt();
            this.partRects[(i << 2) + 2] = (short) inputStream.readInt();
            this.partRects[(i << 2) + 3] = (short) inputStream.readInt();
        }

        int quadCount = inputStream.readUnsignedByte();
        this.partQuads = new short[quadCount][];

        for (int i = 0; i < quadCount; ++i) {
            inputStream.skipBytes(2);
            int size = inputStream.readUnsignedByte();
            this.partQuads[i] = new short[size << 2];

            for (int j = 0; j < (size << 2); ++j) {
                this.partQuads[i][j] = inputStream.readShort();
            }
        }

        int frameCount = inputStream.readUnsignedByte();
        this.frameParts = new short[frameCount][];
        this.frameOffsets = new byte[frameCount << 1];

        for (int i = 0; i < frameCount; ++i) {
            inputStream.skipBytes(1);
            int partSize = inputStream.readUnsignedByte();
            this.frameParts[i] = new short[partSize];

            for (int j = 0; j < partSize; ++j) {
                int lowByte = inputStream.readUnsignedByte();
                int highByte = inputStream.readUnsignedByte();
                // The low byte comes first: bytes 0x05 then 0x0C give 0x0C05.
                this.frameParts[i][j] = (short) (lowByte + (highByte << 8));
            }

            this.frameOffsets[i << 1] = (byte) (inputStream.readShort() >> 8);
            this.frameOffsets[(i << 1) + 1] = (byte) (inputStream.readShort() >> 8);
        }

        this.frameMinX = new short[this.frameParts.length];
        this.frameMaxX = new short[this.frameParts.length];
        this.frameMinY = new short[this.frameParts.length];
        this.frameMaxY = new short[this.frameParts.length];

        for (int i = 0; i < this.frameParts.length; ++i) {
            int localMinX = Integer.MAX_VALUE;
            int localMinY = Integer.MAX_VALUE;
            int localMaxX = Integer.MIN_VALUE;
            int localMaxY = Integer.MIN_VALUE;

            for (int j = 0; j < this.frameParts[i].length; ++j) {
                this.frameMinX[i] = 0;
                this.frameMaxX[i] = 0;
                this.frameMinY[i] = 0;
                this.frameMaxY[i] = 0;

                // The part-entry index selects the quad array, whose records are measured for the
                // frame box.
                int partIndex = (this.frameParts[i][j]) & 0x3FF;
                short[] quads = this.partQuads[partIndex];

                for (int k = 0; k < quads.length; k += 4) {
                    int rectIndex = (quads[k] & 0xFFFF) << 2;
                    int flags = quads[k + 1] & 0xFFFF;
                    short rectW = this.partRects[rectIndex + 2];
                    short rectH = this.partRects[rectIndex + 3];

                    // Records with zero or negative size do not affect the bounds.
                    if (rectW > 0 && rectH > 0) {
                        boolean flipX = (flags & 0x1) != 0;
                        boolean flipY = (flags & 0x2) != 0;

                        int offsetX = quads[k + 2];
                        int offsetY = quads[k + 3];

                        // A flipped record extends left or up from its offset. Offset x 10 with
                        // width 20 flipped spans -10 to 10 instead of 10 to 30.
                        if (flipX) {
                            offsetX -= rectW;
                        }

                        if (flipY) {
                            offsetY -= rectH;
                        }

                        int endX = offsetX + rectW;
                        int endY = offsetY + rectH;

                        if (offsetX < localMinX) {
                            localMinX = offsetX;
                        }

                        if (endX > localMaxX) {
                            localMaxX = endX;
                        }

                        if (offsetY < localMinY) {
                            localMinY = offsetY;
                        }

                        if (endY > localMaxY) {
                            localMaxY = endY;
                        }
                    }
                }
            }

            this.frameMinX[i] = (short) localMinX;
            this.frameMaxX[i] = (short) localMaxX;
            this.frameMinY[i] = (short) localMinY;
            this.frameMaxY[i] = (short) localMaxY;

            if (localMinX < this.minX) {
                this.minX = (short) localMinX;
            }

            if (localMaxX > this.maxX) {
                this.maxX = (short) localMaxX;
            }

            if (localMinY < this.minY) {
                this.minY = (short) localMinY;
            }

            if (localMaxY > this.maxY) {
                this.maxY = (short) localMaxY;
            }
        }

        this.frameTicks = new short[this.frameParts.length];

        // A frame's ticks are the sum of its entries' durations. Entry 0x0C05 adds 3, since 3077
        // >> 10 is 3.
        for (int i = 0; i < this.frameParts.length; ++i) {
            short totalTicks = 0;

            for (int j = 0; j < this.frameParts[i].length; ++j) {
                totalTicks += (((this.frameParts[i][j]) & 0xFFFF) >> 10);
            }

            this.frameTicks[i] = totalTicks;
        }
    }

    /**
     * Draws every part record of quad quadIndex relative to x, y. The animation-wide flips mirror
     * each offset around the anchor. Each record's own flag bits are XORed with those flips to
     * choose the image flip.
     */
    public final void draw(GameGraphics graphics, int x, int y, boolean flipX, boolean flipY, int quadIndex) {
        GameImage currentImage = this.image == null ? Animation.imageCache[this.cacheIndex] : this.image;
        short[] quads = this.partQuads[quadIndex];

        for (int i = 0; i < quads.length; i += 4) {
            int partIndex = quads[i] & 0xFFFF;
            int flags = (quads[i + 1] & 0xFFFF);
            short srcX = this.partRects[partIndex << 2];
            short srcY = this.partRects[(partIndex << 2) + 1];
            short drawWidth = this.partRects[(partIndex << 2) + 2];
            short drawHeight = this.partRects[(partIndex << 2) + 3];

            // Source rectangles running past the image edge are trimmed to the image size.
            if (srcX + drawWidth > this.width) {
                drawWidth = (short) (this.width - srcX);
            }

            if (srcY + drawHeight > this.height) {
                drawHeight = (short) (this.height - srcY);
            }

            if (drawWidth > 0 && drawHeight > 0) {
                boolean drawFlipX = flipX ^ (flags & 0x1) != 0;
                boolean drawFlipY = flipY ^ (flags & 0x2) != 0;
                int offsetX;

                if (flipX) {
                    offsetX = x - quads[i + 2];
                }
                else {
                    offsetX = quads[i + 2] + x;
                }

                int offsetY;

                if (flipY) {
                    offsetY = y - quads[i + 3];
                }
                else {
                    offsetY = quads[i + 3] + y;
                }

                if (drawFlipX) {
                    offsetX -= drawWidth;
                }

                if (drawFlipY) {
                    offsetY -= drawHeight;
                }

                // skip parts lying completely outside the screen horizontally
                if (offsetX + drawWidth < 0 || offsetX >= GameCanvas.getScreenWidth()) {
                    continue;
                }

                graphics.drawImageSubregionFlag(currentImage, srcX, srcY, drawWidth, drawHeight, drawFlipX, drawFlipY, offsetX, offsetY, 20);
            }
        }
    }

    public final int getMinX() {
        return this.minX;
    }

    /**
     * Top of the box for one frame, as computed in readFrames.
     */
    public final int getFrameMinY(int frameIndex) {
        return this.frameMinY[frameIndex];
    }

    public final int getMinY() {
        return this.minY;
    }

    public final int getMaxX() {
        return this.maxX;
    }

    public final int getMaxY() {
        return this.maxY;
    }
}
