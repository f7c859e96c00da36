/*
 * Declares an empty interface with no methods in the service package.
 */
package com.renrinex.android.asdk.core.net.service;

public interface ApiService {
}
