package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Url

/**
 * The user of a web session.
 */
class User(val displayName: String, val avatarPath: Url?)
