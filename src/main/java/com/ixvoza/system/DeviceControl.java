/*
 * Holds int keys for device-state queries (flip state, battery, field intensity) and the flip
 * result values. The groups overlap, so FLIP_CLOSED and BATTERY are both 1, and a value only has
 * meaning next to its own query.
 */
package com.ixvoza.system;

public class DeviceControl {
    /**
     * 本体の状態を取得
     */
    public static final int FLIP_STATE = 7;
    /**
     * オープン状態
     */
    public static final int FLIP_OPENED = 0;
    /**
     * クローズ状態
     */
    public static final int FLIP_CLOSED = 1;
    /**
     * バッテリ残量定数
     */
    public static final int BATTERY = 1;
    /**
     * 電波強度定数
     */
    public static final int FIELD_INTENSITY = 2;
}
