/*
 * Maps preference strings to integer scaling modes and screen orientations: an unmatched scaling
 * value gives 3 and an unmatched orientation gives -1.
 */
package com.garteza.leo;

public class EnumUtils {

  public static int getScalingMode(String s) {
    if (s.equals("original")) {
      return 0;
    }
    if (s.equals("")) {
      return 1;
    }
    if (s.equals("")) {
      return 4;
    }
    return !s.equals("proportional") ? 3 : 2;
  }

  public static int getScreenOrientation(String s) {
    if (s.equals("landscape")) {
      return 0;
    }
    return !s.equals("portrait") ? -1 : 1;
  }
}
