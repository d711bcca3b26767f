package com.tornenia.system;

/**
 * Listener interface that numbers four update kinds, the address book, files and the two
 * mailboxes, from 1 to 4.
 */
public abstract interface PhoneStateListener
{
  public static final int UPDATE_ADDRESSBOOK = 1;
  public static final int UPDATE_FILE = 2;
  public static final int UPDATE_RECEIVE_MAILBOX = 3;
  public static final int UPDATE_SEND_MAILBOX = 4;
}
