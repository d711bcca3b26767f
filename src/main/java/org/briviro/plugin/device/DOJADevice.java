/*
 * MIDP device variant that only reports its name as Docomo.
 */
package org.briviro.plugin.device;

public class DOJADevice extends MIDPDevice {
    @Override
    public final String getName() {
        return "Docomo";
    }

}
