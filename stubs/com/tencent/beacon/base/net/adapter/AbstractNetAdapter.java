// Stand-in for Beacon's pluggable HTTP adapter base.
package com.tencent.beacon.base.net.adapter;

import com.tencent.beacon.base.net.call.Callback;
import com.tencent.beacon.base.net.call.JceRequestEntity;
import com.tencent.beacon.base.net.call.e_2;

public abstract class AbstractNetAdapter {
    public abstract void request(e_2 requestData, Callback callback);
    public abstract void request(JceRequestEntity entity, Callback callback);
}
