/*
 * MIDP device variant that only reports its name as WIPI-Java.
 */
package org.briviro.plugin.device;

public class WIPIDevice extends MIDPDevice {

    @Override
    public final String getName() {
        return "WIPI-Java";
    }

}
