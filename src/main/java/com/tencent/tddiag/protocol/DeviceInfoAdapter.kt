/*
 * Supplies the device brand and model as two read-only strings.
 */
package com.tencent.tddiag.protocol

interface DeviceInfoAdapter {
    val brand: String
    val model: String
}
