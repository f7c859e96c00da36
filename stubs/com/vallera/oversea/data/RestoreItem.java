// Stand-in for the pay hub's restore work item (the hub can't be had): a product and the channel that restores it.
package com.vallera.oversea.data;

import com.vallera.oversea.business.pay.CTIPayBaseChannel;

public class RestoreItem {
    public final String productId;
    public final CTIPayBaseChannel channel;

    public RestoreItem(String productId, CTIPayBaseChannel channel) {
        this.productId = productId;
        this.channel = channel;
    }
}
