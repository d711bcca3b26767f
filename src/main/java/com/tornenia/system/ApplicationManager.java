/*
 * Class holding four menu identifier constants numbered 1 to 4, with no methods.
 */
package com.tornenia.system;

public class ApplicationManager
{
  public static final int F_MENU = 1;
  public static final int J_SKY_MENU = 2;
  public static final int MAIL_MENU = 3;
  public static final int WEB_MENU = 4;
}
