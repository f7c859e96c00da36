// Stand-in for Tencent JSAPI's callback: a bridge method answers the page's call through it.
package com.tencent.qqlive.module.jsapi.api;

public interface JsCallback {
    void apply(String result);
}
