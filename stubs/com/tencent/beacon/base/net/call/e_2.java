// Stand-in for Beacon's non-JCE request data (socket mode), unused over HTTP.
package com.tencent.beacon.base.net.call;

public class e_2 {
}
