// Stand-in for the LINE SDK (com.linecorp.linesdk), which is not served: only the members the login code calls.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * The LINE sign-in screen is the LINE app's: the intent asks for it, and the intent it answers
 * with carries "user_id", "display_name" and "access_token" (no data: the user cancelled).
 */
public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent(ACTION_LOGIN)
                .putExtra("channel_id", channelId)
                .putExtra("calling_package", context.getPackageName())
                .putExtra("scope", params.getScopes().isEmpty() ? "" : params.getScopes().get(0).getCode());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("cancelled", LineApiError.ErrorCode.NOT_DEFINED));
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            return new LineLoginResult(LineApiResponseCode.SERVER_ERROR, null, null, new LineApiError(error, LineApiError.ErrorCode.NOT_DEFINED));
        }
        String userId = data.getStringExtra("user_id");
        String token = data.getStringExtra("access_token");
        LineProfile profile = userId == null ? null : new LineProfile(userId, data.getStringExtra("display_name"));
        LineCredential credential = token == null ? null : new LineCredential(new LineAccessToken(token));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile, credential, null);
    }
}
