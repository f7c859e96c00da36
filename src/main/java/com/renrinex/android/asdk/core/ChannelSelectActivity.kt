/*
 * Shows a product card (logo, name and price) above a grid of payment channels, and reports the
 * user's choice through the static channelSelectCallback. The product and the channel list arrive
 * as JSON strings in the "key_product" and "key_channels" extras. onCreate decodes them and fills
 * PayChannelAdapter, then calls updateLayout, which sizes the card for the current orientation,
 * shows the product and binds the buttons. The callback receives the selected position when the
 * user pays, or -1 when the dialog is closed or the data is unusable.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.utils.GlideLoader
import com.renrinex.android.asdk.core.utils.JsonUtil
import com.renrinex.android.asdk.core.utils.StatusBarUtil
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.decodeFromString

class ChannelSelectActivity : Activity() {


    companion object {
        /**
         * Assigned in onCreate, but only after the isClosed check passes.
         */
        var activityInstance: ChannelSelectActivity? = null
        /**
         * Receives the selected channel position, or -1 on close or unusable data. While it is
         * null, results are dropped.
         */
        var channelSelectCallback: ((payChannel: Int) -> Unit)? = null
        /**
         * When true, a newly created instance finishes in onCreate before inflating anything. This
         * class only reads it.
         */
        var isClosed = false
        internal val logger = LoggerFactory.getLogger("ChannelSelectActivityLog")

        /**
         * Only reports -1; it does not finish the activity itself.
         */
        fun onCloseClick(view: View) {
            logger.debug("click close channel dialog.")
            channelSelectCallback?.invoke(-1)
        }

        fun findCloseButton(activity: ChannelSelectActivity): View {
            return activity.findViewById(R.id.a)
        }

        fun onPayClick(activity: ChannelSelectActivity, view: View) {
            // Falls back to position 0 when no PayChannelAdapter is attached, so a tap still
            // reports the first channel.
            val selectPosition = (activity.channelList.adapter as? PayChannelAdapter)?.selectedPosition ?: 0
            logger.debug("点击pay now, 选中的位置是: $selectPosition")
            channelSelectCallback?.invoke(selectPosition)
        }

        fun findChannelList(activity: ChannelSelectActivity): RecyclerView {
            return activity.findViewById(R.id.h)
        }

        fun findRootView(activity: ChannelSelectActivity): View {
            return activity.findViewById(R.id.i)
        }

        fun findLogoView(activity: ChannelSelectActivity): ImageView {
            return activity.findViewById(R.id.e)
        }

        fun findPayButton(activity: ChannelSelectActivity): TextView {
            return activity.findViewById(R.id.d)
        }

        fun findNameView(activity: ChannelSelectActivity): TextView {
            return activity.findViewById(R.id.f)
        }

        fun findPriceView(activity: ChannelSelectActivity): TextView {
            return activity.findViewById(R.id.g)
        }
    }

    private var product: Product? = null
    /**
     * Each lookup runs on first access and caches its view, so none of them may be read before
     * setContentView in onCreate.
     */
    private val rootView by lazy { findRootView(this@ChannelSelectActivity) }
    private val closeButton by lazy { findCloseButton(this@ChannelSelectActivity) }
    private val logoView by lazy { findLogoView(this@ChannelSelectActivity) }
    private val nameView by lazy { findNameView(this@ChannelSelectActivity) }
    private val priceView by lazy { findPriceView(this@ChannelSelectActivity) }
    private val channelList by lazy { findChannelList(this@ChannelSelectActivity) }
    private val payButton by lazy { findPayButton(this@ChannelSelectActivity) }
    private val channels = ArrayList<PayChannelInfo>()
    /**
     * Recomputed from display width versus height on every layout pass. It drives the margins, the
     * pay button width and the grid span.
     */
    private var isLandscape = true

    /**
     * Not calling super keeps the back key from closing the dialog, so the user must leave through
     * close or pay.
     */
    override fun onBackPressed() {
        logger.debug("onBackPressed")
    }

    /**
     * Reapplies the orientation-dependent layout. updateLayout also rebinds the click listeners,
     * which replaces the earlier ones.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        logger.debug("onConfigurationChanged")
        updateLayout()
    }

    private fun bindClicks() {
        closeButton.setOnClickListener { onCloseClick(it) }
        payButton.setOnClickListener { onPayClick(this, it) }
    }

    /**
     * Requires product to be set, because it is dereferenced with !! below. onCreate calls this
     * method only after checking for that.
     */
    private fun updateLayout() {
        val width = windowManager.defaultDisplay.width
        val height = windowManager.defaultDisplay.height
        logger.debug("width: $width, height: $height")
        // Orientation comes from the display size rather than from newConfig. A square display,
        // where width equals height, is therefore treated as portrait.
        isLandscape = width > height
        // The cast assumes the root view's parent is a FrameLayout; any other parent type throws
        // ClassCastException.
        val layoutParams = rootView.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        if (isLandscape) {
            // At density 2.0 on a 1080-pixel-tall display, the side margins are 45 × 2 + 0.5 =
            // 90.5, truncated to 90 px, and the top margin is 1080 × 0.15 = 162 px.
            layoutParams.setMargins(
                (45f * resources.displayMetrics.density + 0.5f).toInt(),
                (windowManager.defaultDisplay.height * 0.15).toInt(),
                (45f * resources.displayMetrics.density + 0.5f).toInt(),
                0
            )
            val buttonLayoutParams = payButton.layoutParams
            // For example, 328dp at density 2.0 gives 328 × 2 + 0.5 = 656.5, truncated to 656 px.
            buttonLayoutParams.width = (328f * resources.displayMetrics.density + 0.5f).toInt()
            payButton.layoutParams = buttonLayoutParams
        } else {
            layoutParams.setMargins(
                0,
                (windowManager.defaultDisplay.height * 0.15).toInt(),
                0,
                0
            )
            val buttonLayoutParams = payButton.layoutParams
            buttonLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            payButton.layoutParams = buttonLayoutParams
        }
        rootView.layoutParams = layoutParams
        channelList.run {
            // Three channels per row in landscape, one per row in portrait.
            layoutManager = GridLayoutManager(this@ChannelSelectActivity, when (isLandscape) {
                true -> 3
                false -> 1
            })
        }
        val productInfo = product
        val productName = productInfo!!.name
        val productSymbol = productInfo.symbol
        val productPrice = productInfo.price
        logger.info("ProductInfo: $productName, $productSymbol, $productPrice, logo:${productInfo.logo}")
        // The same drawable serves as the placeholder while loading and as the fallback when the
        // logo fails.
        GlideLoader.loadImage(
            this@ChannelSelectActivity,
            product!!.logo,
            logoView,
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.c).error(R.drawable.c)
        )
        nameView.text = productInfo.name
        // Symbol and price are joined with no separator, so "$" and "4.99" display as "$4.99".
        priceView.text = "${product!!.symbol}${product!!.price}"
        bindClicks()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        // Checked before activityInstance is assigned and before setContentView, so a closed flow
        // never shows the dialog.
        if (true == isClosed) {
            finish()
            return
        }
        activityInstance = this@ChannelSelectActivity
        setContentView(R.layout.b)

        val width = windowManager.defaultDisplay.width
        val height = windowManager.defaultDisplay.height
        logger.debug("width: $width, height: $height")
        isLandscape = width > height

        val productStr = intent.getStringExtra("key_product") ?: ""
        val payChannelInfosStr = intent.getStringExtra("key_channels") ?: ""
        logger.debug("productStr: $productStr, payChannelInfosStr: $payChannelInfosStr")
        // The nullable serializer turns a JSON null into a null product instead of an exception.
        product = JsonUtil.json.decodeFromString(Product.serializer().nullable, productStr)
        val payChannelInfos: ArrayList<PayChannelInfo>? =
            JsonUtil.json.decodeFromString<ArrayList<PayChannelInfo>>(payChannelInfosStr)
        logger.debug("product: ${product?.id}, payChannelInfos: ${payChannelInfos?.size}")
        // Unusable data reports -1 and finishes before updateLayout. As a result, the layout code
        // never runs without a product and at least one channel.
        if (product == null || payChannelInfos.isNullOrEmpty()) {
            logger.info("select activity data is error, ${product == null}, ${payChannelInfos.isNullOrEmpty()}")
            channelSelectCallback?.invoke(-1)
            finish()
            return
        } else {
            channels.clear()
            channels.addAll(payChannelInfos)
            // The adapter is attached before updateLayout so that onPayClick can read its selected
            // position.
            channelList.adapter = PayChannelAdapter(channels)
        }

        updateLayout()
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        StatusBarUtil.setTransparentStatusBar(this@ChannelSelectActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logger.debug("onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        logger.debug("onPause")
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume")
    }
}
