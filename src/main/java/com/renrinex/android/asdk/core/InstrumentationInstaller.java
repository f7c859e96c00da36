/*
 * Replaces the process's Instrumentation with a ProxyInstrumentation that wraps the original. It
 * reaches the hidden ActivityThread singleton and its mInstrumentation field through reflection.
 * Any reflection failure propagates as one of the declared checked exceptions, and the field is
 * left unchanged. Activity starts made after the swap pass through the proxy. Calling the method
 * again wraps the existing proxy inside another one.
 */
package com.renrinex.android.asdk.core;

import android.app.Instrumentation;

import com.renrinex.android.asdk.core.log.LoggerFactory;
import com.renrinex.android.asdk.core.log.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class InstrumentationInstaller {

    /**
     * ProxyInstrumentation also uses this logger, for errors it hits while reading intents.
     */
    public static final Logger2 logger = LoggerFactory.getLogger("ASDKMonitorLog");


    public static void installProxyInstrumentation() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException {
        // 获取 ActivityThread 的类
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");

        // 获取 currentActivityThread 方法
        Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
        currentActivityThreadMethod.setAccessible(true);

        // 调用 currentActivityThread 获取 ActivityThread 实例
        Object activityThread = currentActivityThreadMethod.invoke(null);

        // 获取 mInstrumentation 字段
        Field instrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
        instrumentationField.setAccessible(true);

        // 获取原始的 Instrumentation 实例
        Instrumentation originalInstrumentation = (Instrumentation) instrumentationField.get(activityThread);

        // 创建代理 Instrumentation
        Instrumentation proxyInstrumentation = new ProxyInstrumentation(originalInstrumentation);

        // 将代理 Instrumentation 设置到 mInstrumentation 字段
        instrumentationField.set(activityThread, proxyInstrumentation);
        logger.debug("---successfully---ye--");

    }
}
