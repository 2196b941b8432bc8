package model

import android.content.Context
import app.dialogs.NumberKeyboardMapper
import com.fenbevik.obvito.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Format of the currency stored under KEY_SETTING_INDEX_CURRENCY, with the same rules as
 * formatCurrency: decimal currencies store amounts in hundredths, indices 7 and 13 use German
 * separators and Indonesian amounts group with dots. [symbol] is the entry of R.array.currency_symbol.
 */
class CurrencyFormatSetting(val index: Int, val symbol: String) {

    val spec = Spec(index)

    val hasDecimals: Boolean get() = spec.symbolChar() != null

    /** Currencies written with German separators put a space between amount and symbol. */
    val hasSpacing: Boolean get() = index == 7 || index == 13

    /** The AppLanguage whose number format the amounts follow. */
    val languageIndex: Int get() = (if (hasSpacing) AppLanguage.DE else AppLanguage.US).ordinal

    fun format(amount: Double, sign: String, symbol: String, spacing: Boolean): String =
        sign + spec.formatterFor(AppLanguage.fromIndex(languageIndex).locale).format(amount) +
            (if (spacing && symbol.isNotEmpty()) " " else "") + symbol

    class Spec(private val index: Int) {
        private val decimal =
            NumberKeyboardMapper.getKeyboardType(index) == KeyboardType.NUMBER_DECIMAL
        private val german = index == 7 || index == 13

        /** The decimal separator; null for currencies without decimals. */
        fun symbolChar(): Char? = if (!decimal) null else if (german) ',' else '.'

        /** The grouping separator. */
        fun decimalChar(): Char = if (german || index == AppLanguage.ID.ordinal) '.' else ','

        fun formatterFor(locale: Locale): NumberFormat {
            val symbols = DecimalFormatSymbols(locale).apply {
                groupingSeparator = decimalChar()
                symbolChar()?.let { decimalSeparator = it }
            }
            return DecimalFormat(if (decimal) "###,###,###,##0.00#" else "###,###,###,##0.#", symbols)
        }
    }

    companion object {
        fun fromIndex(context: Context, index: Int) = CurrencyFormatSetting(
            index, context.resources.getStringArray(R.array.currency_symbol).getOrElse(index) { "" }
        )
    }
}
