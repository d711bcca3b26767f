package com.tornenia.system;

/**
 * Class holding one private static instance of itself, created when the class loads.
 */
public class SubDisplay
{
  private static final SubDisplay instance = new SubDisplay();
}
