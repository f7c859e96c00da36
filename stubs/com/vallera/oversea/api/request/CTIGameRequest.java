// Stand-in for the pay hub's game purchase request (the hub can't be had).
package com.vallera.oversea.api.request;

public class CTIGameRequest {
    private final String productID;

    public CTIGameRequest(String productID) {
        this.productID = productID;
    }

    public String getProductID() {
        return productID;
    }
}
