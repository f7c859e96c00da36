/*
 * Receives the result of an OkHttp call: either the call with its response, or the I/O error.
 */
package com.renrinex.android.asdk.core.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface ApiCallback {
    void onResponse(Call call, Response response);
    void onFailure(IOException e);
}
