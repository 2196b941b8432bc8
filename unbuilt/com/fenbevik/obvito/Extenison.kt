/*
 * Shared extension helpers for the app. They format amounts using a stored currency index, show
 * simple dialogs, switch the locale, read theme attributes, and compute the start and end
 * timestamps of a configurable month or year period. The period helpers form a chain.
 * rangeOfPeriodTime clones the caller's calendar and shifts months according to the start-of-month
 * option. findTheStartDateOfMonth then pins the day, clamped by getStartDateOfMonth, and may step
 * off weekends and holidays. resetToStartOrEndDate trims the time of day. getTextRangeOfPeriodTime
 * formats that range, and setCurrentMonthWithSetting uses it to move a calendar into the right
 * period. Settings are read on every call, so nothing is cached.
 */
package com.fenbevik.obvito

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbevik.obvito.report.ByCategoryItemsFragment
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale

/**
 * Index 13 uses German separators and every other index uses US ones. In decimal mode the value is
 * treated as hundredths, so 12345.0 becomes 123.45 and prints "123.45". Otherwise at most one
 * fraction digit is kept, so 1234.56 prints "1,234.6".
 */
fun Context.getNumberFormatCurrency(number: Double): String {
    var numberFm: Double = number.toString().toDouble()
    val index = PrefUtils.getInstance(this).getValue("KEY_SETTING_INDEX_CURRENCY", 0)
    val typeFormatCurrency = CurrencyUtils.getTypeFormatCurrency(index)
    val numberFormat =
        NumberFormat.getNumberInstance(if (index == 13) Locale.GERMAN else Locale.US) as DecimalFormat
    numberFormat.applyPattern(
        if (typeFormatCurrency.value == TypeFormatCurrency.NUMBER_DECIMAL.value) {
            numberFm = numberFm / 100
            "###,###,###,##0.00#"
        } else "###,###,###,##0.#"
    )
    return numberFormat.format(numberFm)
}

/**
 * Gives the empty price text for the same decimal-or-whole mode that getNumberFormatCurrency uses.
 */
fun Context.setPriceNumberDefault(): String {
    val index = PrefUtils.getInstance(this).getValue("KEY_SETTING_INDEX_CURRENCY", 0)
    return if (CurrencyUtils.getTypeFormatCurrency(index).value == TypeFormatCurrency.NUMBER_DECIMAL.value) "0.00" else "0"
}

fun Context.getUnitCurrency(): String {
    val index = PrefUtils.getInstance(this).getValue("KEY_SETTING_INDEX_CURRENCY", 0)
    // The stored currency index selects an entry of the array directly, so it must lie within the
    // array's bounds.
    return this.resources.getStringArray(R.array.others_change_currency_value)[index]
}

/**
 * A null or empty title leaves the dialog untitled, and both callbacks default to doing nothing.
 */
fun Context.showConfirmDialog(
    title: String?, message: String?, positiveBtnStr: String, negativeBtnStr: String, callbackPositive: () -> Unit = {},
    callbackNegative: () -> Unit = {},
) {
    val builder = AlertDialog.Builder(this)
    title?.let {
        if (it.isNotEmpty()) {
            builder.setTitle(it)
        }
    }
    builder.setMessage(message)
    builder.setPositiveButton(positiveBtnStr) { _, _ ->
        callbackPositive.invoke()
    }
    builder.setNegativeButton(negativeBtnStr) { _, _ ->
        callbackNegative.invoke()
    }
    val alertDialog: AlertDialog = builder.create()
    alertDialog.show()
    // The dialog only has buttons once show() has run, so these lookups must come after it.
    val btnPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
    val btnNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
    btnNegative.isSingleLine = true
    btnPositive.isSingleLine = true
}

/**
 * The stored value indexes Languages.values(), so the default of 0 selects the first declared
 * language.
 */
fun Context.getCurrentLocaleSetting(): Locale {
    val index = PrefUtils.getInstance(this).getValue("KEY_LANGUAGE_SETTING", 0)
    val language = Languages.values()[index]
    return Locale(language.language, language.country)
}

/**
 * Mutates this calendar in place. It clears the time, then sets the day to the configured start
 * day. With holiday setting 2 or 3 it steps one day at a time until the date is neither a weekday
 * listed in HOLIDAYS nor a "yyyy-MM-dd" date in the holiday list. With a null context the day
 * falls back to 1 and the holiday list is empty.
 */
fun Calendar.findTheStartDateOfMonth(
    context: Context?, isGetEndDateOfMonth: Boolean = false
) {
    this.firstDayOfWeek = Calendar.MONDAY
    resetToStartOrEndDate(false)
    this.set(Calendar.DAY_OF_MONTH, context?.getStartDateOfMonth(this) ?: 1)
    val holidaySetting = Utils.loadSetting(
        context, "Holiday"
    ) as? Int ?: 0

    // Settings 2 and 3 move the date off weekends and holidays: 2 backwards, 3 forwards
    if (listOf(2, 3).contains(holidaySetting)) {
        val listHoliday = context?.getJapaneseHolidays()?.map { it.date } ?: listOf()
        val dayAddAfter = if (holidaySetting == 2) -1 else 1
        while (ByCategoryItemsFragment.HOLIDAYS.contains(this[Calendar.DAY_OF_WEEK]) || listHoliday.contains(
                Utils.toDateStr(
                    context, this.time, "yyyy-MM-dd"
                )
            )
        ) {
            // Adding to DAY_OF_WEEK moves by whole days and can cross into the neighbouring month.
            this.add(Calendar.DAY_OF_WEEK, dayAddAfter)
        }
    }
    // The end of a period is the day before the next period's start. For example, a start on 25
    // February gives an end of 24 February.
    if (isGetEndDateOfMonth) {
        this.add(Calendar.DAY_OF_MONTH, -1)
    }
}

/**
 * Holidays are only loaded when the locale string resource matches the JP country. A missing or
 * unparsable stored JSON gives an empty list, and so does any other locale.
 */
fun Context.getJapaneseHolidays(): ArrayList<Holiday> {
    if (this.getString(R.string.locale) == Languages.JP.country) {
        try {
            val json =
                this.let { AppPref(this).read("holiday_json", "") }
            val type = object : TypeToken<ArrayList<Holiday>>() {}.type
            return Gson().fromJson(json, type) ?: arrayListOf()
        } catch (e: Exception) {

        }
    }
    return arrayListOf()
}

/**
 * Sets midnight. With the end flag it then adds one day and subtracts one second, giving
 * 23:59:59.000 on the same date.
 */
fun Calendar.resetToStartOrEndDate(isReSetToEndDate: Boolean = false) {
    this[Calendar.HOUR_OF_DAY] = 0
    this[Calendar.MINUTE] = 0
    this[Calendar.SECOND] = 0
    this[Calendar.MILLISECOND] = 0
    if (isReSetToEndDate) {
        this.add(Calendar.DAY_OF_MONTH, 1)
        this.add(Calendar.SECOND, -1)
    }
}

/**
 * OPTION_1 keeps the month unchanged, and every other option moves back one month.
 */
fun Calendar.applySettingRangeOfMonthOption(context: Context) {
    this.add(
        Calendar.MONTH,
        if (PrefUtils.getInstance(context)
                .getValue("OPTION_START_OF_MONTH", RangeOfMonthOption.DEFAULT.value)
            == RangeOfMonthOption.OPTION_1.value
        ) 0 else -1
    )
}

/**
 * If the range map were empty, both ends would format epoch 0.
 */
fun Context.getTextRangeOfPeriodTime(
    optionParam: Int? = null,
    currentCalendar: Calendar? = null,
    yearDistance: Int = 0
): String {
    val rangeOfPeriodTime = rangeOfPeriodTime(optionParam, currentCalendar, yearDistance)
    return Utils.toDateStr(
        this, rangeOfPeriodTime.keys.firstOrNull() ?: 0L, this.getString(R.string.period_format)
    ) + " - " + Utils.toDateStr(
        this, rangeOfPeriodTime.values.firstOrNull() ?: 0L, this.getString(R.string.period_format)
    )
}

/***
 yearDistance : Number of years to be distanced
 */
fun Context.rangeOfPeriodTime(
    optionParam: Int? = null,
    currentCalendar: Calendar? = null,
    yearDistance: Int = 0
): LinkedHashMap<Long, Long> {
    // An explicit optionParam overrides the stored start-of-month option.
    val option = optionParam
        ?: PrefUtils.getInstance(this)
            .getValue("OPTION_START_OF_MONTH", RangeOfMonthOption.DEFAULT.value)
    // Both are copies, so the caller's calendar is never changed. The first becomes the period
    // start and the second the period end.
    val calendar =
        (currentCalendar?.clone() as? Calendar) ?: Calendar.getInstance()
    val calendarTmp =
        (currentCalendar?.clone() as? Calendar) ?: Calendar.getInstance()

    // Yearly mode. The digits and dots of the setting name are parsed, and 1 is subtracted to give
    // a zero-based month, so a name containing 4 yields 3. A value that is not an integer makes
    // toInt throw. The end copy is placed one month earlier and yearDistance years later. For
    // example, with distance 1 and a start in April 2024, the end copy is March 2025.
    if (yearDistance > 0) {
        val sValue = Utils.loadSettingName(
            this, "month_start_year"
        ).replace(Regex("[^\\d.]"), "").toInt() - 1
        calendar[Calendar.MONTH] = sValue
        calendarTmp[Calendar.MONTH] = sValue
        calendarTmp.add(Calendar.MONTH, -1)
        calendarTmp.add(Calendar.YEAR, yearDistance)
    }
    // Take a start day of 25 and a calendar in May. OPTION_1 gives 25 May to 24 June 23:59:59. Any
    // other option gives 25 April to 24 May 23:59:59, unless the holiday shift moves those days.
    if (option == RangeOfMonthOption.OPTION_1.value) {
        calendarTmp.add(Calendar.MONTH, 1)
    } else {
        calendar.add(Calendar.MONTH, -1)
    }
    calendar.findTheStartDateOfMonth(this, false)
    calendarTmp.findTheStartDateOfMonth(this, true)
    calendar.resetToStartOrEndDate()
    calendarTmp.resetToStartOrEndDate(true)
    // The single-entry map holds the start timestamp as its key and the end timestamp as its
    // value.
    return linkedMapOf(Pair(calendar.timeInMillis, calendarTmp.timeInMillis))
}

/**
 * Clamps the configured day to the month's length, so a start day of 31 gives 28 in a 28-day
 * February. The default is 1.
 */
fun Context.getStartDateOfMonth(calendar: Calendar): Int {
    val startMonth =
        Utils.loadSetting(this, "day_start_month") as? Int ?: 1
    val numberDayActualOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    return if (numberDayActualOfMonth < startMonth) {
        numberDayActualOfMonth
    } else
        startMonth
}

/***
 return current month timestamp
 */
fun Context.getCurrentMonthTs(startTs: Long, endTs: Long): Long {
    return if (PrefUtils.getInstance(this)
            .getValue("OPTION_START_OF_MONTH", RangeOfMonthOption.DEFAULT.value) == RangeOfMonthOption.OPTION_1.value
    ) startTs else endTs
}

fun Context.showAlertDialog(title: String?, message: String?, callback: () -> Unit = {}) {
    val builder = AlertDialog.Builder(this)
    title?.let {
        if (it.isNotEmpty()) {
            builder.setTitle(it)
        }
    }
    builder.setMessage(message)
    // The dialog cannot be cancelled, so it closes only through OK, which runs the callback.
    builder.setCancelable(false)
    builder.setPositiveButton(
        this.getString(R.string.dialog_button_ok)
    ) { _, _ ->
        callback.invoke()
    }
    val alertDialog: AlertDialog = builder.create()
    alertDialog.show()
}

/**
 * A stored value of -1 means no language has been chosen. The method also returns early when the
 * resources already match the chosen language's country. Otherwise it changes the default locale
 * and updates this context's resource configuration in place, including the layout direction.
 */
fun Context.checkLanguage() {
    val languageIndex = PrefUtils.getInstance(this).getValue("KEY_LANGUAGE_SETTING", -1)
    if (languageIndex == -1 || this.getString(R.string.locale) == Languages.values()[languageIndex].country) return
    val language = Languages.values()[languageIndex]
    val newLocale = Locale(language.language, language.country)
    Locale.setDefault(newLocale)
    val resources: Resources = this.resources
    val configuration: Configuration = resources.configuration
    configuration.setLocale(newLocale)
    configuration.setLayoutDirection(newLocale)
    @Suppress("DEPRECATION")
    this.resources.updateConfiguration(configuration, this.resources.displayMetrics)
}

fun View.setEnabledWithAlpha(e: Boolean) {
    this.isEnabled = e
    // Disabled views are drawn at half opacity.
    this.alpha = if (e) 1.0f else 0.5f
}

/**
 * Recurses into nested groups and tints only the ImageViews whose tag equals the given string. The
 * top group itself is never tinted.
 */
fun Context.setColor(viewGroup: ViewGroup, tag: String, colorBackground: Int) {
    for (view in viewGroup.children) {
        if (view is ViewGroup) {
            setColor(view, tag, colorBackground)
        }
        if (view.tag == tag && view is ImageView) {
            view.setColorFilter(colorBackground)
        }
    }
}

/**
 * If there is no theme, typedValue stays untouched and the method returns 0.
 */
fun Context.getColorPrimary(): Int {
    val typedValue = TypedValue()
    this.theme?.resolveAttribute(R.attr.colorPrimary, typedValue, true)
    return typedValue.data
}

/**
 * An enabled view takes the theme's fontPrimary colour, and a disabled one takes a fixed gray. The
 * text view and its layout are enabled together.
 */
fun Context.setEnableTextView(enable: Boolean, textView: TextView, layout: View) {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(R.attr.fontPrimary, typedValue, true)
    textView.setTextColor(
        if (enable) typedValue.data else ContextCompat.getColor(
            this, R.color.colorGray9E9E9E
        )
    )
    textView.isEnabled = enable
    layout.isEnabled = enable
}

fun Context.getColorIcon(): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(
        R.attr.color_icon_statusBar, typedValue, true
    )
    return typedValue.data
}

fun Context.getColorWithAttr(resId: Int): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(resId, typedValue, true)
    return typedValue.data
}

/**
 * The cast throws if the stored theme setting is not an Int.
 */
fun Context.isThemeTypeSetBgGray(): Boolean {
    val themeType = Utils.loadSetting(
        this, "theme_setting"
    ) as Int
    return themeType == 19 || themeType in 0..6
}

fun Context.isThemeTypeSetBgColorSecondary(): Boolean {
    val themeType = Utils.loadSetting(
        this, "theme_setting"
    ) as Int
    return themeType == 12 || themeType == 15
}

/**
 * At 100/densityDpi milliseconds per pixel, scrolling one inch takes 100 ms. SNAP_TO_START aligns
 * the target's top edge with the top of the list.
 */
fun RecyclerView.smoothScrollToPositionWithOffset(position: Int) {
    val smoothScroller = object : LinearSmoothScroller(this.context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return 100f / displayMetrics.densityDpi
        }

        override fun onStop() {
            // Asks the layout manager for a fresh layout once the scroll has stopped.
            layoutManager?.requestLayout()
            super.onStop()
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }
    smoothScroller.targetPosition = position
    layoutManager?.startSmoothScroll(smoothScroller)
}

/**
 * The period is computed from this calendar itself. If the time falls before the start, the month
 * goes back one; if after the end, forward one. For example, with OPTION_1, a start day of 25 and
 * 10 May, the range is 25 May to 24 June, so 10 May lies before it and the month becomes April.
 */
fun Calendar.setCurrentMonthWithSetting(context: Context) {
    val rangeOfPeriodTime =
        context.rangeOfPeriodTime(currentCalendar = this)
    val startDateTs = rangeOfPeriodTime.keys.first()
    val endDateTs = rangeOfPeriodTime.values.first()
    this.add(
        Calendar.MONTH, when {
            this.timeInMillis < startDateTs -> -1
            this.timeInMillis > endDateTs -> 1
            else -> 0
        }
    )
}

fun Activity.getListStringArrayByLanguage(locale: Locale = Locale.getDefault()): List<String> {
    val resources: Resources = this.resources
    val configuration: Configuration = Configuration(resources.configuration)
    configuration.locale = Locale(locale.language)

    val displayMetrics = DisplayMetrics()
    val windowManager: WindowManager = this.windowManager
    val defaultDisplay: Display = windowManager.defaultDisplay
    defaultDisplay.getMetrics(displayMetrics)

    // Builds separate Resources for the language alone, without a country, so the array can be
    // read in a language other than the current one. The copied configuration and the context's
    // own assets leave this Activity's resources unchanged.
    val localizedResources = createConfigurationContext(configuration).resources

    // The array is read in the requested language only, without a country.
    val entries = localizedResources.getStringArray(R.array.others_entries_repeat)
    return entries.toList()
}

/**
 * Returns null for a null id, for ids stored as strings in the KEY_CATEGORY_EDITED list, and for
 * ids that are not default categories. Otherwise it returns the array entry at id - 1, so default
 * ids start at 1 and follow the array's order.
 */
fun Context.getNameCategoryByLanguage(categoryId: Int?): String? {
    val strNameCategory: String? = null
    return categoryId?.let {
        val categories = Utils.getDefaultCategories(this)
        val listIdCategoryEdited = Gson().fromJson(
            PrefUtils.getInstance(this).getValue("KEY_CATEGORY_EDITED", "[]"), ArrayList::class.java
        )
        if (listIdCategoryEdited.contains("$categoryId")) {
            strNameCategory
        } else {
            val categoryDefault = categories.firstOrNull { category ->
                category.id.toInt() == categoryId
            }
            if (categoryId == categoryDefault?.id?.toInt()) {
                this.resources.getStringArray(
                    R.array.key_category_default
                )[categoryId - 1]
            } else strNameCategory
        }
    }
}
