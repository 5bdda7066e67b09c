/*
 * Writes debug and verbose logs only while the static enabled flag is set (false until assigned),
 * with every tag prefixed by "MLog ".
 */
package app.util;

import android.util.Log;

public abstract class LogUtil {

  public static boolean enabled;

  private static String tagPrefix = "MLog ";

  public static void debug(String tag, String log) {
    if (enabled) {
      Log.d(tagPrefix + tag, log);
    }
  }

  public static void verbose(String tag, String log) {
    if (enabled) {
      Log.v(tagPrefix + tag, log);
    }
  }
}
