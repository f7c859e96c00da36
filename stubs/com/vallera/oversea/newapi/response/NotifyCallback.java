// Stand-in for the pay hub's notify request callback (the hub can't be had).
package com.vallera.oversea.newapi.response;

public interface NotifyCallback {
    void onFinish();
}
