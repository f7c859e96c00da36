/*
 * Recycler view row for one bank app: views are looked up once at construction, and each bind
 * fills them and routes row clicks to the listener.
 */
package ru.rustore.sdk.pay.internal

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.rustore.sdk.pay.R

internal class BankAppViewHolder(
    viewGroup: ViewGroup,
    private val onClick: OnBankAppClickListener
) : RecyclerView.ViewHolder(viewGroup.inflate(R.layout.sdk_pay_bank_app_item)) {

    private val bankAppLogo: ImageView = itemView.findViewById(R.id.bank_app_logo)
    private val bankAppName: TextView = itemView.findViewById(R.id.bank_app_name)

    fun bind(bankApp: BankApp) {
        bankAppLogo.loadRoundedImage(
            imageUrl = bankApp.logoUrl.value,
            placeholder = R.drawable.sdk_pay_ic_empty_bank_logo,
            cornerRadius = 4f
        )

        bankAppName.text = bankApp.name.value

        // This is set again on each bind, so a recycled row reports the bank app it currently
        // shows.
        itemView.setOnClickListener {
            onClick.invoke(bankApp)
        }
    }
}
