/*
 * Room table of acknowledged purchase tokens; token is the primary key, so there is one row per
 * token.
 */
package ru.jalnotro.sdk.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class AcknowledgedPurchase(
    @PrimaryKey
    @ColumnInfo(name = "token")
    val token: String
)
