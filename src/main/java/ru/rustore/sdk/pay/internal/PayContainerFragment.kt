package ru.rustore.sdk.pay.internal

/** The screen [AddFragmentTransaction] puts over the sheet: the e-mail screen, as AppUserEmailAction shows it. */
internal typealias PayContainerFragment = AppUserEmailFragment
