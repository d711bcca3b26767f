package com.belbero.g4dmjhcn;

public final class R$style {
    /**
     * The only style id in the package.
     */
    public static final int Theme_NoBackground=0x7f050000;
}
