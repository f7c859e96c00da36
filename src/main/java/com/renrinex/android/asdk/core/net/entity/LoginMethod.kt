/*
 * Holds one login option as a serializable record, and its companion builds a fixed default list
 * of options. The default list gains one extra entry only for a single channel value. The
 * companion also checks whether the list currently held by LoginManager2 is just the Huawei-type
 * option. Equality, hashing and text form are written out by hand over all eight properties.
 */
package com.renrinex.android.asdk.core.net.entity

import android.annotation.SuppressLint

import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.login.LoginManager2

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional and fills in
 * the default when the field is missing.
 */
@Serializable
@SuppressLint("UnsafeOptInUsageError")
data class LoginMethod(
    var type: Int = 0,
    var url: String = "",
    val package_name: String = "",
    val icon: String = "",
    val title: String = "",
    val version_code: Long = 0,
    val method_id: String = "",
    val extras: Map<String, String> = emptyMap()
) {
    companion object {
        val TYPE_WEBVIEW = 1
        val TYPE_LOCAL_BROWSER = 2
        val TYPE_APP = 3
        val TYPE_HUAWEI = 4
        val TYPE_GOOGLE_ORIGIN = 5
        val TYPE_FACEBOOK = 6
        val TYPE_LINE = 8
        val TYPE_VISITOR = 99
        /**
         * Arguments are positional: type, url, package_name, icon, title, version_code, method_id.
         * Each entry leaves package_name empty and extras empty, and a new list is built on every
         * call.
         */
        fun getLocalLoginMethodList(): ArrayList<LoginMethod> {
            val loginMethods = arrayListOf<LoginMethod>()
            // The guest entry is the only one with an empty url and an empty icon.
            loginMethods.add(
                LoginMethod(
                    TYPE_VISITOR,
                    "",
                    "",
                    "",
                    "Guest",
                    1011247,
                    "guest",
                )
            )
            loginMethods.add(
                LoginMethod(
                    TYPE_LOCAL_BROWSER,
                    "https://login.gamesdk.example/login",
                    "", "https://static.gamesdk.example/pics/a17e009c_s2uufwhLd1w.png",
                    "Google", 1011247,
                    "google",
                )
            )
            loginMethods.add(
                LoginMethod(
                    TYPE_LOCAL_BROWSER,
                    "https://login.gamesdk.example/login",
                    "", "https://static.gamesdk.example/pics/a17e009c_dZkYdGlPAjN.png",
                    "VK", 1011247,
                    "vk",
                )
            )
            loginMethods.add(
                LoginMethod(
                    TYPE_LINE,
                    "https://login.gamesdk.example/login",
                    "", "https://static.gamesdk.example/pics/a17e009c_s2uufwhLd1w.png",
                    "LINE", 1011247,
                    "line",
                )
            )
            // The match is an exact string comparison, so the list holds five entries for "10011"
            // and four for any other channel.
            if (ClientUtils.getChannel() == "10011") {
                //华为渠道的需要添加华为登录
                loginMethods.add(
                    LoginMethod(
                        TYPE_HUAWEI, "https://login.gamesdk.example/login",
                        "",
                        "https://static.gamesdk.example/pics/a17e009c_dZkYdGlPAjN.png",
                        "HUAWEI", 1011247,
                        "hw",
                    )
                )
            }
            return loginMethods
        }

        /**
         * An empty list gives false, and so does a two-entry list that contains Huawei; only a
         * single Huawei-type entry gives true.
         */
        fun isOnlyHuaWeiLogin(): Boolean {
            val loginMethodList = LoginManager2.getLoginMethods()
            return if (loginMethodList.size != 1) {
                false
            } else {
                loginMethodList[0].isHuaWeiLogin()
            }
        }
    }

    /**
     * Only type is checked, so method_id and title have no effect on the result.
     */
    fun isHuaWeiLogin(): Boolean {
        return type == TYPE_HUAWEI
    }


    /**
     * The hash combines the same fields that equals compares, so equal instances hash alike.
     * Because type and url are var, changing them while the object sits in a hash-based collection
     * changes its hash.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + url.hashCode()
        result = 31 * result + package_name.hashCode()
        result = 31 * result + icon.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + version_code.hashCode()
        result = 31 * result + method_id.hashCode()
        result = 31 * result + extras.hashCode()
        return result
    }

    /**
     * The extras maps are compared by map equality, so key order does not matter.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoginMethod) return false
        if (type != other.type) return false
        if (url != other.url) return false
        if (package_name != other.package_name) return false
        if (icon != other.icon) return false
        if (title != other.title) return false
        if (version_code != other.version_code) return false
        if (method_id != other.method_id) return false
        if (extras != other.extras) return false
        return true
    }

    override fun toString(): String {
        return "LoginMethod(type=$type, url=$url, package_name=$package_name, icon=$icon, title=$title, version_code=$version_code, method_id=$method_id, extras=$extras)"
    }
}
/**
 * This top-level constant holds the key string "client_id".
 */
const val KEY_SERVER_CLIENT_ID = "client_id"
