/*
 * Works on the WebView cookie store through CookieManager. One method writes a cookie string for a
 * URL, and another re-sets each stored cookie with a fixed path and a widened domain while
 * expiring the named ones. A third builds an okhttp Cookie. The two static sets are filled once,
 * when the class loads.
 */
package com.renrinex.android.asdk.channel.web;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public abstract class WebCookieUtils {
    /**
     * Seven fixed names, added once in the static block below.
     */
    public static final HashSet reservedParams = new HashSet<>();
    /**
     * Nine fixed domain strings, added in the same static block.
     */
    public static final HashSet allowedDomains = new HashSet<>();

    static {
        reservedParams.add("app_client_id");
        reservedParams.add("app_lang");
        reservedParams.add("from_channel_id");
        reservedParams.add("app_client_version");
        reservedParams.add("android_client_id");
        reservedParams.add("app_cirsi");
        reservedParams.add("app_cirdi");
        allowedDomains.add("intra.example");
        allowedDomains.add("gamehub.example");
        allowedDomains.add("storefront.example");
        allowedDomains.add("storefront-net.example");
        allowedDomains.add("mirror.example");
        allowedDomains.add("mirror-net.example");
        allowedDomains.add("sdk-vendor.example");
        allowedDomains.add("sdk-vendor-net.example");
        allowedDomains.add("filehost.example");
    }

    public static void syncCookies(PayWebViewActivity activity, String url, String cookies) {
        // TextUtils.isEmpty treats null as empty, so a null or empty url or cookie string leaves
        // the store untouched.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookies)) {
            CookieManager instance = CookieManager.getInstance();
            // Acceptance is switched on for the whole CookieManager instance, not only for this
            // url.
            instance.setAcceptCookie(true);
            Log.e("synchronousWebCookies ", url);
            instance.setCookie(url, cookies);
            // flush writes the cookies now visible through getCookie to persistent storage.
            instance.flush();
        }
    }

    /**
     * Rewrites the cookies for url, expiring every entry whose trimmed name is in includedNames.
     * Example: "a=1; b=2" with {b} on host pay.shop.example.com sets
     * "a=1;path=/;domain=.example.com" and expires b.
     */
    public static void filterCookies(PayWebViewActivity activity, String url, HashSet includedNames) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // If HttpUrl.parse cannot read the url, every stored cookie stays as it is.
        if (httpUrl == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieRaw = cookieManager.getCookie(url);
        // getCookie gives null when nothing is stored for url, and then there is nothing to
        // rewrite.
        if (cookieRaw == null) {
            return;
        }
        // Entries after the first keep their leading space, which is why names are trimmed before
        // the lookup and whole entries are trimmed before they are written back.
        String[] result = cookieRaw.split(";");
        ArrayList<CharSequence> cookies = new ArrayList<>();
        ArrayList<String> removed = new ArrayList<>();
        for (String next : result) {
            int index = next.indexOf("=");
            // An entry with no '=' goes into neither list, so it is neither rewritten nor expired.
            if (index >= 0) {
                String key = next.substring(0, index);
                String trim = key.trim();
                // A matching name goes to removed in trimmed form; for example, " b=2" with b
                // included is recorded as "b".
                if (!includedNames.contains(trim)) {
                    cookies.add(next);
                } else {
                    removed.add(trim);
                }
            }
        }
        // Widen the cookie domain to the last two labels of the host.
        String domain = httpUrl.host();
        // Finds the second-to-last dot. For pay.shop.example.com it returns 8, which gives
        // example.com. For example.com, or for a host with no dot, it returns -1 and the host is
        // used whole.
        int lastIndex = domain.lastIndexOf(".", domain.lastIndexOf(".") - 1);
        if (lastIndex >= 0) {
            domain = domain.substring(lastIndex + 1);
        }
        // path and domain are the attributes of each rewritten cookie.
        String attributes = "path=/;domain=." + domain;
        for (CharSequence cookie : cookies) {
            // Kept cookies are written back first with the value as read, now scoped to path / and
            // the widened domain.
            cookieManager.setCookie(url, cookie.toString().trim() + ";" + attributes);
        }
        for (String name : removed) {
            // Removed names get an empty value and an expiry at the epoch, with the same path and
            // domain attributes as the rewritten cookies.
            cookieManager.setCookie(url, name + "=;expires=Thu, 01 Jan 1970 00:00:00 GMT;" + attributes);
        }
    }

    public static Cookie buildCookie(String key, String value, String domains) {
        // Using domain() rather than hostOnlyDomain() lets the cookie match subdomains too. With
        // no expiresAt set, the result is a session cookie.
        Cookie v = new Cookie.Builder().name(key).value(value).domain(domains).build();
        return v;
    }
}
