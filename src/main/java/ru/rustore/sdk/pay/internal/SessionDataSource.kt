package ru.rustore.sdk.pay.internal

/**
 * The session manager's holder under the name LoyaltyFeatureProvider reads the session through.
 */
internal typealias SessionDataSource = SessionManagerHolder
