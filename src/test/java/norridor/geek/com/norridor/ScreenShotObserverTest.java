/*
 * Starts the game activity with Robolectric's media provider registered under the MediaStore
 * authority. It then inserts image rows into external images and checks which paths the activity
 * records in screenShotEvents: a screenshot path once, a camera photo not at all.
 */
package norridor.geek.com.norridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.evrivel.ue4.GameActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotObserverTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        // Registered before the activity is set up, so later inserts through its resolver reach
        // this provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private void addImage(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Idling the main looper runs anything the insert queued there before the test checks the
        // events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newScreenshotReachesTheEngine() {
        String path = "/storage/emulated/0/Pictures/Screenshots/Screenshot_20240101-120000.png";
        addImage(path);
        assertEquals(Collections.singletonList(path), activity.screenShotEvents);
    }

    @Test
    public void cameraPhotoIsNotReported() {
        addImage("/storage/emulated/0/DCIM/Camera/IMG_20240101_120000.jpg");
        // A photo under DCIM/Camera with an IMG_ name must leave the events empty.
        assertTrue(activity.screenShotEvents.isEmpty());
    }
}
