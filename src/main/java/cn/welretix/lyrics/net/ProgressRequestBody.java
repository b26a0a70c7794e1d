/*
 * Request body that uploads a file as audio/mp3 and reports progress while writing. writeTo wraps
 * the real sink in a CountingSink, which counts each chunk after forwarding it. It then passes the
 * running total and the full length to the observer's updateProgress, which turns them into a
 * percentage.
 */
package cn.welretix.lyrics.net;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
    private RequestBody delegate;
    private ProgressObserver<ResponseBody> listener;

    public ProgressRequestBody(File file, ProgressObserver<ResponseBody> listener) {
        this.delegate = RequestBody.create(file, MediaType.get("audio/mp3"));
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        CountingSink countingSink = new CountingSink(sink);
        // The buffer sits above the counting sink, so counts arrive in the chunks the buffer
        // passes down rather than per byte. The final flush pushes the remaining bytes through, so
        // the last report covers the whole file.
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        delegate.writeTo(bufferedSink);
        bufferedSink.flush();
    }


    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counted only after super.write returns, so the total reflects bytes already handed
            // to the wrapped sink. updateProgress runs on whichever thread writes the body.
            bytesWritten += byteCount;
            if (listener != null) {
                listener.updateProgress(bytesWritten, ProgressRequestBody.this.contentLength());
            }
        }
    }
}
