package com.ixvoza.io;

/**
 * リモコン送受信データ、変調形式
 */
public class RemoteControlData {
    /**
     * PPMフォーマット（Low先行）
     */
    public static final int OUTPUT_PPM_LOW_HIGH = 0;
    /**
     * PPMフォーマット（High先行）
     */
    public static final int OUTPUT_PPM_HIGH_LOW = 1;
    /**
     * マンチェスタ
     */
    public static final int OUTPUT_MANCHESTER = 2;

}
