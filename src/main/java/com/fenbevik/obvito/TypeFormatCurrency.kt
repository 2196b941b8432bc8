package com.fenbevik.obvito

enum class TypeFormatCurrency (val value: Int) {
    NUMBER_DECIMAL(0),
    NOT_NUMBER_DECIMAL(1);

    companion object{
        fun getFormatNumberLanguage(country: String): TypeFormatCurrency{
            // Exact, case-sensitive match against nine Languages entries; any other string falls
            // through to NOT_NUMBER_DECIMAL.
            return if (country == Languages.UK.language || country == Languages.US.language
                || country == Languages.AU.language || country == Languages.ZH_CN.language
                || country == Languages.PT.language || country == Languages.RU.language
                || country == Languages.ES.language || country == Languages.FR.language
                || country == Languages.DE.language
            ){
                NUMBER_DECIMAL
            } else NOT_NUMBER_DECIMAL
        }
    }


}
