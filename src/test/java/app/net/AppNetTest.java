/*
 * Robolectric tests for a network layer: one DNS prefetch run, reading the per-environment server
 * config from GlobalData and shared preferences, and callback adapters that turn NetResult
 * success, failure and stop into calls on an ICTINetCallBack. The hub records those calls as
 * strings, and each test compares the whole recorded list, so both order and text are fixed.
 * Before each test, the GlobalData fields the tests write are reset and the API is initialised
 * with the application context.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.vallera.oversea.api.CTIPayAPI;
import com.vallera.oversea.api.ICTINetCallBack;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.data.Cfg;
import com.vallera.oversea.newapi.response.GetProductCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.net.core.NetCallback;
import app.net.core.NetResult;
import app.response.JsonResponse;
import app.response.JsonResultResponse;

@RunWith(RobolectricTestRunner.class)
public class AppNetTest {
    /**
     * Every hub call in order, as one-line strings, so one assertEquals checks sequence and
     * content together.
     */
    private final List<String> calls = new ArrayList<>();
    private final ICTINetCallBack hub = new ICTINetCallBack() {
        @Override
        public void CentauriNetFinish(String reqType, String result) {
            calls.add("finish " + reqType + " " + result);
        }

        @Override
        public void CentauriNetError(String reqType, int errCode, String msg) {
            calls.add("error " + reqType + " " + errCode + " " + msg);
        }

        @Override
        public void CentauriNetStop(String reqType) {
            calls.add("stop " + reqType);
        }
    };

    @Before
    public void resetHub() {
        // GlobalData is a singleton, so the environment fields a test sets are reset here instead
        // of carrying into the next test.
        GlobalData data = GlobalData.singleton();
        data.env = "";
        data.IDC = "";
        data.IDCInfo = "";
        data.useDomainFirst = false;
        CTIPayAPI.singleton().init(ApplicationProvider.getApplicationContext());
    }

    /**
     * Fills in the code, the message and a request named get_product; the body is set only on the
     * two JSON types, so a plain NetResult carries none.
     */
    private static NetResult result(NetResult r, int code, String message, String body) {
        r.code = code;
        r.message = message;
        r.request = new RequestInfo("get_product");
        if (r instanceof JsonResponse) {
            ((JsonResponse) r).body = body;
        } else if (r instanceof JsonResultResponse) {
            ((JsonResultResponse) r).body = body;
        }
        return r;
    }

    @Test
    public void dnsPrefetchWalksTheHostListAndStopsAtAnUnknownHost() {
        ShadowLog.clear();
        DnsManager manager = new DnsManager();
        new DnsPrefetchTask(manager).run();
        // the assembled prefetch host is not served here (stubs/hosts), so the walk ends there
        assertEquals(2, manager.hostsToPrefetch.size());
        // run() returned normally, so this log line shows the lookup failure was caught and logged
        // under the DnsManager tag.
        assertTrue(ShadowLog.getLogsForTag("DnsManager").stream().anyMatch(l -> l.msg.equals("prefetchDns exception.")));
    }

    @Test
    public void netConfigReadsTheServerConfigOfTheEnvironment() {
        GlobalData.singleton().env = "sandbox";
        // IDCInfo maps each environment name to its config; the sandbox keys k_domain, k_ip_list,
        // k_domain_hb and detect_domain are checked below as domain, ipList, hbDomain and
        // detectDomain.
        GlobalData.singleton().IDCInfo = "{\"sandbox\":{\"k_domain\":\"pay.sandbox.example\",\"k_ip_list\":[\"127.0.0.1\",\"127.0.0.2\"],"
                + "\"k_domain_hb\":\"hb.sandbox.example\",\"detect_domain\":\"detect.sandbox.example\"},"
                + "\"release\":{\"k_domain\":\"pay.example\"}}";
        // commit() writes synchronously, so the domain_first value of 1 is stored before init
        // runs; the test expects it to turn useDomainFirst on.
        ApplicationProvider.getApplicationContext().getSharedPreferences("CentauriUnipay", Context.MODE_PRIVATE)
                .edit().putInt("domain_first", 1).commit();

        NetConfigManager config = new NetConfigManager();
        config.init();
        Cfg cfg = config.getCfg();

        assertEquals("pay.sandbox.example", cfg.domain);
        assertArrayEquals(new String[] {"127.0.0.1", "127.0.0.2"}, cfg.ipList);
        assertEquals("hb.sandbox.example", cfg.hbDomain);
        assertEquals("detect.sandbox.example", cfg.detectDomain);
        assertTrue(GlobalData.singleton().useDomainFirst);
        // The release entry is present in the JSON, yet with env sandbox releaseCfgs is expected
        // to stay empty.
        assertTrue(config.releaseCfgs.isEmpty());
    }

    @Test
    public void netConfigRejectsAnUnknownEnvironmentWithoutServerConfig() {
        // An environment with no entry must throw IllegalArgumentException naming it; fail()
        // catches the case where init returns instead.
        GlobalData.singleton().env = "beta";
        try {
            new NetConfigManager().init();
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("beta not exist,please help to check the name", expected.getMessage());
        }
    }

    @Test
    public void netCallbackAdapterWrapsJsonSuccessAndReportsTheRestUnderItsTag() {
        NetCallback adapter = new NetCallbackAdapter(new RequestLogger("get_product"), hub, "tag");
        // A JsonResponse body is wrapped as msg inside an envelope with ret 0 and err_code "0", as
        // the first expected line shows.
        adapter.onSuccess(result(new JsonResponse(), 0, "ok", "{\"products\":[]}"));
        // A bare NetResult passed as a success is reported as an error with code 0 and its
        // message.
        adapter.onSuccess(result(new NetResult(), 0, "no body", null));
        adapter.onFailure(result(new JsonResponse(), 1002, "timeout", null));
        adapter.onStop(result(new JsonResponse(), 0, "", null));
        assertEquals(Arrays.asList(
                "finish tag {\"ret\":0,\"err_code\":\"0\",\"msg\":{\"products\":[]}}",
                "error tag 0 no body",
                "error tag 1002 timeout",
                "stop tag"), calls);
    }

    @Test
    public void netResultCallbackAdapterReportsFailureAndStopUnderTheRequestName() {
        NetCallback adapter = new NetResultCallbackAdapter(new RequestLogger("get_product"), hub, "tag");
        adapter.onSuccess(result(new JsonResultResponse(), 0, "ok", "{\"a\":1}"));
        // This adapter accepts JsonResultResponse; the JsonResponse success here becomes an error
        // with code 0.
        adapter.onSuccess(result(new JsonResponse(), 0, "other type", "{\"a\":1}"));
        // Failure and stop are reported under the request name get_product taken from the result,
        // not under the adapter's tag as NetCallbackAdapter does.
        adapter.onFailure(result(new JsonResultResponse(), -1, "refused", null));
        adapter.onStop(result(new JsonResultResponse(), 0, "", null));
        assertEquals(Arrays.asList(
                "finish tag {\"ret\":0,\"err_code\":\"0\",\"msg\":{\"a\":1}}",
                "error tag 0 other type",
                "error get_product -1 refused",
                "stop get_product"), calls);
    }

    @Test
    public void forwardingAdaptersHandEachResultOnUnchanged() {
        List<Object> seen = new ArrayList<>();
        GetProductCallback products = new GetProductCallback() {
            @Override
            public void onFailure(NetResult r) {
                seen.add("failure");
                seen.add(r);
            }

            @Override
            public void onSuccess(NetResult r) {
                seen.add("success");
                seen.add(r);
            }

            @Override
            public void onStop(NetResult r) {
                seen.add("stop");
                seen.add(r);
            }
        };
        // Wraps products so the last three adapters, which take a NetCallback, end at the same
        // recorder as the first three.
        NetCallback delegate = new NetCallback() {
            @Override
            public void onFailure(NetResult r) {
                products.onFailure(r);
            }

            @Override
            public void onSuccess(NetResult r) {
                products.onSuccess(r);
            }

            @Override
            public void onStop(NetResult r) {
                products.onStop(r);
            }
        };
        RequestLogger logger = new RequestLogger("get_product");
        List<NetCallback> adapters = Arrays.asList(
                new ProductCallbackAdapter(logger, products), new ProductCallbackForwarder(logger, products),
                new ProductCallbackRelay(logger, products), new LoggingCallback(logger, delegate),
                new LoggingCallbackWrapper(logger, delegate), new PassThroughCallback(logger, delegate));
        NetResult r = result(new JsonResponse(), 0, "ok", "{}");
        for (NetCallback adapter : adapters) {
            // Cleared for each adapter so each one is checked alone, in failure, success, stop
            // order, with the same r.
            seen.clear();
            adapter.onFailure(r);
            adapter.onSuccess(r);
            adapter.onStop(r);
            assertEquals(Arrays.asList("failure", r, "success", r, "stop", r), seen);
        }

        // An array cell lets the lambda change the count; one call per event gives 3 for failure,
        // success and stop.
        int[] finished = {0};
        NetCallback notify = new NotifyFinishCallback(logger, () -> finished[0]++);
        notify.onFailure(r);
        notify.onSuccess(r);
        notify.onStop(r);
        assertEquals(3, finished[0]);
    }
}
