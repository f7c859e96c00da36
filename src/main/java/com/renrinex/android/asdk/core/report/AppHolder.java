/*
 * Keeps a static copy of ASDKManager.app, read once when this class initializes.
 */
package com.renrinex.android.asdk.core.report;

import android.app.Application;

import com.renrinex.android.asdk.core.ASDKManager;

@SuppressWarnings("ALL")
public abstract class AppHolder {
    public static final Application app = ASDKManager.app;
}
