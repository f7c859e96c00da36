// Placeholder until src/main/java/.../channel/web/CookieConfig.java compiles (web pages, issue 7): delete this file then.
package com.renrinex.android.asdk.channel.web

import kotlinx.serialization.Serializable

@Serializable
class CookieConfig(val names: List<String> = emptyList(), val extras: Map<String, String> = emptyMap(), val enabled: Boolean = false)
