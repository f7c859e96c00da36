// Stand-in for Beacon's upload callback.
package com.tencent.beacon.base.net.call;

import com.tencent.beacon.base.net.d_2;

public interface Callback {
    void onResponse(byte[] body);
    void onFailure(d_2 failure);
}
