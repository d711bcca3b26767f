package com.tornenia.system;

/**
 * Empty listener interface, one of the four that ResidentMIDlet implements.
 */
public abstract interface TelephonyListener
{
}
