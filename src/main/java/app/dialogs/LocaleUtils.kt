/*
 * Reads the system locale and maps a Locale to an index into AppLanguage.values(), matching first
 * on language and then on country or script.
 */
package app.dialogs

import android.content.res.Resources
import android.os.Build
import model.AppLanguage
import java.util.Locale

abstract class LocaleUtils {
	companion object {
		fun getSystemLocale(): Locale {
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Resources.getSystem().configuration.locales.get(0)
			} else {
				@Suppress("DEPRECATION")
				Resources.getSystem().configuration.locale
			}
		}

		/**
		 * （Localeから）アプリ内で使う言語を特定する。
		 * 特定できない場合で、登録されている情報があればデフォルト言語を返す。
		 * 特定できない場合でかつ登録されている情報もない場合は英語を返す。
		 */
		fun findRegionIndex(locale: Locale): Int {
			val languages = AppLanguage.values()

			// 言語 (e.g. en) で判定
			val languageMatches = ArrayList<AppLanguage>()
			for (language in languages) {
				if (language.language == locale.language) {
					languageMatches += language
				}
			}

			// For ZH_TW's language the last language match is the default, for any other the
			// first; a later country or nonblank script match overrides it.
			val defaultMatches = if (locale.language == AppLanguage.ZH_TW.language) {
				languageMatches.lastOrNull()
			} else {
				languageMatches.firstOrNull()
			}
			var lang = defaultMatches?.country

			// 言語+国 (e.g. en-rUS) で判定
			var languageCountryMatch: AppLanguage? = null
			for (language in languageMatches) {
				if (language.country == locale.country || locale.script != null && !locale.script.isBlank() && language.script == locale.script) {
					languageCountryMatch = language
					break
				}
			}
			if (languageCountryMatch != null) {
				lang = languageCountryMatch.country
			}
			// Returns the index of the first entry with the chosen country, which equals its
			// ordinal; with no such entry it falls back to US's ordinal.
			for (i in languages.indices) {
				val language = languages[i]
				if (language.country == lang) {
					return i
				}
			}
			return AppLanguage.US.ordinal
		}
	}
}
