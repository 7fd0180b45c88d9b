/*
 * Forwards tagged log calls to the bug-report Log class while enabled is true; logEvent instead
 * writes to Android's log with the tag Event.
 */
package com.garsadex.ssl.vpn.common;

import com.garsadex.bugreport.logger.Log;

/**
 * Record logs.
 */
public final class Logger
{
  private static boolean enabled = true;

  public static void logInfo(String tag, String msg)
  {
    if (enabled) { Log.info(tag, msg); }
  }

  public static void logWarning(String tag, String msg)
  {
    if (enabled) { Log.warn(tag, msg); }
  }

  public static void logDebug(String tag, String msg)
  {
    if (enabled) { Log.debug(tag, msg); }
  }

  public static void logError(String tag, String msg)
  {
    if (enabled)
    {
      Log.error(tag, msg);
    }
  }

  public static void logException(String tag, String msg, Throwable tr)
  {
    if (enabled)
    { Log.errorThrowable(tag, msg, tr);
    }
  }
  public static void logEvent(int Eventlevel, String events)
  {
    if (enabled) {
      // With Eventlevel 2 and events "x", the message reads "[emmerror2] x".
      android.util.Log.i("Event", "[emmerror" + Eventlevel + "] " + events);
    }
  }
}
