// Stand-in for the pay hub's JSON result response (the hub can't be had).
package app.response;

import app.net.core.NetResult;

public class JsonResultResponse extends NetResult {
    public String body;
}
