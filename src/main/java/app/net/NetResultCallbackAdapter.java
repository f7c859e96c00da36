/*
 * Works like NetCallbackAdapter but logs with "netFail", "netSucc" and "netStop" tags and checks
 * for a JsonResultResponse. On failure and stop, the name sent to the net callback interface comes
 * from the result's request, which is cast to RequestInfo, not from requestTag. A success with
 * code 0 is wrapped in a {"ret":0,"err_code":"0","msg":{...}} envelope. Any other success is
 * reported as an error.
 */
package app.net;

import com.vallera.oversea.api.ICTINetCallBack;

import app.net.core.NetCallback;
import app.net.core.NetResult;
import app.response.JsonResultResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetResultCallbackAdapter implements NetCallback {
    public final RequestLogger logger;
    public final String requestTag;
    public final ICTINetCallBack callback;

    public NetResultCallbackAdapter(RequestLogger logger, ICTINetCallBack callback, String requestTag) {
        this.logger = logger;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onFailure(NetResult netResult) {
        RequestLogger.log(logger, netResult, "netFail");
        if (callback != null) {
            // The request must be a RequestInfo: another type throws ClassCastException and a null
            // request throws NullPointerException.
            callback.CentauriNetError(
                    ((RequestInfo) netResult.request).requestName, netResult.code, netResult.message);
        }
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        RequestLogger.log(logger, netResult, "netSucc");

        int code = netResult.code;

        if (code == 0 && netResult instanceof JsonResultResponse) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ret", 0);
                jsonObject.put("err_code", "0");
                // An invalid body is printed and leaves msg out, yet the envelope is still
                // delivered as finished.
                jsonObject.put("msg", new JSONObject(((JsonResultResponse) netResult).body));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null) {
                callback.CentauriNetFinish(requestTag, jsonObject.toString());
            }
        } else if (callback != null) {
            // Unlike onFailure, this error path uses requestTag, so the same request can be
            // reported under different names depending on which path it takes.
            callback.CentauriNetError(requestTag, code, netResult.message);
        }
    }

    @Override
    public final void onStop(NetResult netResult) {
        RequestLogger.log(logger, netResult, "netStop");
        if (callback != null) {
            callback.CentauriNetStop(((RequestInfo) netResult.request).requestName);
        }
    }
}
