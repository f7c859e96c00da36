// Stand-in for Tencent HTTPDNS: resolves through the system resolver (which honours -Djdk.net.hosts.file).
package com.tencent.msdk.dns;

import java.net.InetAddress;

public final class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * "ip;ip" of the host, or null when it does not resolve.
     */
    public String getAddrByName(String host) {
        try {
            StringBuilder sb = new StringBuilder();
            for (InetAddress a : InetAddress.getAllByName(host)) {
                sb.append(a.getHostAddress()).append(';');
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
