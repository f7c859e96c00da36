/*
 * Watches media changes and decides whether the newest image in external storage looks like a
 * fresh screenshot, reporting its path to the hosting GameActivity through nativeScreenShotEvent.
 * The two-argument onChange drops events under two seconds apart, queries the image store
 * newest-first and reads only the first row. The path must contain one of the KEYWORDS and must
 * not lie under /DCIM/Camera/. For a fixed list of device models the decision also depends on how
 * many seconds ago the image was added, while other models rely on lastScreenshotPath to suppress
 * repeats. A separate lifecycle callback, once registered on the Application, flips inBackground
 * by counting started activities.
 */
package norridor.geek.com.norridor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.evrivel.ue4.GameActivity;

public class ScreenShotObserver extends ContentObserver {
    /**
     * Host activity; each report casts it to GameActivity, and a null value makes both onChange
     * overloads do nothing.
     */
    private Activity activity;

    /**
     * Used only to reach the ContentResolver for the image query.
     */
    private Context context;

    /**
     * Path most recently reported; the generic branch and the pdem10 branch skip a row whose path
     * equals it, so one image is not reported twice through them.
     */
    private String lastScreenshotPath = "";

    /**
     * Compared in lower case against a fixed list of model strings to choose the timing rule;
     * toLowerCase is called on it inside the try block of the query.
     */
    private String deviceModel = "";

    /**
     * Written only by lifecycleCallbacks: true once no activity is started, false when the first
     * one starts.
     */
    private boolean inBackground = false;

    /**
     * Time in whole seconds of the last image query; -1 means none yet, which lets the first event
     * pass the two-second check.
     */
    private long lastEventTime = -1;

    /**
     * The handler goes to ContentObserver, which uses it to deliver the onChange calls.
     */
    public ScreenShotObserver(Activity activity, Handler handler, Context context, String deviceModel) {
        super(handler);
        this.activity = activity;
        this.context = context;
        this.deviceModel = deviceModel;
        Log.d("ScreenShotAndroid", "ScreenShotObserver :ScreenShotObserver ");
    }

    // screen shot folder keyword
    private static final String[] KEYWORDS = {
            "Screenshot", "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap", "snap", "截屏", "Pictures", "pictures"};

    // screen shot file name result keyword
    private static final boolean matchesScreenshotKeyword(String path) {
        // Any substring hit counts, so a path such as /storage/emulated/0/Pictures/x.png matches
        // through "pictures" even outside a screenshot folder.
        String lowerPath = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lowerPath.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    // get data keywords
    private static final String[] PROJECTION_COLUMNS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.Media.DATE_ADDED
    };

    // crate activity lifecycle
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Number of activities between onActivityStarted and onActivityStopped; the 0-to-1 and
        // 1-to-0 transitions mark entering the foreground and the background.
        private int startedCount = 0;

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;

            if (startedCount == 1) {
                // enter foreground
                inBackground = false;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;

            if (startedCount == 0) {
                // enter background
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * App Switching will listen
     */
    public void registerLifecycleCallbacks(Application application) {
        // Until this is called, startedCount stays 0 and inBackground keeps its initial false.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // call back listen media file change(main change take file)
    @Override
    public void onChange(boolean selfChange) {
        Log.d("image onChange  000", selfChange + ",");
        // Path-less notifications report an empty path straight away, with no debounce and no
        // query; the cast throws if the activity is not a GameActivity.
        if (activity != null){
            ((GameActivity) activity).nativeScreenShotEvent("");
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Whole seconds, the unit MediaStore uses for DATE_ADDED, so the image ages below are
        // plain subtractions.
        long curEventTime = System.currentTimeMillis() / 1000;
        Log.d("ScreenShotAndroid", "image onChange  111===" + uri + "===" + deviceModel + "===" + activity + "===" + lastEventTime + "===" + curEventTime);
        if (activity != null) {
            // Drops events less than two seconds after the previous query: with last 100 and now
            // 101 the gap is 1 and it returns, at now 102 it proceeds.
            if (lastEventTime != -1 && curEventTime - lastEventTime < 2) {
                return;
            }
            Log.d("ScreenShotAndroid", "image onChange  cc===" + uri + "===");
            Cursor cursor = null;
            try {
                // newest first
                String sortOrder = MediaStore.Images.ImageColumns.DATE_ADDED + " desc";
                // get copy(contentResolver) meadia file
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION_COLUMNS,
                        null,
                        null,
                        sortOrder
                );
                // The timestamp below is set right after the query, before the null and empty
                // checks, so even a query with no row starts a new two-second window.
                Log.d("ScreenShotAndroid", "image onChange  aa===" + uri + cursor + "===");
                // record time
                lastEventTime = curEventTime;

                // file null
                if (cursor == null) {
                    Log.d("ScreenShotAndroid", "Deviant logic");
                    return;
                }
                Log.d("ScreenShotAndroid", "image onChange  bb===" + uri + cursor + "===");
                // empty
                if (!cursor.moveToFirst()) {
                    Log.d("ScreenShotAndroid", "Cursor no data");
                    return;
                }
                // get each data colum
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
                int dateAddedIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                // get copy data column file
                String data = cursor.getString(dataIndex);
                // dateTaken is only logged; the decisions below use the path and dateAdded.
                long dateTaken = cursor.getLong(dateTakenIndex);

                long dateAdded = cursor.getLong(dateAddedIndex);

                Log.d("ScreenShotAndroid", "image onChange  222===" + lastScreenshotPath + "==" + data + "==" + System.currentTimeMillis() + "===" + (System.currentTimeMillis() / 1000 - dateAdded) + "==" + dateAdded);

                // Lowercased once so each equals check below compares against lowercase literals.
                String deviceModelLower = deviceModel.toLowerCase();

                /**
                 * If the device model is specified, use different judgment files.
                 */
                if ((matchesScreenshotKeyword(data) && !data.contains("/DCIM/Camera/")) && (TextUtils.equals(deviceModelLower, "24117rk2cc") || TextUtils.equals(deviceModelLower, "maa-an00") || TextUtils.equals(deviceModelLower, "pdem30") || TextUtils.equals(deviceModelLower, "v2304a") || TextUtils.equals(deviceModelLower, "pdem10") || TextUtils.equals(deviceModelLower, "nx669j") || TextUtils.equals(deviceModelLower, "pdym20") || TextUtils.equals(deviceModelLower, "pdvm00") || TextUtils.equals(deviceModelLower, "pcam00") || TextUtils.equals(deviceModelLower, "pegm00") || TextUtils.equals(deviceModelLower, "pdhm00") || TextUtils.equals(deviceModelLower, "pcam10") || TextUtils.equals(deviceModelLower, "pbcm10") || TextUtils.equals(deviceModelLower, "padm00") || TextUtils.equals(deviceModelLower, "pacm00") || TextUtils.equals(deviceModelLower, "pegm00"))) {
                    // Listed models: pdem10 with a path not yet reported fires once its image is
                    // more than 6 seconds old; otherwise the age must exceed 7 seconds to fire,
                    // and a younger image is only logged. With dateAdded 100 and now 108 the age
                    // is 8 and the event fires; at now 105 it is only logged.
                    Log.d("ScreenShotAndroid", data + " ss " + dateTaken + "=====" + dateAdded);
                    if (TextUtils.equals(deviceModelLower, "pdem10") && !TextUtils.equals(lastScreenshotPath, data)) {
                        // Prevent multiple callbacks of screenshot events
                        if (System.currentTimeMillis() / 1000 - dateAdded > 6) {
                            // Recording the path first stops a later notification for the same
                            // file from firing this branch again.
                            lastScreenshotPath = data;
                            ((GameActivity) activity).nativeScreenShotEvent(data);
                        }
                    } else if (!(System.currentTimeMillis() / 1000 - dateAdded > 7)) {
                        Log.d("ScreenShotAndroid", data + "tt====not screenshot event : " + dateTaken + "====" + dateAdded);
                    } else {
                        // judgesevere whether screen shot
                        // check time(The screenshot time is 7 seconds forward)
                        lastScreenshotPath = data;
                        ((GameActivity) activity).nativeScreenShotEvent(data);
                    }
                } else if ((matchesScreenshotKeyword(data) && !data.contains("/DCIM/Camera/")) && !TextUtils.equals(lastScreenshotPath, data)) {
                    // judgesevere whether screen shot
                    Log.d("ScreenShotAndroid", data + "qq  " + dateTaken + "=====" + dateAdded);
                    // Models outside the list skip the age check; only the path comparison stops
                    // the same newest image from firing on every later notification.
                    lastScreenshotPath = data;
                    ((GameActivity) activity).nativeScreenShotEvent(data);
                } else {
                    // Reached for paths with no keyword, paths under /DCIM/Camera/ (a
                    // case-sensitive test), or a repeated path on an unlisted model.
                    Log.d("ScreenShotAndroid", data + "ww====not screenshot event : " + dateTaken + "====" + dateAdded);
                }
            } catch (Exception e) {
                // Any failure, including a ClassCastException from the cast or a null path
                // reaching toLowerCase, is printed and swallowed; lastEventTime may already be
                // updated.
                e.printStackTrace();
            } finally {
                // Closes the cursor on every exit, including the early returns for a null or empty
                // result.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
