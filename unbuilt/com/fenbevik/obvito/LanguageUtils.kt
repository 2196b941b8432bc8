/*
 * Maps a Locale to an index in Languages, falling back to US. It also reads the device's primary
 * system locale.
 */
package com.fenbevik.obvito

import android.content.res.Resources
import android.os.Build
import java.util.Locale

fun getIndexOfDefaultLanguage(locale: Locale): Int {
    // The first Languages entry whose language matches gives the starting country.
    var defaultCountry: String? = Languages.values().filter { e ->
        e.language == locale.language
    }.firstOrNull()?.country


    // For locales that share ZH_TW's language, the last matching entry is used instead.
    if (locale.language == Languages.ZH_TW.language) {
        defaultCountry = Languages.values().filter { e ->
            e.language == locale.language
        }.lastOrNull()?.country
    }

    // A matching entry whose country equals the locale's country, or whose script equals a
    // non-blank locale script, overrides that choice.
    Languages.values().filter { e ->
        e.language == locale.language
    }.firstOrNull { e ->
        (e.country == locale.country || !locale.script.isNullOrBlank() && e.script == locale.script)
    }?.let {
        defaultCountry = it.country
    }

    // If no entry has the chosen country, or the country is null, -1 falls back to US.ordinal.
    return Languages.values().indexOfFirst { e ->
        e.country == defaultCountry
    }.takeIf { it != -1 } ?: Languages.US.ordinal

}

fun getSystemLocale(): Locale {
    // API 24 and later use the first locale in the list. Older versions read the single locale
    // field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Resources.getSystem().configuration.locales[0]
    } else {
        Resources.getSystem().configuration.locale
    }
}
