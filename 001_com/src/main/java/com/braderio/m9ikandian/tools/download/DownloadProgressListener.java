package com.braderio.m9ikandian.tools.download;

/**
 * Told the number of bytes downloaded so far, each time a piece has been written.
 */
public interface DownloadProgressListener {
    void onProgress(long downloadedSize);
}
