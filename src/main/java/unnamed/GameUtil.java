/*
 * Static helpers shared by the game: MIDI track playback from the packed /sound.dat resource,
 * resource and byte-array streams, a blocking error screen, font-aware text wrapping, and small
 * array, range and random helpers. Sound state lives in static fields. player is the one loaded
 * track, currentSound and looping record what replaySound restarts, and volume holds the last
 * level applied. loadSoundCount must run before any play call, because playSound checks ids
 * against soundCount. The error screen and splitText both draw or measure through
 * GameCanvas.getGraphics, so they need a canvas that has already painted.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class GameUtil {

    /**
     * One generator shared by every randomInt call.
     */
    private static Random rng = new Random();

    public static void yieldCpu() {
        Thread.yield();
    }

    private static final int[] volumeCurve = {0x0, 0x16, 0x2c, 0x42, 0x57, 0x6c, 0x7f,
            0x92, 0xa4, 0xb5, 0xc4, 0xd1, 0xdd, 0xe8, 0xf0,
            0xf7, 0xfc, 0xff, 0x100};

    static {
        // 未使用的定点正弦表
        short[] sineTable = {0, 72, 143, 215, 286, 357, 429, 500, 571, 641, 712, 782, 852, 922, 991, 1061, 1130, 1198,
                1266, 1334, 1401, 1468, 1535, 1601, 1666, 1732, 1796, 1860, 1923, 1986, 2048, 2110, 2171, 2231, 2291,
                2350, 2408, 2466, 2522, 2578, 2633, 2688, 2741, 2794, 2846, 2897, 2947, 2996, 3044, 3092, 3138, 3184,
                3228, 3272, 3314, 3356, 3396, 3436, 3474, 3511, 3548, 3583, 3617, 3650, 3682, 3713, 3742, 3771, 3798,
                3824, 3849, 3873, 3896, 3918, 3938, 3957, 3975, 3992, 4007, 4021, 4034, 4046, 4057, 4066, 4074, 4081,
                4087, 4091, 4094, 4096, 4096};
    }

    /**
     * Number of tracks; -1 until loadSoundCount runs, so any play before that fails the id check.
     */
    private static int soundCount = -1;
    private static int currentSound = 0;
    /**
     * Last level passed to updateVolume; playLooped and replaySound reuse it.
     */
    private static int volume = 2;
    private static boolean looping = true;
    /**
     * The one loaded track; null after stopSound, and the next play then loads its track again.
     */
    private static Player player = null;

    /**
     * If the requested track is already playing, only its volume changes. Otherwise a different
     * track is stopped and unloaded, the new one is loaded if no player exists, and it starts with
     * loop count -1 for looping or 1 for playing once. With a single track, every id plays track
     * 0. Playback errors thrown as DataException are dropped without a message.
     */
    private static void playSound(int soundId, boolean loop, int level) {
        if (soundCount == 1) {
            soundId = 0;
        }
        if (soundId < 0 || soundId > soundCount - 1) {
            showError("XTools.playSound(int,int,int) soundID error. soundID = " + soundId, new IllegalArgumentException());
        }
        // 400 表示正在播放
        if (currentSound == soundId && player != null && player.getState() == 400) {
            updateVolume(level);
        } else {
            try {
                if (currentSound != soundId) {
                    stopSound();
                }
                currentSound = soundId;
                looping = loop;
                // 加载指定的音乐对象
                if (player == null) {
                    loadSound(currentSound);
                }
                // A track that could not be read leaves no player, and nothing plays.
                if (player == null) {
                    return;
                }
                // 改变播放器音量
                updateVolume(level);
                // 直接播放
                if (player.getState() == 400) {
                    player.stop();
                }
                if (loop) {
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
            } catch (DataException e) {
            }
        }
    }

    /**
     * An interrupt ends the wait early; the stack trace is printed and no exception reaches the
     * caller.
     */
    public static void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each line sits fontSize + 3 pixels below the one before, starting at y = 5; with a 12-pixel
     * font the lines start at 5, 20 and 35. The label is drawn 5 pixels above the bottom edge.
     */
    private static void drawLines(GameGraphics g, String[] array) {
        g.swapColor(0xffffff);
        for (int i = 0; i < array.length; i++) {
            g.drawString(array[i], 5, 5 + (g.getFont().getFontSize() + 3) * i, 20);
        }
        g.drawString("返回", 5, GameCanvas.getScreenHeight() - 5, 36);
    }

    /**
     * Writes an int count, then each value; readShorts reads the same layout back.
     */
    public static void writeShorts(DataOutputStream dos, short[] array) throws IOException {
        dos.writeInt(array.length);
        for (int i = 0; i < array.length; i++) {
            dos.writeShort(array[i]);
        }
    }

    /**
     * '|' separates the sections because splitText breaks lines there. The method blocks the
     * calling thread in its own 100 ms input loop, redrawing the wrapped text each frame. It
     * returns only after a key with bit 4096 is newly pressed, and the caller then continues.
     */
    public static void showError(String msg, Throwable e) {
        StringBuffer s = new StringBuffer();
        s.append("很抱歉，游戏发生了严重错误，可将以下信息记录下来告知我们，我们会尽快为您修复问题。");
        s.append("|[error] ");
        s.append(msg);
        if (e != null) {
            s.append("|[exception] ");
            s.append(e);
            s.append("|[message] ");
            s.append(e.getMessage());
            e.printStackTrace();
        }
        // Lines are wrapped 15 pixels narrower than the screen.
        String lines[] = splitText(s.toString(), GameCanvas.getScreenWidth() - 15);
        for (int i = 0; i < lines.length; i++) {
            System.out.println(lines[i]);
        }
        boolean running = true;
        while (running) {
            GameCanvas.updateInput();
            GameGraphics g = GameCanvas.getGraphics();
            g.fillScreen(0);
            drawLines(g, lines);
            if (GameCanvas.isKeyDown(4096)) {
                running = false;
            }
            GameCanvas.endFrame();
            GameCanvas.repaintCanvas();
            sleep(100);
        }
    }

    /**
     * alpha is a percentage: 1 or less counts as 0, and 100 or more counts as 100, before it is
     * scaled to 0..255. Example: 50 gives 50 * 255 / 100 = 127, so every entry becomes 0x7f000000
     * | rgb. rgb bits above 24 would mix into the alpha byte.
     */
    public static void fillColor(int[] argb, int alpha, int rgb) {
        if (alpha < 100) {
            if (alpha <= 1) {
                alpha = 0;
            }
        } else {
            alpha = 100;
        }
        alpha = (alpha * 255 / 100) & 0xff;
        fillArray(argb, (alpha << 24) | rgb);
    }

    /**
     * Clears the whole target first, then copies at most size strings from start, clipped to the
     * target length and to the end of the source. Example: a source of 5, start 3, size 4 and a
     * target of 4 copies 2 strings and leaves 2 nulls. A start past the end of the source leaves
     * all nulls.
     */
    public static void copyStrings(String[] s, int start, String[] s1, int size) {
        for (int i = 0; i < s1.length; i++) {
            s1[i] = null;
        }
        if (size > s1.length) {
            size = s1.length;
        }
        if (start < s.length) {
            if (start + size > s.length) {
                System.arraycopy(s, start, s1, 0, s.length - start);
            } else {
                System.arraycopy(s, start, s1, 0, size);
            }
        }
    }

    /**
     * Bounds are inclusive, so boxes that only share an edge count as overlapping.
     */
    public static boolean overlaps(int x1min, int y1min, int x1max, int y1max, int x2min, int y2min,
                                   int x2max, int y2max) {
        return (x1min <= x2max) && (x1max >= x2min) && (y1min <= y2max) && (y1max >= y2min);
    }

    public static boolean containsInt(int id, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (id == ids[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsShort(short id, short[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (id == ids[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the leading offset count. There is one track fewer than offsets, since each track
     * lies between two offsets.
     */
    public static void loadSoundCount() {
        try {
            final DataInputStream dis = openStream("/sound.dat");
            soundCount = dis.readInt() - 1;
            dis.close();
        } catch (IOException e) {
            showError("XTools.soundReady() throw exception", e);
        }
    }

    public static void playLooped(int i) {
        playSound(i, true, volume);
    }

    public static void throwError(String msg) {
        showError(msg, new IllegalArgumentException());
    }

    public static void fillArray(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    public static void replaySound() {
        playSound(currentSound, looping, volume);
    }

    /**
     * Reads in 10240-byte chunks until end of stream; on an IOException the error screen is shown
     * and null is returned.
     */
    public static byte[] readFileBytes(String path) {
        byte[] array = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream is = openStream(path);
            byte[] buffer = new byte[10240];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            array = out.toByteArray();
            is.close();
            out.close();
        } catch (IOException e) {
            showError("XTools.getByteArrayFromFile(String) throw IOException. path = " + path, e);
        }
        return array;
    }

    public static DataInputStream createDataInput(byte[] array) {
        return new DataInputStream(new ByteArrayInputStream(array));
    }

    /**
     * Acts only when a track is loaded, so a level set with no player is not remembered. The last
     * control of type IndexMapper gets value * 33; the default level 2 gives 66.
     */
    private static void updateVolume(int value) {
        if (player != null) {
            volume = value;
            IndexMapper vc = null;
            Control[] cs = player.getControls();
            for (int i = 0; i < cs.length; i++) {
                if (cs[i] instanceof IndexMapper) {
                    vc = (IndexMapper) cs[i];
                }
            }
            if (vc != null) {
                vc.mapIndex(value * 33);
            }
        }
    }

    /**
     * Closing and nulling the player makes the next play load its track again.
     */
    public static void stopSound() {
        if (player != null) {
            if (player.getState() == 400) {
                try {
                    player.stop();
                } catch (DataException e) {
                }
            }
            player.close();
            player = null;
        }
    }

    /**
     * Null and whitespace-only text both count as blank; isNotBlank returns the exact opposite.
     */
    public static boolean isBlank(String text) {
        return text == null ? true : "".equals(text.trim());
    }

    public static String[] wrapText(String text, int width) {
        return splitText(text, width);
    }

    /**
     * Returns value limited to min..max inclusive; min greater than max throws instead.
     */
    public static int clamp(int value, int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException();
        }
        if (value > max) {
            value = max;
        } else if (value < min) {
            value = min;
        }
        return value;
    }

    public static String[] splitText(String text, int lineWidth) {
        // The floor of 20 pixels keeps lines from getting too narrow. A character at least as
        // wide as the line is not retried when it starts a line: it overflows that line alone, so
        // each line holds at least one character.
        if (lineWidth < 20) {
            lineWidth = 20;
        }
        // Text is measured with the font of the current graphics, so the canvas must have painted
        // first.
        BitmapFont font = GameCanvas.getGraphics().getFont();
        int sumWidth = 0;
        int count = 0;
        // The first pass only counts line breaks to size the array; the second applies the same
        // rule and fills it. '|' and '\n' end a line and are dropped. A width overflow ends the
        // line before the current character, and i-- measures that character again at the start of
        // the next line. Example: with width 30 and 8-pixel characters, the fourth character
        // brings the sum to 32, so each line holds three characters.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|' || text.charAt(i) == '\n') {
                count++;
                sumWidth = 0;
            } else {
                sumWidth += font.charWidth(text.charAt(i));
                if (sumWidth >= lineWidth && sumWidth > font.charWidth(text.charAt(i))) {
                    count++;
                    sumWidth = 0;
                    i--;
                }
            }
        }
        String[] lines = new String[count + 1];
        sumWidth = 0;
        count = 0;
        int last = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|' || text.charAt(i) == '\n') {
                lines[count] = text.substring(last, i);
                last = i + 1;
                count++;
                sumWidth = 0;
            } else {
                sumWidth += font.charWidth(text.charAt(i));
                if (sumWidth >= lineWidth && sumWidth > font.charWidth(text.charAt(i))) {
                    lines[count] = text.substring(last, i);
                    last = i;
                    count++;
                    sumWidth = 0;
                    i--;
                }
            }
        }
        // Text after the last break forms the last line. Empty text gives one empty line, and a
        // trailing '|' gives an empty last line.
        lines[lines.length - 1] = text.substring(last);
        return lines;
    }

    /**
     * A negative count fails with NegativeArraySizeException before any value is read.
     */
    public static short[] readShorts(DataInputStream dis) throws IOException {
        int size = dis.readInt();
        short[] array = new short[size];
        for (int i = 0; i < array.length; i++) {
            array[i] = dis.readShort();
        }
        return array;
    }

    /**
     * Wraps one step around 0..max: max + 1 becomes 0 and -1 becomes max. Only one span is added
     * or removed, so with max 4 a value of 12 comes back as 7.
     */
    public static int cycleIndex(int value, int max) {
        if (max < 0) {
            throw new IllegalArgumentException();
        }
        if (value > max) {
            value -= max + 1;
        } else if (value < 0) {
            value += max + 1;
        }
        return value;
    }

    /**
     * Maps into max - min + 1 values starting at min; min 3 and max 5 give 3, 4 or 5.
     */
    public static int randomInt(int min, int max) {
        if (max < min) {
            throw new IllegalArgumentException();
        }
        return Math.abs(rng.nextInt()) % (max - min + 1) + min;
    }

    /**
     * /sound.dat holds an int count N, then N int offsets, then the track bytes. Track j is the
     * pos[j + 1] - pos[j] bytes that follow the earlier tracks. Tracks before i are skipped, and
     * track i is read whole, wrapped in a player, realized and prefetched. DataException and
     * IOException are dropped without a message.
     */
    private static void loadSound(int i) {
        try {
            final DataInputStream dis = openStream("/sound.dat");
            int[] pos = new int[dis.readInt()];
            for (int j = 0; j < pos.length; j++) {
                pos[j] = dis.readInt();
            }
            for (int j = 0; j < pos.length; j++) {
                int len = pos[j + 1] - pos[j];
                if (j < i) {
                    dis.skipBytes(len);
                } else {
                    final byte[] array = new byte[len];
                    dis.readFully(array);
                    InputStream is = new ByteArrayInputStream(array);
                    player = PlayerFactory.createPlayer(is, "audio/midi");
                    is.close();
                    player.realize();
                    player.prefetch();
                    dis.close();
                    return;
                }
            }
        } catch (DataException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Maps the digits to 0..9 and '/', '+', '-', '%' to 10, 11, 12 and 15. Any other character is
     * left as 0, the same value as '0'.
     */
    public static int[] charsToDigits(String str) {
        int[] digits = new int[str.length()];
        for (int i = 0; i < digits.length; i++) {
            switch (str.charAt(i)) {
                case '/':
                    digits[i] = 10;
                    break;
                case '+':
                    digits[i] = 11;
                    break;
                case '-':
                    digits[i] = 12;
                    break;
                case '%':
                    digits[i] = 15;
                    break;
                case '0':
                    digits[i] = 0;
                    break;
                case '1':
                    digits[i] = 1;
                    break;
                case '2':
                    digits[i] = 2;
                    break;
                case '3':
                    digits[i] = 3;
                    break;
                case '4':
                    digits[i] = 4;
                    break;
                case '5':
                    digits[i] = 5;
                    break;
                case '6':
                    digits[i] = 6;
                    break;
                case '7':
                    digits[i] = 7;
                    break;
                case '8':
                    digits[i] = 8;
                    break;
                case '9':
                    digits[i] = 9;
                    break;
            }
        }
        return digits;
    }

    public static boolean isNotBlank(String text) {
        return text == null ? false : !"".equals(text.trim());
    }

    /**
     * Paths must be non-blank and absolute, starting with '/'. Every failure goes through the
     * blocking error screen, and once it is dismissed the method still returns, possibly null.
     */
    public static DataInputStream openStream(String path) {
        DataInputStream dis = null;
        if (isBlank(path) || !path.startsWith("/")) {
            throwError("XTools.createStream(String) path error. path = " + path);
        }
        try {
            InputStream is = AppRuntime2.openResource(path);
            dis = new DataInputStream(is);
        } catch (Throwable e) {
            showError("XTools.createStream(String) throw exception. path = " + path, e);
        }
        if (dis == null) {
            throwError("XTools.createStream(String) DataInputStream = null. path = " + path);
        }
        return dis;
    }

    /**
     * Checked by GameCanvas before it stops or resumes music.
     */
    public static boolean soundOn = false;
}
