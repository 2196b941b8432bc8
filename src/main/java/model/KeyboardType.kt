/*
 * Decides from a language code whether amounts are typed with a decimal key, returning
 * NUMBER_DECIMAL or NOT_NUMBER_DECIMAL; value gives each type a fixed integer.
 */
package model

enum class KeyboardType (val value: Int) {
    NUMBER_DECIMAL(0),
    NOT_NUMBER_DECIMAL(1);

    companion object{
        /**
         * The argument is compared with each entry's language, not its country, so "en" matches
         * and "US" does not; "zh" matches through ZH_CN, while "ja" gives NOT_NUMBER_DECIMAL.
         */
        fun getFormatNumberLanguage(country: String): KeyboardType{
            // Exact, case-sensitive match against nine AppLanguage entries; any other string falls
            // through to NOT_NUMBER_DECIMAL.
            return if (country == AppLanguage.UK.language || country == AppLanguage.US.language
                || country == AppLanguage.AU.language || country == AppLanguage.ZH_CN.language
                || country == AppLanguage.PT.language || country == AppLanguage.RU.language
                || country == AppLanguage.ES.language || country == AppLanguage.FR.language
                || country == AppLanguage.DE.language
            ){
                NUMBER_DECIMAL
            } else NOT_NUMBER_DECIMAL
        }
    }


}
