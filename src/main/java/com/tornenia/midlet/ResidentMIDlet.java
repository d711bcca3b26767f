package com.tornenia.midlet;

import com.tornenia.system.MailListener;
import com.tornenia.system.RingStateListener;
import com.tornenia.system.ScheduledAlarmListener;
import com.tornenia.system.TelephonyListener;

import unnamed.Application2;

/**
 * Subclasses inherit all four listener interfaces, and Application2 supplies the application
 * lifecycle.
 */
public abstract class ResidentMIDlet extends Application2 implements MailListener, RingStateListener, ScheduledAlarmListener, TelephonyListener
{
}
