package com.tornenia.io;

import unnamed.CloseableResource;

/**
 * Closeable connection interface whose constants number call outcomes and states from 1 to 8.
 */
public abstract interface PhoneConnection extends CloseableResource
{
  /**
   * The values are consecutive with no gaps, so a range check of 1 to 8 accepts every constant.
   */
  public static final int BEFORE_CALLING = 1;
  public static final int CANCEL_BY_MYSELF = 2;
  public static final int ERROR = 3;
  public static final int FORMAT_ERROR = 4;
  public static final int LINE_ENGAGED = 5;
  public static final int NORMAL = 6;
  public static final int OFF_LINE = 7;
  public static final int OUT_OF_SERVICE = 8;
}
