/*
 * Unchecked exception with a fixed message, created anew at each throw site.
 */
package ru.jalnotro.sdk.exception

class AuthorizationNotReceivedException : RuntimeException("Authorization was not received from JalnoTro")
