/*
 * Polls every 40 ms without end. Once the key in the handler's keyCode is still held 120 ms or
 * more after the handler's lastReleaseTime, it sends keyReleased for that key and clears its held
 * flag.
 */
package unnamed;

import android.os.SystemClock;

import org.briviro.plugin.vd.DefaultVirtualDevice;

final class KeyRepeatThread extends Thread {
    final KeyEventHandler keyHandler;

    KeyRepeatThread(KeyEventHandler keyHandler) {
        super();
        this.keyHandler = keyHandler;
    }

    @Override
    public final void run() {
        do {
            // With lastReleaseTime 1000 and uptime 1130 the gap is 130 ≥ 120, so the key is
            // released.
            if(DefaultVirtualDevice.getKeyStates()[Math.abs(keyHandler.keyCode)] && keyHandler.keyCode != 0 && SystemClock.uptimeMillis() - keyHandler.lastReleaseTime >= KeyEventHandler.LONGPRESS_INTERVAL) {
                AppRuntime.device.keyReleased(keyHandler.keyCode);
                DefaultVirtualDevice.getKeyStates()[Math.abs(keyHandler.keyCode)] = false;
            }
            SystemClock.sleep(40L);
        } while(true);
    }
}
