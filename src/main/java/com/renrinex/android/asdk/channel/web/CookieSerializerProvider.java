/*
 * Hands out the shared WebChannelPluginConfigSerializer instance as a KSerializer; CookieConfig
 * exposes one of these providers as Companion.
 */
package com.renrinex.android.asdk.channel.web;

import kotlinx.serialization.KSerializer;

public final class CookieSerializerProvider {
    public final KSerializer getInstance() {
        WebChannelPluginConfigSerializer v = WebChannelPluginConfigSerializer.INSTANCE;
        return v;
    }
}
