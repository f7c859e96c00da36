/*
 * A RecyclerView adapter for payment methods. `submit` replaces the whole list and redraws it.
 * `getItemViewType` maps each method to one of six view type codes, `onCreateViewHolder` builds
 * the matching holder with the click callback, and `onBindViewHolder` binds it with nothing
 * selected. The casts in binding rely on the holder made for a position's view type matching its
 * method. Methods without their own holder share a `TextView` row whose label comes from a string
 * resource chosen per method.
 */
package ru.rustore.sdk.pay.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

/**
 * The pay sheet's list of payment methods: the new card, mobile phone, ERIP, SBP and saved SBP bank
 * rows have their own view holders, any other method a titled row.
 */
internal class PaymentMethodsAdapter(
    private val onClick: (PaymentMethod) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<PaymentMethod> = emptyList()

    /**
     * Keeps the given list by reference and rebinds every row, with no diffing.
     */
    fun submit(methods: List<PaymentMethod>) {
        items = methods
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Objects match by equality and the two SBP classes by type. For example,
     * `PaymentMethodWallet`, `PaymentMethodCard` and `PaymentMethodUnsupported` all give
     * `TYPE_TITLED`, which is 0.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        PaymentMethodNewCard -> TYPE_NEW_CARD
        PaymentMethod.MobilePhone -> TYPE_MOBILE_PHONE
        PaymentMethod.PaymentMethodErip -> TYPE_ERIP
        is PaymentMethod.Sbp -> TYPE_SBP
        is PaymentMethod.SbpPaymentMethod -> TYPE_SBP_BINDING
        else -> TYPE_TITLED
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // The new-card holder gets `onClick` wrapped in `CardPurchaseHandler` and
        // `PurchaseWithNewCardReference` rather than directly.
        TYPE_NEW_CARD -> NewCardViewHolder(parent, PurchaseWithNewCardReference(CardPurchaseHandler(onClick)))
        TYPE_MOBILE_PHONE -> PaymentMethodViewHolder(parent, onClick)
        TYPE_ERIP -> PaymentMethodEripViewHolder(parent, onClick)
        TYPE_SBP -> SbpItemViewHolder(parent, onClick)
        TYPE_SBP_BINDING -> SbpPaymentMethodViewHolder(parent, onClick)
        else -> TitledViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sdk_pay_payment_method_item, parent, false) as TextView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val method = items[position]) {
            // The new-card row is not bound; it keeps what its holder was created with.
            PaymentMethodNewCard -> Unit
            is PaymentMethod.MobilePhone -> (holder as PaymentMethodViewHolder).bind(method, isActive = false)
            is PaymentMethod.PaymentMethodErip -> (holder as PaymentMethodEripViewHolder).bind(method, isSelected = false)
            is PaymentMethod.Sbp -> (holder as SbpItemViewHolder).bind(method, isSelected = false)
            is PaymentMethod.SbpPaymentMethod -> (holder as SbpPaymentMethodViewHolder).bind(method, isSelected = false)
            else -> with(holder as TitledViewHolder) {
                title.setText(
                    when (method) {
                        PaymentMethodWallet -> R.string.sdk_pay_payment_method_wallet
                        PaymentMethodRedirect -> R.string.sdk_pay_payment_method_redirect
                        SberPayPaymentMethod -> R.string.sdk_pay_payment_method_sber_pay
                        // Saved cards and any bound payment share one label. Unsupported, hidden
                        // and other methods get the unsupported label.
                        PaymentMethodCard, is PaymentMethodBinding -> R.string.sdk_pay_payment_method_card
                        else -> R.string.sdk_pay_payment_method_unsupported
                    }
                )
                // Set on every bind, so a recycled row calls back with the method now at its
                // position.
                title.setOnClickListener { onClick(method) }
            }
        }
    }

    class TitledViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The codes must stay distinct; 0 is the fallback for any method the type mapping does not
     * name.
     */
    private companion object {
        const val TYPE_TITLED = 0
        const val TYPE_NEW_CARD = 1
        const val TYPE_MOBILE_PHONE = 2
        const val TYPE_ERIP = 3
        const val TYPE_SBP = 4
        const val TYPE_SBP_BINDING = 5
    }
}
