package com.tornenia.system;

/**
 * Listener interface with no declared methods or constants.
 */
public abstract interface WakeupListener
{
}
