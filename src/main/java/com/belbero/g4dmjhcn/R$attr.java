package com.belbero.g4dmjhcn;

/**
 * Holds no attribute ids, so nothing in this package can look up a custom attribute here.
 */
public final class R$attr {
}
