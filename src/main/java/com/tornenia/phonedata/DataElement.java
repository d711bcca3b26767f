/*
 * Interface that numbers four value kinds, string, int, date and boolean, from 1 to 4.
 */
package com.tornenia.phonedata;

public abstract interface DataElement
{
  public static final int STRING = 1;
  public static final int INT = 2;
  public static final int DATE = 3;
  public static final int BOOLEAN = 4;
}
