/*
 * Glide listener that observes loads without handling them: both callbacks return false, so Glide
 * goes on to deliver the image or the failure to the target itself.
 */
package com.renrinex.android.asdk.core.utils;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

@SuppressWarnings("ALL")
public final class GlideRequestListener implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
