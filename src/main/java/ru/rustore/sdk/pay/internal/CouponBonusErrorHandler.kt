/*
 * Turns coupon and bonus errors into error snackbars on the coupon fragment's anchor view. Each
 * error subtype picks its own string resource. Selection, unselection and the locked select and
 * unselect cases are kept apart, for coupons and bonuses alike. When the fragment has no anchor
 * view, the error is dropped and nothing is shown.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.R

internal class CouponBonusErrorHandler(
    private val fragment: CouponFragment
) : (CouponError) -> Unit {
    override fun invoke(error: CouponError) {
        // Every branch follows the same pattern: check the anchor, resolve the string, then show
        // it. Only the string resource differs, so a new error type needs its own branch and
        // resource.
        when (error) {
            is CouponSelectionError -> {
                // anchorView is nullable. A null value skips both the string lookup and the
                // snackbar, so this error leaves no visible trace.
                fragment.anchorView?.let { anchorView ->
                    val message = fragment.getString(R.string.sdk_pay_coupon_selection_error)
                    anchorView.showErrorSnackbar(message)
                }
            }
            is CouponUnselectError -> {
                fragment.anchorView?.let { anchorView ->
                    val message = fragment.getString(R.string.sdk_pay_coupon_unselect_error)
                    anchorView.showErrorSnackbar(message)
                }
            }

            is CouponSelectLockedError -> {
                // Locked cases use a message resource rather than an error resource, but they are
                // shown through the same error snackbar.
                fragment.anchorView?.let { anchorView ->
                    val message =
                        fragment.getString(R.string.sdk_pay_coupon_select_locked_message)
                    anchorView.showErrorSnackbar(message)
                }
            }

            is CouponUnselectLockedError -> {
                fragment.anchorView?.let { anchorView ->
                    val message =
                        fragment.getString(R.string.sdk_pay_coupon_unselect_locked_message)
                    anchorView.showErrorSnackbar(message)
                }
            }

            is BonusSelectionError -> {
                fragment.anchorView?.let { anchorView ->
                    val message = fragment.getString(R.string.sdk_pay_bonuses_selection_error)
                    anchorView.showErrorSnackbar(message)
                }
            }

            is BonusUnselectError -> {
                fragment.anchorView?.let { anchorView ->
                    val message = fragment.getString(R.string.sdk_pay_bonuses_unselect_error)
                    anchorView.showErrorSnackbar(message)
                }
            }

            is BonusSelectLockedError -> {
                // This mirrors the coupon locked case above, using the bonus resource instead.
                fragment.anchorView?.let { anchorView ->
                    val message = fragment.getString(R.string.sdk_pay_bonuses_select_locked_message)
                    anchorView.showErrorSnackbar(message)
                }
            }

            is BonusUnselectLockedError -> {
                fragment.anchorView?.let { anchorView ->
                    val message =
                        fragment.getString(R.string.sdk_pay_bonuses_unselect_locked_message)
                    anchorView.showErrorSnackbar(message)
                }
            }
        }
    }
}
