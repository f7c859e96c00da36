package com.renrinex.android.asdk.core.login

import android.content.Intent
import android.net.Uri
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each sign-in method up to the server's login (or the login-result poll), with what its sign-in side answered. */
@RunWith(RobolectricTestRunner::class)
class LoginMethodsTest {
    private val lines = ArrayList<String>()

    /**
     * Host takes the line sink in its constructor, and apply runs the script on the new host. It
     * returns the host, so tests can read its server and results afterwards.
     */
    private fun run(commands: String): Host = Host { synchronized(lines) { lines.add(it) } }.apply { runAll(commands) }

    /**
     * Picks the most recent result starting with "login:". When there is none, it returns a
     * message carrying the whole log instead of null, so assertions that use it as message or
     * check its prefix fail with the log shown.
     */
    private fun Host.login() = results.lastOrNull { it.startsWith("login:") } ?: "no login result; ${lines.joinToString("\n")}"

    /**
     * Reads the last request in server.logins. account_type is the number the server sees for the
     * method: 5 for Google, 6 for Facebook and 4 for HUAWEI ID, as the tests below pass it.
     */
    private fun Host.assertServerLogin(type: Int, account: String, token: String) {
        val req = server.logins.lastOrNull() ?: throw AssertionError("no login request; " + lines.joinToString("\n"))
        assertEquals(type, req.getInt("account_type"))
        assertEquals(account, req.getString("account_id"))
        assertEquals(token, req.getString("auth_token"))
        // The login result is both the failure message and the value checked; it must start with
        // "login: ok ".
        assertTrue(login(), login().startsWith("login: ok "))
    }

    @Test
    fun googleSendsTheIdTokenOfThePickedAccount() {
        // The id and token given to the google command must come back unchanged as account_id and
        // auth_token. The id must also appear as the unionId of the result.
        val host = run("init login1;login;google g-42 google-id-token-42;tap Google;wait 3000")
        host.assertServerLogin(5, "g-42", "google-id-token-42")
        assertTrue(host.login(), host.login().contains("unionId: g-42"))
    }

    @Test
    fun facebookSendsTheAccessTokenOfTheSignInScreen() {
        // The signin command's comma-separated key=value pairs are what the sign-in screen hands
        // back. user_id must arrive as account_id and access_token as auth_token, with account
        // type 6.
        val host = run("init login1;login;tap Facebook;signin 64206 user_id=fb-777,access_token=fb-token-777;wait 2000")
        host.assertServerLogin(6, "fb-777", "fb-token-777")
    }

    @Test
    fun lineSendsTheAccessTokenOfTheSignInScreen() {
        // LINE uses account type 8. Only the token is checked on the request, while user_id line-9
        // must show up as the result's unionId; display_name is passed but not asserted.
        val host = run("init login1;login;tap LINE;signin 1001 user_id=line-9,access_token=line-token-9,display_name=Nine;wait 2000")
        val req = host.server.logins.last()
        assertEquals(8, req.getInt("account_type"))
        assertEquals("line-token-9", req.getString("auth_token"))
        assertTrue(host.login(), host.login().startsWith("login: ok ") && host.login().contains("unionId: line-9"))
    }

    @Test
    fun huaweiSendsTheAuthorizationCodeOfTheSignInScreen() {
        val host = run("init login1;login;tap HUAWEI ID;signin 1000 open_id=hw-5,union_id=hwu-5,authorization_code=hw-code-5;wait 2000")
        // The log must show the system being asked to open the HUAWEI sign-in action. open_id
        // becomes account_id and authorization_code the token, while union_id hwu-5, not open_id,
        // becomes the result's unionId.
        assertTrue(lines.joinToString("\n"), lines.contains("  [system] opens com.huawei.hms.account.SIGN_IN null"))
        host.assertServerLogin(4, "hw-5", "hw-code-5")
        assertTrue(host.login(), host.login().contains("unionId: hwu-5"))
    }

    @Test
    fun webLoginPollsTheResultAfterTheCallbackLink() {
        // The log must show a VIEW intent for the login page with a login_id query. The server
        // must also have had get_open_info for login1, and the player named by weblogin must come
        // back as unionId.
        val host = run("init login1;login;tap Web;weblogin player-1;deeplink com.renrinex.android.asdk.logincallback://done;wait 4000")
        assertTrue(lines.joinToString("\n"), lines.any { it.startsWith("  [system] opens android.intent.action.VIEW https://login.gamesdk.example/login?login_id=") })
        assertTrue(host.server.calls.toString(), host.server.calls.contains("get_open_info login1"))
        assertTrue(host.login(), host.login().startsWith("login: ok ") && host.login().contains("unionId: player-1"))
        // a second web login polls again
        host.runAll("login;tap Web;weblogin player-2;deeplink com.renrinex.android.asdk.logincallback://done;wait 4000")
        assertTrue(host.login(), host.login().startsWith("login: ok ") && host.login().contains("unionId: player-2"))
    }

    @Test
    fun aCallbackLinkThatReachesTheOpenOverlayIsHandled() {
        val host = run("init login1")
        // The flag is static on DialogActivity, so it is set to false first to keep the check from
        // depending on an earlier test's value.
        DialogActivity.isLoginCallback = false
        // setup() takes the overlay through create, start and resume. newIntent then delivers the
        // callback link to the already-open activity, which must finish in response.
        val overlay = Robolectric.buildActivity(DialogActivity::class.java, Intent(host.app, DialogActivity::class.java)).setup()
        overlay.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("com.renrinex.android.asdk.logincallback://done")))
        assertTrue(overlay.get().isFinishing)
    }

    @Test
    fun webViewLoginPollsTheResultWhenThePageCloses() {
        // back closes the page; the result must still be an ok login whose unionId is the p9 given
        // to weblogin.
        val host = run("init login1;login;tap Web Page;weblogin p9;back;wait 4000")
        assertTrue(lines.joinToString("\n"), lines.contains("  [system] started PayWebViewActivity"))
        assertTrue(host.login(), host.login().startsWith("login: ok ") && host.login().contains("unionId: p9"))
    }

    @Test
    fun appLoginPollsTheResultAfterTheCallbackLink() {
        val host = run("init login1;app com.example.gamecenter 7;login;tap Game Center;weblogin gc-player;deeplink com.renrinex.android.asdk.logincallback://done;wait 4000")
        assertTrue(lines.joinToString("\n"), lines.contains("  [system] opens android.intent.action.VIEW gamecenter://login"))
        assertTrue(host.login(), host.login().startsWith("login: ok ") && host.login().contains("unionId: gc-player"))
    }

    @Test
    fun webLoginWithoutSignInTimesOut() {
        // There is no weblogin command here, so no player is signed in on the page. After 6000 ms
        // the result must be a failure carrying LoginTimeOutException; the successful web tests
        // wait only 4000.
        val host = run("init login1;login;tap Web;deeplink com.renrinex.android.asdk.logincallback://done;wait 6000")
        assertTrue(host.login(), host.login().contains("failed") && host.login().contains("LoginTimeOutException"))
    }

    @Test
    fun bindingTheGuestToAnAccountWithDataGivesTheConflictError() {
        // Logs in as guest first and waits 10000 ms, then binds Facebook user fb-10001, the
        // account this test treats as already having data. The request must carry a non-empty
        // guest_uid, and the result must be GuestBindConflictException.
        val host = run("init login1;login;tap Guest;wait 10000;login;tap Facebook;signin 64206 user_id=fb-10001,access_token=fb-token-1;wait 2000")
        val req = host.server.logins.last()
        assertTrue(req.optString("guest_uid").isNotEmpty())
        assertTrue(host.login(), host.login().contains("failed") && host.login().contains("GuestBindConflictException"))
    }

    @Test
    fun oneLineUserKeepsOneAccount() {
        val host = run("init login1;login;tap LINE;signin 1001 user_id=line-7,access_token=line-token-a;wait 2000")
        val first = host.login()
        host.runAll("login;tap LINE;signin 1001 user_id=line-7,access_token=line-token-b;wait 2000")
        // openId is cut from each result text, between "openId: " and the next comma. Two logins
        // by the same LINE user with different tokens must give different result texts but the
        // same non-empty openId.
        val openIds = listOf(first, host.login()).map { it.substringAfter("openId: ").substringBefore(",") }
        assertTrue(openIds.toString(), first != host.login() && openIds[0].isNotEmpty() && openIds[0] == openIds[1])
    }
}
