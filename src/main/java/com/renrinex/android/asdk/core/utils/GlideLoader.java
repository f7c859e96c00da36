/*
 * Loads an image URL into an ImageView with Glide, picking the most specific request manager the
 * context allows and falling back to the application context.
 */
package com.renrinex.android.asdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.renrinex.android.asdk.core.ASDKManager;

@SuppressWarnings("ALL")
public abstract class GlideLoader {

    public static void loadImage(Context context, String url, ImageView targetCover, RequestOptions options) {
        RequestManager with = null;
        try {
            // FragmentActivity is tested before Activity because it is a subclass, so each gets
            // its own Glide.with overload.
            if (context instanceof FragmentActivity) {
                with = Glide.with((FragmentActivity) context);
            }
            else if (context instanceof Activity) {
                with = Glide.with((Activity) context);
            }
            else if (context != null) {
                with = Glide.with(context);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Covers a null context and any exception from Glide.with, so the load below always
            // has a request manager.
            if (with == null) {
                with = Glide.with(ASDKManager.app);
            }
        }
        // No thumbnail is requested; the listener returns false, so Glide still sets the image or
        // error itself.
        with.load(url).apply(options).listener(new GlideRequestListener()).thumbnail((RequestBuilder<Drawable>) null).into(targetCover);
    }
}
