/*
 * Loads one map record from a packed layer file and draws it with scrolling. The record gives two
 * tile layers, where each cell is a tile index with flip bits, plus one data byte per cell.
 * Drawing goes through a static wraparound cache image a little larger than the screen: draw
 * repaints only the tile rows and columns newly in view, then copies the view out of the cache in
 * up to four pieces. The cache and the last loaded tile image are static and shared by every
 * TileMap, and loadLayer must run before draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap {   //图块地图。一个地图里面有两个结构相同的图块数组，分别代表两层图块。
    private static GameImage screenImage;  //比屏幕略大的回绕缓存图
    private static GameGraphics screenGraphics;

    /**
     * Reused when the next map names the same tile image id, so consecutive maps on one tileset
     * load it only once.
     */
    private static GameImage cachedTileImage = null; //上次载入的图块图片
    private static int cachedTileId = -1;
    public long spriteMaskLow;
    public long spriteMaskHigh;
    public int layer;
    public int colCount;//图块的横向个数
    public int rowCount;//图块的纵向个数
    /**
     * Stored row-major, so cell (col, row) is at row*colCount + col.
     */
    private short[][] tileLayers; //两层图块数据
    private GameImage[] tileImages;
    /**
     * One byte per cell, in the same row-major order as the tile layers.
     */
    public byte[] tileData;
    public int tileWidth;    //图块的宽度
    public int tileHeight;    //图块的高度
    private int tileImageId;         //第一层图块图片的编号
    private int tileImageId2;         //第二层图块图片的编号
    private int[] tileCols;      //图块图片一行里有多少个图块
    /**
     * The tile range already painted into the cache by the last draw, used to find what is newly
     * exposed.
     */
    private int startCol;
    private int startRow;
    private int endCol;
    private int endRow;
    private boolean firstLoad; //下次绘制时是否整屏重画图块

    public TileMap(int layer) {
        this.layer = layer;
    }

    //把缓存图的一块画到屏幕上
    private static void drawTile(GameGraphics g, int x, int y, int w, int h, int dstX, int dstY) {
        g.drawImageSubregionFlag(screenImage, x, y, w, h, false, false, dstX, dstY, 20);
    }

    private void drawTileRegion(int left, int top, int right, int bottom) //渲染地图块，该函数是将图块依次画进缓存图实现的
    {
        int screenW = screenImage.getWidth();
        int screenH = screenImage.getHeight();
        // Cache positions are computed with shifts by 4, so they agree with the tileWidth and
        // tileHeight steps only for 16-pixel tiles.
        int xStart = (left << 4) % screenW;
        // Layer 0 is drawn before layer 1, so layer 1 tiles cover it.
        for (int layerIdx = 0; layerIdx < tileLayers.length; layerIdx++) {
            for (int rowIdx = top; rowIdx <= bottom; rowIdx++) {
                if (rowIdx < rowCount) {
                    int yPos = (rowIdx << 4) % screenH;
                    if (yPos >= screenH) {
                        yPos -= screenH;
                    }

                    int nextX = xStart;
                    for (int colIdx = left; colIdx <= right; colIdx++) {
                        short tileVal = tileLayers[layerIdx][(rowIdx * colCount + colIdx)];//得到内部tileima的编号和旋转模式。
                        // -1 marks an empty cell; it is checked first because, as a short, it also
                        // has both flip bits set.
                        if (tileVal != -1) {
                            // Bit 15 flips horizontally and bit 14 vertically; the low 10 bits are
                            // the tile index.
                            boolean flipH = (tileVal & 0x8000) != 0;
                            boolean flipV = (tileVal & 0x4000) != 0;
                            tileVal = (short) (tileVal & 0x3FF); //得到内部tileima的编号。

                            // The index runs across the tile image row by row; with 8 tiles per
                            // row, index 19 is taken from x=48, y=32.
                            int col = tileVal % tileCols[layerIdx] << 4;
                            int row = tileVal / tileCols[layerIdx] << 4;
                            screenGraphics.drawImageSubregionFlag(
                                    tileImages[layerIdx], col, row, tileWidth, tileHeight, flipH, flipV, nextX, yPos, 20);
                        }
                        // Columns wrap to the left edge of the cache, just as rows wrap through
                        // the modulo above.
                        nextX += tileWidth;
                        if (nextX >= screenW)
                            nextX -= screenW;
                    }
                }
            }
        }
    }

    public final void loadLayer() throws IOException //读取map，地图
    {
        DataInputStream dis = GameUtil.openStream("/layer.dat");
        // Entry i of the offset table is where record i+1 starts, counted from the end of the
        // table, and record 0 starts right after it.
        int layerCount = dis.readUnsignedShort();
        int layerOffsetArray[] = new int[layerCount];  //各层数据的偏移
        int index;
        for (index = 0; index < layerCount; index++) {
            layerOffsetArray[index] = dis.readInt();  //分区地读数据
        }
        if (layer > 0) {
            dis.skipBytes(layerOffsetArray[layer - 1]); //跳转到要查找的layer的地图文件的位置
        }
        // The fixed header holds two longs, two image ids, the map size in cells and the tile size
        // in pixels, all unsigned except the longs.
        spriteMaskLow = dis.readLong();    //读两个long
        spriteMaskHigh = dis.readLong();
        tileImageId  = dis.readUnsignedByte(); //读入第一层图块图片编号
        tileImageId2 = dis.readUnsignedByte(); //读入第二层图块图片编号
        colCount = dis.readUnsignedShort();     //读地图宽
        rowCount = dis.readUnsignedShort();     //读地图高
        tileWidth = dis.readUnsignedByte(); //读图块宽
        tileHeight = dis.readUnsignedByte(); //读图块高

        // Each layer is colCount*rowCount signed shorts, layer 0 then layer 1; a short stream
        // makes the reads throw.
        tileLayers = new short[2][(colCount * rowCount)]; //开辟两层存需要显示的图块，每层每格一个数据项。
        for (index = 0; index < tileLayers[0].length; index++) {
            tileLayers[0][index] = dis.readShort();
        }

        for (index = 0; index < tileLayers[1].length; index++) {
            tileLayers[1][index] = dis.readShort();

        }
        tileData = new byte[colCount * rowCount]; //得地图数据。
        for (index = 0; index < tileData.length; index++) {
            tileData[index] = dis.readByte();
        }

        dis.close(); //关闭地图文件
        tileImages = new GameImage[tileLayers.length]; //tileImages：图片数组,和tileLayers的长度一样。
        tileCols = new int[tileImages.length]; //tileCols，有几个图块组成了一排

        /*得到tileImages,就是把tile块打开*/
        GameImage tileImage = cachedTileImage;
        if (cachedTileId != tileImageId) {
            // The file name is looked up from GameMain's strings by the image id.
            tileImage = GameImage.load("/" + GameMain.getString(tileImageId));
            cachedTileId = tileImageId;
            cachedTileImage = tileImage;
        }
        tileImages[0] = tileImage;  //把图块图片拷贝进tile图片数组里
        // For example, a 128-pixel-wide image of 16-pixel tiles has 8 tiles per row.
        tileCols[0] = tileImages[0].getWidth() / tileWidth; //图片宽度除以图块宽度，就是一排有几个图块


        //如果地图用的图块一样，就复制下来
        if (tileImageId2 == tileImageId) {
            tileImages[1] = tileImages[0];
            tileCols[1] = tileCols[0];
        } else {
            // Only a shared image is supported; a different second id is reported as an error.
            GameUtil.showError("title error. tileImage2Id != tileImageId", new IllegalArgumentException());
        }
        // Built once, for the first map loaded, and reused by later maps whatever their tile size.
        // The size rounds screen plus two tiles minus one down to whole tiles: a width of 176 with
        // 16-pixel tiles gives 12 tiles, 192 pixels, leaving at least one spare tile.
        if (screenImage == null) {
            int screenW = GameCanvas.getScreenWidth();
            int screenH = GameCanvas.getScreenHeight();
            screenImage = GameImage.createBlankImage((screenW + (tileWidth << 1) - 1) / tileWidth * tileWidth,
                    (screenH + (tileHeight << 1) - 1) / tileHeight * tileHeight);
            screenGraphics = screenImage.getGraphics();
        }
        firstLoad = true;   //下次绘制时整屏重画图块
        //超出图块图片范围的编号当作空格
        index = tileCols[0] * (tileImages[0].getHeight() / tileHeight);
        for (int layerIdx = 0; layerIdx < tileLayers.length; layerIdx++) {
            for (int cellIdx = 0; cellIdx < tileLayers[layerIdx].length; cellIdx++) {
                short tileVal = tileLayers[layerIdx][cellIdx];
                if (tileVal == -1) {
                    continue;
                }
                tileVal &= 0x3ff;
                if (tileVal >= index) {
                    tileLayers[layerIdx][cellIdx] = -1;
                }
            }

        }
    }

    public final void draw(GameGraphics g, int x, int y) // 整个地图的渲染在这里实现，缓存图是回绕使用的
    {
        // x and y are the view's pixel position in the map.
        int screenW = screenImage.getWidth();
        int screenH = screenImage.getHeight();
        int viewW = GameCanvas.getScreenWidth();
        int viewH = GameCanvas.getScreenHeight();

        // 计算屏幕覆盖的图块范围（向下取整）
        int leftTile = x >> 4; // x除以16
        int topTile = y >> 4; // y除以16
        int rightTile = (x + viewW) >> 4;
        int bottomTile = (y + viewH) >> 4;

        // Clamps the range to the map so that drawTileRegion reads only existing cells.
        if (rightTile >= colCount)
            rightTile = colCount - 1;
        if (bottomTile >= rowCount)
            bottomTile = rowCount - 1;
        if (leftTile < 0)
            leftTile = 0;
        if (topTile < 0)
            topTile = 0;

        if (firstLoad) {
            firstLoad = false; //第一次整屏画图块
            drawTileRegion(leftTile, topTile, rightTile, bottomTile);
            startCol = leftTile;
            startRow = topTile;
            endCol = rightTile;
            endRow = bottomTile;
        } else                  //之后只重画新露出的列和行
        {
            // If the range moved left, the exposed columns lie left of the old start; otherwise
            // they lie right of the old end. A 176-pixel view scrolling from x=0 to 16 goes from
            // columns 0..11 to 1..12 and draws only column 12.
            if (startCol != leftTile || endCol != rightTile) {
                int fromCol = 0, toCol = 0;
                if (startCol >= leftTile && endCol >= rightTile) {
                    fromCol = leftTile;
                    toCol = startCol - 1;
                } else {
                    fromCol = endCol + 1;
                    toCol = rightTile;
                }
                drawTileRegion(fromCol, topTile, toCol, bottomTile);
                startCol = leftTile;
                endCol = rightTile;
            }
            // Rows follow the same rule, drawn across the new column range.
            if (startRow != topTile || endRow != bottomTile) {
                int fromRow = 0, toRow = 0;
                if (startRow >= topTile && endRow >= bottomTile) {
                    fromRow = topTile;
                    toRow = startRow - 1;
                } else {
                    fromRow = endRow + 1;
                    toRow = bottomTile;
                }
                drawTileRegion(leftTile, fromRow, rightTile, toRow);
                startRow = topTile;
                endRow = bottomTile;
            }
        }
        // These are the view's corners in cache coordinates; when the end is not past the start,
        // the view wraps over the cache edge.
        int startX = x % screenW;
        int startY = y % screenH;
        int endX = (x + viewW) % screenW;
        int endY = (y + viewH) % screenH;
        if (endX > startX) //横向没有回绕
        {
            if (endY > startY) //纵向没有回绕
            {
                drawTile(g, startX, startY, viewW, viewH, 0, 0);
            } else //纵向回绕
            {
                drawTile(g, startX, startY, viewW, viewH - endY, 0, 0);
                drawTile(g, startX, 0, viewW, endY, 0, viewH - endY);
            }
        } else   //横向回绕
        {
            if (endY > startY) {
                // The first piece runs from startX to the cache edge, which is viewW-endX wide;
                // with a 192 cache, a 176 view and x=100, startX is 100 and endX is 84, giving
                // pieces 92 and 84 wide.
                drawTile(g, startX, startY, viewW - endX, viewH, 0, 0);
                drawTile(g, 0, startY, endX, viewH, viewW - endX, 0);
            } else //两个方向都回绕
            {
                // Wrapping both ways needs four pieces, one for each corner of the cache.
                drawTile(g, startX, startY, viewW - endX, viewH - endY, 0, 0);
                drawTile(g, startX, 0, viewW - endX, endY, 0, viewH - endY);
                drawTile(g, 0, startY, endX, viewH - endY, viewW - endX, 0);
                drawTile(g, 0, 0, endX, endY, viewW - endX, viewH - endY);
            }
        }
    }
}
