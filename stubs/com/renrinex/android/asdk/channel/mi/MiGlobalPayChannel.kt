// Placeholder until src/main/java/.../channel/mi/MiGlobalPayChannel.kt compiles (its channel's issue): delete this file then.
package com.renrinex.android.asdk.channel.mi

internal class MiGlobalPayChannel
