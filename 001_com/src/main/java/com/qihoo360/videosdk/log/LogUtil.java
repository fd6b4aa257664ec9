/*
 * Static wrappers around android.util.Log that write messages at verbose, debug, info, warn and
 * error levels, under either a shared default tag or a tag the caller passes. Every logging method
 * first checks the static enabled flag, which setEnabled sets, and returns at once when it is
 * false.
 */
package com.qihoo360.videosdk.log;

import android.util.Log;

public class LogUtil {


  /**
   * Tag used by the overloads that take no tag argument.
   */
  private final static String TAG = "LOGUTIL";

  private static boolean enabled = true;

  private static boolean detailEnabled = true;

  /**
   * Concatenating with an empty string turns a null message into the text "null", so the Log call
   * always gets a non-null string.
   */
  private static String stringOf(String msg) {
    return "" + msg;
  }

  public static void setEnabled(boolean enabled) {
    LogUtil.enabled = enabled;
  }

  public static void setDetailEnabled(boolean enabled) {
    LogUtil.detailEnabled = enabled;
  }

  public static void verbose(final String msg) {
    if (!enabled)
      return;
    Log.v(TAG, stringOf(msg));
  }

  public static void v(final String tag, final String msg) {
    if (!enabled)
      return;
    Log.v(tag, stringOf(msg));
  }

  public static void d(String msg) {
    if (!enabled)
      return;
    Log.d(TAG, stringOf(msg));
  }

  public static void d(String tag, String msg) {
    if (!enabled)
      return;
    // Unlike the other methods, this overload also needs the platform to report the tag as
    // loggable at DEBUG level, so output can be filtered per tag.
    if (Log.isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, stringOf(msg));
    }
  }

  public static void info(String msg) {
    if (!enabled)
      return;
    Log.i(TAG, stringOf(msg));
  }

  public static void i(String tag, String msg) {
    if (!enabled)
      return;
    Log.i(tag, stringOf(msg));
  }

  public static void warn(String msg) {
    if (!enabled)
      return;
    Log.w(TAG, stringOf(msg));
  }

  public static void warn(String msg, Exception e) {
    if (!enabled)
      return;
    Log.w(TAG, stringOf(msg), e);
  }

  public static void warn(final String tag, final String msg, final Exception e) {
    if (!enabled)
      return;
    Log.w(tag, stringOf(msg), e);
  }

  public static void w(String tag, String msg) {
    if (!enabled)
      return;
    Log.w(tag, stringOf(msg));
  }

  public static void e(String msg) {
    if (!enabled)
      return;
    Log.e(TAG, stringOf(msg));
  }

  public static void error(String msg, Exception e) {
    if (!enabled)
      return;
    Log.e(TAG, stringOf(msg), e);
  }

  public static void e(String tag, String msg) {
    if (!enabled)
      return;
    Log.e(tag, stringOf(msg));
  }

  public static void error(String tag, String msg, Exception e) {
    if (!enabled)
      return;
    Log.e(tag, stringOf(msg), e);
  }
}
