/*
 * Converts a Locale to its BCP 47 language tag; for example, Locale.US gives "en-US".
 */
package com.renrinex.android.asdk.core.manager;

import java.util.Locale;

public abstract class LanguageTagUtils {

    public static String getLanguageTag(Locale locale) {
        String languageTag = locale.toLanguageTag();
        return languageTag;
    }
}
