/*
 * Sends device data to a server over HTTP and unwraps the reply. sendRequest does one GET or POST
 * and returns the body bytes. reportDeviceInfo wraps the payload in two JSON envelopes, with the
 * inner one serialized as a string field of the outer, sends it through sendRequest, and peels the
 * same two layers off the response. Both return null instead of throwing.
 */
package com.dallevex.security.utils;

import com.google.gson.Gson;
import com.dallevex.security.unifyid.DeviceInfo.AppInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    /**
     * type 1 sends a GET and ignores buf. type 0 POSTs buf as the body. Any other value throws
     * inside the try and yields null. Only an HTTP 200 produces bytes; any other status or
     * exception returns null.
     */
    public static byte[] sendRequest(int type, String url, byte[] buf, String key) {
        URL connect = null;
        HttpURLConnection connection = null;
        java.io.OutputStream outputStream = null;
        java.io.BufferedInputStream inputStream = null;
        byte[] result = null;

        try {
            connect = new URL(url);
            connection = (HttpURLConnection) connect.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("i-ver", "1");
            // key only selects the content type: "json" gives application/json, anything else
            // application/octet-stream.
            if ("json".equals(key))
                connection.setRequestProperty("Content-type", "application/json");
            else
                connection.setRequestProperty("Content-type",
                        "application/octet-stream");
            if (type == 1) { // GET
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.connect();
            } else if (type == 0) { // POST
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();
                outputStream = new java.io.DataOutputStream(
                        connection.getOutputStream());
                outputStream.write(buf);
                outputStream.flush();

            } else {
                throw new Exception("unSupport ContentType");
            }

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = new java.io.BufferedInputStream(
                        connection.getInputStream());
                java.io.ByteArrayOutputStream outStream = new java.io.ByteArrayOutputStream();
                byte[] data = new byte[256];
                int count = 0;
                // Copies the body in 256-byte chunks until read returns -1, so an empty 200 body
                // yields a zero-length array, not null.
                while ((count = inputStream.read(data)) > 0)
                    outStream.write(data, 0, count);
                result = outStream.toByteArray();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e1) {
            }
        }
        return result;
    }

    public static byte[] reportDeviceInfo(int type, String url, byte[] buf, String key) {
        // Boxing each byte into a list makes Gson emit a JSON number array, e.g. bytes {1, -2}
        // become [1,-2], with values from -128 to 127.
        List codeDataList = new ArrayList();
        for (byte b : buf) {
            codeDataList.add(b);
        }
        Map tReq = new HashMap();
        // Read from the static field that HyDeviceProxy.setAppId assigns, so setAppId must run
        // first for a real id to be sent.
        tReq.put("appid",AppInfo.appId);
        tReq.put("terminal", "android");
        tReq.put("version",12);
        tReq.put("codeData", codeDataList);
        Map sendMap = new HashMap();
        sendMap.put("tReq", tReq);
        Gson gson = new Gson();

        Map tarsMap = new HashMap();
        tarsMap.put("iVersion",4);
        tarsMap.put("iRequestId",System.currentTimeMillis()/1000);
        tarsMap.put("sServantName","huyaudbapkureui");
        tarsMap.put("sFuncName","dfpReportAlias");
        // The inner request map goes out as a JSON string inside the outer map, not as a nested
        // object.
        tarsMap.put("sBuffer",gson.toJson(sendMap));
        byte[] contextBuf = gson.toJson(tarsMap).getBytes();
        byte[] result = sendRequest(type,url,contextBuf,key);
        if (result == null) {
            return null;
        }
        // Parsing into a plain HashMap turns JSON numbers into Doubles, so numbers inside tRsp are
        // re-serialized in that form, e.g. 5 becomes 5.0. sBuffer must be a JSON string, or the
        // cast throws.
        Map retMap = gson.fromJson(new String(result),HashMap.class);
        if(retMap!=null&&retMap.containsKey("sBuffer")){
            String sbuffer = (String) retMap.get("sBuffer");
            Map rspMap = gson.fromJson(sbuffer,HashMap.class);
            if(rspMap!=null&&rspMap.containsKey("tRsp")){
                String tRsp = gson.toJson(rspMap.get("tRsp"));
                return tRsp.getBytes();
            }
        }
        return null;
    }
}
