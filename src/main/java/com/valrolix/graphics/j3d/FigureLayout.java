package com.valrolix.graphics.j3d;

/**
 * Class whose only member is an explicit public constructor that does nothing.
 */
public class FigureLayout
{
  public FigureLayout()
  {
  }
}
