package ru.rustore.sdk.pay.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.rustore.sdk.pay.R

/**
 * The pay sheet's list of payment methods, one titled row each.
 */
internal class PaymentMethodsAdapter(
    private val onClick: (PaymentMethod) -> Unit,
) : RecyclerView.Adapter<PaymentMethodsAdapter.ViewHolder>() {

    private var items: List<PaymentMethod> = emptyList()

    fun submit(methods: List<PaymentMethod>) {
        items = methods
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sdk_pay_payment_method_item, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val method = items[position]
        holder.title.setText(
            when (method) {
                PaymentMethodNewCard -> R.string.sdk_pay_payment_method_new_card
                PaymentMethodMobile -> R.string.sdk_pay_payment_method_mobile_phone
                PaymentMethodWallet -> R.string.sdk_pay_payment_method_wallet
                PaymentMethodRedirect -> R.string.sdk_pay_payment_method_redirect
                PaymentMethodErip -> R.string.sdk_pay_payment_method_erip
                is PaymentMethodBankApp -> R.string.sdk_pay_payment_method_sbp
                is SbpPaymentMethod -> R.string.sdk_pay_payment_method_sbp_binding
                SberPayPaymentMethod -> R.string.sdk_pay_payment_method_sber_pay
                PaymentMethodCard, is PaymentMethodBinding -> R.string.sdk_pay_payment_method_card
                is PaymentMethodUnsupported, PaymentMethodHidden -> R.string.sdk_pay_payment_method_unsupported
            }
        )
        holder.title.setOnClickListener { onClick(method) }
    }

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
