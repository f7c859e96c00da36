// Placeholder until src/main/java/.../channel/rustore/RustoreChannel.kt compiles (its channel's issue): delete this file then.
package com.renrinex.android.asdk.channel.rustore

internal class RustoreChannel
