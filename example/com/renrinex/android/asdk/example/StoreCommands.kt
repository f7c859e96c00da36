/*
 * Each command maps its first word to one RuStore task and hands it to call, which starts the
 * task, attaches both listeners and then pumps the host until host.results holds more entries than
 * it did before the task began.
 */
package com.renrinex.android.asdk.example

import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseAvailabilityResult
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.pay.model.RuStorePaymentException

/**
 * The game's calls into the RuStore pay SDK's public API that no pay flow makes (jobs E3, E8):
 * each prints the task's result, or its error with the error's code.
 */
class StoreCommands(private val host: Host) {

    private fun <T> call(name: String, task: () -> Task<T>, show: (T) -> String = { it.toString() }) {
        // Counted before the task starts, under the same lock as the wait, so only entries added
        // after this point end the pump.
        val before = synchronized(host.results) { host.results.size }
        try {
            // A network error gets its code appended to the report; any other failure shows only
            // its toString.
            task().addOnSuccessListener { host.report(name, "ok " + show(it)) }
                .addOnFailureListener { host.report(name, "failed $it" + ((it as? RuStorePaymentException.RuStorePaymentNetworkException)?.let { e -> " (code ${e.code})" } ?: "")) }
        } catch (e: Exception) {
            // Building or starting the task threw, so no listener will run and the failure is
            // reported here instead of reaching the caller.
            host.report(name, "threw $e")
        }
        host.pumpUntil { synchronized(host.results) { host.results.size > before } }
    }

    fun run(args: List<String>): Boolean {
        // A lambda, so the client instance is first read inside call's try block and a failure
        // there is reported rather than thrown.
        val client = { RuStorePayClient.instance }
        // Built for every command; for rustore-purchases the second word is a product type and
        // this id goes unused.
        val purchaseId = PurchaseId(args.getOrNull(1) ?: "")
        when (args[0]) {
            // rustore-purchases [CONSUMABLE_PRODUCT|NON_CONSUMABLE_PRODUCT|SUBSCRIPTION]
            "rustore-purchases" -> call(args[0], { client().purchaseInteractor.getPurchases(args.getOrNull(1)?.let { ProductType.valueOf(it) }) }) { list ->
                list.joinToString { "${it.purchaseId.value} ${it.productId.value} ${it.status}" }
            }
            "rustore-availability" -> call(args[0], { client().purchaseInteractor.getPurchaseAvailability() }) {
                if (it is PurchaseAvailabilityResult.Available) "Available" else it.toString()
            }
            "rustore-cancel" -> call(args[0], { client().purchaseInteractor.cancelPurchase(purchaseId) }) { "cancelled ${purchaseId.value}" }
            "rustore-ack" -> call(args[0], { client().purchaseInteractor.getPurchaseAcknowledgementState(purchaseId) })
            "rustore-user" -> call(args[0], { client().userInteractor.getUserAuthorizationStatus() })
            else -> return false
        }
        return true
    }
}
