package com.tornenia.io;

import java.io.IOException;

/**
 * IOException subclass that carries status constants numbered 1 to 8 and declares no constructors
 * of its own.
 */
public class ConnectionException extends IOException
{
  /**
   * A fixed serial version keeps serialized instances of this exception compatible.
   */
  private static final long serialVersionUID = 1L;
  public static final int ILLEGAL_STATE = 1;
  public static final int OBEX_ERROR = 2;
  public static final int RESOURCE_BUSY = 3;
  public static final int STATUS_FIRST = 4;
  public static final int STATUS_LAST = 5;
  public static final int TIMEOUT = 6;
  public static final int UNDEFINED = 7;
  public static final int USER_ABORT = 8;
}
