/*
 * Wraps android.util.Log so messages below a shared static threshold are dropped. Each method
 * compares logLevel with its own constant, from LEVEL_VERBOSE (0) up to LEVEL_ASSERT (5), and logs
 * only when logLevel is at or below it. The format variants call String.format only when arguments
 * are given.
 */
package com.braderio.m9ikandian.component.util;

import android.util.Log;

public class LogUtil {

	/**
	 * Starts at 0, so every level is logged. Setting 5 keeps only wtf output, and any value above
	 * 5 silences all methods.
	 */
	private static int logLevel = 0;

	public static final int LEVEL_VERBOSE = 0;
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_WARN = 3;
	public static final int LEVEL_ERROR = 4;
	public static final int LEVEL_ASSERT = 5;

	/**
	 * Note: this method is not thread safe
	 */
	public static void setLogLevel(int level) {
		// No range check; any int is accepted.
		logLevel = level;
	}

	public static void v(String tag, String msg) {
		if (logLevel <= LEVEL_VERBOSE)
			Log.v(tag, msg);
	}

	public static void verboseWithThrowable(String tag, String msg, Throwable tr) {
		if (logLevel <= LEVEL_VERBOSE)
			Log.v(tag, msg, tr);
	}

	public static void verboseFormat(String tag, String msg, Object... args) {
		if (logLevel <= LEVEL_VERBOSE)
			Log.v(tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void d(String tag, String msg) {
		if (logLevel <= LEVEL_DEBUG)
			Log.d(tag, msg);
	}

	public static void debugFormat(String tag, String msg, Object... args) {
		if (logLevel <= LEVEL_DEBUG)
			Log.d(tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (logLevel <= LEVEL_DEBUG)
			Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (logLevel <= LEVEL_INFO)
			Log.i(tag, msg);
	}

	public static void infoWithThrowable(String tag, String msg, Throwable tr) {
		if (logLevel <= LEVEL_INFO)
			Log.i(tag, msg, tr);
	}

	public static void infoFormat(String tag, String msg, Object... args) {
		if (logLevel <= LEVEL_INFO)
			Log.i(tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void w(String tag, String msg) {
		if (logLevel <= LEVEL_WARN)
			Log.w(tag, msg);
	}

	public static void warnFormat(String tag, String msg, Object... args) {
		if (logLevel <= LEVEL_WARN)
			Log.w(tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void warnWithThrowable(String tag, String msg, Throwable tr) {
		if (logLevel <= LEVEL_WARN)
			Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (logLevel <= LEVEL_ERROR)
			Log.e(tag, msg);
	}

	public static void errorFormat(String tag, String msg, Object... args) {
		if (logLevel <= LEVEL_ERROR)
			Log.e(tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void errorWithThrowable(String tag, String msg, Throwable tr) {
		if (logLevel <= LEVEL_ERROR)
			Log.e(tag, msg, tr);
	}

	public static void wtf(String tag, String msg) {
		if (logLevel <= LEVEL_ASSERT)
			Log.wtf(tag, msg);
	}

	public static void wtfFormat(String tag, String msg, Object... args) {
		if (logLevel <= LEVEL_ASSERT)
			Log.wtf(tag, args.length > 0 ? String.format(msg, args) : msg);
	}

	public static void wtfWithThrowable(String tag, String msg, Throwable tr) {
		if (logLevel <= LEVEL_ASSERT)
			Log.wtf(tag, msg, tr);
	}

}
