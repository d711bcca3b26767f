package com.ixvoza.system;

/**
 * 本機のFlipOpen/Closeの状態が切り替わったとき呼び出されるリスナーのインタフェースです。
 */
public interface BodyOpenListener {
}
