/*
 * Drives the login picker and the guest login as a game would, through Host scripts. The picker's
 * rows are read back from the screen dump printed to the log. A row is recognised by view id q or
 * m in a printed line, and its title is cut from the text='...' part. Login results and the
 * collected log work as in the method tests: the log text serves as the failure message.
 */
package com.renrinex.android.asdk.core.login

import com.dallevex.security.DeviceFingerprintSDK
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The picker and the guest login, driven the way the game and the player do (ASDKManager.login, taps). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val lines = ArrayList<String>()

    private fun run(commands: String): Host = Host { synchronized(lines) { lines.add(it) } }.apply { runAll(commands) }

    private fun Host.login() = results.lastOrNull { it.startsWith("login:") } ?: "no login result; ${lines.joinToString("\n")}"

    @Test
    fun pickerShowsTheMethodsOfTheInitReply() {
        // the picker opens once init has the reply's methods
        run("init login1").apply { awaitLog("init loginMethods-size") }.runAll("login;screen")
        // Rows with id q and id m are both taken. The titles are sorted before comparing, so their
        // order on screen is not checked.
        val titles = lines.filter { it.contains("id=q ") || it.contains("id=m ") }.map { it.substringAfter("text='").trimEnd('\'') }
        // the app method is left out: its app is not installed
        assertEquals(listOf("Facebook", "Google", "Guest", "HUAWEI ID", "LINE", "Web", "Web Page"), titles.sorted())
    }

    @Test
    fun pickerShowsTheLocalMethodsWhenTheReplyHasNone() {
        // loginMethods is static on LoginManager2. It is cleared first so methods from an earlier
        // reply cannot stand in for the local list.
        LoginManager2.loginMethods.clear()
        run("init login0;login;screen")
        val titles = lines.filter { it.contains("id=q ") }.map { it.substringAfter("text='").trimEnd('\'') }
        // Only id q rows are taken, and here their order is checked: the local list must come as
        // Guest, Google, VK, LINE when the login0 reply has no methods.
        assertEquals(listOf("Guest", "Google", "VK", "LINE"), titles)
    }

    @Test
    fun guestLogsInAndTheListenerGetsTheUser() {
        val host = run("init login1;login;tap Guest;wait 10000")
        val guest = host.server.logins.last()
        // A guest login sends account_type 99 and ext_data device_guest. Afterwards the session
        // must count as a guest one.
        assertEquals(99, guest.getInt("account_type"))
        assertEquals("device_guest", guest.getString("ext_data"))
        // init started the device fingerprint with the qimei: the request carries its HDID
        assertEquals(DeviceFingerprintSDK.getInstance().hdid, guest.getString("hdid"))
        assertTrue(guest.getString("hdid").isNotEmpty())
        assertTrue(host.login(), host.login().startsWith("login: ok ") && host.login().contains("name: Guest"))
        assertTrue(ASDKManager.isGuestAccountSession())
    }

    @Test
    fun closingThePickerGivesTheCancelError() {
        // Closing the picker must fail the login with CancelLoginException and the reason
        // user-dismiss.
        val host = run("init login1;login;tap r")
        assertTrue(host.login(), host.login().contains("failed") && host.login().contains("CancelLoginException") && host.login().contains("user-dismiss"))
        // the picker is closed and no longer held
        assertNull(LoginActivity.instance)
    }

    @Test
    fun findAccountOpensTheContactPage() {
        // The tap must start FindAccountActivity with a contact URL carrying a language query. No
        // line from the [login] source may appear in the log.
        run("init login1;login;tap k")
        assertTrue(lines.joinToString("\n"), lines.contains("  [system] started FindAccountActivity"))
        assertTrue(FindAccountActivity.contactUrl, FindAccountActivity.contactUrl.startsWith("https://login.studio.example/contact-us?language="))
        assertFalse(lines.any { it.startsWith("  [login]") })
    }
}
