/*
 * Unchecked exception whose fixed message names the init call expected before any use.
 */
package ru.jalnotro.sdk.exception

class SdkNotInitializedException : RuntimeException("SdkApiClientDispatcher.init was not called")
