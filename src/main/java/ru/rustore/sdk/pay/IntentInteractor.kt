package ru.rustore.sdk.pay

/**
 * Return-intent part of the client.
 */
public class IntentInteractor internal constructor()
