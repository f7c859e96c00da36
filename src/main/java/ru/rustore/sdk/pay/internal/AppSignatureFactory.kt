package ru.rustore.sdk.pay.internal

/**
 * The app signature factory PaySdkDependencies is built from; none of its members is called.
 */
internal class AppSignatureFactory
