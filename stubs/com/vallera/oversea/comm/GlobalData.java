// Stand-in for the pay hub's global session data (the hub can't be had): environment, IDC and the player's ids.
package com.vallera.oversea.comm;

import android.text.TextUtils;

public class GlobalData {
    private static final GlobalData INSTANCE = new GlobalData();

    public String env = "";
    public String IDC = "";
    /** The server's IDC configuration JSON: {"<env>":{"k_domain":..,"k_ip_list":[..],"k_domain_hb":..,"detect_domain":..}}. */
    public String IDCInfo = "";
    public String openID = "";
    public String serverId = "";
    public String roleId = "";
    public boolean useDomainFirst = false;

    public static GlobalData singleton() {
        return INSTANCE;
    }

    /** Falls back to the release environment of the local IDC when the game set none. */
    public void setIDCAndEnv() {
        if (TextUtils.isEmpty(env)) {
            env = "release";
        }
        if (TextUtils.isEmpty(IDC)) {
            IDC = "local";
        }
    }

    public void setUseDomainFirst(boolean useDomainFirst) {
        this.useDomainFirst = useDomainFirst;
    }
}
