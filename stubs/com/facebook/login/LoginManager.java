// Stand-in for the Facebook login SDK (facebook-login/-common, not in the build closure; facebook-core is the real one): only the members the login code calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * The Facebook sign-in screen is Facebook's: logIn asks for it under {@link #REQUEST_CODE}, and
 * the intent it answers with carries "user_id" and "access_token" ("error": sign-in failed; no
 * data: the user cancelled). The result reaches the callback through the real CallbackManager.
 */
public final class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra("calling_package", activity.getPackageName())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (data == null || resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                AccessToken token = new AccessToken(data.getStringExtra("access_token"), activityAppId(data), data.getStringExtra("user_id"),
                        null, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, new Date(), null);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    private static String activityAppId(Intent data) {
        String appId = data.getStringExtra("application_id");
        return appId == null ? "stand-in" : appId;
    }
}
