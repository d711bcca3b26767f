/*
 * Declares an interface that extends Control and adds no members.
 */
package com.ixvoza.media.audio3d;

import unnamed.Control;

public interface ReverbControl extends Control {
}
