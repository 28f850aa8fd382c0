/*
 * Wraps another OkHttp request body so that its bytes pass through a CountingSink while the body
 * is written. After each chunk, the listener gets the running total and the total length, which a
 * screen can turn into upload progress. Content type and length come straight from the wrapped
 * body.
 */
package com.melretia.utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports to a listener how many of its bytes have been written.
 */
public class CountingRequestBody extends RequestBody {

    /**
     * The wrapped body, which produces the actual bytes and the type and length reported by this
     * class.
     */
    private final RequestBody mDelegate;
    private final Listener mListener;

    /**
     * Called on whatever thread writes the body, not necessarily the main thread, so UI updates
     * must be posted there.
     */
    public interface Listener {
        void onRequestProgress(long bytesWritten, long contentLength);
    }

    public CountingRequestBody(RequestBody delegate, Listener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        // OkHttp's convention is -1 when the length is unknown; the listener then cannot compute a
        // percentage.
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new CountingSink for each writeTo, so the count restarts at zero if the body is
        // written more than once.
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        mDelegate.writeTo(countingSink);
        // Flushing pushes the last buffered bytes through the counting sink; without it, the final
        // chunk might not be counted or reported.
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        /**
         * The running total for this one write of the body.
         */
        private long mBytesWritten = 0;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted after the write succeeds, so a failed write is not reported. For example, a
            // 20000-byte body written in chunks of 8192, 8192 and 3616 bytes reports 8192, 16384
            // and then 20000, each out of 20000.
            mBytesWritten += byteCount;
            // contentLength() asks the wrapped body again on every chunk and can throw
            // IOException, which ends the write.
            mListener.onRequestProgress(mBytesWritten, contentLength());
        }
    }
}
