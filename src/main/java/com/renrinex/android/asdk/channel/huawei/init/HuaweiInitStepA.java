/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.renrinex.android.asdk.channel.huawei.init;

public abstract class HuaweiInitStepA {}
