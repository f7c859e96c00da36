// Stand-in for the JalnoTro store app's pay screen (not rebuilt): answers unpaid (cancelled) unless a test's own call set the next order paid.
package ru.jalnotro.feature.sdkpay.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.UUID
import ru.jalnotro.auth.ipc.RemoteAuthService
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.server.JalnotroServer

class SdkPayGeneralActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sdkOrderId = intent.getStringExtra("sdk_order_id").orEmpty()
        val server = JalnotroServer.running
        val result = if (payNext && server != null) {
            payNext = false
            val paymentId = server.addPaidPurchase(
                RemoteAuthService.userId,
                intent.getStringExtra("product_id").orEmpty(),
                intent.getStringExtra("obfuscated_account_id"),
                intent.getStringExtra("obfuscated_profile_id")
            )
            PayResult(sdkOrderId, "session-" + UUID.randomUUID(), paymentId, PAID)
        } else {
            PayResult(sdkOrderId, null, null, CANCELLED)
        }
        setResult(RESULT_OK, Intent().putExtra("result", result))
        finish()
    }

    companion object {
        private const val PAID = 0
        private const val CANCELLED = 1

        @Volatile
        private var payNext = false

        /** The user pays the next order shown (for tests). */
        fun payNextOrder() {
            payNext = true
        }
    }
}
