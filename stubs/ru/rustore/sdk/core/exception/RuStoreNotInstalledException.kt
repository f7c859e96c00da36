// Stand-in for the RuStore core SDK's error: the RuStore app is not installed on the device.
package ru.rustore.sdk.core.exception

class RuStoreNotInstalledException : RuntimeException("RuStore is not installed")
