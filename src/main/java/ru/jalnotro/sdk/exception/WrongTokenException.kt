/*
 * Unchecked exception with a fixed message; each throw site creates a new instance.
 */
package ru.jalnotro.sdk.exception

class WrongTokenException : RuntimeException("User id not found at the access token")
