package ru.rustore.sdk.pay.internal

/** Hands [state] back to the screen once the delay before it ends. */
internal class StateSuccessObserver(
    private val stateChangeCallback: ViewStateUpdater,
    private val state: CouponState,
) : (Unit) -> Unit {
    override fun invoke(unit: Unit) = stateChangeCallback(state)
}

/** Hands [state] back to the screen when the delay before it fails. */
internal class StateErrorObserver(
    private val stateChangeCallback: ViewStateUpdater,
    private val state: CouponState,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = stateChangeCallback(state)
}

/** The value a delay starts from. */
internal object UnitValueSource : () -> Unit {
    override fun invoke() = Unit
}
