// Stand-in for the store app's cashier screen of the Xiaomi billing service, which is not served.
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iap.common.constants.IapConstants;
import com.iap.common.floating.FloatingWindow;
import com.iap.common.floating.model.FloatingItemInfo;

/**
 * Shows the product and the billing library's floating ball (its coupon page); closing it ends
 * the flow, unpaid unless a test called BillingClient.setPaid.
 */
public class BillingCashierActivity extends Activity {
    private BillingClient client;
    private BillingFlowParams params;
    private FloatingWindow floatingWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (BillingClient.class) {
            client = BillingClient.flowClient;
            params = BillingClient.flowParams;
            BillingClient.flowClient = null;
            BillingClient.flowParams = null;
        }
        // Opened without a pending flow, for example when the system recreates it, the screen
        // closes at once and no listener is told.
        if (client == null) {
            finish();
            return;
        }
        SkuDetails details = params.skuDetails;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText(details.title + " " + details.price);
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(product);
        root.addView(close);
        setContentView(root);

        FloatingItemInfo item = new FloatingItemInfo();
        item.type = "coupon";
        item.id = details.getSku();
        item.url = IapConstants.COUPON_POP_URL + "?sku=" + details.getSku();
        item.labelInfo.type = "coupon";
        item.labelInfo.text = "Coupons";
        floatingWindow = new FloatingWindow(this);
        floatingWindow.show(item);
        client.onCashierShown();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (client != null && !isFinishing()) {
            floatingWindow.dismiss();
            client.onCashierClosed(params);
        }
        super.finish();
    }
}
