/*
 * Wraps another OkHttp RequestBody and gzip-compresses its bytes while they are written, keeping
 * the wrapped body's content type.
 */
package com.renrinex.android.asdk.core.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestBody extends RequestBody {
    public final RequestBody body;

    public GzipRequestBody(RequestBody body) {
        this.body = body;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        // -1 tells OkHttp the length is unknown, because the compressed size is known only after
        // writing; the body is then sent without a fixed Content-Length.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        body.writeTo(gzipSink);
        // Closing finishes the gzip stream and writes its trailer; without it, the compressed
        // output would be incomplete.
        gzipSink.close();
    }
}
