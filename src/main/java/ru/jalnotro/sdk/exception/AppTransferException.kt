/*
 * Unchecked exception with a fixed message; each throw site creates a new instance.
 */
package ru.jalnotro.sdk.exception

class AppTransferException : RuntimeException("Application id was not transferred")
