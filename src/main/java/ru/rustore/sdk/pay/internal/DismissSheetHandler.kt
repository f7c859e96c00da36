/*
 * Dismisses the navigator's current bottom sheet, if there is one, allowing state loss.
 */
package ru.rustore.sdk.pay.internal

internal class DismissSheetHandler(
    private val owner: BottomSheetHolder,
) : (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        owner.navigatorHolder.navigator.bottomSheet?.dismissAllowingStateLoss()
    }
}
