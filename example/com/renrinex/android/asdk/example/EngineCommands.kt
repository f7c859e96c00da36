/*
 * Turns engine command words into calls on the game activity's download-notification natives, the
 * engine's notification builder, a media-store insert and a crash report handler, then reports
 * what came out through the host. The host's run hands a command here when the hub handler
 * declines it, and a false return passes it on to the store and page handlers. The constructor
 * registers the media provider, which every later screenshot insert needs. Notification state is
 * read back from the shadowed NotificationManager after pumping the main looper.
 */
package com.renrinex.android.asdk.example

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.provider.MediaStore
import com.android.providers.media.MediaProvider
import com.evrivel.ue4.GameActivity
import com.evrivel.unreal.NotificationBuilderFactory
import com.yandex.metrica.impl.ac.CrashpadServiceHelper
import com.yandex.metrica.impl.crash.CrashReport
import com.yandex.metrica.impl.crash.CrashReportUploader
import com.yandex.metrica.impl.crash.ReportHandler
import com.yandex.metrica.impl.crash.ReportStorage
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The engine's part (jobs I, K): the game activity is the engine's stand-in, whose download progress
 * natives answer from -Devrivel.progress="<percent>;<text>"; the media store and the metrics
 * library's crash storage are stand-ins too.
 */
class EngineCommands(private val host: Host) {
    /**
     * A getter, so each access asks the host's current Application rather than keeping one
     * manager.
     */
    private val notifications get() = host.app.getSystemService(NotificationManager::class.java)
    private val crashDir get() = File(host.app.cacheDir, "crashes")

    init {
        // Registers MediaProvider under MediaStore.AUTHORITY once per instance, so the screenshot
        // command's insert has a provider to reach.
        Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
    }

    /** The game's activity as the host started it (a tap on the notification starts another). */
    private fun game(): GameActivity = host.game as GameActivity

    /**
     * Returns false only for an unrecognised first word, so the host can try its next handler.
     */
    fun run(args: List<String>): Boolean {
        // Every word after the command, e.g. "download-show Getting ready" gives "Getting ready".
        val rest = args.drop(1).joinToString(" ")
        when (args[0]) {
            "download-show" -> {
                game().downloadNotify.ShowNotifyProgress(rest, 0)
                host.pump(1500)
                showNotifications()
            }
            "download-update" -> {
                // "download-update 40 Level pack" gives percent 40 and text "Level pack"; a
                // non-numeric percent throws NumberFormatException.
                game().downloadNotify.UpdateNotifyProgress(args[1].toInt(), args.drop(2).joinToString(" "))
                showNotifications()
            }
            "download-close" -> {
                game().downloadNotify.CloseNotify()
                host.pump(300)
                showNotifications()
            }
            "download-tap" -> {
                // With no notification it reports "none to tap" yet returns true, since the
                // command itself was recognised.
                val shown = shadowOf(notifications).allNotifications.firstOrNull()
                    ?: return true.also { host.report("notification", "none to tap") }
                shown.contentIntent.send()
                host.pump(300)
            }
            // the engine builds a notification on its channel: notify-builder <channelId> <title>
            "notify-builder" -> {
                // A missing channel id becomes an empty string.
                val notification = NotificationBuilderFactory.createBuilder(game(), args.getOrNull(1) ?: "")
                    .setContentTitle(args.drop(2).joinToString(" ")).setSmallIcon(android.R.drawable.stat_sys_download_done).build()
                host.report("notify-builder", "channel ${notification.channelId} title ${notification.extras.getCharSequence(Notification.EXTRA_TITLE)}")
            }
            "launch-app" -> {
                game().downloadNotify.LaunchApp(rest)
                host.pump(300)
            }
            "screenshot" -> {
                val game = game()
                val values = ContentValues()
                values.put(MediaStore.Images.ImageColumns.DATA, rest)
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
                host.app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                host.pump(300)
                // Read after the pump, so work the insert posted to the main looper has had time
                // to run.
                host.report("screenshot events", game.screenShotEvents.toString())
            }
            "crash-send", "crash-discard" -> {
                // Writes a file named after the report before the handler runs, so that name
                // exists in the directory the storage is given.
                crashDir.mkdirs()
                File(crashDir, rest).writeText("crash dump $rest")
                val handler: ReportHandler = CrashReportUploader(ReportStorage(crashDir))
                if (args[0] == "crash-send") handler.sendReport(CrashReport(rest)) else handler.discardReport(CrashReport(rest))
                host.report("crash files handled", CrashpadServiceHelper.handledFiles.toString())
            }
            else -> return false
        }
        return true
    }

    private fun showNotifications() {
        val shown = shadowOf(notifications).allNotifications
        if (shown.isEmpty()) host.report("notification", "none")
        for (n in shown) {
            // getInt yields 0 when no progress was set; a missing text prints as empty.
            host.report("notification", "${n.extras.getCharSequence(Notification.EXTRA_TITLE)} " +
                "${n.extras.getInt(Notification.EXTRA_PROGRESS)}% ${n.extras.getCharSequence(Notification.EXTRA_TEXT) ?: ""}")
        }
    }
}
