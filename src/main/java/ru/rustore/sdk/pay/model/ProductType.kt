/*
 * Product kinds: consumable, non-consumable or subscription.
 */
package ru.rustore.sdk.pay.model

enum class ProductType { CONSUMABLE_PRODUCT, NON_CONSUMABLE_PRODUCT, SUBSCRIPTION }
