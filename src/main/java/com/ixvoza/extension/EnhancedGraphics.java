/*
 * Declares a public class with no fields or methods.
 */
package com.ixvoza.extension;

public class EnhancedGraphics {
}
