/*
 * Lists the languages the app offers, each with a language code, a country code, a display name
 * and an optional script tag. Entries are looked up by ordinal or by country.
 */
package model

import java.util.Locale

enum class AppLanguage(
    val language: String,
    val country: String,
    val detail: String,
    val script: String = ""
) {
    US("en", "US", "English US"),
    UK("en", "GB", "English UK"),
    AU("en", "AU", "English AU"),
    JP("ja", "JP", "日本語"),
    ZH_CN("zh", "CN", "简体中文", "Hans"),
    ZH_TW("zh", "TW", "繁体中文", "Hant"),
    KO("ko", "KR", "한국어"),
    VI("vi", "VN", "Tiếng Việt"),
    PT("pt", "PT", "Português"),
    IN("hi", "IN", "हिन्दी"),
    RU("ru", "RU", "русский язык"),
    ES("es", "ES", "Español"),
    FR("fr", "FR", "Francais"),
    DE("de", "DE", "Deutsch"),
    TR("tr", "TR", "Türkçe"),
    MS("ms", "MY", "Bahasa Melayu"),
    TH("th", "TH", "ไทย"),
    ID("id", "ID", "Bahasa Indonesia");

    /**
     * Built from language and country only, so the script tag does not change the resulting
     * Locale.
     */
    val locale get() = Locale(language, country)
    val languageCode get() = language
    val countryCode get() = country

    companion object {
        /**
         * Matches by substring, so the first entry whose country contains the argument wins. For
         * example "GB" gives UK and "en", and "N" hits CN first and gives "zh". No match falls
         * back to the first entry's "en".
         */
        fun getLanguage(country: String): String {
            return values().filter { e ->
                e.country.contains(country)
            }.takeIf { it.isNotEmpty() }?.get(0)?.language ?: values()[0].language
        }

        // A stored index outside the entries (e.g. -1, nothing chosen yet) gives US.
        fun fromIndex(index: Int) = values().getOrElse(index) { US }
    }
}
