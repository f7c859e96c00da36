package ru.rustore.sdk.pay

/**
 * Product catalogue part of the client.
 */
public class ProductInteractor internal constructor()
