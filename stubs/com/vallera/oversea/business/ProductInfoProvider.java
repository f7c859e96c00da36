// Stand-in for the pay hub's product info interface (the hub can't be had).
package com.vallera.oversea.business;

import android.app.Activity;
import android.content.Context;

import com.vallera.oversea.api.request.CTIGameRequest;
import com.vallera.oversea.newapi.response.InfoCallback;

import java.util.HashMap;

public interface ProductInfoProvider {
    void getProductInfo(Activity activity, CTIGameRequest req, InfoCallback ic);

    void getProductInfo(Context context, HashMap<String, String> productIdWithBasePrice, String resultData, InfoCallback ic);

    void getProductInfo(Activity activity, HashMap<String, String> productIdWithBasePrice, InfoCallback ic);

    void getProductInfo(Context context, HashMap<String, String> productIdWithBasePrice, InfoCallback ic);
}
