/*
 * Adds a success hook that gets the HTTP status and the raw response text, and ignores progress
 * updates by default.
 */
package com.qihoo360.videosdk.net.callback;

public abstract class SuccessCallback implements ResultCallback {

  /**
   * @param response
   *          不确定泛型的联网返回结果
   */
  public abstract void onSuccess(int httpStatusCode, String response);

  public void onProgress(long complete, long total) {

  }

}
