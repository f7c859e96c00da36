// Stand-in for the pay hub's JSON response (the hub can't be had).
package app.response;

import app.net.core.NetResult;

public class JsonResponse extends NetResult {
    public String body;
}
