/*
 * Declares the empty abstract base type for login modes; DefaultLoginMode is a subclass.
 */
package com.renrinex.android.asdk.core.login;

public abstract class LoginMode {
}
