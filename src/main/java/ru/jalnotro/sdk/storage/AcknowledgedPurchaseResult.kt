/*
 * Room row for an acknowledged purchase token with its product id, type and count; token is the
 * primary key, so there is one row per token.
 */
package ru.jalnotro.sdk.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import ru.jalnotro.sdk.model.MarketProductType

@Entity
data class AcknowledgedPurchaseResult(
    @PrimaryKey
    @ColumnInfo(name = "token")
    val token: String,
    @ColumnInfo(name = "productId")
    val productId: String,
    @ColumnInfo(name = "productType")
    val productType: MarketProductType,
    @ColumnInfo(name = "count")
    val count: Int
)
