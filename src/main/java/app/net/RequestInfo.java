package app.net;

/**
 * A request as the adapters report it: the name its outcome is reported under.
 */
public class RequestInfo {
    public String requestName;

    public RequestInfo(String requestName) {
        this.requestName = requestName;
    }
}
