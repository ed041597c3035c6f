/*
 * Holds the integer resource ids of the launcher icon and its round variant.
 */
package com.dorsanex;

public final class LauncherIcons
{
  public static final int app_icon_round = 2131558401;

  public static final int app_icon = 2131558400;
}
