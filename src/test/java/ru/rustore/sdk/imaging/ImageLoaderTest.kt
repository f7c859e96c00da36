/*
 * Loads images into an ImageView through the load extension from a JalnotroServer, and checks the
 * plain result, the crossfade and the error drawable. setUp clears ImageLoaderComponent.instance,
 * builds an activity that shows the view and attaches RuStorePayContentProvider, which creates the
 * loader. Each test then calls load with a URL on the server and awaits the drawable the view ends
 * up with. tearDown closes the server.
 */
package ru.rustore.sdk.imaging

import android.app.Activity
import android.content.pm.ProviderInfo
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.widget.ImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.jalnotro.sdk.JalnotroStandIns.Companion.await
import ru.jalnotro.server.JalnotroServer
import ru.rustore.sdk.imaging.internal.ImageLoaderComponent
import ru.rustore.sdk.pay.RuStorePayContentProvider

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {

    private val server = JalnotroServer()
    private lateinit var imageView: ImageView

    @Before
    fun setUp() {
        // Clearing the instance first keeps a loader from an earlier test from carrying over into
        // this one.
        ImageLoaderComponent.instance = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        imageView = ImageView(activity)
        activity.setContentView(imageView)
        // the loader is created as the app starts, by the pay SDK's provider
        RuStorePayContentProvider().attachInfo(activity, ProviderInfo())
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun imageFromServerIsShown() {
        // The ColorDrawable placeholder is shown first, and the safe cast below keeps await
        // waiting while it is still in the view.
        imageView.load("${server.baseUrl}/images/gems_100.png") { placeholder(ColorDrawable()) }

        val shown = await { imageView.drawable as? BitmapDrawable }
        // 16 is the served image's width, which shows the decoded bitmap reached the view.
        assertEquals(16, shown.bitmap.width)
    }

    @Test
    fun crossfadeRunsFromThePlaceholderToTheImage() {
        val placeholder = ColorDrawable()

        imageView.load("${server.baseUrl}/images/gems_100.png") { placeholder(placeholder); crossfade(true) }

        // With crossfade the view gets a TransitionDrawable whose layer 0 is the very placeholder
        // instance and layer 1 the loaded bitmap.
        val shown = await { imageView.drawable as? TransitionDrawable }
        assertSame(placeholder, shown.getDrawable(0))
        assertEquals(16, (shown.getDrawable(1) as BitmapDrawable).bitmap.width)
    }

    @Test
    fun missingImageShowsErrorDrawable() {
        val error = ColorDrawable()

        // The server has no such image, so the view must end on the error drawable; assertSame
        // checks that it is the same instance.
        imageView.load("${server.baseUrl}/images/missing.png") { error(error) }

        assertSame(error, await { imageView.drawable })
    }
}
