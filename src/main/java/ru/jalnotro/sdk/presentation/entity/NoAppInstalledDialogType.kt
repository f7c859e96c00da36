package ru.jalnotro.sdk.presentation.entity

import ru.jalnotro.sdk.R

/**
 * Shown when the JalnoTro app is missing; OK opens the store page to install it.
 */
internal class NoAppInstalledDialogType : DialogType(
    text = StringProvider.Res(R.string.jalnotro_sdk_no_app_installed_text),
    okButton = StringProvider.Res(R.string.jalnotro_sdk_no_app_installed_ok),
    doOkAction = NoAppInstalledOpenLink,
    title = StringProvider.Res(R.string.jalnotro_sdk_no_app_installed_title),
    cancelButton = StringProvider.Res(R.string.jalnotro_sdk_cancel),
)
