/*
 * Describes one market product that can be passed between Android components as a Parcelable,
 * exposing guid, cost and promotion through MarketItem.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class MarketProduct(
        override val guid: String,
        val id: String,
        val name: String,
        val description: String,
        override val cost: Cost,
        val isActive: Boolean,
        val isPurchaseAvailable: Boolean,
        val isPersonalized: Boolean,
        override val promotion: Promotion?
) : MarketItem, Parcelable {

    /**
     * Constant 0 for every instance of this class.
     */
    override val productType: Int
        get() = 0

}
