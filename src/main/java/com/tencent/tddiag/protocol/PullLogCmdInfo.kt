/*
 * Identifies, by taskId, the pull command that an upload status refers to.
 */
package com.tencent.tddiag.protocol

class PullLogCmdInfo(var taskId: String?)
