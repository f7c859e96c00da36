/*
 * Declares what each payment channel supplies: setup that can fail with checked exceptions, a pay
 * call that reports through a PayCallback, follow-up on earlier purchases, and hooks for the host
 * activity's lifecycle and for results arriving as a Uri.
 */
package com.renrinex.android.asdk.base;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;

public interface PayChannel {
    long getId();
    void init(long channelId, Context context, PayChannelInitParams params) throws ChannelInitializeException, InitContextCheckException;
    void pay(Context context, Payment payment, PayCallback callback) throws JSONException;
    void checkPurchasesNeedRecover();
    void confirmPurchase(Purchase purchase, PurchaseConfirmListener listener);
    void onActivityResume(Activity activity);
    void onActivityPause(Activity activity);
    void onOutsidePayCallback(Context context, Uri uri);
}
