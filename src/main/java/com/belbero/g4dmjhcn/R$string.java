package com.belbero.g4dmjhcn;

public final class R$string {
    /**
     * String ids are not in name order: app_name is 0x7f040000, and about is 0x7f040004.
     */
    public static final int about=0x7f040004;
    public static final int about_dialog=0x7f040014;
    public static final int alert=0x7f04000e;
    public static final int app_name=0x7f040000;
    public static final int cancel=0x7f040015;
    public static final int confirm=0x7f040016;
    public static final int device=0x7f040006;
    /**
     * Each enable/disable or show/hide pair has two separate ids, one for each menu label.
     */
    public static final int disable_sensor=0x7f04000b;
    public static final int disable_smooth_scale=0x7f04000c;
    public static final int enable_sensor=0x7f040008;
    public static final int enable_smooth_scale=0x7f04000d;
    public static final int exit=0x7f040010;
    public static final int exit_dialog=0x7f040013;
    public static final int hide_vd=0x7f040009;
    public static final int launcher=0x7f040001;
    public static final int no=0x7f04000f;
    public static final int no_midlet_found=0x7f040003;
    public static final int reject=0x7f040017;
    public static final int restart=0x7f040002;
    public static final int service_name=0x7f040005;
    public static final int show_vd=0x7f04000a;
    public static final int skip=0x7f040007;
    public static final int smsnotify=0x7f040012;
    public static final int yes=0x7f040011;
}
