/*
 * Failure and progress hooks shared by the success-callback types below.
 */
package com.qihoo360.videosdk.net.callback;

public interface ResultCallback {
  public void onFailure(int errorCode, String error);

  public void onProgress(long complete, long count);
}
