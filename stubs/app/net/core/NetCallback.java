// Stand-in for the pay hub's network callback (the hub can't be had).
package app.net.core;

public interface NetCallback {
    void onFailure(NetResult result);

    void onSuccess(NetResult result);

    void onStop(NetResult result);
}
