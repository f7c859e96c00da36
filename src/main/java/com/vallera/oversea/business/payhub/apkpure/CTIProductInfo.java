/*
 * Answers APKPure store product queries for the payment layer by joining a server product list
 * with data from the store SDK. The official overload parses resultData into a map keyed by
 * platform_product_id. It then checks that the store SDK helper is initialized, asks it for those
 * ids asynchronously, and merges the matched products into one JSON reply. Every outcome reaches
 * InfoCallback as a JSON string. The official path uses the retCode/retMsg/innerCode/respInfo
 * keys, while the request overload and a null Activity use ret/msg/productInfo. The Activity and
 * plain Context overloads both funnel into the official one.
 */
package com.vallera.oversea.business.payhub.apkpure;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vallera.comm.CTILog;
import com.vallera.oversea.api.request.CTIGameRequest;
import com.vallera.oversea.business.ProductInfoProvider;
import com.vallera.oversea.newapi.response.InfoCallback;
import com.renrinex.android.asdk.core.net.entity.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import n.StatsHub;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTIProductInfo implements ProductInfoProvider {

    private static final String TAG = "APKPureProductInfo";
    // 错误码定义
    private static final String ERROR_SUCCESS = "0";
    /**
     * Codes travel as strings inside the reply JSON: -1 when the store SDK is not initialized, -2
     * for missing, unparseable or unmatched product data, and -3 for a null argument or the
     * unsupported request overload.
     */
    private static final String ERROR_LOCAL = "-1";
    private static final String ERROR_DATA = "-2";
    private static final String ERROR_PARAM = "-3";
    private static final boolean TEST_MODE_SKIP_SERVER = true;

    List<String> productIds = new ArrayList<>();

    @Override
    public void getProductInfo(Activity activity, CTIGameRequest req, InfoCallback ic) {
        // APKPure不使用CTIGameRequest方式，调用此方法时返回错误
        CTILog.h(TAG, "getProductInfo with CTIGameRequest not supported for APKPure");
        // A null callback is skipped here, so the caller gets no reply at all; this overload
        // answers in the ret/msg format, not the official one.
        if (ic != null) {
            ic.callback(getRet(ERROR_PARAM, "Method not supported", null));
        }
    }

    /**
     * APKPure 渠道获取产品信息（带 resultData，官方路径）
     *
     * @param context                上下文
     * @param productIdWithBasePrice 游戏产品信息映射，本方法不使用
     * @param resultData             官方支付 API 返回结果（JSON 字符串），包含 product_list
     * @param ic                     产品信息回调
     */
    @Override
    public void getProductInfo(Context context, HashMap<String, String> productIdWithBasePrice,
            String resultData, InfoCallback ic) {
        CTILog.b(TAG, "getProductInfo with resultData (official path)");

        // Without a callback no result can be delivered, so the method only logs and stops before
        // any parsing or SDK work.
        if (ic == null) {
            CTILog.c(TAG, "Get product info, callback null!");
            return;
        }

        if (context == null) {
            CTILog.c(TAG, "Get product info, context null!");
            ic.callback(getOfficialRet(ERROR_PARAM, "Context null!", null));
            return;
        }

        // 1. 解析官方返回结果中的 product_list
        final HashMap<String, JSONObject> officialProductMap = parseOfficialProductMap(resultData, ic);
        // A null map means parsing has already sent an ERROR_DATA reply, so returning here keeps
        // the callback from firing twice.
        if (officialProductMap == null) {
            return; // 已经回调了错误信息
        }

        // 获取 platform_product_id 列表
        final ArrayList<String> productIds = new ArrayList<>(officialProductMap.keySet());
        CTILog.b(TAG, "Get product info, platform_product_id list from server: " + productIds);

        // 2. 检查 ASDK 是否已初始化
        final CTIASDKHelper asdkHelper = CTIASDKHelper.getInstance(context);
        // If the store SDK is not ready the reply is ERROR_LOCAL and no product query is sent.
        if (!asdkHelper.isInitialized()) {
            CTILog.c(TAG, "Get product info, ASDK not initialized!");
            ic.callback(getOfficialRet(ERROR_LOCAL, "ASDK not initialized!", null));
            return;
        }

        // 3. 调用 ASDK 查询产品
        StatsHub.InstanceHolder.INSTANCE.report("sdk.apkpure.asdk.query.products", "name=asdk_query_products");
        // The query is asynchronous: handleASDKProducts runs later inside the listener and makes
        // the only callback on this path. The outcome rests on the returned list, not on
        // isSuccess.
        final HashMap<String, JSONObject> productMap = officialProductMap;
        asdkHelper.getProducts(productIds, new CTIASDKHelper.OnASDKQueryProductsListener() {
            @Override
            public void onQueryProductsResponse(boolean isSuccess,
                    List<Product> product,
                    String msg) {
                handleASDKProducts(product, msg, productMap, ic);
            }
        });
    }

    /**
     * APKPure 渠道获取产品信息
     * 转交给 Context 版本处理
     */
    @Override
    public void getProductInfo(Activity activity, HashMap<String, String> productIdWithBasePrice, InfoCallback ic) {
        // A null Activity is answered in the ret/msg format with ERROR_PARAM. Otherwise the
        // application context is passed on, so later steps receive it rather than the Activity.
        if(activity == null) {
            CTILog.c(TAG, "Get product info, activity null!");
            if (ic != null) {
                ic.callback(getRet(ERROR_PARAM, "Activity null!", null));
            }
            return;
        }

        getProductInfo(activity.getApplicationContext(), productIdWithBasePrice, ic);
    }

    @Override
    public void getProductInfo(Context context, HashMap<String, String> productIdWithBasePrice, InfoCallback ic) {
        // No resultData is passed. With a non-null callback and context, parseOfficialProductMap
        // finds the input empty, and the caller receives ERROR_DATA with "resultData empty!"
        // before the SDK is touched.
        getProductInfo(context, productIdWithBasePrice, null, ic);
    }

    /**
     * 获取官方格式的返回码字符串
     * @param ret 错误码
     * @param msg 错误信息
     * @param productList 官方产品列表（透传）
     * @return JSON 字符串
     */
    private String getOfficialRet(String ret, String msg, JSONArray productList) {
        // Example: ("-2", "Product list empty!", null) gives {"retCode":"-2","retMsg":"Product
        // list empty!","innerCode":""}. respInfo appears only when a list is given, and innerCode
        // is always an empty string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("retCode", ret);
            jsonObject.put("retMsg", msg);
            jsonObject.put("innerCode", "");
            if (productList != null) {
                jsonObject.put("respInfo", productList);
            }
        } catch (Throwable e) {
            // A failed put is only logged, and the partly filled object is still returned as text,
            // so callers always get a JSON string.
            e.printStackTrace();
            CTILog.c(TAG, "Get official ret json, exception = " + Log.getStackTraceString(e));
        }

        String result = jsonObject.toString();
        CTILog.b(TAG, "Get official ret json, result = " + result);
        return result;
    }
    private String getRet(String ret, String msg, JSONArray productList) {
        // Reply format for the paths that never reach the official flow: keys ret and msg, plus
        // productInfo only when a list is given.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ret", ret);
            jsonObject.put("msg", msg);
            if(productList != null) {
                jsonObject.put("productInfo", productList);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CTILog.c(TAG, "Get ret json, exception = " + Log.getStackTraceString(e));
        }

        String result = jsonObject.toString();
        CTILog.b(TAG, "Get ret json, result = " + result);
        return result;
    }

    /**
     * 安全获取字符串，避免 null
     */
    private String getSafeString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 处理 ASDK 返回的产品列表，合并 ASDK 数据和官方数据，构建并回调最终结果
     *
     * @param product                  ASDK 返回的 Product 列表
     * @param msg                      ASDK 返回的 msg（未使用）
     * @param officialProductMap       官方 API 返回的 product_list 解析映射（platform_product_id -> JSONObject）
     * @param ic                       产品信息回调
     */
    private void handleASDKProducts(List<Product> product,
                                     String msg,
                                     HashMap<String, JSONObject> officialProductMap,
                                     InfoCallback ic) {
        // A null or empty SDK list is reported to stats and answered with ERROR_DATA without
        // looking at the official map.
        if (product == null || product.isEmpty()) {
            CTILog.c(TAG, "Get product info, product list empty!");
            StatsHub.get().report("sdk.apkpure.asdk.query.products.result",
                "name=asdk_query_products&ret=" + ERROR_DATA + "&msg=product list empty");
            ic.callback(getOfficialRet(ERROR_DATA, "Product list empty!", null));
            return;
        }

        CTILog.b(TAG, "Get product info, success, result product list size = " + product.size());
        CTILog.b(TAG, "Get product info, success, result product str " + product.toString());

        // ASDK 查询成功，合并 ASDK 数据和官方数据，构建最终返回
        final JSONArray productListMerged = new JSONArray();
        // Only products present in both sources survive. For example, official ids {p1, p2} and
        // SDK results [p1, p3] yield one entry for p1, and p3 is dropped. Null items are skipped
        // as well.
        for (Product item : product) {
            if (item == null) {
                continue;
            }
            String productId = item.getId();
            JSONObject officialProduct = officialProductMap.get(productId);
            if (officialProduct == null) {
                continue;
            }

            CTILog.b(TAG, "Get product info, match productId = " + productId);
            JSONObject itemObj = new JSONObject();
            try {
                // unified_product_id is the only field taken from the server entry. Name, currency
                // and price come from the SDK, with null strings turned into "", while
                // region_code, original_price and decimal_point stay empty.
                itemObj.put("unified_product_id", officialProduct.optString("unified_product_id", "")); // 从官方 API 获取
                itemObj.put("platform_product_id", productId); // 从 ASDK 获取
                itemObj.put("product_name", getSafeString(item.getName())); // 从 ASDK 获取
                itemObj.put("currency_code", getSafeString(item.getUnit())); // 从 ASDK 获取
                itemObj.put("currency_symbol", getSafeString(item.getSymbol())); // 从 ASDK 获取
                itemObj.put("region_code", ""); // 置空
                itemObj.put("original_price", ""); // 置空
                // current_price and display_price both carry the SDK price string unchanged.
                itemObj.put("current_price", getSafeString(item.getPrice())); // 从 ASDK 获取
                itemObj.put("decimal_point", ""); // 置空，确保输出 JSON 中包含该字段（空字符串）
                itemObj.put("display_price", getSafeString(item.getPrice())); // 从 ASDK 获取
                productListMerged.put(itemObj);
            } catch (Throwable e) {
                // A failure while building one entry drops just that entry, and the loop continues
                // with the rest.
                e.printStackTrace();
                CTILog.c(TAG, "Get product info, success, construct json object exception = " + Log.getStackTraceString(e));
            }
        }

        String result;
        // Success needs at least one merged entry. If every SDK product was unmatched or failed to
        // build, the reply is ERROR_DATA even though the SDK returned data. The count sent to
        // stats equals the merged size.
        if (productListMerged.length() > 0) {
            StatsHub.get().report("sdk.apkpure.asdk.query.products.result",
                    "name=asdk_query_products&ret=" + ERROR_SUCCESS + "&count=" + productListMerged.length());
            result = getOfficialRet(ERROR_SUCCESS, "success", productListMerged);
        } else {
            CTILog.c(TAG, "Get product info, no matching products found after merge with official data!");
            StatsHub.get().report("sdk.apkpure.asdk.query.products.result",
                    "name=asdk_query_products&ret=" + ERROR_DATA + "&msg=no matching products found");
            result = getOfficialRet(ERROR_DATA, "No matching products found!", null);
        }
        ic.callback(result);
    }

    /**
     * 解析官方 API 返回结果中的 product_list，构建 platform_product_id -> JSONObject 映射
     *
     * @param resultData JSON 字符串，包含 result.product_list
     * @param ic 产品信息回调（用于解析失败时回调）
     * @return 解析成功返回非空 HashMap；解析失败或为空返回 null（已调用 ic 回调错误）
     */
    private HashMap<String, JSONObject> parseOfficialProductMap(String resultData, InfoCallback ic) {
        HashMap<String, JSONObject> officialProductMap = new HashMap<>();
        try {
            // Null or empty input is answered with ERROR_DATA at once. The expected shape is
            // {"result":{"product_list":[{"platform_product_id":...,"unified_product_id":...}]}}.
            if (TextUtils.isEmpty(resultData)) {
                CTILog.c(TAG, "Get product info, resultData is empty");
                ic.callback(getOfficialRet(ERROR_DATA, "resultData empty!", null));
                return null;
            }

            JSONObject fullJson = new JSONObject(resultData);
            // getJSONObject and getJSONArray throw when result or product_list is missing or has
            // the wrong type, which lands in the catch below as a parse error.
            JSONArray officialProductList = fullJson.getJSONObject("result")
                    .getJSONArray("product_list");

            for (int i = 0; i < officialProductList.length(); i++) {
                JSONObject itemObj = officialProductList.getJSONObject(i);
                String platformProductId = itemObj.optString("platform_product_id", "");
                // Entries without a platform_product_id are skipped. A repeated id keeps the last
                // entry, because put overwrites the earlier one.
                if (!TextUtils.isEmpty(platformProductId)) {
                    officialProductMap.put(platformProductId, itemObj);
                }
            }

            // A list with no usable ids is treated like an empty list, so a non-null return always
            // has at least one key.
            if (officialProductMap.isEmpty()) {
                CTILog.c(TAG, "Get product info, official product list empty after parse!");
                ic.callback(getOfficialRet(ERROR_DATA, "Product list empty!", null));
                return null;
            }

            return officialProductMap;
        } catch (Exception e) {
            // Any exception, including one from a single malformed item, abandons the whole list
            // and replies ERROR_DATA exactly once.
            CTILog.d(TAG, "Get product info, parse resultData exception: " + e.getMessage(), e);
            ic.callback(getOfficialRet(ERROR_DATA, "Product list parse error!", null));
            return null;
        }
    }

    /**
     * APKPure 不需要清除购买记录，仅打印日志
     */
    public void clearPurchase(Context context) {
        CTILog.b(TAG, "clearPurchase: APKPure does not need to clear purchase");
    }
}
