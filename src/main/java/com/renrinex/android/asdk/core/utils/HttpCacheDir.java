/*
 * Returns an http_cache folder under the external cache directory, or the internal one when
 * external is unavailable, creating it if missing; returns null if no directory is available,
 * creation fails, or anything throws.
 */
package com.renrinex.android.asdk.core.utils;

import android.app.Application;

import java.io.File;

@SuppressWarnings("ALL")
public abstract class HttpCacheDir {

    public static File getHttpCacheDir(Application application) {
        try {
            File dir = application.getExternalCacheDir();
            if (dir == null) {
                dir = application.getCacheDir();
            }
            if (dir == null) {
                return null;
            }

            final File file = new File(dir, "http_cache");
            if (!file.exists()) {
                if (!file.mkdir()) {
                    return null;
                }
            }
            return file;
        }
        catch (Throwable ignored) {
            return null;
        }
    }
}
