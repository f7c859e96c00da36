package ru.rustore.sdk.pay.internal

/**
 * Keeps the active purchase from the interactor that opens the pay screens to the screen's view model.
 */
internal class ProductRepository(val storage: Storage = Storage()) {

    class Storage {
        @Volatile
        var purchase: ActivePurchaseType? = null
    }
}
