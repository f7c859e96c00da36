// Stand-in for the Xiaomi billing client (com.xiaomi.billingclient.api) and its store service, which are not served.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The store's side is shared by every client of the process: the products it sells (its data file
 * standin/mi-store.json under -Dasdk.stubs), the purchases owned and not yet consumed. A billing flow opens the cashier screen; it closes unpaid unless a
 * test has called setPaid for the product or setNextPaid.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int CASHIER_SHOWN = 10;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Set<String> paidSkus = new HashSet<>();
    private static boolean nextPaid;
    private static int orderSeq;
    // the flow the cashier screen serves
    static BillingClient flowClient;
    static BillingFlowParams flowParams;

    static {
        // The product list is read once, at class load, from a local JSON file rather than from a
        // store; if that file is absent or unreadable, class initialization fails with
        // IllegalStateException, and every later use of BillingClient fails.
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("asdk.stubs", "../../stubs"), "standin", "mi-store.json")), StandardCharsets.UTF_8));
            for (Iterator<String> skus = data.keys(); skus.hasNext(); ) {
                String sku = skus.next();
                SkuDetails details = new SkuDetails();
                details.setSku(sku);
                details.title = data.getJSONObject(sku).getString("title");
                details.price = data.getJSONObject(sku).getString("price");
                catalogue.put(sku, details);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Xiaomi store stand-in: no product data", e);
        }
    }

    /** Test side: the next billing flow of this product is paid. */
    public static synchronized void setPaid(String sku) {
        paidSkus.add(sku);
    }

    /** Test side: the next billing flow, of any product, is paid. */
    public static synchronized void setNextPaid() {
        nextPaid = true;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Connecting always succeeds at once and binds no service, so this stub never calls
        // onBillingServiceDisconnected.
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            // Products missing from the data file are dropped without any error.
            for (String sku : params.skus) {
                SkuDetails details = catalogue.get(sku);
                if (details != null) {
                    found.add(details);
                }
            }
        }
        BillingResult result = result();
        main.post(() -> responseListener.onSkuDetailsResponse(result, connected ? found : null));
    }

    /**
     * skuType is ignored, so every owned, unconsumed purchase is returned whatever type is asked
     * for.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned.values());
        }
        BillingResult result = result();
        main.post(() -> responseListener.onQueryPurchasesResponse(result, connected ? purchases : Collections.emptyList()));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        BillingResult result = result();
        if (connected) {
            synchronized (BillingClient.class) {
                if (owned.remove(purchaseToken) == null) {
                    result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase: " + purchaseToken);
                }
            }
        }
        BillingResult answer = result;
        main.post(() -> responseListener.onConsumeResponse(answer, purchaseToken));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = result();
        if (connected) {
            synchronized (BillingClient.class) {
                if (!catalogue.containsKey(params.skuDetails.getSku())) {
                    result = new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no such product: " + params.skuDetails.getSku());
                } else {
                    flowClient = this;
                    flowParams = params;
                }
            }
        }
        if (result.getResponseCode() == BillingResponseCode.OK) {
            activity.startActivity(new Intent(activity, BillingCashierActivity.class));
        } else {
            BillingResult answer = result;
            main.post(() -> listener.onPurchasesUpdated(answer, null));
        }
        return result;
    }

    private BillingResult result() {
        return connected ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "startConnection first");
    }

    void onCashierShown() {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.CASHIER_SHOWN, "cashier shown"), null);
    }

    void onCashierClosed(BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            // Only the test switches decide payment. A setPaid mark is used up by one flow of its
            // product, and the next-paid switch is cleared after any flow, paid or not. Example:
            // setNextPaid followed by two flows of product A gives one purchase, then
            // USER_CANCELED.
            boolean paid = paidSkus.remove(sku) || nextPaid;
            nextPaid = false;
            if (paid) {
                String orderId = "MI" + System.currentTimeMillis() + "-" + (++orderSeq);
                String token = UUID.randomUUID().toString();
                // The signature is a SHA-256 hex digest of orderId|token|sku made here, not one
                // produced by the store.
                purchase = new Purchase(orderId, token, sign(orderId + "|" + token + "|" + sku), sku, params.obfuscatedProfileId);
                owned.put(token, purchase);
            }
        }
        if (purchase != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "cashier closed, not paid"), null);
        }
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
