/*
 * Builds a Cfg for each environment from the JSON held in GlobalData.IDCInfo and keeps them in two
 * maps: one for "release" and one shared by "sandbox" and "dev". init must run after env is set;
 * it loads the server config, rejects unknown environment names and applies a stored domain-first
 * flag. getCfg returns the Cfg for the current env. If env is still empty it first sets IDC and
 * env and reloads. It throws when no entry exists.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vallera.comm.CTILog;
import com.vallera.oversea.api.CTIPayAPI;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.data.Cfg;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NetConfigManager {

    /**
     * Keyed by environment name; in this class only loadServerConfig writes to it, and only under
     * the key "release".
     */
    public final ConcurrentHashMap<String, Cfg> releaseCfgs = new ConcurrentHashMap<>();
    /**
     * Shared by "sandbox" and "dev", keyed by environment name so that the two do not overwrite
     * each other.
     */
    public final ConcurrentHashMap<String, Cfg> devCfgs = new ConcurrentHashMap<>();

    public final Cfg getCfg() {
        String env = GlobalData.singleton().env;
        String idc = GlobalData.singleton().IDC;

        // Both values are read again after setIDCAndEnv, and the config is reloaded, because any
        // earlier load would have been keyed by the old, empty env.
        if (TextUtils.isEmpty(env)) {// 未设置环境
            CTILog.c("APNetCfg", "getCfg setIDCAndEnv---");
            GlobalData.singleton().setIDCAndEnv();
            // 重置环境方位
            env = GlobalData.singleton().env;
            idc = GlobalData.singleton().IDC;
            loadServerConfig();
        }

        // The map is picked by env and then looked up by env. For example, "sandbox" reads
        // devCfgs.get("sandbox"), while a name such as "test" also reads devCfgs and finds no
        // entry here.
        ConcurrentHashMap<String, Cfg> cfgs = "release".equals(env) ? releaseCfgs : devCfgs;
        Cfg cfg = cfgs.get(env);

        if (cfg == null) {
            throw new IllegalArgumentException(
                    idc
                            + "  does not deploy "
                            + env
                            + " env!!,please check the params and the  config file in assets");
        }
        return cfg;
    }

    public final void init() {
        String env = GlobalData.singleton().env;

        if (TextUtils.isEmpty(env)) {
            throw new IllegalArgumentException("env should be set before init");
        }

        // A true result only means the env's JSON block had a k_domain. For env names other than
        // the three known ones nothing is stored in either map, yet init still passes.
        boolean isHasServerCfg = loadServerConfig();
        String msg;
        if (isHasServerCfg) {
            msg = env + " configuration contains in server config";
        } else if ("release".equals(env) || "sandbox".equals(env) || "dev".equals(env)) {
            msg = "configuration has found";
        } else {

            throw new IllegalArgumentException(env + " not exist,please help to check the name");
        }

        CTILog.f("APNetCfg", msg);

        // The flag is only applied when an application context exists. A stored 1 turns
        // domain-first on, and any other value, including the default 0, leaves GlobalData
        // unchanged.
        if (CTIPayAPI.singleton().getApplicationContext() != null) {
            SharedPreferences preferences =
                    CTIPayAPI.singleton()
                            .getApplicationContext()
                            .getSharedPreferences("CentauriUnipay", Context.MODE_PRIVATE);
            int domainFirst = preferences.getInt("domain_first", 0);
            if (1 == domainFirst) {
                GlobalData.singleton().setUseDomainFirst(true);
            }
        }
    }

    public final boolean loadServerConfig() {
        String IDCInfo = GlobalData.singleton().IDCInfo;

        // TextUtils.isEmpty treats null and "" alike, so either means no server config.
        if (TextUtils.isEmpty(IDCInfo)) {
            return false;
        }

        try {
            String env = GlobalData.singleton().env;
            // The expected shape is
            // {"<env>":{"k_domain":...,"k_domain_hb":...,"detect_domain":...,"k_ip_list":[...]}}.
            // Only k_domain is required; optString turns a missing key into "".
            JSONObject idcJson = new JSONObject(IDCInfo);
            JSONObject envJson = idcJson.optJSONObject(env);
            if (envJson == null) {
                return false;
            }
            String k_domain = envJson.optString("k_domain");
            String k_domain_hb = envJson.optString("k_domain_hb");
            String detect_domain = envJson.optString("detect_domain");

            if (TextUtils.isEmpty(k_domain)) {
                return false;
            }

            JSONArray ipList = null;
            if (envJson.has("k_ip_list")) {
                ipList = envJson.optJSONArray("k_ip_list");
            }
            String[] k_ip_list;
            // A missing, non-array or empty k_ip_list gives an empty array. Otherwise each element
            // is read with optString, so its string form is kept in order.
            if (ipList != null && ipList.length() != 0) {
                int len = ipList.length();
                k_ip_list = new String[len];
                for (int i = 0; i < len; i++) {
                    k_ip_list[i] = ipList.optString(i);
                }
            } else {
                k_ip_list = new String[] {};
            }

            // 生成configuration
            CTILog.f("APNetCfg", "initServerCfg  OK");

            // The result is stored in a map only for "release", "sandbox" or "dev", but the method
            // still returns true for any other env that reaches this point.
            if (env.equals("release")) {
                releaseCfgs.put(env, new Cfg(k_domain, k_ip_list, k_domain_hb, detect_domain));
            } else if (env.equals("sandbox") || env.equals("dev")) {
                devCfgs.put(env, new Cfg(k_domain, k_ip_list, k_domain_hb, detect_domain));
            }
            return true;
        } catch (Exception e) {
            // Malformed IDCInfo JSON, or any other exception while parsing, is printed and
            // reported as false.
            e.printStackTrace();
        }
        return false;
    }
}
