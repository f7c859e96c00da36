/*
 * Holds fixed result codes, each pairing an index, a numeric code and a message, plus one shared
 * Gson JsonObject. toJson serializes that object, and Other.getResultJson hands the result to
 * native code under item id 10000.
 */
package com.dallevex.security.hydeviceid;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public final class HyDeviceResultHandler {

    static class ResultCode {
        private final int index;
        private final int code;
        private final String message;

        private ResultCode(int index,final int code, final String errorString) {
            this.index = index;
            this.code = code;
            this.message = errorString;
        }

    }

    public static final ResultCode unknownError =  new ResultCode(0, 10000, "PROGRAM_ABNORAL_ERR_UNKNOWN");
    public static final ResultCode permissionError = new ResultCode(1, 10100, "PROGRAM_ABNORMAL_ERR_PERMISSION");
    public static final ResultCode fileError = new ResultCode(2, 10200, "PROGRAM_ABNORMAL_ERR_FILE");
    public static final ResultCode sdkLowError =  new ResultCode(3, 10301, "PROGRAM_ABNOMRAL_ERR_SDK_LOW");
    public static final ResultCode sdkHighError = new ResultCode(4, 10302, "PROGRAM_ABNORMAL_ERR_SDK_HIGHT");
    public static final ResultCode javaExceptionError = new ResultCode(4, sdkHighError.code, "PROGRAM_ABNOMRAL_ERR_JAVA_EXECPTION");

    public static HyDeviceResultHandler instance = new HyDeviceResultHandler();
    /**
     * Shared mutable JSON object that toJson reads at call time. With no properties added, it
     * serializes as {}.
     */
    public static JsonObject resultJson = new JsonObject();

    /**
     * Builds a new Gson on each call and serializes resultJson exactly as it stands at that
     * moment.
     */
    public static String toJson() {
        Gson gson = new Gson();
        return gson.toJson(resultJson);
    }
}
