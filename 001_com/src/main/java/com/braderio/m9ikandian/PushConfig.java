/*
 * Holds the permission name string that a push service component requires.
 */
package com.braderio.m9ikandian;

public final class PushConfig {
  public static final class GetuiPermission {
    public static final String GETUI_PERMISSION = "getui.permission.GetuiService.com.cantv.remote.assistant.android";
  }
}
