/*
 * Converts NetCallback outcomes into calls on a net callback interface, and every call on that
 * interface carries the requestTag given at construction. Failures and stops are logged and
 * forwarded as the error and stop calls. A success counts as finished only when the result code is
 * 0 and the result is a JsonResponse. The body is then wrapped in an envelope such as
 * {"ret":0,"err_code":"0","msg":{...}}. Any other success is reported as an error.
 */
package app.net;

import com.vallera.oversea.api.ICTINetCallBack;

import app.net.core.NetCallback;
import app.net.core.NetResult;
import app.response.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetCallbackAdapter implements NetCallback {
    public final RequestLogger logger;
    public final String requestTag;
    public final ICTINetCallBack callback;

    public NetCallbackAdapter(RequestLogger logger, ICTINetCallBack callback, String requestTag) {
        this.logger = logger;
        this.callback = callback;
        this.requestTag = requestTag;
    }

    @Override
    public final void onFailure(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Fail");
        if (callback != null) {
            callback.CentauriNetError(requestTag, netResult.code, netResult.message);
        }
    }

    @Override
    public final void onSuccess(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Succ");

        // The code is read once and is reused for both the finish check and the error report.
        int code = netResult.code;

        if (code == 0 && netResult instanceof JsonResponse) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ret", 0);
                jsonObject.put("err_code", "0");
                // If body is not valid JSON, the exception is printed and msg is never added. The
                // envelope then holds only ret and err_code but is still delivered as finished.
                jsonObject.put("msg", new JSONObject(((JsonResponse) netResult).body));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null) {
                callback.CentauriNetFinish(requestTag, jsonObject.toString());
            }
        } else if (callback != null) {
            // Example: a success with code 1001 reaches the caller as an error with code 1001 and
            // the result's message.
            callback.CentauriNetError(requestTag, code, netResult.message);
        }
    }

    @Override
    public final void onStop(NetResult netResult) {
        RequestLogger.log(logger, netResult, "Stop");
        if (callback != null) {
            callback.CentauriNetStop(requestTag);
        }
    }
}
