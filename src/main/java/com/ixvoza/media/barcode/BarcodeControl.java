/*
 * Declares an interface that extends Renderable and adds no members.
 */
package com.ixvoza.media.barcode;

import unnamed.Renderable;

public interface BarcodeControl extends Renderable {
}
