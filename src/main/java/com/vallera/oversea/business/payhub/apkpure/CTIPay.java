/*
 * Runs an APKPure ASDK purchase inside the base payment channel flow and reports each stage to the
 * UI by posting numeric message codes to UIHandler. init fetches the shared helper, which
 * initializes ASDK on first use, and reports 3019 or 3020. pay checks the order JSON, bill number,
 * product id and helper state, then startASDKPurchase collects player fields from GlobalData and
 * calls the helper with this object as the listener. onPurchaseResponse stores ASDK's order id,
 * which addChannelExtra later writes into order JSON, and reports 3030 or 3031. pay rejects the
 * request unless init has already set productId and asdkHelper.
 */
package com.vallera.oversea.business.payhub.apkpure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.comm.GlobalData;
import com.renrinex.android.asdk.core.net.entity.Product;

import java.util.HashMap;
import java.util.List;

import n.ResUtil;
import n.PerfTracker;
import n.StatsHub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASDK (APKPure SDK) payment processor.
 *
 * Handles payment flows through ASDK, including:
 * - ASDK initialization
 * - Product listing
 * - Payment processing
 * - Order tracking
 *
 * Automatically initializes ASDK when first accessed via CTIASDKHelper.getInstance(),
 * eliminating the need for manual setup.
 */
public class CTIPay extends CTIPayBaseChannel implements CTIASDKHelper.OnASDKSetupFinishedListener,
        CTIASDKHelper.OnASDKQueryProductsListener,
        CTIASDKHelper.OnASDKPurchaseListener {
    private static final String TAG = "APKPurePay";

    private String appId = "";

    private String productId = "";
    private String orderId = "";

    /**
     * Both product fields are filled only by onQueryProductsResponse and cleared again in dispose.
     */
    private Product mProduct = null;
    private List<Product> mProductList = null;

    private CTIASDKHelper asdkHelper = null;

    /**
     * The error code travels twice: as arg1 and as the string "msgErrCode" in the bundle. For
     * example, (3031, -2105, msg) gives what=3031, arg1=-2105, msgErrCode="-2105" and obj=msg.
     */
    private void sendMesUIH(int type, int errorCode, Object obj) {
        Message message = new Message();
        message.what = type;
        message.arg1 = errorCode;
        message.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putString("msgErrCode", String.valueOf(errorCode));
        message.setData(bundle);
        UIHandler.sendMessage(message);
    }

    @Override
    public JSONObject addChannelExtra(JSONObject jsonOrder) {
        if (jsonOrder == null) {
            jsonOrder = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(orderId)) {
                jsonOrder.put("apkpureOrderId", orderId);
            }
        } catch (JSONException e) {
            CTILog.c(TAG, "addChannelExtra exception: " + e.getMessage());
        }
        return jsonOrder;
    }

    @Override
    public void dispose() {
        // Clears only the per-order state; productId and asdkHelper stay set for reuse.
        super.dispose();

        CTILog.f(TAG, "dispose");
        mProduct = null;
        mProductList = null;
        orderId = "";
    }

    private static final boolean TEST_MODE_SKIP_ORDER = false;

    @Override
    public String getProductType() {
        return "inapp";
    }

    @Override
    public boolean hasGoodsList() {
        return false;
    }

    @Override
    public void init() {
        CTILog.f(TAG, "init");
        PerfTracker.start("gw_init");
        // pay later refuses to proceed if this product id is empty.
        productId = mModel.getRequest().getProductID();
        CTILog.f(TAG, "productId: " + productId);
        int typeMsg;
        int errorCode = 0;
        String message = null;
        // The first call in the process builds the helper, which runs ASDK initialization
        // synchronously right here.
        asdkHelper = CTIASDKHelper.getInstance(mView.getActivity());
        // On failure the UI gets 3020 with -2103 and an explanatory message; the gw_init timer is
        // stopped only on the success path.
        if (!asdkHelper.isInitialized()) {
            CTILog.c(TAG, "ASDK initialization failed or not completed");
            typeMsg = 3020;
            errorCode = -2103;
            message = "ASDK initialization failed. Please check AndroidManifest.xml meta-data apkpure_appid";
        } else {
            CTILog.f(TAG, "ASDK is already initialized, proceeding with payment flow");
            typeMsg = 3019;
            PerfTracker.stop("gw_init");
        }
        sendMesUIH(typeMsg, errorCode, message);
    }

    @Override
    public boolean isSdkProvide() {
        return false;
    }

    @Override
    public boolean needOrder() {
        return super.needOrder();
    }

    @Override
    @Deprecated
    public void onSetupFinished(boolean isSuccess, String errorMsg) {
        CTILog.h(TAG, "onSetupFinished: This callback is deprecated. ASDK is automatically initialized.");
    }

    @Override
    public void onQueryProductsResponse(boolean isSuccess, List<Product> products, String errorMsg) {
        CTILog.f(TAG, "onQueryProductsResponse: success=" + isSuccess + ", count=" + (products != null ? products.size() : 0));

        // The first product whose getId() equals productId is kept. A failed or empty response
        // leaves mProductList and mProduct unchanged.
        if (isSuccess && products != null && !products.isEmpty()) {
            mProductList = products;
            for (Product product : products) {
                if (product != null && productId.equals(product.getId())) {
                    mProduct = product;
                    CTILog.f(TAG, "Found product: " + product.getId());
                    break;
                }
            }
            if (mProduct == null) {
                CTILog.h(TAG, "Product not found in list: " + productId);
            }
        } else {
            CTILog.c(TAG, "onQueryProductsResponse failed: " + errorMsg);
        }
    }

    @Override
    public void onPurchaseResponse(boolean isSuccess, String orderId, String errorMsg) {
        CTILog.f(TAG, "onPurchaseResponse: success=" + isSuccess + ", orderId=" + orderId);
        // Stops both timers started in startASDKPurchase, whichever way the purchase ended.
        PerfTracker.stop("gw_pay");
        PerfTracker.stop("gw_showdialog");

        if (isSuccess) {
            StatsHub.InstanceHolder.INSTANCE.report("sdk.apkpure.asdk.purchase.result",
                    "name=asdk_purchase&ret=0&orderId=" + orderId);
            // The parameter shadows the field, so this assignment replaces the bill number from
            // pay with the id ASDK reported.
            this.orderId = orderId;
            sendMesUIH(3030, 0, null);
        } else {
            StatsHub.InstanceHolder.INSTANCE.report("sdk.apkpure.asdk.purchase.result",
                    "name=asdk_purchase&ret=-1&msg=" + errorMsg);
            // Falls back to the localized unipay_pay_error_tip when the helper gives a null or
            // empty message, for example a throwable without a message.
            String message = TextUtils.isEmpty(errorMsg) ?
                    ResUtil.getString(mView.getActivity(), "unipay_pay_error_tip") : errorMsg;
            sendMesUIH(3031, -2105, message);
        }
    }

    @Override
    public void pay(Activity activity, final JSONObject jsonOrder) {
        CTILog.f(TAG, "pay");

        // Errors are checked in order: bad input (missing JSON, bill number or product id) gives
        // -2104, and a helper that is missing or uninitialized gives -2102.
        if (jsonOrder == null) {
            CTILog.c(TAG, "pay: order ans is nill");
            sendMesUIH(3031, -2104, ResUtil.getString(activity, "unipay_pay_error_tip"));
            return;
        }

        // The model's bill number becomes the order id handed to ASDK.
        orderId = mModel.getBillNo();
        CTILog.f(TAG, "pay: orderId=" + orderId + ", productId=" + productId);

        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId)) {
            CTILog.c(TAG, "pay: orderId or productId is empty");
            sendMesUIH(3031, -2104, ResUtil.getString(activity, "unipay_pay_error_tip"));
            return;
        }

        if (asdkHelper == null || !asdkHelper.isInitialized()) {
            CTILog.c(TAG, "pay: ASDK not initialized");
            sendMesUIH(3031, -2102, "ASDK not initialized");
            return;
        }

        startASDKPurchase(activity);
    }

    private void startASDKPurchase(Activity activity) {
        PerfTracker.start("gw_pay");
        PerfTracker.start("gw_showdialog");

        // Each key is added only when its GlobalData value is non-empty, so ASDK may receive an
        // empty map.
        HashMap<String, String> userinfo = new HashMap<>();

        if(!TextUtils.isEmpty(GlobalData.singleton().openID)) {
            userinfo.put("openId", GlobalData.singleton().openID);
        }
        if(!TextUtils.isEmpty(GlobalData.singleton().serverId)) {
            userinfo.put("serverId", GlobalData.singleton().serverId);
        }
        if(!TextUtils.isEmpty(GlobalData.singleton().roleId)) {
            userinfo.put("roleId", GlobalData.singleton().roleId);
        }

        StatsHub.InstanceHolder.INSTANCE.report("sdk.apkpure.asdk.purchase", "name=asdk_purchase");

        // This object is the listener, so the result reaches onPurchaseResponse on the main
        // thread.
        asdkHelper.purchaseProduct(activity, orderId, productId, userinfo, this);
    }

    @Override
    public void postPay() {
        CTILog.f(TAG, "postPay");
        // Signals completion with code 3028 and error code 0.
        sendMesUIH(3028, 0, null);
    }

    @Override
    public void prePay() {
        CTILog.f(TAG, "prePay");
        PerfTracker.start("gw_prepay");
        // Code 3021 marks the pre-pay step; the gw_prepay timer started above is not stopped here.
        sendMesUIH(3021, 0, null);
    }
}
