/*
 * Helpers for this app's screens, centred on working out a reporting period. getMonthRange reads
 * the saved start-of-month option and builds a start and end calendar. It moves each to the
 * configured start day with adjustForHolidays, which can also step off weekends and holidays. It
 * then fixes each end to the first or last second of its day with resetToDayBoundary.
 * formatPeriodRange, getFiscalYears, adjustToMonthRange and adjustToPeriod all build on that one
 * period, so a change there shifts all of them. The remaining helpers read PreferenceStore values
 * for locale, currency and ads, format amounts, show dialogs, size layouts by window width class,
 * resolve theme colours and open system settings screens.
 */
package com.fenbevik.obvito.arch.extensions

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.net.toUri
import androidx.core.view.children
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import calendar.WeekendDays
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbevik.obvito.R
import com.fenbevik.obvito.ui.webview.CommonWebViewActivity
import app.obvito.db.Transaction
import holidays.Holiday
import model.AppLanguage
import model.KeyboardType
import billing.RemovedAdsState
import app.model.StartOfMonthOption
import model.WindowSizeClass
import preferences.AppPreferences
import preferences.PreferenceStore
import app.dialogs.AppUtils
import app.dialogs.DebouncedClickListener
import app.dialogs.LocaleUtils
import app.dialogs.NumberKeyboardMapper
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Gets the first and last millisecond of a statistical month.
 *
 * @param startOfMonth The start of month
 * @return The first and last millisecond in a month
 */
internal fun Context.getMonthRange(
    startOfMonth: Int? = null,
    findDate: Calendar? = null,
    offsetFiscalYear: Int = 0,
): LinkedHashMap<Long, Long> {
    // A null argument falls back to the saved option, and an unsaved option falls back to
    // StartOfMonthOption.DEFAULT.
    val startOfMonth = startOfMonth ?: PreferenceStore.getInstance(this).getInt(
        "OPTION_START_OF_MONTH",
        StartOfMonthOption.DEFAULT.value
    )
    // Both ends are clones, so the caller's findDate is never changed. Both start from the same
    // instant, which is now when findDate is null.
    val firstDay = (findDate?.clone() as? Calendar) ?: Calendar.getInstance()
    val lastDay = (findDate?.clone() as? Calendar) ?: Calendar.getInstance()

    if (offsetFiscalYear > 0) {
        // Strips every character that is not a digit or dot, then parses the rest. A name that
        // reduces to "4" gives yearOffset 3, the zero-based Calendar.MONTH index.
        val monthStart = AppUtils.helper.getSettingDisplayName(this, "month_start_year")
        val yearOffset =
            Regex("[^\\d.]").replace(monthStart, "").toInt() - 1

        // Both ends are moved onto the fiscal month. The end then goes back one month and forward
        // offsetFiscalYear years: with offset 1 and month index 3 in 2024, the start is April 2024
        // and the end March 2025 before the step below.
        firstDay.set(Calendar.MONTH, yearOffset)
        lastDay.set(Calendar.MONTH, yearOffset)
        lastDay.add(Calendar.MONTH, -1)
        lastDay.add(Calendar.YEAR, offsetFiscalYear)
    }
    // OPTION_1 keeps the start in the found month and pushes the end one month later. Any other
    // option keeps the end and pulls the start one month earlier. Trace for findDate 15 May with
    // start day 25 and no holiday shifting: OPTION_1 gives 25 May to 24 June 23:59:59, any other
    // option gives 25 April to 24 May 23:59:59.
    if (startOfMonth == StartOfMonthOption.OPTION_1.value) {
        lastDay.add(Calendar.MONTH, 1)
    } else {
        firstDay.add(Calendar.MONTH, -1)
    }

    // The end gets the same start-day placement and is then moved back one day, so a period ends
    // the day before the next one begins.
    firstDay.adjustForHolidays(this)
    lastDay.adjustForHolidays(this, true)
    firstDay.resetToDayBoundary()
    // The end is already at midnight here, so this makes it 23:59:59.000 of that same day.
    lastDay.resetToDayBoundary(true)

    val firstDate = firstDay.timeInMillis
    val lastDate = lastDay.timeInMillis

    // Always exactly one entry, with the start millis as key and the end millis as value; callers
    // read keys.first() and values.first().
    return linkedMapOf(Pair(firstDate, lastDate))
}

/**
 * Clears the time to midnight. With isEndOfDay it then goes to the next midnight and back one
 * second, e.g. 24 June 00:00 becomes 24 June 23:59:59.000; milliseconds stay 0.
 */
fun Calendar.resetToDayBoundary(isEndOfDay: Boolean = false) {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    if (isEndOfDay) {
        add(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.SECOND, -1)
    }
}

/**
 * Moves the calendar to 00:00:00.000 on the first day of its month.
 */
fun Calendar.resetToMonthStart() {
    set(Calendar.DAY_OF_MONTH, 1)
    // The default isEndOfDay is false, so only the time is cleared, giving midnight of day 1.
    resetToDayBoundary()
}

/**
 * Order matters: the time is cleared, the day is set to the clamped start day (1 when context is
 * null), the optional weekend and holiday walk runs, and only then is the end-of-month day taken
 * off. Because of that order, an end date is the day before a shifted start and may itself fall on
 * a weekend.
 */
fun Calendar.adjustForHolidays(context: Context?, isEndOfMonth: Boolean = false) {
    firstDayOfWeek = Calendar.MONDAY
    resetToDayBoundary()
    set(Calendar.DAY_OF_MONTH, context?.getClampedDayOfMonth(this) ?: 1)
    // Weekends and holidays are skipped only for the settings 2 and 3
    val holidaySetting = AppUtils.helper.getSetting(context, "Holiday") as? Int ?: 0

    // The loop steps one day at a time until the day is neither in WeekendDays nor equal to a
    // holiday date string. It can cross into a neighbouring month and stays there.
    if (holidaySetting in listOf(2, 3)) {
        // A null context or no holidays gives an empty list, so only weekend days cause steps.
        val listDateStr = context?.getHolidays()?.map { it.date } ?: arrayListOf()
        // Determine the step: -1 for the previous day, +1 for the next day
        val step = if (holidaySetting == 2) -1 else 1

        // Keep checking if the date is a holiday or weekend
        while (get(Calendar.DAY_OF_WEEK) in WeekendDays.getDays() ||
            context?.let { AppUtils.helper.formatDateWithLanguage(it, time, "yyyy-MM-dd") } in listDateStr
        ) {
            add(Calendar.DAY_OF_MONTH, step)
        }
    }
    add(Calendar.DAY_OF_MONTH, if (isEndOfMonth) -1 else 0)
}

/**
 * Returns the saved start day (1 when none is saved) capped at the length of the calendar's
 * current month: a setting of 31 gives 30 in a 30-day month and 29 in a leap-year February.
 */
fun Context.getClampedDayOfMonth(calendar: Calendar): Int {
    val data = AppUtils.helper
    val days = data.getSetting(this, "day_start_month") as? Int ?: 1
    val maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

    return if (maxDays < days) maxDays else days
}

fun Context.formatPeriodRange(
    startOfMonth: Int? = null,
    findDate: Calendar? = null,
    offsetFiscalYear: Int = 0,
): String {
    // getMonthRange always returns one entry, so the 0L fallbacks are not reached from here. Both
    // ends use the same period date format.
    val mapDays = getMonthRange(startOfMonth, findDate, offsetFiscalYear)
    val formattedDateReport1 = AppUtils.helper.formatDateFromMillis(
        this, mapDays.keys.firstOrNull() ?: 0L,
        getString(R.string.date_format_period)
    )
    val formattedDateReport2 = AppUtils.helper.formatDateFromMillis(
        this, mapDays.values.firstOrNull() ?: 0L,
        getString(R.string.date_format_period)
    )
    return "$formattedDateReport1 - $formattedDateReport2"
}

/**
 * Returns an absolute epoch time, not a duration. If hourOfDay:minute today is strictly earlier
 * than now, the time is taken from tomorrow instead; an exact match with now stays today.
 */
internal fun Context.getMillisUntilTime(hourOfDay: Int, minute: Int): Long {
    val now = Calendar.getInstance()
    val target = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, hourOfDay)
        set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        if (before(now)) {
            add(Calendar.DATE, 1)
        }
    }
    return target.timeInMillis
}

fun AppCompatActivity.showDatePicker(
    selectedDate: Long?,
    tag: String,
    callbackOK: (Date) -> Unit
) {
    val daySetting = AppUtils.helper.getSetting(this, "day_start_calendar") as? Int
    // The picker reads its selection as UTC milliseconds. The offset is added here and taken off
    // again in the listener, so the same shift applies both ways. A null date stays null and opens
    // the picker with nothing selected.
    val selection = (selectedDate?.plus(AppUtils.helper.getTimezoneOffset()))
    val builder = MaterialDatePicker.Builder.datePicker()
        .setSelection(selection)
    // The saved day value is only checked for presence; the constraints passed on are the
    // builder's defaults.
    daySetting?.let {
        builder.setCalendarConstraints(
            CalendarConstraints.Builder()
                // Material 1.4, the version this build links, has no setFirstDayOfWeek; the picker
                // starts the week as the locale does.
                .build()
        )
    }
    val datePicker = builder.build()
    datePicker.addOnPositiveButtonClickListener {
        callbackOK(AppUtils.helper.getDateFromMillis(it - AppUtils.helper.getTimezoneOffset()))
    }
    datePicker.show(supportFragmentManager, tag)
}

/**
 * The saved index follows the order of AppLanguage.entries, and 0 means the first entry. The
 * locale is built from that entry's language and country.
 */
internal fun Context.getAppLocale(): Locale {
    val prefStore = PreferenceStore.getInstance(this)
    val selectedIdx = prefStore.getInt("KEY_LANGUAGE_SETTING", 0)
    val languages = AppLanguage.entries.toTypedArray()
    val selectedLanguage = languages[selectedIdx]

    return Locale(selectedLanguage.language, selectedLanguage.country)
}

internal fun Context.getCurrencySymbol(): String {
    val prefStore = PreferenceStore.getInstance(this)
    val selectedIdx = prefStore.getInt(
        "KEY_SETTING_INDEX_CURRENCY", 0
    )
    // Uses the same saved index as formatCurrency and getZeroAmountText, and picks the symbol at
    // that position in the resource array.
    val currencySymbols = this.resources.getStringArray(R.array.currency_symbol)

    return currencySymbols[selectedIdx]
}

internal fun Calendar.formatDate(): String {
    val year = this.get(Calendar.YEAR)
    val month = this.get(Calendar.MONTH) + 1
    val day = this.get(Calendar.DAY_OF_MONTH)
    // Month is zero-based in Calendar, hence the +1: year 2024, month 0, day 5 gives "2024-01-05".
    return "%d-%02d-%02d".format(year, month, day)
}

internal fun View.showKeyboard() {
    val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    keyboard.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

internal fun View.hideKeyboard() {
    val keyboard = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Uses this view's window token, so the view must be attached to a window for the keyboard to
    // close.
    keyboard.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * Shows the view.
 *
 */
fun View.showView() {
    this.visibility = View.VISIBLE
}

/**
 * Hides the view.
 *
 */
fun View.hideView() {
    // GONE also removes the view from layout, unlike INVISIBLE.
    this.visibility = View.GONE
}

internal fun Context.showConfirmDialog(
    title: String?, message: String?,
    isShowNegativeButton: Boolean = false,
    callback: () -> Unit = {},
    callBackCancel: () -> Unit = {},
) {
    val alertDialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
    // An empty or null title leaves the dialog without a title bar.
    if (!title.isNullOrEmpty()) {
        alertDialogBuilder.setTitle(title)
    }
    alertDialogBuilder.setMessage(message)
    // Back presses and outside taps do not close it, so the dialog closes only through a button
    // and one of the callbacks always runs.
    alertDialogBuilder.setCancelable(false)
    alertDialogBuilder.setPositiveButton(getString(R.string.button_ok)) { _, _ ->
        callback()
    }
    if (isShowNegativeButton) {
        alertDialogBuilder.setNegativeButton(getString(R.string.button_cancel)) { _, _ ->
            callBackCancel()
        }
    }
    val alertDialog = alertDialogBuilder.create()
    alertDialog.show()
}

/**
 * Unlike showConfirmDialog this dialog stays cancelable, so closing it with back runs neither
 * callback.
 */
internal fun Context.showTwoButtonDialog(
    title: String?,
    message: String?,
    positiveBtnStr: String,
    negativeBtnStr: String,
    callbackPositive: () -> Unit = {},
    callbackNegative: () -> Unit = {},
) {
    val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
    if (!title.isNullOrEmpty()) {
        builder.setTitle(title)
    }
    builder.setMessage(message)

    builder.setPositiveButton(positiveBtnStr) { _, _ ->
        callbackPositive()
    }
    builder.setNegativeButton(negativeBtnStr) { _, _ ->
        callbackNegative()
    }

    val dialog = builder.create()
    dialog.show()

    // AlertDialog only creates its buttons when shown, so these lookups must come after show().
    // Single-line labels keep long button text on one line.
    val positiveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

    negativeBtn.setSingleLine(true)
    positiveBtn.setSingleLine(true)
}

/**
 * Checks whether ads should be shown.
 *
 * @return `true` if ads should be shown
 */
internal fun Context.shouldShowAds(): Boolean {
    val prefStore = PreferenceStore(this)
    val state = prefStore.getInt(
        "KEY_REMOVED_ADS_STATE", RemovedAdsState.NOT_CHECK.value
    )
    // The language value defaults to the system locale's region index when none is saved. Only the
    // JP language entry gets the grace period below.
    val isValidCountry = prefStore.getInt(
        "KEY_LANGUAGE_SETTING",
        LocaleUtils.findRegionIndex(LocaleUtils.getSystemLocale())
    ) == AppLanguage.JP.ordinal
    // With no saved first-open time packageTime is 0, so diffTime is the full epoch time and the
    // grace period counts as passed.
    val packageTime = prefStore.getLong("KEY_FIRST_TIME_OPEN_APP", 0)
    val diffTime = System.currentTimeMillis() - packageTime
    // 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms, two days, kept as a Float for the comparison.
    val days = 1000 * 60 * 60 * 24 * 2F
    val isNotPurchased = state != RemovedAdsState.CHECKED_PURCHASED.value
    // Outside JP, ads depend only on the purchase state. For JP they also wait until two days
    // after first open.
    return if (!isValidCountry) isNotPurchased
    else {
        val isInvalidTime = diffTime >= days
        isNotPurchased && isInvalidTime
    }
}

/**
 * Checks if the theme setting is one of the dark themes.
 *
 * @param themeSetting The theme setting value, read from the settings when null.
 * @return `true` if the theme setting is a dark theme, `false` otherwise.
 */
fun Context.isDarkTheme(themeSetting: Int? = null): Boolean {
    // An explicit argument wins over the saved "theme_setting"; a missing or non-Int value gives
    // false.
    val appTheme = themeSetting ?: (AppUtils.helper.getSetting(
        this, "theme_setting"
    ) as? Int)
    return when (appTheme) {
        10 -> true
        11 -> true
        12 -> true
        else -> false
    }
}

/**
 * Open URL in the web browser
 *
 * @param uri The value url of website
 */
internal fun Context.openUrl(uri: String, callback: (() -> Unit)?) {
    val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
    // When no installed app resolves the URL, the optional callback runs as the fallback instead.
    if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
    } else {
        callback?.invoke()
    }
}

internal fun Context.openAlarmSettings() {
    // Nothing happens below API 31, where this settings action does not exist. NEW_TASK lets a
    // non-Activity context start the screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val intent = Intent(
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            "package:$packageName".toUri()
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}

internal fun Context.openPrivacyPolicy(
) = openUrl("https://studio.example/policyredirect.html") {

    // Inside apply the receiver is the Intent, so startActivity(this) uses the outer Context and
    // passes this Intent. This runs only when no browser resolves the URL.
    Intent(this, CommonWebViewActivity::class.java).apply {
        putExtra(
            "EXTRA_TO_SCREEN_NAME", "PrivacyPolicy"
        )
        startActivity(this)
    }
}

fun Context.openAppSettings() {
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    ).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The "package" URI picks this app's own details page.
        data = Uri.fromParts("package", packageName, null)
    }
    startActivity(intent)
}

/**
 * Collects the sorted fiscal years of the transactions.
 *
 * @param context The current context for accessing settings.
 */
fun ArrayList<Transaction>.getFiscalYears(context: Context): ArrayList<Int> {
    val cal = Calendar.getInstance()
    val array = arrayListOf<Int>()
    val startOfMonth = PreferenceStore.getInstance(context).getInt(
        "OPTION_START_OF_MONTH", StartOfMonthOption.DEFAULT.value
    )
    forEach {
        // cal is reused for every item, so the clone below is what reaches getMonthRange.
        cal.timeInMillis = it.inputDate

        val currentFiscalYear = cal.clone() as Calendar
        val fiscalMonthSetting = context.getMonthRange(startOfMonth, findDate = currentFiscalYear, 1)
        val fiscalYearOffset = if (startOfMonth == StartOfMonthOption.OPTION_1.value) {
            val start = fiscalMonthSetting.keys.firstOrNull() ?: 0L
            if (cal.timeInMillis < start) -1 else 0
        } else {
            val end = fiscalMonthSetting.values.firstOrNull() ?: 0L
            if (cal.timeInMillis >= end) 1 else 0
        }
        val absoluteYear = cal.get(Calendar.YEAR) + fiscalYearOffset

        // Each year is added once; the list comes back ascending, and empty for no transactions.
        if (!array.contains(absoluteYear)) {
            array.add(absoluteYear)
        }
    }
    array.sort()
    return array
}

/**
 * Gets localized category name.
 *
 * @param catItem Category item
 * @return The localized category name or null
 */
internal fun Context.getCategoryName(catItem: Int?): String? {
    // Returns the string at index id − 1 of R.array.category, so id 1 maps to the first element.
    // Null comes back for a null id, an id in the edited list, or an id with no default category.
    return if (catItem != null) {
        val listCategories = AppUtils.helper.getDefaultCategories(this)
        val cateString =
            PreferenceStore.getInstance(this).getString(
                "KEY_CATEGORY_EDITED", "[]"
            )
        // The raw list is compared with the id as a String, so edited ids must be stored as JSON
        // strings such as "5" to match.
        val cateIds = Gson().fromJson(cateString, ArrayList::class.java)
        if (!cateIds.contains("$catItem")) {
            val catDto = listCategories.firstOrNull { it.id.toInt() == catItem }
            if (catItem == catDto?.id?.toInt()) {
                resources.getStringArray(R.array.category)[catItem - 1]
            } else null
        } else null
    } else null
}

/**
 * Converts an amount value in DB into a formatted currency string.
 *
 * @param value value
 * @return The formatted currency string
 */
internal fun Context.formatCurrency(
    value: Number
): String {
    val currencyIndex = PreferenceStore.getInstance(this).getInt(
        "KEY_SETTING_INDEX_CURRENCY", 0
    )
    // A decimal keyboard type means stored amounts are in hundredths; any other type means whole
    // units.
    val keyType =
        NumberKeyboardMapper.getKeyboardType(currencyIndex).value
    val defaultSymbol = keyType == KeyboardType.NUMBER_DECIMAL.value
    val currencyPosition =
        when (currencyIndex) {
            // Index 7 and index 13 get German separators; every other index uses US ones.
            7, 13 -> Locale.GERMAN
            else -> Locale.US
        }
    val decimalFormat = NumberFormat.getNumberInstance(currencyPosition) as DecimalFormat
    // With hundredths, 123456 gives "1,234.56" for US and "1.234,56" for German. Otherwise up to
    // one decimal is shown, so 1500 gives "1,500".
    decimalFormat.applyPattern(if (defaultSymbol) "###,###,###,##0.00#" else "###,###,###,##0.#")

    val amount = if (defaultSymbol) value.toDouble() / 100.0 else value.toDouble()
    val isIndonesia = currencyIndex == AppLanguage.ID.ordinal
    // The currency index is compared with the ID language ordinal; on a match, commas become dots,
    // so "1,500" turns into "1.500".
    return if (isIndonesia) decimalFormat.format(amount).replace(",", ".")
    else decimalFormat.format(amount)
}

/**
 * Gets 0 text symbol.
 *
 */
internal fun Context.getZeroAmountText(): String {
    val prefStore = PreferenceStore.getInstance(this)
    val currencyId = prefStore.getInt(
        "KEY_SETTING_INDEX_CURRENCY", 0
    )
    val defaultSymbol =
        NumberKeyboardMapper.getKeyboardType(currencyId).value == KeyboardType.NUMBER_DECIMAL.value
    // Uses the same keyboard-type test as formatCurrency.
    val amountText = if (defaultSymbol) "0.00" else "0"
    return amountText
}

/**
 * Performs an action after a debounced click.
 *
 * @param debounceTimeMillis The delay in milliseconds before triggering the callback again.
 * @param callback The action to execute when the click is debounced.
 */
internal fun View.setOnDelayedClickListener(
    debounceTimeMillis: Long = 400L,
    callback: (View) -> Unit,
) {
    // Each call makes a new DebouncedClickListener and replaces any earlier click listener on the
    // view.
    val listener = DebouncedClickListener(debounceTimeMillis, callback)
    setOnClickListener(listener)
}

fun Context.dpToPx(dp: Float): Float {
    // Multiplies by the screen density without rounding: 16 dp at density 2.0 gives 32f.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        resources.displayMetrics
    )
}

/**
 * Compact windows get full width. Medium windows get 70% and expanded windows 50% of the screen
 * width in pixels.
 */
fun Context.getDialogWidth(): Int {
    val windowSizeClass = getWindowSizeClass()
    return when (windowSizeClass) {
        WindowSizeClass.COMPACT -> ViewGroup.LayoutParams.MATCH_PARENT
        WindowSizeClass.MEDIUM -> getScreenWidthFraction(0.7)
        WindowSizeClass.EXPANDED -> getScreenWidthFraction(0.5)
    }
}

fun Context.getSheetWidth(): Int {
    val widthSizeClass = getWindowSizeClass()
    return when (widthSizeClass) {
        // Only compact windows get full width; medium and expanded both get 70%.
        WindowSizeClass.COMPACT -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> getScreenWidthFraction(0.7)
    }
}

fun Context.applyAppLocale() {
    // Changes the configuration of this context's Resources in place, so it must run before
    // strings for the chosen language are read.
    val config = resources.configuration
    config.setLocale(getAppLocale())
    resources.updateConfiguration(config, resources.displayMetrics)
}

fun Context.getWindowSizeClass(): WindowSizeClass {
    // Converts pixels to dp: 1080 px at density 2.625 is about 411 dp (COMPACT), and 1600 px at
    // 2.0 is 800 dp (MEDIUM). It follows the current width, so rotation can change the class.
    val widthDp = resources.displayMetrics.run { widthPixels / density }
    return when {
        widthDp < 600f -> WindowSizeClass.COMPACT
        widthDp < 840f -> WindowSizeClass.MEDIUM
        else -> WindowSizeClass.EXPANDED
    }
}

fun Context.getFontScale(): Float {
    val windowSizeClass = getWindowSizeClass()
    return when (windowSizeClass) {
        WindowSizeClass.COMPACT -> 1.0f
        WindowSizeClass.MEDIUM -> 1.2f
        WindowSizeClass.EXPANDED -> 1.5f
    }
}

fun Context.getScreenWidthFraction(fraction: Double): Int {
    val displayMetrics = resources.displayMetrics
    val screenWidth = displayMetrics.widthPixels
    // The product is truncated, not rounded: 1080 × 0.7 gives 756.
    val dialogWidth = (screenWidth * fraction).toInt()
    return dialogWidth
}

fun Context.getScreenHeightFraction(fraction: Double): Int {
    val displayMetrics = resources.displayMetrics
    val screenHeight = displayMetrics.heightPixels
    return (screenHeight * fraction).toInt()
}

internal fun Context.setTextEnabledState(
    enabled: Boolean, textView: TextView, layout: View,
) {
    val textColorPrimary = TypedValue()
    // With resolveRefs true, data holds the final colour used for the enabled text.
    theme.resolveAttribute(
        R.attr.color_primary,
        textColorPrimary,
        true
    )
    textView.setTextColor(
        if (enabled)
            textColorPrimary.data
        else
            ContextCompat.getColor(this, R.color.grey_color)
    )
    textView.isEnabled = enabled
    // Both the text and its container take the same enabled flag, so the container stops receiving
    // clicks too.
    layout.isEnabled = enabled
}

fun Context.getAccentColor(): Int {
    return getThemeColor(R.attr.colorAccent)
}

fun Context.getBackgroundColor(): Int {
    val typedValue = TypedValue()
    // If the attribute does not resolve, data stays at TypedValue's default of 0.
    theme?.resolveAttribute(
        R.attr.color_background,
        typedValue,
        true
    )
    return typedValue.data
}

fun Context.getTintStateList(colorResId: Int): ColorStateList {
    return createColorStateList(ContextCompat.getColor(this, colorResId))
}

internal fun MenuItem.setMenuItemEnabled(enabled: Boolean, context: Context) {
    // SRC_IN replaces the icon's colours with the tint and keeps its alpha. A null icon leaves
    // only the enabled flag changing.
    if (enabled) {
        icon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                context.getAccentColor(), BlendModeCompat.SRC_IN
            )
        )
    } else {
        icon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(context, R.color.disabled_icon_color), BlendModeCompat.SRC_IN
            )
        )
    }
    isEnabled = enabled
}

fun createColorStateList(color: Int): ColorStateList {
    // A single spec matched on state_enabled, holding one colour.
    val states = arrayOf(intArrayOf(android.R.attr.state_enabled))
    val colors = intArrayOf(color)
    return ColorStateList(states, colors)
}

internal fun Context.getFloatResource(resourceName: Int): Float {
    val outValue = TypedValue()
    // Reads the raw value of a float-typed resource; TypedValue.float reads its data as a float.
    resources.getValue(resourceName, outValue, true)
    return outValue.float
}

internal fun Context.getThemeColor(attr: Int): Int {
    val typedValue = TypedValue()
    // Returns 0 when the attribute does not resolve, as getBackgroundColor does.
    this.theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

/**
 * Enables or disables the view and dims it while it is disabled.
 */
internal fun View.setEnabledWithAlpha(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}

/**
 * Smoothly scrolls the RecyclerView to a given position at the start of the view.
 *
 * @param position The target position to scroll to.
 */
fun RecyclerView.smoothScrollToPositionAtStart(position: Int) {
    val smoothScroller = object : LinearSmoothScroller(this.context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return super.calculateSpeedPerPixel(displayMetrics)
        }

        // SNAP_TO_START lines the target item's top up with the list's top instead of scrolling
        // just far enough to show it.
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START // Align the item to the start

        override fun onStop() {
            // Asks for a fresh layout pass once the scroll has ended.
            layoutManager?.requestLayout()
            super.onStop()
        }
    }

    smoothScroller.targetPosition = position
    // A RecyclerView with no layout manager does not scroll.
    layoutManager?.startSmoothScroll(smoothScroller)
}

internal fun Activity.getLocalizedStringArray(locale: Locale): List<String> {
    val config = Configuration(resources.configuration).apply {
        // Only the language is kept; the country is dropped, and the activity's own configuration
        // is left unchanged.
        setLocale(Locale(locale.language))
    }
    return createConfigurationContext(config)
        .resources
        .getStringArray(R.array.frequencyLabels)
        .toList()
}

fun Context.canScheduleExactAlarms(): Boolean {
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    // Always true below API 31. From API 31 on it reflects the system's exact-alarm permission,
    // and a missing AlarmManager gives false.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager?.canScheduleExactAlarms() == true
}

internal fun Context.getHolidays(): ArrayList<Holiday> {
    // Holidays are read only when the country code resource equals JP's country; every other build
    // gets an empty list.
    if (getString(R.string.country_code) == AppLanguage.JP.country) {
        try {
            val pref = AppPreferences(this)
            val json = pref.getString("holiday_json", "")
            val type = object : TypeToken<ArrayList<Holiday>>() {}.type
            val result: ArrayList<Holiday> = Gson().fromJson(json, type)
            return result
        } catch (e: Exception) {
            // Missing or unreadable holiday data falls back to an empty list
        }
    }
    return arrayListOf()
}

fun Context.startChooser(emailIntent: Intent) {
    // When no app can take the intent, nothing is shown.
    emailIntent.takeIf { it.resolveActivity(packageManager) != null }?.let {
        startActivity(Intent.createChooser(it, null))
    }
}

internal fun Context.tintImagesByTag(viewGroup: ViewGroup, tag: String, color: Int) {
    // Walks the tree depth-first, so ImageViews nested at any level inside viewGroup are tinted.
    viewGroup.children.forEach {
        if (it is ViewGroup) {
            tintImagesByTag(it, tag, color)
        }
        if (it.tag == tag && it is ImageView) {
            it.setColorFilter(color)
        }
    }
}

fun Calendar.adjustToMonthRange(context: Context) {
    // Passing this as findDate builds the period around the calendar's own month. With the
    // non-OPTION_1 option and start day 25, 28 May gets 25 Apr to 24 May, is past the end and
    // moves to 28 June, whose period contains 28 May.
    val mapDays = context.getMonthRange(findDate = this)
    val firstDate = mapDays.keys.first()
    val lastDate = mapDays.values.first()
    add(
        Calendar.MONTH,
        if (timeInMillis < firstDate) -1 else if (timeInMillis > lastDate) 1 else 0
    )
}

internal fun Context.pickByStartOfMonth(firstDate: Long, lastDate: Long): Long {
    val startOfMonth = PreferenceStore.getInstance(this).getInt(
        "OPTION_START_OF_MONTH", StartOfMonthOption.DEFAULT.value
    )
    // OPTION_1 periods are named by their start and all other options by their end, so the
    // caller's matching date is returned.
    return if (startOfMonth == StartOfMonthOption.OPTION_1.value) firstDate else lastDate
}

/**
 * Moves the calendar one month (periodType 0) or one year (any other periodType) back or forward
 * when it falls outside the period computed for it, as adjustToMonthRange does for months.
 */
fun Context.adjustToPeriod(calendar: Calendar, periodType: Int) {
    // periodType also sets the fiscal year count given to getMonthRange, so periodType 2 checks
    // against a two-year span.
    val mapDays = getMonthRange(findDate = calendar, offsetFiscalYear = periodType)
    calendar.add(
        if (periodType == 0) Calendar.MONTH else Calendar.YEAR,
        if (calendar.timeInMillis < mapDays.keys.first()) -1
        else if (calendar.timeInMillis > mapDays.values.first()) 1 else 0
    )
}

/**
 * A window wider than the compact size class (600 dp and up) counts as a tablet.
 */
fun Context.isTablet(): Boolean = getWindowSizeClass() != WindowSizeClass.COMPACT

/**
 * Opens the app's notification settings screen, or the app details screen below API 26.
 */
fun Context.openNotificationSettings() {
    // API 26 added a per-app notification settings screen; NEW_TASK lets a non-Activity context
    // open it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    } else {
        openAppSettings()
    }
}
