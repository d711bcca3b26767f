package com.belbero.g4dmjhcn;

public final class R$drawable {
    /**
     * Ids share the 0x7f02 prefix and count up by one in name order; changing the resources
     * changes these values.
     */
    public static final int fwvga1=0x7f020000;
    public static final int fwvga2=0x7f020001;
    public static final int hvga1=0x7f020002;
    public static final int hvga2=0x7f020003;
    public static final int icon=0x7f020004;
    /**
     * Joystick images come in "a" and "b" variants for some numbers only (2 and 4 have both).
     */
    public static final int joystick1a=0x7f020005;
    public static final int joystick2a=0x7f020006;
    public static final int joystick2b=0x7f020007;
    public static final int joystick3a=0x7f020008;
    public static final int joystick4a=0x7f020009;
    public static final int joystick4b=0x7f02000a;
    public static final int qhd101=0x7f02000b;
    public static final int qhd102=0x7f02000c;
    public static final int qvga1=0x7f02000d;
    public static final int qvga2=0x7f02000e;
    public static final int wsvga1=0x7f02000f;
    public static final int wsvga2=0x7f020010;
    public static final int wvga1=0x7f020011;
    public static final int wvga2=0x7f020012;
}
