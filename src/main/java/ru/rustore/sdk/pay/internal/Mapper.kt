package ru.rustore.sdk.pay.internal

/**
 * The session-state mapper under the name the user code passes it by.
 */
internal typealias Mapper = SessionToStateMapper
