/*
 * Callback that joins a page of remote subscriptions with the user's order subscriptions, which
 * were fetched earlier, and reports a SubscriptionsPage. The user result is captured at
 * construction and the page result arrives through invoke. The page is filtered by
 * SdkApiClientImpl.getActualSubscriptions only when both results succeed, and every other outcome
 * reaches callback as an Error.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.RemoteSubscriptionsPage
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.SubscriptionsPage
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse

private class SubscriptionsResultHandler(
    val userSubscriptions: SdkRequestResult<Array<OrderSubscriptionResponse>>,
    val impl: SdkApiClientImpl,
    val filter: MarketProductsFilter,
    val callback: (SdkRequestResult<SubscriptionsPage>) -> Unit
) : (SdkRequestResult<RemoteSubscriptionsPage>) -> Unit {

    override fun invoke(subscriptionsResult: SdkRequestResult<RemoteSubscriptionsPage>) {
        if (subscriptionsResult is SdkRequestResult.Success &&
            userSubscriptions is SdkRequestResult.Success
        ) {
            val subscriptions = subscriptionsResult.value.results?.toTypedArray()
            // A null results list is replaced by an empty array, so getActualSubscriptions still
            // runs and yields a page that keeps the cursors.
            val actualSubscriptions = impl.getActualSubscriptions(
                filter = filter,
                rawSubscriptions = subscriptions ?: arrayOf(),
                orderSubscriptionResponses = userSubscriptions.value
            )

            val subscriptionsPage = SubscriptionsPage(
                actualSubscriptions.toList(),
                subscriptionsResult.value.prevCursor,
                subscriptionsResult.value.nextCursor
            )

            callback(
                SdkRequestResult.Success(subscriptionsPage)
            )
        } else if (subscriptionsResult is SdkRequestResult.Error) {
            // The page's own error is forwarded whatever state userSubscriptions is in.
            callback(
                SdkRequestResult.Error(subscriptionsResult.error)
            )
        } else {
            // Reached, for example, when the page succeeded but userSubscriptions did not; that
            // error is not passed on, only a generic UnknownError.
            callback(
                SdkRequestResult.Error(UnknownError("Unexpected client state"))
            )
        }
    }
}
