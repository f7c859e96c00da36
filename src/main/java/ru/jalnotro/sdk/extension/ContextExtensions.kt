/*
 * Context helpers that build an Intent and either resolve it through the package manager or start
 * it. They check whether an activity class resolves, find a service that handles an action, open a
 * link for viewing, and start an activity while catching failures.
 */
package ru.jalnotro.sdk.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

internal inline fun <reified T : Activity> Context.activityExist(): Boolean {
    val intent = Intent(this, T::class.java)
    // A null result means the package manager found no activity for this explicit intent.
    val resolveInfo = intent.resolveActivityInfo(packageManager, 0)
    return resolveInfo != null
}

internal fun Context.getServiceStartIntent(action: String): Intent? {
    val serviceIntent = Intent(action)
    val resolveInfo = packageManager.queryIntentServices(serviceIntent, 0).takeIf { it.isNotEmpty() }

    return resolveInfo?.let {
        // When several services match, the first entry of the query result is used, and a copy of
        // the action intent gets that explicit component.
        val packageName = resolveInfo[0].serviceInfo.packageName
        val className = resolveInfo[0].serviceInfo.name
        Intent(serviceIntent).apply { component = ComponentName(packageName, className) }
    }
}

internal fun Context.openLink(link: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    // Only a missing handler is caught and printed; any other exception from startActivity reaches
    // the caller.
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

internal inline fun <reified T : Activity> Context.startActivitySafe(intentBlock: Intent.() -> Unit): Result<Unit> {
    // Exceptions from building the intent, from intentBlock or from startActivity become a failed
    // Result instead of being thrown.
    return runCatching {
        val intent = Intent(this, T::class.java)
        intent.intentBlock()
        startActivity(intent)
    }
}
