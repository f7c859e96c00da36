package com.renrinex.android.asdk.core.login.task.line

/**
 * LINE Channel ID 缺失任务
 * 当配置中未设置 LINE Channel ID 时触发
 */
internal class ChannelIdMissingTask(private val owner: LineLoginTask) {

    /**
     * Fails through the owner's failure path with a fixed message rather than throwing to the
     * caller.
     */
    suspend fun execute() {
        owner.reportFailure(Exception("LINE Channel ID未配置"))
    }

}
