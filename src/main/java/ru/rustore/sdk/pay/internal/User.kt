package ru.rustore.sdk.pay.internal

/**
 * The user of a web session.
 */
class User
