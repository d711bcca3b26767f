package com.tornenia.system;

/**
 * Listener interface that numbers seven mail kinds from 1 to 7; ResidentMIDlet implements it.
 */
public abstract interface MailListener
{
  public static final int CBS_DEFINE = 1;
  public static final int CBS_PL = 2;
  public static final int GREETING = 3;
  public static final int LONGMAIL = 4;
  public static final int RELAY = 5;
  public static final int SKYMAIL = 6;
  public static final int WEB = 7;
}
