// Stand-in for the Facebook login SDK (facebook-login/-common, not in the build closure; facebook-core is the real one): only the members the login code calls.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
