/*
 * Kind of purchase flow: one step, two step, or UNDEFINED.
 */
package ru.rustore.sdk.pay.model

enum class PurchaseType { ONE_STEP, TWO_STEP, UNDEFINED }
