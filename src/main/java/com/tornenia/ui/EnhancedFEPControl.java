package com.tornenia.ui;

/**
 * Final class with no declared members; it cannot be subclassed.
 */
public final class EnhancedFEPControl
{
}
