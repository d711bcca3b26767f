package com.valrolix.graphics.j3d;

/**
 * Class that names two shading modes, normal as 0 and toon as 1.
 */
public class Effect3D
{
  public static final int NORMAL_SHADING = 0;
  public static final int TOON_SHADING = 1;
}
