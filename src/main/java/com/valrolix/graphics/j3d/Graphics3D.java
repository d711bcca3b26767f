/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.valrolix.graphics.j3d;

public abstract interface Graphics3D
{
}
