package ru.rustore.sdk.pay.internal

/**
 * The crash reporter under the name PurchaseRepositoryHolder3, RepositoryWithLogger and ProductTypeMappers hold it by.
 */
internal typealias Logger = CrashReporter
