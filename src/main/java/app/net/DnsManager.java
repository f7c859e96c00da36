/*
 * Keeps a shared instance slot, a raw host-to-entry cache map and a list of host names to resolve
 * in advance. The constructor fills that list with two entries: an empty string and one name
 * joined from seven fragments. Nothing in this class assigns instance or fills dnsCache.
 */
package app.net;

import app.util.StringArrayUtil;

import java.util.ArrayList;
import java.util.HashMap;

public final class DnsManager {

    /**
     * Declared volatile so that a write from one thread is seen by readers on other threads.
     */
    public static volatile DnsManager instance;

    public final HashMap dnsCache =
            new HashMap();
    public final ArrayList hostsToPrefetch;

    public DnsManager() {
        hostsToPrefetch = new ArrayList(4);

        hostsToPrefetch.add("");
        String[] arrayOfStrings = new String[7];
        arrayOfStrings[0] = "ravo";
        arrayOfStrings[1] = "niform";
        arrayOfStrings[2] = "ankee";
        arrayOfStrings[3] = "ot";
        arrayOfStrings[4] = "harlie";
        arrayOfStrings[5] = "scar";
        arrayOfStrings[6] = "ike";
        hostsToPrefetch.add("www.midas" + StringArrayUtil.join(arrayOfStrings));
    }

}
