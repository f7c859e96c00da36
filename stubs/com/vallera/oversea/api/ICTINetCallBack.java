// Stand-in for the pay hub's network callback (the hub can't be had).
package com.vallera.oversea.api;

public interface ICTINetCallBack {
    void CentauriNetFinish(String reqType, String result);

    void CentauriNetError(String reqType, int errCode, String msg);

    void CentauriNetStop(String reqType);
}
