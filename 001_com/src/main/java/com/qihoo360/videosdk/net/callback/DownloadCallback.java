/*
 * Receives a download's progress counts, then the finished file on success or a message on error.
 */
package com.qihoo360.videosdk.net.callback;

import java.io.File;

/** 下载返回值，文件下载成功后的回调.*/
public abstract class DownloadCallback  {
  
  public abstract void onProgress(long complete, long total);
  
  public abstract void onDownloaded(File file);

  public abstract void onError(String message);
}
