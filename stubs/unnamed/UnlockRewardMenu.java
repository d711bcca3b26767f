package unnamed;

/**
 * STAND-IN for the distributor's SDK that AdMidlet extends: boot logos, start-menu slots, about
 * text and paid unlocks kept in record 4 of "r3_rms". Its billing is an outside service that is
 * not here, so this stand-in answers UNPAID: buyItem returns false, so isUnlocked stays false.
 */
public abstract class UnlockRewardMenu {

    private static String[] logoPaths;
    private final boolean[] unlocked = new boolean[16];

    public static void displayMessages(String[] logoPaths, int[] textColors) {
        UnlockRewardMenu.logoPaths = logoPaths;
    }

    public static void refreshDisplay() {
    }

    public static boolean isReady() {
        return false;
    }

    public abstract boolean isAvailable(int id);

    public abstract String getAboutText();

    /**
     * Shows each logo set by displayMessages for 20 frames on a white screen.
     */
    public void showLogoImage() {
        for (int i = 0; logoPaths != null && i < logoPaths.length; i++) {
            GameImage logo = GameImage.load(logoPaths[i]);
            for (int frame = 0; frame < 20 && logo != null; frame++) {
                GameGraphics g = GameMain.beginFrame();
                g.fillScreen(0xffffff);
                g.drawImageAt(logo, GameCanvas.getScreenWidth() >> 1, GameCanvas.getScreenHeight() >> 1, 3);
                GameMain.endFrame();
            }
        }
    }

    /**
     * 0 new game, 1 continue, 2 settings, 3 help, 4 about, 5 exit.
     */
    public int[] getSlotIndices() {
        return new int[] {0, 1, 2, 3, 4, 5};
    }

    public final boolean isUnlocked(int id) {
        return unlocked[id];
    }

    public final boolean buyItem(int id) {
        return false;
    }

    public final void saveProgress() {
        try {
            Connector c = Connector.open("r3_rms", false);
            byte[] data = new byte[unlocked.length];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (unlocked[i] ? 1 : 0);
            }
            c.write(4, data, 0, data.length);
            c.reset();
        } catch (ChannelException e) {
            GameUtil.showError("UnlockRewardMenu.saveProgress() error.", e);
        }
    }

    /**
     * Reads the unlocks back from record 4.
     */
    public final void reset() {
        try {
            Connector c = Connector.open("r3_rms", false);
            byte[] data = c.getData(4);
            c.reset();
            for (int i = 0; i < unlocked.length && i < data.length; i++) {
                unlocked[i] = data[i] == 1;
            }
        } catch (ChannelException e) {
            GameUtil.showError("UnlockRewardMenu.reset() error.", e);
        }
    }
}
