package com.ixvoza.util;

/**
 * 画像をエンコードするためのクラス。
 */
public class ImageEncoder {
    /**
     * png形式。
     */
    public static final int FORMAT_PNG = 0;
    /**
     * jpg形式。
     */
    public static final int FORMAT_JPEG = 1;
}
