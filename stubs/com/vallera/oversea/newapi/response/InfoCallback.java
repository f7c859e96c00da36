// Stand-in for the pay hub's product info callback (the hub can't be had).
package com.vallera.oversea.newapi.response;

public interface InfoCallback {
    void callback(String result);
}
