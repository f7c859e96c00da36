/*
 * Unchecked exception with a fixed message; each throw site creates its own instance.
 */
package ru.jalnotro.sdk.exception

class MustCallAtMainProcessException : RuntimeException("Must be called at the main process")
