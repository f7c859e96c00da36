// Placeholder until src/main/java/.../channel/huawei/HuaweiChannel.kt compiles (its channel's issue): delete this file then.
package com.renrinex.android.asdk.channel.huawei

internal class HuaweiChannel
