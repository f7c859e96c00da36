package com.renrinex.android.asdk.base;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.renrinex.android.asdk.core.log.Logger2;
import com.renrinex.android.asdk.core.log.LoggerFactory;

import java.lang.reflect.Field;

/**
 * Shows a short toast on the activity's UI thread. On Android 7.1 the toast's handler is wrapped in
 * a ToastHandler, so a toast whose window token is gone is logged instead of crashing the app.
 */
public final class ToastHelper {
    public static final Logger2 logger = LoggerFactory.getLogger("SimplexToast");

    private ToastHelper() {
    }

    public static void show(Activity activity, String text, int gravity, int yOffset) {
        if (activity == null) {
            logger.warn("SimplexToast show without activity: {}", text);
            return;
        }
        activity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, yOffset);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                wrapHandler(toast);
            }
            toast.show();
        });
    }

    private static void wrapHandler(Toast toast) {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(tn, new ToastHandler((Handler) handlerField.get(tn)));
        } catch (Exception e) {
            logger.warn("SimplexToast hook failed", e);
        }
    }
}
