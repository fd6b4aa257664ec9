/*
 * Splits the file into equal byte blocks, one per thread, and each thread fetches its block with
 * an HTTP Range request, writing straight into the presized file at the block's offset. Per-block
 * progress lives in doneSizes, changed and summed under the object's lock, and a later download()
 * starts each block where it stopped. release() sets a flag that each thread checks before its
 * request and before each read.
 */
package com.braderio.m9ikandian.tools.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into saveFile with threadNum threads, each fetching its own block of bytes.
 * The constructor asks the server for the size; each download() fetches what is still missing of
 * every block and returns how many bytes are there now, so calling it again resumes.
 */
public class Downloader {
    public int fileSize;
    private final URL url;
    private final File saveFile;
    private final int blockSize;
    /**
     * Bytes already written for each block, indexed by block number; this is what a repeated
     * download() resumes from.
     */
    private final int[] doneSizes;
    private volatile boolean released;

    public Downloader(String downloadUrl, File saveFile, int threadNum, Context context) throws IOException {
        this.url = new URL(downloadUrl);
        this.saveFile = saveFile;
        HttpURLConnection conn = open();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server answered " + conn.getResponseCode());
            }
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        if (fileSize <= 0) {
            throw new IOException("unknown file size");
        }
        doneSizes = new int[threadNum];
        // Rounds up so the blocks cover the whole file, e.g. 10 bytes over 3 threads gives blocks
        // of 4: bytes 0-3, 4-7 and 8-9, the last one shorter.
        blockSize = (fileSize + threadNum - 1) / threadNum;
        saveFile.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        // Sizing the file up front lets each thread seek to its own offset and write in any order.
        file.setLength(fileSize);
        file.close();
    }

    public int download(final DownloadProgressListener listener) throws Exception {
        Thread[] threads = new Thread[doneSizes.length];
        for (int i = 0; i < threads.length; i++) {
            final int block = i;
            threads[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        downloadBlock(block, listener);
                    } catch (IOException e) {
                        // A failed block only logs; its missing bytes show up as a smaller total
                        // from download().
                        e.printStackTrace();
                    }
                }
            });
            threads[i].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }
        return getDownloadedSize();
    }

    public void release() {
        released = true;
    }

    private synchronized int getDownloadedSize() {
        int size = 0;
        for (int done : doneSizes) {
            size += done;
        }
        return size;
    }

    private void downloadBlock(int block, DownloadProgressListener listener) throws IOException {
        // Resumes after the bytes this block already holds; end is inclusive and clamped to the
        // file's last byte.
        int start = block * blockSize + doneSizes[block];
        int end = Math.min((block + 1) * blockSize, fileSize) - 1;
        // A finished block, an empty trailing block (e.g. 2 bytes over 3 threads: block 2 has
        // start 2, end 1) or a released downloader sends no request.
        if (start > end || released) {
            return;
        }
        HttpURLConnection conn = open();
        conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        try {
            InputStream in = conn.getInputStream();
            // a server that ignores the range sends the whole file
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Skips up to start by hand; if skip stops making progress the block is left
                // unfinished and the total from download() comes out smaller.
                for (long skipped = 0, n; skipped < start; skipped += n) {
                    if ((n = in.skip(start - skipped)) <= 0) {
                        return;
                    }
                }
            }
            file.seek(start);
            byte[] buffer = new byte[8192];
            int left = end - start + 1;
            int n;
            while (left > 0 && !released && (n = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
                file.write(buffer, 0, n);
                left -= n;
                // The lock keeps this count consistent with getDownloadedSize, which sums all
                // blocks while other threads write.
                synchronized (this) {
                    doneSizes[block] += n;
                }
                listener.onProgress(getDownloadedSize());
            }
            in.close();
        } finally {
            file.close();
            conn.disconnect();
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        return conn;
    }
}
