/*
 * Holds integer constants for radio bearer kinds, device status keys and their state values, with
 * one eagerly created instance behind a private constructor.
 */
package com.tornenia.system;

public class DeviceControl
{
  /**
   * The RAB values are ordered -99, -1, 0 and then 1 to 4, so any value above RAB_NULL is one of
   * the four bearer constants.
   */
  public static final int RAB_INDEFINITE = -99;
  public static final int RAB_MEASUREMENT = -1;
  public static final int RAB_NULL = 0;
  public static final int RAB_GPRS = 1;
  public static final int RAB_R99 = 2;
  public static final int RAB_HSDPA_C6 = 3;
  public static final int RAB_HSDPA_C7 = 4;
  /**
   * Status keys numbered 1 to 10 are interleaved with their value sets: FLIP_STATE is 7,
   * MEMORY_CARD is 8 and SPEAKER_STATE is 9.
   */
  public static final int BATTERY = 1;
  public static final int FIELD_INTENSITY = 2;
  public static final int KEY_STATE = 3;
  public static final int VIBRATION = 4;
  public static final int BACK_LIGHT = 5;
  public static final int EIGHT_DIRECTIONS = 6;
  /**
   * Value constants reuse small numbers that keys already take; FLIP_CLOSED and BATTERY are both
   * 1, so a value has meaning only next to its key.
   */
  public static final int FLIP_OPENED = 0;
  public static final int FLIP_CLOSED = 1;
  public static final int FLIP_STATE = 7;
  public static final int MEMORY_CARD_OFF = 0;
  public static final int MEMORY_CARD_WRITABLE = 1;
  public static final int MEMORY_CARD_WRITE_PROTECTED = 2;
  public static final int MEMORY_CARD_READ_ONLY = 3;
  public static final int MEMORY_CARD = 8;
  public static final int SPEAKER_INTERNAL = 1;
  public static final int SPEAKER_EXTERNAL = 2;
  public static final int SPEAKER_STATE = 9;
  public static final int ENHANCED_KEY_STATE = 10;
  public static final int STYLE_PORTRAIT = 0;
  public static final int STYLE_LANDSCAPE = 1;
  public static final int NEW_ARRIVAL_STATE_CALL = 1;
  public static final int NEW_ARRIVAL_STATE_MAIL = 2;
  /**
   * This instance is created once when the class loads, and the private constructor blocks any
   * other.
   */
  private static final DeviceControl instance = new DeviceControl();

  private DeviceControl()
  {
  }
}
