/*
 * Thread that sends key press, release and repeat events for screen buttons to
 * AppRuntime.keyHandler. press and release change a button's state and report it at once. run
 * wakes on presses and sends keyRepeated for every held button about once per interval. It keeps
 * looping while ScreenButtonVirtualDevice.isButtonsEnabled() is true.
 */
package unnamed;

import java.util.Vector;

import org.briviro.plugin.vd.ScreenButtonVirtualDevice;

public final class ButtonRepeater extends Thread {
    private int intervalMs;
    /**
     * Buttons currently held. press adds to this list and notifies the waiting run loop under its
     * lock.
     */
    private Vector activeButtons;
    private ScreenButton activeButton;
    private ScreenButton releasedButton;
    /**
     * Time of the latest press; volatile because run reads it from this thread while press writes
     * it from another.
     */
    private volatile long pressTime;
    public static final String[] STATE_NAMES;

    static {
        // Labels indexed by state value; release sets 0 and press sets 1.
        STATE_NAMES = new String[] { "RELEASED", "PRESSED", "REPEATED" };
    }

    public ButtonRepeater() {
        intervalMs = 500;
        activeButtons = new Vector();
    }

    /**
     * Only states 1 and 0 produce events; any other state value sends nothing.
     */
    private static void dispatchState(final ScreenButton button) {
        if (button.state == 1) {
            AppRuntime.keyHandler.keyPressed(button.keyCode);
        }
        else if (button.state == 0) {
            AppRuntime.keyHandler.keyReleased(button.keyCode);
        }
    }

    public final void setIntervalMs(final int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public final ScreenButton getActiveButton() {
        return this.activeButton;
    }

    /**
     * A null button or one already in state 1 is ignored. Pressing a new button first releases the
     * previous active one unless it was already the last one released. This keeps one press-driven
     * button held at a time.
     */
    public final void press(final ScreenButton button) {
        if (button == null) {
            return;
        }
        if (button.state == 1) {
            return;
        }
        if (this.activeButton != this.releasedButton) {
            release(this.activeButton);
        }
        button.state = 1;
        this.activeButton = button;
        // The press time is set before the button is queued, so the repeat loop measures its delay
        // from this press.
        this.pressTime = System.currentTimeMillis();
        synchronized (this.activeButtons) {
            this.activeButtons.add(button);
            this.activeButtons.notify();
        }
        dispatchState(button);
    }

    public final void release(final ScreenButton button) {
        if (button == null) {
            return;
        }
        // Only a pressed button changes state, so releasing twice or releasing an unpressed button
        // sends nothing.
        if (button.state == 1) {
            button.state = 0;
            this.releasedButton = button;
            this.activeButtons.remove(button);
            dispatchState(button);
        }
    }

    @Override
    public final void run() {
        try {
            while (ScreenButtonVirtualDevice.isButtonsEnabled()) {
                // With no button held the thread waits for a press; the first repeat comes one
                // interval after the latest press.
                synchronized (this.activeButtons) {
                    while (this.activeButtons.isEmpty()) {
                        this.activeButtons.wait();
                    }
                }
                // Example: intervalMs 500, press at time 1000 and now 1200 give a wait of 300. The
                // thread sleeps 300 and re-checks, in case another press moved pressTime.
                final long wait = this.pressTime + this.intervalMs - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                    continue;
                }
                final long repeatStart = System.currentTimeMillis();
                synchronized (this.activeButtons) {
                    for (final ScreenButton screenButton : (Vector<ScreenButton>) this.activeButtons) {
                        AppRuntime.keyHandler.keyRepeated(screenButton.keyCode);
                    }
                }
                final long repeatEnd = System.currentTimeMillis();
                // The sleep subtracts the time spent sending repeats so each cycle lasts about one
                // interval. If sending took a full interval or longer, the thread only yields.
                if (repeatEnd - repeatStart < this.intervalMs) {
                    Thread.sleep(this.intervalMs - (repeatEnd - repeatStart));
                }
                else {
                    Thread.yield();
                }
            }
        }
        catch (final InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
