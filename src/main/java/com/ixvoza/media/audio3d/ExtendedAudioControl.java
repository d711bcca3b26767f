package com.ixvoza.media.audio3d;

import unnamed.Control;

/**
 * Mode values 0 and 1 here; the subinterface adds 2 for dynamic mode.
 */
public interface ExtendedAudioControl extends Control {
    /**
     * Audio 3D モード（無効）
     */
    public static final int MODE_DISABLED = 0;
    /**
     * Audio 3D モード（有効）
     */
    public static final int MODE_EXTENDED = 1;
}
