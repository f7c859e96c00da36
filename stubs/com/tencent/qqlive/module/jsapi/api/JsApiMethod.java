// Stand-in for Tencent JSAPI's marker of the methods a page may call through the injected bridge.
package com.tencent.qqlive.module.jsapi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JsApiMethod {
}
