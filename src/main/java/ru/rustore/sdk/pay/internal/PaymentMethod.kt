package ru.rustore.sdk.pay.internal

import org.json.JSONObject
import ru.rustore.sdk.pay.model.PackageName
import ru.rustore.sdk.pay.model.Url

/**
 * A way to pay the purchase that the server offers, by its `type`.
 */
internal sealed interface PaymentMethod {
    /** The server's name of the method, sent back when a payment with it starts. */
    val type: String

    object MobilePhone : PaymentMethod {
        override val type: String = "MOBILE_PHONE"
    }

    object PaymentMethodErip : PaymentMethod {
        override val type: String = "ERIP"
    }

    /** The fast payment system: paid in one of [banks]' apps, found again by [bindingId]. */
    data class Sbp(val bindingId: BindingId, val banks: List<BankApp>) : PaymentMethod {
        override val type: String = "SBP"
    }

    /** The fast payment system with the bank the user bound before as [bindingId]. */
    data class SbpPaymentMethod(
        val bindingId: BindingId,
        val bankLogo: Url,
        val bankInfo: BankInfo,
        val bank: BankApp? = null,
        /** The card payment system's logo shown beside the bank; empty when the server gives none. */
        val paymentSystemLogoUrl: Url = Url(""),
    ) : PaymentMethod {
        override val type: String = TYPE

        /** How the bound bank and account are shown. */
        data class BankInfo(val text: String)

        companion object {
            const val TYPE = "SBP_BINDING"
        }
    }
}

internal typealias PaymentMethodMobile = PaymentMethod.MobilePhone

internal typealias PaymentMethodErip = PaymentMethod.PaymentMethodErip

internal typealias PaymentMethodBankApp = PaymentMethod.Sbp

internal object PaymentMethodNewCard : PaymentMethod {
    override val type: String = "NEW_CARD"
}

internal object PaymentMethodWallet : PaymentMethod {
    override val type: String = "WALLET"
}

internal object PaymentMethodRedirect : PaymentMethod {
    override val type: String = "REDIRECT"
}

internal typealias SbpPaymentMethod = PaymentMethod.SbpPaymentMethod

internal data class PaymentMethodUnsupported(override val type: String) : PaymentMethod

internal object PaymentMethodMapper {
    fun map(json: JSONObject): PaymentMethod = when (val type = json.getString("type")) {
        PaymentMethodNewCard.type -> PaymentMethodNewCard
        PaymentMethodMobile.type -> PaymentMethodMobile
        PaymentMethodWallet.type -> PaymentMethodWallet
        PaymentMethodRedirect.type -> PaymentMethodRedirect
        PaymentMethodErip.type -> PaymentMethodErip
        PaymentMethodCard.type -> PaymentMethodCard
        SberPayPaymentMethod.type -> SberPayPaymentMethod
        SbpPaymentMethod.TYPE -> SbpPaymentMethod(
            BindingId(json.getString("bindingId")),
            Url(json.optString("bankLogoUrl")),
            PaymentMethod.SbpPaymentMethod.BankInfo(json.getString("bankInfo")),
        )
        "SBP" -> {
            val banks = json.optJSONArray("banks")
            PaymentMethodBankApp(
                BindingId(json.getString("bindingId")),
                (0 until (banks?.length() ?: 0)).map { i ->
                    val bank = banks!!.getJSONObject(i)
                    BankApp(
                        name = AppName(bank.getString("name")),
                        logoUrl = Url(bank.optString("logoUrl")),
                        packageName = PackageName(bank.getString("packageName")),
                        schema = AppSchema(bank.getString("schema")),
                    )
                }
            )
        }
        else -> PaymentMethodUnsupported(type)
    }
}
