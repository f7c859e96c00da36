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
}

internal object PaymentMethodNewCard : PaymentMethod {
    override val type: String = "NEW_CARD"
}

internal object PaymentMethodMobile : PaymentMethod {
    override val type: String = "MOBILE_PHONE"
}

internal object PaymentMethodWallet : PaymentMethod {
    override val type: String = "WALLET"
}

internal object PaymentMethodRedirect : PaymentMethod {
    override val type: String = "REDIRECT"
}

internal object PaymentMethodErip : PaymentMethod {
    override val type: String = "ERIP"
}

internal object SberPayPaymentMethod : PaymentMethod {
    override val type: String = "SBER_PAY"
}

/** The fast payment system: paid in one of [banks]' apps. */
internal data class PaymentMethodSbp(val banks: List<BankApp>) : PaymentMethod {
    override val type: String = "SBP"
}

internal data class PaymentMethodUnsupported(override val type: String) : PaymentMethod

internal object PaymentMethodMapper {
    fun map(json: JSONObject): PaymentMethod = when (val type = json.getString("type")) {
        PaymentMethodNewCard.type -> PaymentMethodNewCard
        PaymentMethodMobile.type -> PaymentMethodMobile
        PaymentMethodWallet.type -> PaymentMethodWallet
        PaymentMethodRedirect.type -> PaymentMethodRedirect
        PaymentMethodErip.type -> PaymentMethodErip
        SberPayPaymentMethod.type -> SberPayPaymentMethod
        "SBP" -> {
            val banks = json.optJSONArray("banks")
            PaymentMethodSbp(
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
