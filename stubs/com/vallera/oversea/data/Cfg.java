// Stand-in for the pay hub's network config of one environment (the hub can't be had).
package com.vallera.oversea.data;

public class Cfg {
    public final String domain;
    public final String[] ipList;
    public final String hbDomain;
    public final String detectDomain;

    public Cfg(String domain, String[] ipList, String hbDomain, String detectDomain) {
        this.domain = domain;
        this.ipList = ipList;
        this.hbDomain = hbDomain;
        this.detectDomain = detectDomain;
    }
}
