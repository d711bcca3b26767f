package com.tornenia.midlet;

import com.tornenia.system.MailListener;
import com.tornenia.system.RingStateListener;
import com.tornenia.system.ScheduledAlarmListener;
import com.tornenia.system.TelephonyListener;

import unnamed.MIDlet;

/**
 * Subclasses inherit all four listener interfaces, and MIDlet supplies the application
 * lifecycle.
 */
public abstract class ResidentMIDlet extends MIDlet implements MailListener, RingStateListener, ScheduledAlarmListener, TelephonyListener
{
}
