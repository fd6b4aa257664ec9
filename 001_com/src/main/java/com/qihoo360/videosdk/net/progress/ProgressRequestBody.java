package com.qihoo360.videosdk.net.progress;

import com.qihoo360.videosdk.net.callback.ResultCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports the bytes written so far, plus the total length, after every
 * write.
 */
public class ProgressRequestBody extends RequestBody {

    private ResultCallback progressListener;

    private RequestBody delegate;
    private BufferedSink bufferedSink;

    /**
     * 获取上传进度
     *
     * @param delegate 实体
     * @param listener 进度回调
     */
    public ProgressRequestBody(RequestBody delegate, ResultCallback listener) {
        this.progressListener = listener;
        this.delegate = delegate;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call counts from zero through a sink of its own on the sink it is given, so a body
        // written again (a retry or a redirect) reaches the new request.
        bufferedSink = Okio.buffer(wrapSink(sink));
        delegate.writeTo(bufferedSink);
        // Flush so the buffered bytes pass through the counting sink before writeTo returns.
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            /**
             * 已上传的字节数
             */
            long totalBytesWritten = 0;
            /**
             * 总长度
             */
            long totalLength = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // A length of 0 is read again on each write. An unknown length (-1) is kept.
                if (totalLength == 0) {
                    //获得contentLength的值，后续不再调用
                    totalLength = contentLength();
                }
                totalBytesWritten += byteCount;
                // The listener has no null check here and must be set.
                progressListener.onProgress(totalBytesWritten, totalLength);
            }
        };
    }
}
