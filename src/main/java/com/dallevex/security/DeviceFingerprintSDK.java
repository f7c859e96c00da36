/*
 * Wraps a native device-identifier library behind a process-wide singleton. The three ID getters
 * and init call into NativeBridge only when its library loaded; otherwise each getter returns an
 * empty string and init does nothing. Native setup runs on a single background worker thread, so
 * init returns before the native work has finished. Native code later reports an identifier
 * through NativeBridge.d, which reaches notifyHandlers and passes the value to each registered
 * SdidHandler.
 */
package com.dallevex.security;

import com.dallevex.security.hydeviceid.NativeBridge;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceFingerprintSDK {
    public CopyOnWriteArrayList handlers = new CopyOnWriteArrayList();
    public static DeviceFingerprintSDK getInstance() {
        return instance;
    }

    static DeviceFingerprintSDK instance = new DeviceFingerprintSDK();


    /**
     * There is no duplicate check, so a handler added twice is called twice for each notification.
     */
    public void addHandler(SdidHandler handler) {
        this.handlers.add(handler);
    }

    public String getCDID() {
        if (NativeBridge.nativeModuleLoaded) {
            return NativeBridge.getCDIDNative();
        }
        return "";
    }

    public String getHDID() {
        if (NativeBridge.nativeModuleLoaded) {
            return NativeBridge.getHDIDNative();
        }
        return "";
    }

    public String getSDID() {
        if (NativeBridge.nativeModuleLoaded) {
            return NativeBridge.getSDIDNative();
        }
        return "";
    }

    /**
     * One worker thread with a queue of ten tasks. When the worker is busy and the queue is full,
     * DiscardPolicy drops further init tasks without any error.
     */
    private static final ExecutorService executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(10), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());

    public void init() {
        if (NativeBridge.nativeModuleLoaded) {
            Runnable initTask = new Runnable() {
                @Override
                public void run() {
                    NativeBridge.init();
                }
            };
            executor.execute(initTask);
        }
    }

    /**
     * Invoked from native code through NativeBridge.d, on whatever thread native code uses; each
     * handler receives the cdid argument. The list is copied on write, so handlers may be added meanwhile.
     */
    public void notifyHandlers(String cdid, String callerSdk) {
        for(Object handler: DeviceFingerprintSDK.getInstance().handlers) {
            ((SdidHandler)handler).onSdidReceived(cdid);
        }
    }
}
