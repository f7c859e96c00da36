/*
 * Wraps the ASDK payment library in one lazily created, process-wide helper. The first getInstance
 * call keeps the application context and runs initialization right away: it reads an app id from
 * manifest meta-data, builds an SDKInitConfig and records the outcome in mIsInitialized. Product
 * queries and purchases check that flag first, then forward to ASDKManager and turn the library's
 * success and failure callbacks into the helper's own listener interfaces. Every listener
 * callback, including early rejections and caught exceptions, is posted to the main thread through
 * one shared Handler, so callers get results asynchronously even when a failure is found
 * synchronously. Initialization runs only in the constructor, so later getInstance calls never
 * retry it.
 */
package com.vallera.oversea.business.payhub.apkpure;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vallera.comm.CTILog;
import com.vallera.oversea.comm.GlobalData;
import com.renrinex.android.asdk.base.PublicPurchaseListener;
import com.renrinex.android.asdk.base.ValueGetListener;
import com.renrinex.android.asdk.core.ASDKManager;
import com.renrinex.android.asdk.core.SDKInitConfig;
import com.renrinex.android.asdk.core.log.LoggedCallBack;
import com.renrinex.android.asdk.core.net.entity.Product;

import java.util.HashMap;
import java.util.List;

import n.StatsHub;
import app.util.StringArrayUtil;

/**
 * ASDK Helper class for payment processing.
 *
 * Manages ASDK initialization, product queries, and payment processing.
 * Automatically initializes ASDK when first accessed via getInstance().
 * No manual setup required - initialization happens automatically.
 */
public class CTIASDKHelper {

    private static final String TAG = "CTIASDKHelper";
    private static final String META_DATA_APP_ID = "apkpure_appid";

    /**
     * Bound to the main looper and shared by every call, so each listener callback runs on the UI
     * thread whichever thread ASDK or the caller used.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile CTIASDKHelper sInstance = null;

    /**
     * Holds the application context rather than the caller's Activity, so the long-lived singleton
     * keeps no Activity reachable.
     */
    private Context mContext;
    /**
     * Written only by initASDK; while false, purchaseProduct and getProducts reject every request
     * with "ASDK not initialized".
     */
    private boolean mIsInitialized = false;

    /**
     * Listener for ASDK setup finished.
     */
    public interface OnASDKSetupFinishedListener {
        void onSetupFinished(boolean isSuccess, String errorMsg);
    }

    /**
     * Listener for product query response.
     */
    public interface OnASDKQueryProductsListener {
        /**
         * On failure products is null and errorMsg carries the reason; on success errorMsg is null
         * and products is whatever ASDK returned, which may itself be null.
         */
        void onQueryProductsResponse(boolean isSuccess, List<Product> products, String errorMsg);
    }

    /**
     * Listener for purchase response.
     */
    public interface OnASDKPurchaseListener {
        /**
         * On success orderId is the id reported by ASDK's onSucceed, not the id passed into
         * purchaseProduct; on failure it is null.
         */
        void onPurchaseResponse(boolean isSuccess, String orderId, String errorMsg);
    }

    /**
     * Private constructor with application context.
     * Automatically attempts to initialize ASDK.
     */
    private CTIASDKHelper(Context context) {
        // The application context outlives any single Activity, which matters because this object
        // is kept in a static field.
        this.mContext = context.getApplicationContext();
        // Runs synchronously on the calling thread while the class lock is held, so the first
        // getInstance call pays the full ASDK init cost.
        initASDK();
    }

    /**
     * Get singleton instance with automatic initialization.
     *
     * @param context Context (will use application context)
     * @return CTIASDKHelper instance
     */
    public static CTIASDKHelper getInstance(Context context) {
        // Double-checked locking: the unsynchronized read avoids locking after creation, and the
        // second check stops two racing threads from both constructing. Once the instance exists,
        // the context argument is ignored.
        if (sInstance == null) {
            synchronized (CTIASDKHelper.class) {
                if (sInstance == null) {
                    sInstance = new CTIASDKHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Initialize ASDK SDK automatically.
     * Reads appId from AndroidManifest.xml meta-data.
     */
    private void initASDK() {
        CTILog.f(TAG, "initASDK: starting automatic initialization");

        // Null or empty here means the manifest lacks a usable apkpure_appid entry, and ASDK is
        // then never initialized for this process.
        String appId = getAppIdFromManifest();
        if (TextUtils.isEmpty(appId)) {
            CTILog.c(TAG, "initASDK: appId is empty, cannot initialize ASDK");
            // The init result is reported with ret=-1 on this path and in the catch below, and
            // ret=0 only after ASDKManager.init returns normally.
            StatsHub.get().report("sdk.apkpure.asdk.init.result", "name=asdk_init&ret=-1&msg=appId is empty");
            mIsInitialized = false;
            return;
        }

        CTILog.f(TAG, "initASDK: appId=" + appId);

        // The debug flag comes from StringArrayUtil.isDebug() and is passed straight into the SDK
        // config.
        boolean isDebug = StringArrayUtil.isDebug();
        CTILog.f(TAG, "initASDK: isDebug=" + isDebug);

        StatsHub.get().report("sdk.apkpure.asdk.init", "name=asdk_init");

        try {
            // The log callback routes every ASDK log line into CTILog with its level and tag, so
            // SDK output shows up under this class's TAG.
            SDKInitConfig config = new SDKInitConfig.Builder(appId)
                    .setDebug(isDebug)
                    .setLogCallback(new LoggedCallBack() {
                        @Override
                        public void onCallBack(int level, String logTag, String message) {
                            CTILog.b(TAG, "ASDK Log [level=" + level + ", tag=" + logTag + "]: " + message);
                        }
                    })
                    .build();

            // The flag is set true only after this call returns without throwing, so a failed init
            // leaves the helper permanently unusable.
            ASDKManager.init(mContext, config);

            mIsInitialized = true;
            CTILog.f(TAG, "initASDK: ASDK initialized successfully");
            StatsHub.get().report("sdk.apkpure.asdk.init.result", "name=asdk_init&ret=0");
        } catch (Exception e) {
            // Any exception from building the config or from init ends here and leaves
            // mIsInitialized false.
            CTILog.d(TAG, "initASDK failed: " + e.getMessage(), e);
            StatsHub.get().report("sdk.apkpure.asdk.init.result", "name=asdk_init&ret=-1&msg=" + e.toString());
            mIsInitialized = false;
        }
    }

    /**
     * Launch purchase flow. A null userinfo is replaced by an empty Map.
     */
    public void purchaseProduct(Activity activity,
                                String orderId,
                                String productId,
                                HashMap<String, String> userinfo,
                                OnASDKPurchaseListener listener) {
        CTILog.f(TAG, "purchaseProduct: orderId=" + orderId + ", productId=" + productId);

        // Even this synchronous rejection is delivered through mHandler, so the listener always
        // fires after purchaseProduct has returned.
        if (!mIsInitialized) {
            CTILog.c(TAG, "purchaseProduct: ASDK not initialized");
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseResponse(false, null, "ASDK not initialized");
                    }
                });
            }
            return;
        }

        // Both ids must be non-null and non-empty; for example, an empty productId gets the
        // message "orderId or productId is empty".
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId)) {
            CTILog.c(TAG, "purchaseProduct: orderId or productId is empty");
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseResponse(false, null, "orderId or productId is empty");
                    }
                });
            }
            return;
        }

        try {
            if (userinfo == null) {
                userinfo = new HashMap<>();
            }

            // Bind the current openID to ASDK before launching the purchase.
            ASDKManager.setUserid(GlobalData.singleton().openID);
            CTILog.f(TAG, "ASDKManager setuserid: " + GlobalData.singleton().openID);

            final OnASDKPurchaseListener finalListener = listener;
            // ASDK's callbacks may arrive on any thread; each branch reposts to mHandler before it
            // touches the caller's listener.
            ASDKManager.purchaseProduct(activity, orderId, productId, userinfo, new PublicPurchaseListener() {
                @Override
                public void onFailed(Throwable throwable) {
                    CTILog.d(TAG, "purchaseProduct onFailed: " + throwable.getMessage(), throwable);
                    if (finalListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // throwable.getMessage() can be null, so callers must handle a
                                // null errorMsg on failure; CTIPay falls back to a resource
                                // string.
                                finalListener.onPurchaseResponse(false, null, throwable.getMessage());
                            }
                        });
                    }
                }

                @Override
                public void onSucceed(String resultOrderId) {
                    CTILog.f(TAG, "purchaseProduct onSucceed: orderId=" + resultOrderId);
                    if (finalListener != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finalListener.onPurchaseResponse(true, resultOrderId, null);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Catches synchronous exceptions from setUserid or from launching the purchase, and
            // reports them as a failure with the exception's message.
            CTILog.d(TAG, "purchaseProduct exception: " + e.getMessage(), e);
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseResponse(false, null, e.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Set user ID for ASDK events.
     */
    public void setUserId(String userId) {
        // Passes the id straight to ASDK without checking mIsInitialized.
        ASDKManager.setUserid(userId);
    }

    /**
     * Returns null in four cases: the package is not found, the meta-data bundle is missing, the
     * apkpure_appid value is empty, or any other exception is thrown. initASDK treats null and
     * empty the same way through TextUtils.isEmpty.
     */
    private String getAppIdFromManifest() {
        try {
            android.content.pm.PackageManager pm = mContext.getPackageManager();
            android.content.pm.ApplicationInfo appInfo = pm.getApplicationInfo(
                    mContext.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA
            );

            if (appInfo != null && appInfo.metaData != null) {
                String appId = appInfo.metaData.getString(META_DATA_APP_ID);
                if (!TextUtils.isEmpty(appId)) {
                    CTILog.f(TAG, "getAppIdFromManifest: found appId from manifest");
                    return appId;
                } else {
                    CTILog.h(TAG, "getAppIdFromManifest: meta-data " + META_DATA_APP_ID + " is empty");
                }
            } else {
                CTILog.h(TAG, "getAppIdFromManifest: metaData is null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            CTILog.c(TAG, "getAppIdFromManifest: PackageManager.NameNotFoundException - " + e.getMessage());
        } catch (Exception e) {
            CTILog.d(TAG, "getAppIdFromManifest: exception - " + e.getMessage(), e);
        }
        return null;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Query product list (all products).
     */
    public void getProducts(OnASDKQueryProductsListener listener) {
        // Passing null selects the unfiltered ASDKManager.getProducts branch below.
        getProducts(null, listener);
    }

    /**
     * Query product list by product IDs.
     */
    public void getProducts(List<String> productIds, OnASDKQueryProductsListener listener) {
        CTILog.f(TAG, "getProducts: productIds=" + (productIds != null ? productIds.toString() : "null"));

        if (!mIsInitialized) {
            CTILog.c(TAG, "getProducts: ASDK not initialized");
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryProductsResponse(false, null, "ASDK not initialized");
                    }
                });
            }
            return;
        }

        try {
            final OnASDKQueryProductsListener finalListener = listener;
            // An empty list is treated like null: for example, passing an empty list returns all
            // products, not none.
            if (productIds != null && !productIds.isEmpty()) {
                ASDKManager.getProducts(productIds, new ValueGetListener<List<Product>>() {
                    @Override
                    public void onSucceed(final List<Product> data) {
                        // A null data list is logged with count 0 but still reported to the
                        // listener as a success.
                        CTILog.f(TAG, "getProducts onSucceed with productIds: count=" + (data != null ? data.size() : 0));
                        if (finalListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finalListener.onQueryProductsResponse(true, data, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(final Throwable throwable) {
                        CTILog.d(TAG, "getProducts onFailed with productIds: " + throwable.getMessage(), throwable);
                        if (finalListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finalListener.onQueryProductsResponse(false, null, throwable.getMessage());
                                }
                            });
                        }
                    }
                });
            } else {
                ASDKManager.getProducts(new ValueGetListener<List<Product>>() {
                    @Override
                    public void onSucceed(final List<Product> data) {
                        CTILog.f(TAG, "getProducts onSucceed: count=" + (data != null ? data.size() : 0));
                        if (finalListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finalListener.onQueryProductsResponse(true, data, null);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(final Throwable throwable) {
                        CTILog.d(TAG, "getProducts onFailed: " + throwable.getMessage(), throwable);
                        if (finalListener != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finalListener.onQueryProductsResponse(false, null, throwable.getMessage());
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Synchronous exceptions from starting either query are reported as a failure with the
            // exception's message, again posted to the main thread.
            CTILog.d(TAG, "getProducts exception: " + e.getMessage(), e);
            if (listener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryProductsResponse(false, null, e.getMessage());
                    }
                });
            }
        }
    }
}
