/*
 * Adds a dynamic 3D audio mode, value 2, to the disabled and extended modes (0 and 1) it inherits.
 */
package com.ixvoza.media.audio3d;

public interface Audio3DControl extends ExtendedAudioControl {
    /**
     * Audio 3D モード（動的）
     */
    public static final int MODE_DYNAMIC = 2;
}
