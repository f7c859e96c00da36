package ru.rustore.sdk.pay.internal

/** Something that holds the navigator of the sheet it shows. */
internal interface BottomSheetHolder {
    val navigatorHolder: NavigatorHolder
}
