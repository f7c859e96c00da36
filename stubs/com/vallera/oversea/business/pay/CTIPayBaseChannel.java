// Stand-in for the pay hub's channel base class (the hub can't be had): what the hub hands a channel and calls on it.
package com.vallera.oversea.business.pay;

import android.app.Activity;
import android.os.Handler;

import com.vallera.oversea.api.request.CTIGameRequest;

import org.json.JSONObject;

public abstract class CTIPayBaseChannel {
    /** The hub's purchase data: the game's request and the bill number of its order. */
    public static class Model {
        private final CTIGameRequest request;
        private final String billNo;

        public Model(CTIGameRequest request, String billNo) {
            this.request = request;
            this.billNo = billNo;
        }

        public CTIGameRequest getRequest() {
            return request;
        }

        public String getBillNo() {
            return billNo;
        }
    }

    /** The hub's pay screen. */
    public interface View {
        Activity getActivity();
    }

    /** Receives the channel's messages (what = message type, arg1 = error code, obj = text). */
    protected Handler UIHandler;
    protected Model mModel;
    protected View mView;

    public void attach(Handler uiHandler, Model model, View view) {
        UIHandler = uiHandler;
        mModel = model;
        mView = view;
    }

    /** A channel of the same class for restoring one product. */
    public CTIPayBaseChannel createRestoreChannel(String productId) {
        try {
            CTIPayBaseChannel channel = getClass().getDeclaredConstructor().newInstance();
            channel.attach(UIHandler, new Model(new CTIGameRequest(productId), ""), mView);
            return channel;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract JSONObject addChannelExtra(JSONObject jsonOrder);

    public void dispose() {
    }

    public abstract String getProductType();

    public abstract boolean hasGoodsList();

    public abstract void init();

    public abstract boolean isSdkProvide();

    /** The hub places an order (and its bill number) before pay. */
    public boolean needOrder() {
        return true;
    }

    public abstract void pay(Activity activity, JSONObject jsonOrder);

    public abstract void postPay();

    public abstract void prePay();
}
