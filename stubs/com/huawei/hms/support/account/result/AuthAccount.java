// Stand-in for the HMS Account Kit (hwid), which is not served: only the members the login code calls.
package com.huawei.hms.support.account.result;

import android.net.Uri;

public final class AuthAccount {
    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String email;
    private final String authorizationCode;

    public AuthAccount(String openId, String unionId, String displayName, String email, String authorizationCode) {
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.email = email;
        this.authorizationCode = authorizationCode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * From here down each getter returns a fixed value in this stub ("", Uri.EMPTY, -1 or 0)
     * whatever the account, unlike HMS, which returns the signed-in account's data.
     */
    public String getAvatarUriString() {
        return "";
    }

    public Uri getAvatarUri() {
        return Uri.EMPTY;
    }

    public String getAccessToken() {
        return "";
    }

    public String getCountryCode() {
        return "";
    }

    public String getServiceCountryCode() {
        return "";
    }

    public int getGender() {
        return -1;
    }

    public int getCarrierId() {
        return 0;
    }
}
