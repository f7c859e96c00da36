/*
 * Shows the purchase's coupons and bonuses switch from CouponViewModel's state stream, and routes
 * refused selections to CouponBonusErrorHandler. Both subscriptions open in onViewCreated and
 * close in onDestroyView. Each state redraws the progress indicator and the bonuses row. It also
 * redraws the coupon rows, which item formats as Coupon2, unless a request is running.
 */
package ru.rustore.sdk.pay.internal

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.view.SdkPaySwitchView
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe

/**
 * The purchase's coupons, each with a switch that selects or deselects it.
 */
internal class CouponFragment : Fragment(R.layout.sdk_pay_coupon_fragment) {

    private val viewModel: CouponViewModel by createViewModelLazy(
        CouponViewModel::class,
        ViewModelStoreProducer(ViewModelOwnerProducer(this@CouponFragment))
    )
    /**
     * Collects every subscription of the current view so onDestroyView can dispose of them
     * together.
     */
    private val disposables = mutableListOf<Disposable>()

    /** The view a refused selection's snackbar shows against; none once the view is gone. */
    val anchorView: View? get() = view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.sdk_pay_coupon_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Each row's switch reaches the view model through ChangeCouponStatusReference.
        val adapter = CouponAdapter(ChangeCouponStatusReference(viewModel))
        list.adapter = adapter
        val progress = view.findViewById<View>(R.id.sdk_pay_coupon_progress)
        val bonuses = view.findViewById<View>(R.id.sdk_pay_bonuses)
        val bonusesSwitch = view.findViewById<SdkPaySwitchView>(R.id.sdk_pay_bonuses_switch)
        val errorHandler = CouponBonusErrorHandler(this)
        // Only CouponError values reach the snackbar handler; other errors on this stream are
        // ignored here.
        disposables += viewModel.errors.observe().subscribe(onNext = { error -> if (error is CouponError) errorHandler(error) })
        // Progress shows while the state is idle or the list awaits a request. For example,
        // CouponStateSelected with a Progress list shows progress and keeps the current rows.
        // Bonus state comes only from CouponStateLoaded, so in CouponStateSelected the bonuses row
        // is hidden. The switch's listener is removed while checked is set, so redrawing from
        // state cannot call toggleBonuses.
        disposables += viewModel.state.observe().subscribe(onNext = { state ->
            val listState = when (state) {
                is CouponState.CouponStateLoaded -> state.couponListState
                is CouponState.CouponStateSelected -> state.couponListState
                else -> null
            }
            progress.isVisible = state is CouponState.CouponStateIdle || listState is CouponListState.Progress
            // the switch shows the bonuses as the server last gave them: on while they are withdrawn
            val bonusesState = (state as? CouponState.CouponStateLoaded)?.bonusesSelectionState
            bonuses.isVisible = bonusesState is BonusesSelectionState.WithdrawalState || bonusesState is BonusesSelectionState.AccrualState
            bonusesSwitch.listener = null
            bonusesSwitch.checked = bonusesState is BonusesSelectionState.WithdrawalState
            bonusesSwitch.listener = { viewModel.toggleBonuses() }
            when (listState) {
                is CouponListState.NotSelected -> adapter.submit(listState.coupons.map { item(it, false) })
                is CouponListState.Selected -> adapter.submit(listState.coupons.map { item(it, it.id == listState.selectedCoupon.id) })
                // Hidden clears every row.
                CouponListState.Hidden -> adapter.submit(emptyList())
                // the rows stay as they are while a request runs
                is CouponListState.Progress, null -> Unit
            }
        })
    }

    override fun onDestroyView() {
        disposables.forEach { it.dispose() }
        // Clearing after disposing keeps the list from growing across view recreations and keeps
        // old subscriptions from being disposed twice.
        disposables.clear()
        super.onDestroyView()
    }

    private fun item(coupon: Coupon, isSelected: Boolean): Coupon2 {
        // Dates print as two-digit day and month and four-digit year joined by dots. Locale.ROOT
        // keeps the device locale from changing that form.
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)
        return Coupon2(
            id = coupon.id,
            nominal = getString(R.string.sdk_pay_coupon_nominal, coupon.discountPercent),
            interval = getString(R.string.sdk_pay_coupon_interval, format.format(coupon.couponValidFrom), format.format(coupon.couponValidTo)),
            isSelected = isSelected,
            segment = when (coupon.segment) {
                // Each segment picks its row color; any segment other than A to D falls back to
                // purple.
                CouponSegment.A -> SdkPayCouponColor.PURPLE
                CouponSegment.B -> SdkPayCouponColor.VIOLET
                CouponSegment.C -> SdkPayCouponColor.RASPBERRY_PINK
                CouponSegment.D -> SdkPayCouponColor.GREEN
                else -> SdkPayCouponColor.PURPLE
            },
        )
    }
}
