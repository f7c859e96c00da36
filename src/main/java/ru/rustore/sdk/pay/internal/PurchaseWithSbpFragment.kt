/*
 * Shows the product header of an SBP purchase-binding screen, rendering the view states published
 * by a view model built from the binding and purchase ids passed as fragment arguments.
 * onViewCreated looks up the views, then subscribes to the state stream and fills the image,
 * title, subtitle, logo and user block. The subscription is disposed in onDestroyView, so later
 * states no longer reach the destroyed layout. Arguments are read through a helper that picks the
 * typed Bundle API on newer Android versions.
 */
package ru.rustore.sdk.pay.internal

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import ru.rustore.sdk.pay.R
import ru.rustore.sdk.pay.model.PurchaseId
import ru.rustore.sdk.reactive.core.Disposable
import ru.rustore.sdk.reactive.observable.subscribe
import java.io.Serializable

internal class PurchaseWithSbpFragment : Fragment(R.layout.sdk_pay_purchase_with_sbp_binding_fragment) {

    companion object {

        const val DEFAULT_ZERO = 0
    }

    /**
     * The factory runs lazily on first access, which happens in onViewCreated. A missing or
     * wrongly typed argument throws IllegalArgumentException. Only the raw value of the BindingId
     * is passed on, while the PurchaseId is passed whole.
     */
    private val viewModel by viewModels<PurchaseBindingViewModel> {
        PurchaseBindingViewModelFactory(
            (
                requireArguments().serializableArgument<BindingId>(key = "bindingId")
                    ?: throw IllegalArgumentException("Required value was null.")
                ).value,
            requireArguments().serializableArgument<PurchaseId>(key = "purchaseId")
                ?: throw IllegalArgumentException("Required value was null.")
        )
    }

    /**
     * Kept so that onDestroyView can stop the state subscription started in onViewCreated.
     */
    private var subscription: Disposable? = null

    /**
     * These are nullable because they are assigned only in onViewCreated, and every use goes
     * through a safe call.
     */
    private var productImage: ImageView? = null
    private var productTitle: TextView? = null
    private var productSubtitle: TextView? = null
    private var rustoreLogo: ImageView? = null
    private var userInfo: LinearLayout? = null
    private var userName: TextView? = null
    private var userAvatar: ImageView? = null

    override fun onDestroyView() {
        super.onDestroyView()
        subscription?.dispose()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        productImage = view.findViewById(R.id.product_image)
        productTitle = view.findViewById(R.id.product_title)
        productSubtitle = view.findViewById(R.id.product_subtitle)
        rustoreLogo = view.findViewById(R.id.sdk_pay_rustore_logo)
        userInfo = view.findViewById(R.id.user_info)
        // Name and avatar are searched inside the user info block, so both stay null if that block
        // is not found.
        userName = userInfo?.findViewById(R.id.user_name)
        userAvatar = userInfo?.findViewById(R.id.user_avatar)

        subscription = viewModel.stateObservable.observe()
            .subscribe { state ->
                when (state) {
                    is PurchaseViewState.ApplicationPurchaseState -> {
                        // For an application purchase, the logo is always shown and the subtitle
                        // is the fixed application text.
                        rustoreLogo?.visibility = View.VISIBLE
                        val details = state.purchase.applicationInfo
                        productImage?.loadRoundedImage(
                            imageUrl = details.icon.value,
                            placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                            cornerRadius = resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius),
                        )
                        productTitle?.text = details.productTitle.value
                        productSubtitle?.text = this.getString(R.string.sdk_pay_application_purchase_subtitle)
                    }

                    is PurchaseViewState.ProductPurchaseState -> {
                        // The logo is hidden only when the state's isSbpOnlyFeatureEnabled flag is
                        // true.
                        rustoreLogo?.visibility =
                            if (state.isSbpOnlyFeatureEnabled) View.GONE else View.VISIBLE
                        // Without details, only the logo is updated. The return leaves just this
                        // lambda call, so the subscription keeps receiving states.
                        val purchaseDetails = state.purchase.details ?: return@subscribe
                        val user = state.user
                        productImage?.loadRoundedImage(
                            imageUrl = purchaseDetails.icon.value,
                            placeholder = R.drawable.sdk_pay_ic_product_image_placeholder,
                            cornerRadius = resources.getDimension(R.dimen.sdk_pay_bottom_sheet_image_product_radius),
                        )
                        productTitle?.text = purchaseDetails.title.value
                        // Subscriptions get the subscription subtitle; product and consumable
                        // details share the product subtitle.
                        productSubtitle?.text = when (purchaseDetails) {
                            is PurchaseDetails.Subscription ->
                                this.getString(R.string.sdk_pay_subscription_purchase_subtitle)

                            is PurchaseDetails.ProductDetails, is ConsumableDetails ->
                                this.getString(R.string.sdk_pay_product_purchase_subtitle)
                        }
                        // With a user, the block shows the name and, when an avatar path exists,
                        // loads the avatar; with no user, the whole block is hidden.
                        if (user != null) {
                            userName?.text = user.displayName
                            user.avatarPath?.let { avatarPath ->
                                userAvatar?.loadRoundedImage(
                                    imageUrl = avatarPath.value,
                                    placeholder = R.drawable.sdk_pay_no_user_avatar,
                                )
                            }
                            userInfo?.visibility = View.VISIBLE
                        } else {
                            userInfo?.visibility = View.GONE
                        }
                    }

                    else -> Unit
                }
            }
    }
}

// Reads a Serializable argument, using the typed API on Android 13 and later
private inline fun <reified T : Serializable> Bundle.serializableArgument(key: String): T? =
    if (Build.VERSION.SDK_INT >= 33) {
        getSerializable(key, T::class.java)
    } else {
        // The as? cast makes a value of another type come back as null rather than throwing, so
        // callers see it the same as a missing argument.
        getSerializable(key) as? T
    }
