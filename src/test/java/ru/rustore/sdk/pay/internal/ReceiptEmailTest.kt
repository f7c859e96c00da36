package ru.rustore.sdk.pay.internal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.internal.presentation.ui.PayActivity

/**
 * Job E7: the pay sheet's receipt e-mail screen, from the example host's commands, against the
 * RuStore payment server's stand-in, which refuses an address that doesn't look like one.
 */
@RunWith(RobolectricTestRunner::class)
class ReceiptEmailTest : RuStoreHostTest() {

    @Test
    fun emailScreenSendsTheReceiptAndShowsTheServersRefusal() {
        host.run("buy gem_1 rs-receipt")
        if (!host.pumpUntil { (host.currentActivity()?.findViewById<RecyclerView>(R.id.payment_methods)?.childCount ?: 0) > 0 }) throw AssertionError("no pay sheet: $lines")
        val sheet = host.currentActivity() as PayActivity
        host.run("tap app_user_email")
        host.run("type app_user_email_input player@mail")
        host.run("tap Send")
        host.pump(1000)

        val error = sheet.findViewById<TextView>(R.id.app_user_email_error)
        assertEquals(lines.toString(), View.VISIBLE, error.visibility)
        assertEquals("The receipt can't be sent to player@mail", error.text.toString())

        host.run("type app_user_email_input player@mail.example")
        host.run("tap Send")
        host.pump(1000)

        // back on the sheet, the receipt goes to the address the server took
        assertNull(sheet.findViewById<View>(R.id.app_user_email_input))
        val purchaseId = PaymentComponent.instance!!.purchaseRepository.value.cachedDataSource.productPurchase!!.purchaseId
        assertEquals("player@mail.example", host.rustore.purchase(purchaseId.value)!!.getString("receiptEmail"))
    }
}
