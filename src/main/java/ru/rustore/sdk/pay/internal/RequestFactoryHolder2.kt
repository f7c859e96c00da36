package ru.rustore.sdk.pay.internal

/**
 * Holds the session's request client for the application purchase requests.
 */
internal class RequestFactoryHolder2
