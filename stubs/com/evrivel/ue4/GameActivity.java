// Stand-in for the engine's GameActivity (Unreal Engine, not to be had): a plain Activity whose native calls are answered here.
package com.evrivel.ue4;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import norridor.geek.com.norridor.ScreenShotObserver;

public class GameActivity extends Activity {
    /** Setting that answers the engine's download progress natives: "percent;text". */
    public static final String PROGRESS_SETTING = "evrivel.progress";

    public UADownloadNotify downloadNotify;
    public ScreenShotObserver screenShotObserver;
    /** Paths the engine received through nativeScreenShotEvent, oldest first. */
    public final List<String> screenShotEvents = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadNotify = new EngineDownloadNotify(this);
        screenShotObserver = new ScreenShotObserver(this, new Handler(Looper.getMainLooper()), this, Build.MODEL);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenShotObserver);
        screenShotObserver.registerLifecycleCallbacks(getApplication());
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(screenShotObserver);
        downloadNotify.CloseNotify();
        super.onDestroy();
    }

    public void nativeScreenShotEvent(String path) {
        Log.i("GameActivity", "nativeScreenShotEvent: " + path);
        screenShotEvents.add(path);
    }

    /** The engine's progress natives, answered from the progress setting. */
    static class EngineDownloadNotify extends UADownloadNotify {
        EngineDownloadNotify(GameActivity activity) {
            super(activity);
        }

        @Override
        public String nativeGetDolphinProgressInfo() {
            return System.getProperty(PROGRESS_SETTING, "");
        }

        @Override
        public String nativeGetPufferProgressInfo() {
            return System.getProperty(PROGRESS_SETTING, "");
        }
    }
}
