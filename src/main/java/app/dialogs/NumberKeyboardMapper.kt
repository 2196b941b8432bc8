/*
 * Holds two lookups in a companion: one maps each AppLanguage to an integer index, and the other
 * maps an index to a KeyboardType.
 */
package app.dialogs

import model.AppLanguage
import model.KeyboardType

abstract class NumberKeyboardMapper {
    companion object {
        /**
         * With no else branch, this when must name every AppLanguage value to compile. Several
         * languages share an index, e.g. US, UK and AU all give 2.
         */
        fun getCurrencySettingIndex(country: AppLanguage): Int = when (country) {
            AppLanguage.US, AppLanguage.UK, AppLanguage.AU -> 2
            AppLanguage.JP -> 0
            AppLanguage.ZH_CN -> 1
            AppLanguage.ZH_TW -> 6
            AppLanguage.KO -> 3
            AppLanguage.VI -> 4
            AppLanguage.PT -> 5
            AppLanguage.IN -> 8
            AppLanguage.RU -> 9
            AppLanguage.ES, AppLanguage.FR, AppLanguage.DE -> 7
            AppLanguage.TR -> 14
            AppLanguage.MS -> 15
            AppLanguage.TH -> 16
            AppLanguage.ID -> 17
        }

        fun getKeyboardType(index: Int): KeyboardType = when (index) {
            // The listed indices give NOT_NUMBER_DECIMAL, and any other index, negatives included,
            // gives NUMBER_DECIMAL; JP's 0 and US's 2 fall on opposite sides.
            0, 6, 8, 11, 17, 3, 4 -> KeyboardType.NOT_NUMBER_DECIMAL
            else -> KeyboardType.NUMBER_DECIMAL
        }
    }
}
