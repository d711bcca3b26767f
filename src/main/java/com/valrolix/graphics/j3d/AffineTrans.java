package com.valrolix.graphics.j3d;

/**
 * Public class in the j3d package with no declared members.
 */
public class AffineTrans
{
}
