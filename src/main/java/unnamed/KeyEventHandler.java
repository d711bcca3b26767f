/*
 * Turns Android key events into calls on AppRuntime.device, keeping a held flag for each key in
 * DefaultVirtualDevice.getKeyStates(), indexed by the absolute mapped code. A down event for a key
 * not yet held marks it and sends keyPressed. A further down while the key is held becomes
 * keyRepeated when the device supports repeats. An up event clears the flag and sends keyReleased.
 * The keyCode and lastReleaseTime fields are read by KeyRepeatThread.
 */
package unnamed;

import android.view.KeyEvent;

import org.briviro.plugin.vd.DefaultVirtualDevice;

public final class KeyEventHandler implements KeyHandler {
    /**
     * Milliseconds KeyRepeatThread waits after lastReleaseTime before it forces a release.
     */
    public static final int LONGPRESS_INTERVAL = 120;
    int keyCode;
    long lastReleaseTime;
    private final Thread repeatThread;

    public KeyEventHandler() {
        repeatThread = new KeyRepeatThread(this);
        keyCode = 0;
        lastReleaseTime = 0L;
    }

    @Override
    public final boolean handleKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int key = AppRuntime.device.mapKeyCode(event.getKeyCode());
        int index = Math.abs(key);
        // Code 0 means unmapped and is rejected, as is any index beyond the state array; a mapped
        // code of -5 uses slot 5.
        if(key != 0 && index < DefaultVirtualDevice.getKeyStates().length) {

            switch(action) {
            case KeyEvent.ACTION_DOWN:
                if(DefaultVirtualDevice.getKeyStates()[index]) {
                    if(AppRuntime.device.hasRepeatEvents())
                        AppRuntime.device.keyRepeated(key);
                } else {
                    DefaultVirtualDevice.getKeyStates()[index] = true;
                    AppRuntime.device.keyPressed(key);
                }
                return true;
            case KeyEvent.ACTION_UP:
                DefaultVirtualDevice.getKeyStates()[Math.abs(key)] = false;
                AppRuntime.device.keyReleased(key);
                return true;
            default:
                // Other actions, such as ACTION_MULTIPLE, are left unhandled.
                return false;
            }

        } else {
            return false;
        }
    }
}
