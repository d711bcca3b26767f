package com.belbero.g4dmjhcn;

public final class R$raw {
    /**
     * The default device resource comes first; the rest are per-resolution variants named after
     * the drawable prefixes.
     */
    public static final int device=0x7f030000;
    public static final int device_fwvga=0x7f030001;
    public static final int device_hvga=0x7f030002;
    /**
     * The suffix "qhd10" matches the drawables qhd101 and qhd102, each of which ends in a variant
     * digit.
     */
    public static final int device_qhd10=0x7f030003;
    public static final int device_qvga=0x7f030004;
    public static final int device_wsvga=0x7f030005;
    public static final int device_wvga=0x7f030006;
}
