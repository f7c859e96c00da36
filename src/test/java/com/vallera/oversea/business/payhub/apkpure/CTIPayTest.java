/*
 * Runs the pay hub's commands through the example Host and compares the text lines it records as
 * results, as whole lists. Before each test the helper's static sInstance is cleared by
 * reflection, so hub-init initialises again instead of reusing the last test's instance. A hub
 * line is "hub: " with an event code and a result code, followed by the message when the result
 * code is negative.
 */
package com.vallera.oversea.business.payhub.apkpure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrinex.android.asdk.example.Host;

import kotlin.Unit;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs H1, H2: the pay hub drives the channel from the example host against the ASDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CTIPayTest {
    private Host host;

    @Before
    public void startHost() throws Exception {
        // the helper initialises the ASDK once per process: each test starts as a new process would
        Field instance = CTIASDKHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The line sink drops log output and returns Unit, as the Kotlin function type expects
        // from Java.
        host = new Host(line -> Unit.INSTANCE);
    }

    @Test
    public void hubInitReportsOk() {
        host.run("hub-init demo1");
        // hub-init for demo1 must answer 3019 with result 0.
        assertEquals("[hub: 3019 0]", host.getResults().toString());
    }

    @Test
    public void initWithoutTheAppIdMetaDataReportsItsErrorCode() {
        // With no app id argument, init must answer 3020 with -2103 and the message about the
        // apkpure_appid meta-data.
        host.run("hub-init");
        assertEquals("[hub: 3020 -2103 ASDK initialization failed. Please check AndroidManifest.xml meta-data apkpure_appid]",
                host.getResults().toString());
    }

    @Test
    public void hubProductsMergesTheServerListWithTheAsdkProducts() throws Exception {
        host.run("hub-init demo1");
        // Asks for gem_60 and gem_999. Index 1, after the init line, holds the merged JSON, which
        // must contain only gem_60 with its ids, name, price and currency.
        host.run("hub-products gem_60,gem_999");
        String answer = host.getResults().get(1);
        assertTrue(answer, answer.startsWith("hub-products: "));
        JSONObject reply = new JSONObject(answer.substring("hub-products: ".length()));
        assertEquals("0", reply.getString("retCode"));
        JSONArray merged = reply.getJSONArray("respInfo");
        assertEquals(1, merged.length());
        JSONObject gem = merged.getJSONObject(0);
        assertEquals("hub.gem_60", gem.getString("unified_product_id"));
        assertEquals("gem_60", gem.getString("platform_product_id"));
        assertEquals("60 Gems", gem.getString("product_name"));
        assertEquals("0.99", gem.getString("display_price"));
        assertEquals("USD", gem.getString("currency_code"));
    }

    @Test
    public void hubPayRunsTheAsdkPurchaseAndAddsItsOrderId() {
        host.run("hub-init demo1");
        // Results are cleared after init, yet the expected list still opens with 3019 0, so the
        // pay flow reports that line itself.
        host.getResults().clear();
        host.run("hub-pay gem_60 bill-1");
        // paid marks bill-1 as paid, and the callback link with status=succeed ends the purchase.
        // The hub must then answer 3021, 3030 and 3028, and add the order line with apkpureOrderId
        // bill-1.
        host.run("paid bill-1");
        host.run("deeplink com.renrinex.android.asdk.asdkcallback://common?status=succeed");
        assertEquals("[hub: 3019 0, hub: 3021 0, hub: 3030 0, hub: 3028 0, hub-order: {\"apkpureOrderId\":\"bill-1\"}]",
                host.getResults().toString());
    }

    @Test
    public void hubPayPostsTheAsdkFailureAndEndsTheOrder() {
        host.run("hub-init demo1");
        host.getResults().clear();
        // gem_999 is unknown, so 3031 carries -2105 with the not-found message. The order still
        // ends with 3028 and carries the bill number.
        host.run("hub-pay gem_999 bill-2");
        assertEquals("[hub: 3019 0, hub: 3021 0, hub: 3031 -2105 Product with id 'gem_999' not found, hub: 3028 0, "
                + "hub-order: {\"apkpureOrderId\":\"bill-2\"}]", host.getResults().toString());
    }

    @Test
    public void payWithoutABillNumberFailsBeforeTheAsdk() {
        host.run("hub-init demo1");
        host.getResults().clear();
        // Without a bill number the failure is -2104, and the order line's JSON is empty.
        host.run("hub-pay gem_60");
        assertEquals("[hub: 3019 0, hub: 3021 0, hub: 3031 -2104 Payment failed. Please try again later., hub: 3028 0, hub-order: {}]",
                host.getResults().toString());
    }

    @Test
    public void hubNetCommandsRunTheNetworkLayer() {
        // These network commands run without hub-init, and each adds one result line, checked in
        // order.
        host.run("hub-dns");
        host.run("hub-cfg sandbox {\"sandbox\":{\"k_domain\":\"pay.sandbox.example\",\"k_ip_list\":[\"127.0.0.1\"]}}");
        // A code of 0 with ok gives a finish line wrapping the body as msg, with ret 0 and
        // err_code "0". The non-zero code with timeout gives an error line carrying the code and
        // text.
        host.run("hub-net get_product 0 ok {\"products\":[]}");
        host.run("hub-net get_product 1002 timeout");
        assertEquals(java.util.Arrays.asList(
                "hub-dns: 2 hosts: prefetchDns exception.",
                "hub-cfg: domain pay.sandbox.example ips [127.0.0.1] hb  detect  domainFirst false",
                "hub-net: finish get_product {\"ret\":0,\"err_code\":\"0\",\"msg\":{\"products\":[]}}",
                "hub-net: error get_product 1002 timeout"), host.getResults());
    }
}
