package com.tornenia.io;

/**
 * Optical device connection interface holding camera format, quality and check-type constants.
 */
public abstract interface CameraConnection extends OpticalDeviceConnection
{
  public static final int FORMAT_JPEG = 16;
  public static final int FORMAT_PNG = 32;
  /**
   * Quality values sit above the format bits, and 768 equals 256 plus 512.
   */
  public static final int QUALITY_FINE = 256;
  public static final int QUALITY_NORMAL = 512;
  public static final int QUALITY_SUPERFINE = 768;
  public static final int CHKTYPE_FORMAT_JPEG = 1;
  public static final int CHKTYPE_FORMAT_PNG = 2;
}
