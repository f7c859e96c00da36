/*
 * A clickable, underlined span for the login screen: a tap logs and reports the click, builds the
 * contact URL with the current locale's language tag as a query, stores it in FindAccountActivity
 * and starts that activity.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.manager.LanguageTagUtils
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.utils.UrlUtils

class FindAccountSpan(
    private val activity: LoginActivity,
    private val color: Int
) : ClickableSpan() {
    override fun onClick(view: View) {
        LoginActivity.logger.info("click find account.")

        LoginReporter.report("find_account_click", mapOf(
            "package_name" to ASDKManager.app.packageName,
            "login_id" to LoginActivity.loginId,
        ))

        val url = UrlUtils.appendQuery(
            "https://login.studio.example/contact-us",
            listOf("language" to LanguageTagUtils.getLanguageTag(LocaleUtils.getLocale())),
        )
        // The URL goes through a static field instead of an Intent extra, so it must be set before
        // the activity starts.
        FindAccountActivity.contactUrl = url
        activity.startActivity(Intent(activity, FindAccountActivity::class.java).apply {
            if (activity !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        })
    }

    override fun updateDrawState(ds: TextPaint) {
        // Calling super first keeps the base link styling; only the color and underline are then
        // replaced.
        super.updateDrawState(ds)
        ds.color = this.color
        ds.isUnderlineText = true
    }
}
