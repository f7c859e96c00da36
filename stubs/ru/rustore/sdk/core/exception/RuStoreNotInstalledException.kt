// Stand-in for the RuStore core library's exception (not served): the RuStore app is not installed.
package ru.rustore.sdk.core.exception

class RuStoreNotInstalledException : RuntimeException("RuStore is not installed")
