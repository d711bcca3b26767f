package com.ixvoza.lcdui;

/**
 * 画像機能
 */
public class SVGImage {
}
