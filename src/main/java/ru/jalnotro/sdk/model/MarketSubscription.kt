/*
 * Parcelable store-subscription model holding price, status, expiry, trial and promotion data,
 * exposed to other code through MarketItem.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

@Parcelize
data class MarketSubscription(
    val id: String,
    override val guid: String,
    val name: String,
    override val cost: Cost,
    val status: SubscriptionStatus,
    val activeUntil: Date?,
    val isAvailable: Boolean,
    override val promotion: Promotion?,
    val trialPeriodInfo: TrialPeriodInfo?,
    val comment: String?,
    val advantages: List<String>?,
    val orderInfo: OrderInfo? = null,
    val purchaseUserParams: PurchaseUserParams? = null,
): MarketItem, Parcelable {
    /**
     * Always 1; because it sits outside the constructor, it is neither parcelled nor compared by
     * equals.
     */
    override val productType: Int
        get() = 1
}
