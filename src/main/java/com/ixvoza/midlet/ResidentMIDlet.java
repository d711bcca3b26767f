/*
 * Abstract MIDlet subclass that declares only int codes 1 to 5 for the kinds of received message:
 * CBS, MMS, SMS, WAP push and delivery confirmation. Each value is written as a byte cast, which
 * leaves values this small unchanged.
 */
package com.ixvoza.midlet;

import unnamed.MIDlet;

public abstract class ResidentMIDlet extends MIDlet {
    /**
     * CBSを受信
     */
    public static final int CBS = (byte) 0x01;
    /**
     * MMSを受信
     */
    public static final int MMS = (byte) 0x02;
    /**
     * SMSを受信
     */
    public static final int SMS = (byte) 0x03;
    /**
     * WAP PUSHを受信
     */
    public static final int WAP_PUSH = (byte) 0x04;
    /**
     * 納品確認メール
     */
    public static final int DELIVERY_CONF = (byte) 0x05;
}
