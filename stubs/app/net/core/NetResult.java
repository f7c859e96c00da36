// Stand-in for the pay hub's network result (the hub can't be had): the request, its code and message.
package app.net.core;

public class NetResult {
    public Object request;
    public int code;
    public String message;
}
