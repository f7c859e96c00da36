/*
 * Resolves each host in the manager's prefetch list on the thread that runs it and discards the
 * addresses; dnsCache is not touched.
 */
package app.net;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class DnsPrefetchTask implements Runnable {

    public final DnsManager manager;

    public DnsPrefetchTask(DnsManager dnsManager) {
        manager = dnsManager;
    }

    @Override
    public final void run() {
        DnsManager dnsManager = this.manager;
        // The try wraps the whole loop, so the first UnknownHostException skips every remaining
        // host and writes a single log line.
        try {
            for (int i = 0; i < dnsManager.hostsToPrefetch.size(); i++) {
                String host = (String) dnsManager.hostsToPrefetch.get(i);
                InetAddress.getAllByName(host);
            }
        } catch (UnknownHostException e) {
            Log.e("DnsManager", "prefetchDns exception.");
        }
    }
}
