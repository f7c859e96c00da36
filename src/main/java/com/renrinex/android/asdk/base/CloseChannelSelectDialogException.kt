package com.renrinex.android.asdk.base

/**
 * Cause of the cancel when the user closes the channel choice dialog.
 */
object CloseChannelSelectDialogException : ASDKException("Channel select dialog closed.")
