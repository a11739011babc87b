package com.mivovel.net.body;

import com.mivovel.FUtil;
import com.mivovel.entity.ProgressInfo;
import com.mivovel.net.HttpParams;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the upload progress to the params' upload listener on the UI
 * thread, about once a second and when done.
 */
public class UploadBody extends RequestBody {
    private final HttpParams params;
    private final RequestBody delegate;

    public UploadBody(HttpParams params, RequestBody delegate) {
        this.params = params;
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
        // An unknown length is -1. Then the final report is never forced, percent stays 0 and
        // remaining time is -1.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            // The counters live in this sink, so each writeTo starts from zero. The first timed
            // report comes one second after writing begins.
            long current, preCurrent, preTime = System.currentTimeMillis();

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                current += byteCount;
                long now = System.currentTimeMillis();
                // Reports are time-throttled, and the last chunk of a known length always forces
                // one.
                if (now - preTime >= 1000 || current == total) {
                    // Example: 512000 bytes in 1250 ms gives 409600 B/s. Math.max avoids dividing
                    // by zero when the final chunk lands in the same millisecond.
                    post(current, total, (current - preCurrent) * 1000 / Math.max(1, now - preTime));
                    preCurrent = current;
                    preTime = now;
                }
            }
        });
        delegate.writeTo(counting);
        // Without this flush, the buffered tail would not pass through the counting sink and the
        // final report could be missed.
        counting.flush();
    }

    private void post(long current, long total, long bytesPerSecond) {
        final ProgressInfo info = new ProgressInfo();
        info.setCurrent((int) current);
        info.setTotal((int) total);
        info.setPercent(total > 0 ? (int) (current * 100 / total) : 0);
        // In KB/s; 409600 B/s shows as 400.
        info.setSpeed((int) (bytesPerSecond / 1024));
        // In seconds. Example: 1000000 bytes left at 409600 B/s gives 2; -1 when unknown.
        info.setRemainingTime(total > 0 && bytesPerSecond > 0 ? (int) ((total - current) / bytesPerSecond) : -1);
        FUtil.get().app().getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                // The listener is looked up when the runnable runs, so it must stay set until the
                // upload ends.
                params.getOnUploadListener().onUploadProgress(params, info);
            }
        });
    }
}
