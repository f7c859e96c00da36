// Stand-in for the HMS Core cashier screen of HMS IAP, which is not served.
package com.huawei.hms.iap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the product; closing it (button or back) hands the purchase result back to the caller.
 */
public class HmsCashierActivity extends Activity {
    static final String EXTRA_APP_ID = "hms_app_id";
    static final String EXTRA_PRODUCT_ID = "hms_product_id";
    static final String EXTRA_PAYLOAD = "hms_developer_payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(this);
        product.setText(getIntent().getStringExtra(EXTRA_PRODUCT_ID));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        root.addView(product);
        root.addView(close);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, Iap.closeCashier(getIntent()));
        super.finish();
    }
}
