// Stand-in for the qimei SDK's instance interface.
package com.ola.qsea.sdk;

import android.content.Context;

public interface IQseaSDK {
    interface Strategy {
        Strategy enableIMEI(boolean b);
        Strategy enableIMSI(boolean b);
        Strategy enableAndroidId(boolean b);
        Strategy enableMAC(boolean b);
        Strategy enableCid(boolean b);
        Strategy enableProcessInfo(boolean b);
        Strategy enableAudit(boolean b);
    }

    Strategy getStrategy();
    IQseaSDK setLogAble(boolean b);
    IQseaSDK setChannelID(String channel);
    boolean init(Context context);
    void getQsea(IAsyncQseaListener listener);
}
