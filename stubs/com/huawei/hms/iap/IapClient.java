// Stand-in for HMS IAP (com.huawei.hms.iap), which is not served.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public final class IapClient {

    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
    }

    private final Context context;
    private final String appId;

    IapClient(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** The HUAWEI ID of this stand-in is always signed in. */
    public Task<IsEnvReadyResult> isEnvReady() {
        return Task.succeeded(new IsEnvReadyResult());
    }

    /**
     * The product id is not checked against a product catalogue and the price type is ignored,
     * whereas HMS IAP fails the request for an unknown product.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Intent cashier = new Intent(context, HmsCashierActivity.class)
                .putExtra(HmsCashierActivity.EXTRA_APP_ID, appId)
                .putExtra(HmsCashierActivity.EXTRA_PRODUCT_ID, req.getProductId())
                .putExtra(HmsCashierActivity.EXTRA_PAYLOAD, req.getDeveloperPayload());
        return Task.succeeded(new PurchaseIntentResult(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "", cashier)));
    }

    /**
     * The request's price type is ignored: every owned purchase of the app is listed, unlike HMS
     * IAP, which lists only that type.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        synchronized (Iap.class) {
            for (String purchase : Iap.owned(appId).values()) {
                data.add(purchase);
                signatures.add(Iap.sign(appId, purchase));
            }
        }
        return Task.succeeded(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (Iap.class) {
            if (Iap.owned(appId).remove(req.getPurchaseToken()) != null) {
                return Task.succeeded(new ConsumeOwnedPurchaseResult());
            }
        }
        return Task.failed(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned", null)));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(1, null, null, "no result from the cashier");
        }
        return new PurchaseResultInfo(data.getIntExtra("returnCode", 1), data.getStringExtra("inAppPurchaseData"),
                data.getStringExtra("inAppDataSignature"), data.getStringExtra("errMsg"));
    }
}
