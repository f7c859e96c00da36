// Stand-in for the pay hub's product request callback (the hub can't be had).
package com.vallera.oversea.newapi.response;

import app.net.core.NetResult;

public interface GetProductCallback {
    void onFailure(NetResult result);

    void onSuccess(NetResult result);

    void onStop(NetResult result);
}
