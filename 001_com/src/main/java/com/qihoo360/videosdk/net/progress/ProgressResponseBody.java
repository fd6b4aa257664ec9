/*
 * Wraps an OkHttp ResponseBody so that consuming it reports download progress. contentType and
 * contentLength are passed straight to the wrapped body. source() builds one buffered source
 * around a counting ForwardingSource, and every read through it reports the running byte total and
 * the wrapped length to the DownloadCallback. Progress is reported only as the caller actually
 * reads the body.
 */
package com.qihoo360.videosdk.net.progress;

import com.qihoo360.videosdk.net.callback.DownloadCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 响应体的包装类，支持进度回调
 */
public class ProgressResponseBody extends ResponseBody {
    //实际的待包装响应体
    private ResponseBody delegate;
    //进度回调接口
    private DownloadCallback progressListener;
    //包装完成的BufferedSource
    private BufferedSource bufferedSource;

    /**
     * 构造函数，赋值
     *
     * @param delegate         待包装的响应体
     * @param progressListener 回调接口
     */
    public ProgressResponseBody(ResponseBody delegate, DownloadCallback progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    /**
     * 重写调用实际的响应体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    /**
     * 重写调用实际的响应体的contentLength
     *
     * @return contentLength
     */
    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    /**
     * 重写进行包装source
     *
     * @return BufferedSource
     */
    @Override
    public BufferedSource source() {
        // The wrapper is built once and reused, so the byte count keeps running across every
        // caller of source() instead of restarting at zero.
        if (bufferedSource == null) {
            //包装
            bufferedSource = Okio.buffer(wrapSource(delegate.source()));

        }
        return bufferedSource;
    }

    /**
     * 包装
     *
     * @param source 原始数据源
     * @return 读取时回调进度的数据源
     */
    private Source wrapSource(Source source) {
        // The count lives in this anonymous source, so it belongs to the single wrapper cached in
        // bufferedSource.
        return new ForwardingSource(source) {
            //当前读取字节数
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                // read()函数返回实际读取的字节数，读完时返回-1
                long bytesRead = super.read(sink, byteCount);
                // 读完时返回的-1不计入已读字节数
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // 回调，如果contentLength()不知道长度，会返回-1
                if (progressListener != null)
                    progressListener.onProgress(totalBytesRead, delegate.contentLength());
                // The wrapped result is returned unchanged so -1 still marks the end. That final
                // read also fires onProgress once more with an unchanged total, for example
                // reporting 1000 again after 1000 bytes.
                return bytesRead;
            }
        };
    }


}
