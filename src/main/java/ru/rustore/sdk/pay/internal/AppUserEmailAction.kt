package ru.rustore.sdk.pay.internal

import androidx.core.os.bundleOf

import ru.rustore.sdk.pay.model.AppUserEmail

/**
 * Действие при регистрации email пользователя для покупки.
 *
 * @property host [PaySheetPresenter] Хранитель состояния шторки оплаты.
 * @property email [AppUserEmail] Почта пользователя.
 */
internal class AppUserEmailAction(
    private val host: PaySheetPresenter,
    private val email: AppUserEmail,
) : (Unit) -> Unit {

    /**
     * The Unit argument is ignored, and every call opens a new email screen.
     */
    override fun invoke(paysheetState: Unit) {
        val router = host.router
        val navigator = router.navigator
        val fragment = AppUserEmailFragment().apply {
            // The fragment receives the email under the "emailValue" key.
            arguments = bundleOf(
                "emailValue" to email.value,
            )
        }

        navigator.navigate(fragment, ShowFragmentAction(navigator, fragment))
    }
}
