/*
 * Compile-time constants for this build: debug flag, application and companion package
 * identifiers, build type and flavor, version code and name, server address and channel number.
 */
package com.braderio.m9ikandian;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cantv.remote.assistant.android";
  public static final String BUILD_TYPE = "vendor";
  public static final String FLAVOR = "ksguanfang_39";
  public static final int VERSION_CODE = 172;
  public static final String VERSION_NAME = "1.8.0";
  public static final String TV_PACKAGE_NAME = "com.cantv.remote.assistant.tv";
  public static final boolean ENABLED = true;
  public static final String SERVER_URL = "https://www.tvremote.example";
  public static final int CHANNEL_ID = 1;
}
