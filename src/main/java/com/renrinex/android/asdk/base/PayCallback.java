package com.renrinex.android.asdk.base;

/**
 * Declares no methods, so implementations have nothing to supply.
 */
public interface PayCallback {
}
