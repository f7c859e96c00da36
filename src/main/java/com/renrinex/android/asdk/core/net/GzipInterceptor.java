package com.renrinex.android.asdk.core.net;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class GzipInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Bodiless requests and ones already carrying Content-Encoding pass unchanged, preventing
        // double compression.
        if (original.body() == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }

        // Multipart form uploads are sent uncompressed.
        if (TextUtils.equals(original.body().contentType().type(), "multipart") && TextUtils.equals(original.body().contentType().subtype(), "form-data")) {
            return chain.proceed(original);
        }

        // The original body is wrapped, so it is gzipped while being written.
        Request compressed = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), new GzipRequestBody(original.body()))
                .build();
        return chain.proceed(compressed);
    }
}
