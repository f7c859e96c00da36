/*
 * Unchecked exception with a fixed message, created anew at each throw site.
 */
package ru.jalnotro.sdk.exception

class UsingClosedObjectException : RuntimeException("SdkApiClient is closed")
