/*
 * Robolectric tests for the download-notification helper held by GameActivity. The first test
 * checks that progress and text set through a system property appear in a notification, that an
 * update changes them, that a tap reopens GameActivity and that closing removes the notification.
 * Another test starts a different app's launcher activity, and the last drives a notify-builder
 * command through Host.
 */
package com.evrivel.ue4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UADownloadNotifyTest {
    /**
     * Id under which the test expects the download notification to be posted.
     */
    private static final int ID = 20231030;

    @After
    public void clearProgress() {
        // System properties are JVM-wide, so the progress value is cleared to keep it out of later
        // tests.
        System.clearProperty(GameActivity.PROGRESS_SETTING);
    }

    @Test
    public void showUpdateTapAndCloseTheDownloadNotification() throws Exception {
        // Percent and text separated by ';', expected below as progress 30 and text "Downloading".
        System.setProperty(GameActivity.PROGRESS_SETTING, "30;Downloading");
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));

        activity.downloadNotify.ShowNotifyProgress("Game download", 0);
        // the poller posts what the engine reports
        Notification shown = null;
        // Polls up to 250 times at 20 ms, about 5 s in total, since the notification appears
        // asynchronously.
        for (int i = 0; i < 250 && shown == null; i++) {
            Thread.sleep(20);
            shown = notifications.getNotification(ID);
        }
        assertNotNull(shown);
        System.setProperty(GameActivity.PROGRESS_SETTING, "");
        assertEquals("Game download", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(30, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Downloading", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        activity.downloadNotify.UpdateNotifyProgress(40, "text");
        // Read without polling: the update is expected to be posted before UpdateNotifyProgress
        // returns.
        Notification updated = notifications.getNotification(ID);
        assertEquals(40, updated.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("text", updated.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // tapping opens the game activity
        updated.contentIntent.send();
        Intent tapped = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), tapped.getComponent().getClassName());

        activity.downloadNotify.CloseNotify();
        // Waits at most 5000 ms for the update thread to end after CloseNotify, then expects the
        // notification to be gone.
        activity.downloadNotify.mUIUpdateThread.join(5000);
        assertNull(notifications.getNotification(ID));
    }

    @Test
    public void launchAppStartsTheInstalledPackage() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ComponentName main = new ComponentName("com.example.other", "com.example.other.MainActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter makes the activity findable as the package's launch entry, which
        // LaunchApp is expected to start.
        packages.addIntentFilterForActivity(main, launcher);

        activity.downloadNotify.LaunchApp("com.example.other");

        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void notifyBuilderBuildsOnTheGivenChannel() {
        // The line callback is a Kotlin function, so from Java it has to return
        // kotlin.Unit.INSTANCE.
        com.renrinex.android.asdk.example.Host host = new com.renrinex.android.asdk.example.Host(line -> kotlin.Unit.INSTANCE);
        host.run("notify-builder downloads Game update");
        assertEquals("[notify-builder: channel downloads title Game update]", host.getResults().toString());
    }
}
