/*
 * Unchecked exception with a fixed message; each throw site creates its own instance.
 */
package ru.jalnotro.sdk.exception

class UnknownPaymentException : RuntimeException("Unknown payment result")
