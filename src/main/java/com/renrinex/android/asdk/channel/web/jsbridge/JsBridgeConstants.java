/*
 * Declares a final class that has no members.
 */
package com.renrinex.android.asdk.channel.web.jsbridge;

public final class JsBridgeConstants {
}
