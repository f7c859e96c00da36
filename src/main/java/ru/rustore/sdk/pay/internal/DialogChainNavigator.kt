package ru.rustore.sdk.pay.internal

/** The navigator that moves the sheet between its chain of screens: the built [Navigator]. */
internal typealias DialogChainNavigator = Navigator
