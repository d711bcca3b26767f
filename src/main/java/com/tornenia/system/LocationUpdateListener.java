package com.tornenia.system;

/**
 * Listener interface whose two constants give success as 1 and failure as 0.
 */
public abstract interface LocationUpdateListener
{
  public static final int UPDATE_SUCCEEDED = 1;
  public static final int UPDATE_FAILED = 0;
}
