/*
 * Relays a payment for an order from the host app to an external payment activity and reports the
 * outcome to SdkApiClientDispatcher.paymentManager, finishing itself on every path. The order
 * moves in and out of intents through the getOrder and putOrder helpers. A PayResult returned
 * under "result" goes to onPaymentResult, and anything else goes to onPaymentFail.
 */
package ru.jalnotro.sdk.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.sdk.R
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.DebugModeException
import ru.jalnotro.sdk.exception.OrderTransferException
import ru.jalnotro.sdk.exception.UnknownPaymentException
import ru.jalnotro.sdk.utlis.getOrder
import ru.jalnotro.sdk.utlis.putOrder

class PayActivity : AppCompatActivity() {

    private val paymentManager = SdkApiClientDispatcher.paymentManager

    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the Activity Result API requires.
     */
    private val storeResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val payResult: PayResult? = result.data?.extras?.getParcelable(RESULT)
            // With no PayResult, including a cancelled launch that returns no data, the failure
            // carries a null order because the callback does not keep the order.
            payResult?.let {
                paymentManager.onPaymentResult(payResult)
            } ?: run {
                paymentManager.onPaymentFail(
                    order = null,
                    exception = UnknownPaymentException()
                )
            }
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        val order = intent.getOrder()
        // Debug mode is checked first, so it fails with DebugModeException whether or not an order
        // arrived; only after that does a missing order fail with OrderTransferException.
        if (paymentManager.isDebugPayment()) {
            paymentManager.onPaymentFail(
                order = order,
                exception = DebugModeException
            )
            finish()
        } else if (order == null) {
            paymentManager.onPaymentFail(
                order = null,
                exception = OrderTransferException
            )
            finish()
        } else {
            val intentToPay = Intent()
            intentToPay.setClassName(
                "ru.jalnotro",
                "ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity"
            )
            intentToPay.putOrder(order)
            // A missing payment activity raises ActivityNotFoundException, which is passed with
            // the order to onShowPaymentActivityFail.
            try {
                storeResultLauncher.launch(intentToPay)
            } catch (e: ActivityNotFoundException) {
                paymentManager.onShowPaymentActivityFail(order, e)
                finish()
            }
        }
    }

    private companion object {
        const val RESULT = "result"
    }
}
