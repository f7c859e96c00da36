// Placeholder until src/main/java/.../channel/jalnotro/JalnotroChannel.kt compiles (its channel's issue): delete this file then.
package com.renrinex.android.asdk.channel.jalnotro

internal class JalnotroChannel
