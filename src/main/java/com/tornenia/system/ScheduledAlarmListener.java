package com.tornenia.system;

/**
 * Empty listener interface that ResidentMIDlet also implements.
 */
public abstract interface ScheduledAlarmListener
{
}
