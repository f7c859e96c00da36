/*
 * Three acknowledgement states: acknowledged, pending and unknown.
 */
package ru.rustore.sdk.pay.model

enum class AcknowledgementState { ACKNOWLEDGED, PENDING, UNKNOWN }
