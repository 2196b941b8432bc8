/*
 * Currency helpers that look up a currency string by index, classify an index as formatted with or
 * without decimals, and choose a default index for a language.
 */
package com.fenbevik.obvito

import android.content.Context

class CurrencyUtils {

    companion object {

        fun getSymbolCurrency(context: Context, selectCurrencyUnit: Int): String {
            val listCurrency =
                context.resources.getStringArray(R.array.others_change_currency_value)
            // An index outside the string array throws ArrayIndexOutOfBoundsException.
            return listCurrency[selectCurrencyUnit]
        }

        fun getTypeFormatCurrency(index: Int): TypeFormatCurrency {
            return when (index) {
                // Indexes 0, 3, 4, 6, 8 and 11 are formatted without decimals; every other index,
                // negatives included, uses decimals.
                0,
                6,
                8,
                11, 3, 4 -> {
                    TypeFormatCurrency.NOT_NUMBER_DECIMAL
                }
                else -> {
                    TypeFormatCurrency.NUMBER_DECIMAL
                }
            }
        }

        fun getIndexCurrencyUnitDefault(country: Languages): Int {
            // US, UK and AU share 2, ES, FR and DE share 7, and JP or any unlisted language gets
            // 0; e.g. VI gives 4, and getTypeFormatCurrency(4) is NOT_NUMBER_DECIMAL.
            return when (country) {
                Languages.US,
                Languages.UK,
                Languages.AU -> {
                    2
                }
                Languages.ZH_CN -> {
                    1
                }
                Languages.ZH_TW -> {
                    6
                }
                Languages.KO -> {
                    3
                }
                Languages.VI -> {
                    4
                }
                Languages.PT -> {
                    5
                }
                Languages.IN -> {
                    8
                }
                Languages.RU -> {
                    9
                }
                Languages.ES,
                Languages.FR,
                Languages.DE -> {
                    7
                }
                else -> {// JP và mặc định
                    0
                }
            }
        }
    }
}
