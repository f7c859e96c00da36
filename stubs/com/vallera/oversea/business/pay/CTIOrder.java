// Stand-in for the pay hub's order (the hub can't be had): a bill number and its product.
package com.vallera.oversea.business.pay;

public class CTIOrder {
    public final String billNo;
    public final String productId;

    public CTIOrder(String billNo, String productId) {
        this.billNo = billNo;
        this.productId = productId;
    }
}
