package com.fenbevik.obvito.arch.extensions

import Q7.ArrayRes
import Q7.AttrRes
import Q7.ColorRes
import Q7.StringRes
import Q7.StyleRes
import R7.CurrencyFormatSetting
import R7.LanguageOption
import R7.PurchaseState
import R7.RemovedAdsState
import R7.StartOfMonthOption
import R7.WindowSizeClass
import S7.DateUtils
import S7.DebouncedClickListener
import S7.LanguageDefaults
import T7.TimestampedEntry
import U7.HolidayItem
import V7.PreferenceStore
import V7.PreferenceStringStore
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenbevik.obvito.ui.webview.CommonWebViewActivity
import o8.WeekendDays
import java.util.Calendar
import java.util.Locale

/**
 * Resolve the theme color for background.
 */
fun Context.resolveBackgroundAttr(): Int {
    return this.resolveThemeAttr(AttrRes.background)
}

/**
 * Return the start of the day in millis, or the end of the day when [nextDay] is true.
 */
fun startOfDayMillis(millis: Long, nextDay: Boolean = false): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)

    if (nextDay) {
        // Adding a calendar day and then subtracting a second yields 23:59:59.000 of the same day.
        // Using a calendar day rather than 24 hours keeps this right on days with a clock change.
        cal.add(Calendar.DATE, 1)
        cal.add(Calendar.SECOND, -1)
    }
    return cal.timeInMillis
}

/**
 * Return the primary color from theme.
 */
fun Context.resolvePrimaryAttr(): Int {
    val typedValue = TypedValue()
    // If theme is null, typedValue stays unset and the returned data is 0.
    this.theme?.resolveAttribute(AttrRes.primary, typedValue, true)
    return typedValue.data
}

/**
 * Return a ColorStateList with the given color for enabled states.
 */
fun singleColorStateList(color: Int): ColorStateList {
    val states = arrayOf(
        intArrayOf(android.R.attr.state_enabled)
    )
    val colors = intArrayOf(color)
    return ColorStateList(states, colors)
}

/**
 * Set the Calendar time to the start of the day, or to the end of the day when [nextDay] is true.
 */
fun Calendar.setStartOfDay(nextDay: Boolean = false) {
    this.set(Calendar.HOUR_OF_DAY, 0)
    this.set(Calendar.MINUTE, 0)
    this.set(Calendar.SECOND, 0)
    this.set(Calendar.MILLISECOND, 0)
    if (nextDay) {
        // Same end-of-day rule as startOfDayMillis: 23:59:59.000, with milliseconds left at 0.
        this.add(Calendar.DATE, 1)
        this.add(Calendar.SECOND, -1)
    }
}

/**
 * Resolve the value of a specific theme attribute.
 */
fun Context.resolveThemeAttr(attr: Int): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

/**
 * Return the currency format setting.
 */
fun Context.getCurrencySetting(): CurrencyFormatSetting {
    val savedIndex =
        PreferenceStore.of(this).getInt("KEY_SETTING_INDEX_CURRENCY", 0)
    return CurrencyFormatSetting.fromIndex(savedIndex)
}

/**
 * Send an Intent as PendingIntent.
 */
fun Context.sendIntentAsPendingIntent(intent: Intent) {
    val pendingIntent =
        PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    pendingIntent.sendPendingIntent()
}

/**
 * Return the Locale from the saved language preference.
 */
fun Context.getLanguageLocale(): Locale {
    val selectedLanguageIndex = PreferenceStore.of(this).getInt(
        "KEY_LANGUAGE_SETTING",
        0
    )
    val languageOption = LanguageOption.fromIndex(selectedLanguageIndex)
    return Locale(languageOption.languageCode, languageOption.countryCode)
}

/**
 * Show the email chooser dialog.
 */
fun Context.startEmailChooser(emailIntent: Intent) {
    // Without a matching email app, nothing is shown.
    if (emailIntent.resolveActivity(this.packageManager) != null) {
        startActivity(Intent.createChooser(emailIntent, null))
    }
}

/**
 * Choose the start-of-month timestamp based on the current setting.
 */
fun Context.pickStartOfMonthMillis(startMillisOption1: Long, startMillisOption2: Long): Long {
    val optionValue = PreferenceStore.of(this).getInt(
        "OPTION_START_OF_MONTH",
        StartOfMonthOption.DEFAULT.value
    )
    return when (optionValue) {
        // Only OPTION_1 selects the first value. Every other stored value selects the second.
        StartOfMonthOption.OPTION_1.value -> startMillisOption1
        else -> startMillisOption2
    }
}

/**
 * Send a PendingIntent with Android 14 (API 34) background activity start mode.
 */
fun PendingIntent.sendPendingIntent() {
    if (isAndroid14OrLater()) {
        // From API 34, the sender must opt in before a PendingIntent may start an activity from
        // the background.
        val options = ActivityOptions.makeBasic()
            .setPendingIntentBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
            )
        send(options.toBundle())
    } else {
        send()
    }
}

/**
 * Get a floating-point dimension value from resources.
 */
fun Context.getDimensionFloat(id: Int): Float {
    val value = TypedValue()
    resources.getValue(id, value, true)
    // value.float is meaningful only for resources stored as floats.
    return value.float
}

/**
 * Apply the saved language preference to the current configuration.
 */
fun Context.applyLanguageConfig() {
    val selectedIndex = PreferenceStore.of(this).getInt(
        "KEY_LANGUAGE_SETTING",
        -1
    )
    // The default here is -1, while getLanguageLocale uses 0 for a missing setting.
    val languageOption = LanguageOption.fromIndex(selectedIndex)
    val locale = Locale(
        languageOption.languageCode,
        languageOption.countryCode
    )

    // Locale.setDefault changes formatting for the whole process, including String.format in
    // toDateString.
    Locale.setDefault(locale)

    val config = resources.configuration
    config.setLocale(locale)
    config.setLayoutDirection(locale)
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, resources.displayMetrics)
}

/**
 * Return a percentage value of the screen height.
 */
fun Context.screenHeightFraction(offset: Double): Int {
    val metrics = resources.displayMetrics
    // The product is truncated toward zero: 2400 px × 0.55 gives 1320.
    return (metrics.heightPixels * offset).toInt()

}

/**
 * Recursively tint images in a ViewGroup by their tag.
 */
fun Context.tintImagesByTag(viewGroup: ViewGroup, tag: String, color: Int) {
    viewGroup.children.forEach { child ->
        if (child is ViewGroup) {
            tintImagesByTag(child, tag, color)
        }
        if (child.tag == tag && child is ImageView) {
            child.setColorFilter(color)
        }
    }
}

/**
 * Return the holiday list based on the app locale.
 */
fun Context.getHolidayList(): ArrayList<HolidayItem> {
    // Holidays are loaded only when the app's country string matches the Japanese option. A
    // missing or unparsable stored value ends in the catch and gives an empty list.
    return if (this.getString(StringRes.countryJapan) == LanguageOption.JAPANESE.country) {
        try {
            val preferenceKeyName = "holiday_json"
            val json = PreferenceStringStore(this).getString(preferenceKeyName, "")

            // Jsonからデータリストに変更
            val type = object : TypeToken<ArrayList<HolidayItem>>() {}.type
            Gson().fromJson<Any>(json, type) as ArrayList<HolidayItem>
        } catch (error: Exception) {
            arrayListOf()
        }
    } else {
        arrayListOf()
    }
}

/**
 * Set the navigation bar color for the given mode.
 */
fun Window.setNavigationBarStyle(isLight: Boolean) {
    setNavigationBarColor((if (isLight) this.context.getColorInt(ColorRes.navigationBarLight)
    else this.context.getColorInt(ColorRes.navigationBarDark)))
}

/**
 * A function to get the date string for the week by language.
 */
fun Activity.getLocalizedStringArray(locale: Locale): List<String> {
    val config = Configuration(resources.configuration)
    // Only the language is kept, so the country part of the locale does not affect the weekday
    // names.
    config.setLocale(Locale(locale.language))
    val localizedContext = this.createConfigurationContext(config)
    return localizedContext.resources.getStringArray(ArrayRes.weekdayNames).toList()
}

/**
 * Adjust the calendar by one month when it is outside the current period range.
 */
fun Calendar.adjustMonthByRange(context: Context) {
    val mapDateRange = context.getPeriodBounds(calendar = this)
    val startDate = mapDateRange.keys.first()
    val endDate = mapDateRange.values.first()
    val deltaTime = when {
        // The calendar moves by at most one month, and only when it lies outside the current
        // period.
        timeInMillis < startDate -> -1
        timeInMillis > endDate -> 1
        else -> 0
    }
    this.add(Calendar.MONTH, deltaTime)
}

/**
 * Collect the list of years from a list of timestamped entries.
 */
fun ArrayList<TimestampedEntry>.collectYears(context: Context): ArrayList<Int> {
    val cal = Calendar.getInstance()
    val yearList: ArrayList<Int> = arrayListOf()
    val startOfMonth = PreferenceStore.of(context).getInt(
        "OPTION_START_OF_MONTH",
        StartOfMonthOption.DEFAULT.value
    )

    this.forEach {
        cal.timeInMillis = it.timestampMillis
        // Compute the actual year for the current month.
        val startAtOption1 = (startOfMonth == StartOfMonthOption.OPTION_1.value)
        val range = context.getPeriodBounds(startOfMonth, cal.clone() as Calendar, 1)

        // A timestamp's year is shifted to the year of the yearly range it falls in. Under
        // OPTION_1, with March as the start month, an entry on 10 Feb 2024 lies before the range
        // start and counts as 2023. Under other options, an entry at or after the range end counts
        // as the next year.
        val deltaYear = if (startAtOption1) {
            when {
                cal.timeInMillis < (range.keys.firstOrNull() ?: 0L) -> -1
                else -> 0
            }
        } else {
            when {
                cal.timeInMillis >= (range.values.firstOrNull() ?: 0L) -> +1
                else -> 0
            }
        }

        val year = cal.get(Calendar.YEAR) + deltaYear
        // Each year is added once, and the list is sorted ascending before return. An empty
        // receiver gives an empty list.
        if (!yearList.contains(year)) {
            yearList.add(year)
        }
    }
    yearList.sort()
    return yearList
}

/**
 * Set a MenuItem's enabled state and apply a color tint to its icon.
 */
fun MenuItem.setMenuItemEnabled(enable: Boolean, context: Context) {
    this.apply {
        if (enable) {
            icon?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    context.resolveBackgroundAttr(),
                    BlendModeCompat.SRC_IN
                )
            )
        } else {
            icon?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(context, ColorRes.iconTint),
                    BlendModeCompat.SRC_IN
                )
            )
        }
        isEnabled = enable
    }
}

/**
 * Return a category name from a stored day value.
 */
fun Context.getCategoryName(storeCategoryDay: Int?): String? {
    return storeCategoryDay?.let {
        val dayEntry = DateUtils.getDayEntries(this)
        val preferences = PreferenceStore.of(this)
        val editMode = preferences.getString(
            "KEY_CATEGORY_EDITED",
            "[]"
        )
        val savedList = Gson().fromJson(editMode, ArrayList::class.java)
        val newDay = dayEntry.firstOrNull { it.day.toInt() == storeCategoryDay }
        // Ids listed in KEY_CATEGORY_EDITED as strings return null, which takes priority over the
        // default names. A null id also gives null.
        if (savedList.contains("${storeCategoryDay}")) null
        else if (storeCategoryDay == newDay?.day?.toInt()) {
            // Ids are 1-based into the category name array, so id 1 reads index 0.
            this.resources.getStringArray(ArrayRes.categoryNames)[storeCategoryDay - 1]
        } else null
    }
}

/**
 * Enable or disable a TextView and set its text color accordingly.
 */
fun TextView.setTextViewEnabled(enable: Boolean) {
    val textColor: Int =
        if (enable) ColorRes.textEnabled else ColorRes.textDisabled
    this.setTextColor(ResourcesCompat.getColor(this.resources, textColor, null))
    this.isEnabled = enable
}

/**
 * Format a money amount according to the current currency setting.
 */
fun Context.formatMoney(
    amount: Double,
    includeSymbol: Boolean = false,
    useSpacing: Boolean = false,
    forcePositiveSign: Boolean = false,
    signOverride: String? = null
): String {
    // Normalize sign: when signOverride is provided, use it directly.
    val sign = signOverride ?: when {
        // Zero counts as non-negative, so it gets "+" when forcePositiveSign is set.
        amount >= 0.0 && forcePositiveSign -> "+"
        amount >= 0.0 -> ""
        else -> "-"
    }

    val setting = getCurrencySetting()

    // Divide by 100 only when the currency spec defines this character.
    val useZeeDecimals = setting.spec.symbolChar() != null
    val absolute = kotlin.math.abs(amount)
    val base = if (useZeeDecimals) absolute / 100.0 else absolute

    val symbol = if (includeSymbol) setting.symbol else ""
    val spacing = useSpacing && setting.hasSpacing

    return setting.format(base, sign, symbol, spacing)
}

/**
 * Enable or disable a TextView along with its container and adjust text color.
 */
fun Context.setEnabledWithColor(enable: Boolean, textView: TextView, layout: View) {
    val typedValue = TypedValue()
    theme.resolveAttribute(AttrRes.textColor, typedValue, true)
    textView.setTextColor(
        if (enable) typedValue.data else ContextCompat.getColor(
            this,
            ColorRes.textMuted
        )
    )
    textView.isEnabled = enable
    layout.isEnabled = enable
}

/**
 * Set a view's enabled state and adjust its alpha accordingly.
 */
fun View.setViewEnabled(enable: Boolean) {
    this.isEnabled = enable
    this.alpha = if (enable) 1f else 0.5f
}

/**
 * Compute a font scale based on the current window size class.
 */
fun Context.getFontScale(): Float {
    return when (this.getWindowSizeClass()) {
        WindowSizeClass.COMPACT -> 1f
        WindowSizeClass.MEDIUM -> 1.2f
        WindowSizeClass.EXPANDED -> 1.5f
    }
}

/**
 * Format a zero amount using the current currency format setting.
 */
fun Context.formatZeroAmount(): String {
    val setting = getCurrencySetting()
    val spec = setting.spec
    // An unknown stored language formats with Locale.US.
    val locale = LanguageOption.fromStoredValue(setting.languageIndex)?.locale ?: Locale.US
    return spec.formatterFor(locale).format(0.0)
}

/**
 * Determine the window size class based on screen width in dp.
 */
fun Context.getWindowSizeClass(): WindowSizeClass {
    val metrics = resources.displayMetrics
    val density = metrics.density
    val screenWidthDp = metrics.widthPixels / density

    return when {
        // Width in dp, with thresholds at 600 and 840. For example, 1080 px at density 2.625 is
        // about 411 dp, which is COMPACT.
        screenWidthDp < 600 -> WindowSizeClass.COMPACT
        screenWidthDp < 840 -> WindowSizeClass.MEDIUM
        else -> WindowSizeClass.EXPANDED
    }
}

/**
 * Return the current day at a specific time, and roll to tomorrow if already past.
 */
fun Context.nextTimeOfDayMillis(hourOfDay: Int, minute: Int): Long {
    val now = Calendar.getInstance()
    val target = Calendar.getInstance()
    target.set(Calendar.HOUR_OF_DAY, hourOfDay)
    target.set(Calendar.MINUTE, minute)
    target.set(Calendar.SECOND, 0)
    target.set(Calendar.MILLISECOND, 0)
    // before() is strict. At 09:30, a request for 08:00 rolls to 08:00 tomorrow, while 10:00 stays
    // today.
    if (target.before(now)) {
        target.add(Calendar.DATE, 1)
    }
    return target.timeInMillis
}

/**
 * Configure system bar icon colors based on the saved theme setting.
 */
fun Window.setSystemBarIconStyle(themeIndex: Int? = null) {
    val controller = WindowCompat.getInsetsController(this, this.decorView)
    controller.c(!this.context.isDarkTheme(themeIndex))
    controller.b(!this.context.isDarkThemeById(themeIndex))
}

/**
 * Return the Calendar first day of week from the saved setting.
 */
fun Context.getFirstDayOfWeekSetting(): Int {
    val savedValue = DateUtils.getPreferenceValue(this, "day_start_calendar") as? Int
    // A missing value or one outside 1..7 falls back to 7, which maps to SUNDAY.
    val dayStart = savedValue?.takeIf { it in 1..7 } ?: 7
    return when (dayStart) {
        1 -> Calendar.MONDAY
        2 -> Calendar.TUESDAY
        3 -> Calendar.WEDNESDAY
        4 -> Calendar.THURSDAY
        5 -> Calendar.FRIDAY
        6 -> Calendar.SATURDAY
        else -> Calendar.SUNDAY
    }
}

/**
 * Resolve the start day of the month from preferences, clamped to month length.
 */
fun Context.getDayStartOfMonth(calendar: Calendar): Int {
    val startIndex = DateUtils.getPreferenceValue(this, "day_start_month") as? Int
    val day = startIndex ?: 1
    val maxActualDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    // Clamps the saved day to the month length. A missing value gives 1.
    return if (maxActualDay < day) maxActualDay else day
}

/**
 * Apply an underline to the text in a TextView.
 */
fun TextView.underlineText() {
    // The text is rebuilt from plain toString(), so any spans already on it are dropped.
    val spannableString = SpannableString(this.text.toString())
    spannableString.setSpan(
        UnderlineSpan(),
        0,
        this.text.toString().length,
        0
    )
    this.text = spannableString
}

/**
 * Format a cash value with an explicit sign while forcing absolute value formatting.
 */
fun Long.formatSignedAmount(context: Context, isIncome: Boolean? = null): String {
    // When isIncome is given, it alone decides the sign, whatever the value's own sign. When
    // isIncome is null, a negative value passes "" and formatMoney drops its minus by taking the
    // absolute value.
    val sign = when (isIncome) {
        true -> "-"
        false -> "+"
        null -> if (this@formatSignedAmount < 0) "" else "+"
    }
    return context.formatMoney(
        amount = toDouble(),
        includeSymbol = false,
        useSpacing = true,
        forcePositiveSign = false,
        signOverride = sign
    )
}

/**
 * Set the visibility of a view to VISIBLE.
 */
fun View.showView() {
    visibility = View.VISIBLE
}

/**
 * Show a simple confirmation dialog with optional cancel action.
 */
fun Context.showConfirmDialog(
    title: String?,
    message: String?,
    showCancel: Boolean = false,
    callback: () -> Unit = {},
    callBackCancel: () -> Unit = {}
) {
    val dialogBuilder = AlertDialog.Builder(this, StyleRes.dialogTheme)
    if (!title.isNullOrEmpty()) dialogBuilder.setTitle(title)
    dialogBuilder.setMessage(message)
    // The dialog cannot be dismissed by back or outside touch, so it closes only through one of
    // its buttons.
    dialogBuilder.setCancelable(false)
    dialogBuilder.setPositiveButton(getString(StringRes.buttonOk)) { _, _ -> callback() }
    if (showCancel) {
        dialogBuilder.setNegativeButton(
            getString(StringRes.buttonCancel)
        ) { _, _ -> callBackCancel() }
    }
    val alertDialog: AlertDialog = dialogBuilder.create()
    alertDialog.show()
}

/**
 * Build the navigation bar style for the given mode.
 */
fun Activity.getWindowInsetsFor(visible: Boolean): SystemBarStyle {
    val consumesInsets = Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q
    val navigationBarStyle = if (consumesInsets) {
        SystemBarStyle.dark(getColorInt(ColorRes.navigationBarLight))
    } else {
        SystemBarStyle.auto(0, getColorInt(ColorRes.navigationBarLight))
    }
    // When not visible, the light style is returned on every API level.
    return if (!visible) {
        SystemBarStyle.light(getColorInt(ColorRes.navigationBarDark), 0)
    } else {
        navigationBarStyle
    }
}

/**
 * Format the period range string for a given start-of-month option.
 */
fun Context.formatPeriodRange(
    startOfMonth: Int? = null,
    calendar: Calendar? = null,
    yearOffset: Int = 0
): String {
    val dateRange = getPeriodBounds(startOfMonth, calendar, yearOffset)
    val startDate = DateUtils.formatDateMillis(
        this,
        dateRange.keys.firstOrNull() ?: 0L,
        getString(StringRes.unknownDate)
    )
    val endDate = DateUtils.formatDateMillis(
        this,
        dateRange.values.firstOrNull() ?: 0L,
        getString(StringRes.unknownDate)
    )
    return "$startDate - $endDate"
}

/**
 * Wrap the context with the theme chosen in settings.
 */
fun Context.getThemedContext(): ContextThemeWrapper {
    return ContextThemeWrapper(this, getThemeResId())
}

/**
 * Return the style resource for the saved theme setting.
 */
fun Context.getThemeResId(): Int {
    // Values 0..19 map to a style. Anything else, including a missing value, uses the default
    // theme.
    return when (DateUtils.getPreferenceValue(this, "theme_setting") as? Int) {
        0 -> StyleRes.themeDefault
        1 -> StyleRes.themeSetting1
        2 -> StyleRes.themeSetting2
        3 -> StyleRes.themeSetting3
        4 -> StyleRes.themeSetting4
        5 -> StyleRes.themeSetting5
        6 -> StyleRes.themeSetting6
        7 -> StyleRes.themeSetting7
        8 -> StyleRes.themeSetting8
        9 -> StyleRes.themeSetting9
        10 -> StyleRes.themeSetting10
        11 -> StyleRes.themeSetting11
        12 -> StyleRes.themeSetting12
        13 -> StyleRes.themeSetting13
        14 -> StyleRes.themeSetting14
        15 -> StyleRes.themeSetting15
        16 -> StyleRes.themeSetting16
        17 -> StyleRes.themeSetting17
        18 -> StyleRes.themeSetting18
        19 -> StyleRes.themeSetting19
        else -> StyleRes.themeDefault
    }
}

/**
 * Get the current currency symbol from settings.
 */
fun Context.getCurrencySymbol(): String {
    return getCurrencySetting().symbol
}

/**
 * Show a two-button dialog with custom labels and callbacks.
 */
fun Context.showTwoButtonDialog(
    title: String?,
    message: String?,
    positiveBtnStr: String,
    negativeBtnStr: String,
    callbackPositive: () -> Unit = {},
    callbackNegative: () -> Unit = {}
) {
    val dialogBuilder = AlertDialog.Builder(this, StyleRes.dialogTheme)
    if (!title.isNullOrEmpty()) dialogBuilder.setTitle(title)
    dialogBuilder.setMessage(message)
    dialogBuilder.setPositiveButton(positiveBtnStr) { _, _ -> callbackPositive() }
    dialogBuilder.setNegativeButton(negativeBtnStr) { _, _ -> callbackNegative() }

    val alertDialog: AlertDialog = dialogBuilder.create()
    alertDialog.show()
    // getButton returns the buttons only after show(), so these calls must stay after it.
    val positiveButton: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
    val negativeButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
    negativeButton.setSingleLine(true)
    positiveButton.setSingleLine(true)
}

/**
 * Return a percentage width of the screen.
 */
fun Context.screenWidthFraction(offset: Double): Int {
    val metrics = resources.displayMetrics
    return (metrics.widthPixels * offset).toInt()
}

/**
 * Return the dialog width based on the window size class.
 */
fun Context.getDialogWidth(): Int {
    return when (this.getWindowSizeClass()) {
        WindowSizeClass.COMPACT -> ViewGroup.LayoutParams.MATCH_PARENT
        // MEDIUM uses 70% of the screen width and EXPANDED uses 50%.
        WindowSizeClass.MEDIUM -> this.screenWidthFraction(0.7)
        WindowSizeClass.EXPANDED -> this.screenWidthFraction(0.5)
    }
}

/**
 * Return the bottom sheet height based on the window size class.
 */
fun Context.getBottomSheetHeight(): Int {
    return when (this.getWindowSizeClass()) {
        WindowSizeClass.COMPACT -> ViewGroup.LayoutParams.MATCH_PARENT
        else -> this.screenWidthFraction(0.7)
    }
}

/**
 * Format the calendar date as yyyy-MM-dd.
 */
fun Calendar.toDateString(): String {
    return String.format(
        "%d-%02d-%02d",
        get(Calendar.YEAR),
        get(Calendar.MONTH) + 1,
        get(Calendar.DAY_OF_MONTH)
    )
}

/**
 * Open the privacy policy page, falling back to the in-app screen.
 */
fun Context.openPrivacyPolicy() {
    openUrlOrFallback(
        "https://policy.example/policyredirect.html"
    ) {
        val intent = Intent(this, CommonWebViewActivity::class.java).apply {
            putExtra("EXTRA_TO_SCREEN_NAME", "PrivacyPolicy")
        }
        startActivity(intent)
    }
}

/**
 * Show the soft keyboard for the given view.
 */
fun View.showKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Set the visibility of a view to GONE.
 */
fun View.hideView() {
    visibility = View.GONE
}

/**
 * Show a date picker and return the selected local date millis.
 */
fun AppCompatActivity.showDatePicker(selectedDate: Long?, tag: String, callbackOK: (Long) -> Unit) {
    val dayStart = DateUtils.getPreferenceValue(this, "day_start_calendar") as? Int
    // The selection is shifted by DateUtils.utcOffsetMillis, and the positive-click handler
    // removes the same amount. A preselected day therefore comes back unchanged when confirmed.
    val selection = selectedDate?.let { it + DateUtils.utcOffsetMillis }
    val builder = MaterialDatePicker.Builder.datePicker().setSelection(selection)
    if (dayStart != null) {
        builder.setCalendarConstraints(
            CalendarConstraints.Builder()
                .setFirstDayOfWeek(if (dayStart + 1 <= 7) dayStart + 1 else 1)
                .build()
        )
    }
    val datePicker = builder.build()
    val onPositiveClick = { date: Long ->
        callbackOK(DateUtils.toLocalMillis(date - DateUtils.utcOffsetMillis))
    }
    datePicker.addOnPositiveButtonClickListener(onPositiveClick)
    datePicker.show(supportFragmentManager, tag)
}

/**
 * Apply a WindowInsets listener that also exposes system bar insets.
 */
fun View.applyInsetsListener(onApplyWindowInsetsListener: (Insets, Insets, WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, windowInsets ->
        val systemBarsInsets = windowInsets.f(WindowInsetsCompat.Type.h())
        val systemBarsNoIme = windowInsets.f(WindowInsetsCompat.Type.c())
        // The callback runs only when the b field of the system bar insets is positive.
        if (systemBarsInsets.b > 0) {
            onApplyWindowInsetsListener(systemBarsInsets, systemBarsNoIme, windowInsets)
        }
        windowInsets
    }
}

/**
 * Hide the soft keyboard for the given view.
 */
fun View.hideKeyboard() {
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

/**
 * Smoothly scroll the RecyclerView to the given item position.
 */
fun RecyclerView.smoothScrollToItem(position: Int) {
    val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
        // Snap the target item to the start.
        override fun B(): Int = -1

        override fun n() {
            layoutManager?.y1()
            super.n()
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return super.calculateSpeedPerPixel(displayMetrics)
        }
    }
    smoothScroller.p(position)
    layoutManager?.startSmoothScroll(smoothScroller)
}

/**
 * Return whether the premium purchase is recorded.
 */
fun Context.isPremiumPurchased(): Boolean {
    return PreferenceStore.of(this).getInt(
        "KEY_PURCHASED_PREMIUM_STATE",
        PurchaseState.NOT_PURCHASE.value
    ) == PurchaseState.PURCHASED.value
}

/**
 * Apply the saved language locale to the resources configuration.
 */
fun Context.updateLocaleConfig() {
    val config = resources.configuration
    config.setLocale(getLanguageLocale())
    @Suppress("DEPRECATION")
    resources.updateConfiguration(config, resources.displayMetrics)
}

/**
 * Return whether the device runs Android 14 (API 34) or later.
 */
fun isAndroid14OrLater(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}

/**
 * Set the bottom margin of the view's layout params.
 */
fun View.setBottomMargin(newBottomMargin: Int?) {
    val layoutParams = this.layoutParams as? ViewGroup.MarginLayoutParams
    layoutParams?.apply {
        newBottomMargin?.let { bottomMargin = it }
        // Params are reassigned even when newBottomMargin is null. Views without margin params are
        // left untouched.
        this@setBottomMargin.layoutParams = this
    }
}

/**
 * Set a WindowInsets listener with a specific insets type mask.
 */
fun View.setWindowInsetsListener(
    insetsType: Int = WindowInsetsCompat.Type.h(),
    onApplyWindowInsetsListener: (View, Insets) -> Unit
) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        if (windowInsets.f(insetsType).b > 0) {
            val insets = windowInsets.f(insetsType)
            onApplyWindowInsetsListener(view, insets)
        }
        windowInsets
    }
}

/**
 * Return whether the app should show ads based on preferences.
 */
fun Context.shouldShowAds(): Boolean {
    val preferenceHelper = PreferenceStore(this)

    val isAdsRemoved =
        preferenceHelper.getInt(
            "KEY_REMOVED_ADS_STATE",
            RemovedAdsState.NOT_CHECK.value
        ) == RemovedAdsState.CHECKED_PURCHASED.value
    val isPremiumPurchased =
        preferenceHelper.getInt(
            "KEY_PURCHASED_PREMIUM_STATE",
            PurchaseState.NOT_PURCHASE.value
        ) == PurchaseState.PURCHASED.value
    val isJa = preferenceHelper.getInt(
        "KEY_LANGUAGE_SETTING",
        LanguageDefaults.indexOf(LanguageDefaults.default())
    ) == LanguageOption.JAPANESE.storedValue

    val firstTimeOpen = preferenceHelper.getLong(
        "KEY_FIRST_TIME_OPEN_APP",
        0L
    )
    // At least 2 days.
    val isMoreThan2Days =
        (System.currentTimeMillis() - firstTimeOpen) >= 1.728E8f

    // Show ads when not purchased AND (not Japanese OR more than 2 days)
    val shouldShow = !isAdsRemoved && !isPremiumPurchased && (!isJa || isMoreThan2Days)
    return shouldShow
}

/**
 * Determine whether the given or saved theme setting is a dark theme.
 */
fun Context.isDarkTheme(themeIndex: Int?): Boolean {
    val theme: Any? = themeIndex ?: DateUtils.getPreferenceValue(this, "theme_setting")
    // Stored themes 7 through 15 count as dark, and themeIndex overrides the saved value. A value
    // that is not an Int never matches.
    return (theme == 7
            || theme == 8
            || theme == 9
            || theme == 10
            || theme == 11
            || theme == 12
            || theme == 13
            || theme == 14
            || theme == 15)
}

/**
 * Determine whether the app is using a dark theme based on saved preferences.
 */
fun Context.isDarkThemeById(
    themeIndex: Int? = null
): Boolean {
    val theme =
        themeIndex ?: DateUtils.getPreferenceValue(this, "theme_setting") as? Int
    // Only themes 10 through 12 count here, a narrower set than isDarkTheme.
    return (theme == 10
            || theme == 11
            || theme == 12)
}

/**
 * Return whether the currency format uses decimals.
 */
fun Context.hasCurrencyDecimals(): Boolean {
    return getCurrencySetting().hasDecimals
}

/**
 * Open a URL if possible, otherwise execute a fallback callback.
 */
fun Context.openUrlOrFallback(uri: String, fallback: (() -> Unit)?) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // The fallback runs only when no activity can handle the URL. A null fallback does nothing.
    if (intent.resolveActivity(this.packageManager) != null) {
        this.startActivity(intent)
    } else {
        fallback?.invoke()
    }
}

/**
 * Check whether exact alarms can be scheduled on this device.
 */
fun Context.canScheduleExactAlarms(): Boolean {
    val alarmManager = this.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
    // Below API 31, exact alarms need no permission, so the result is always true there.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            (alarmManager != null && alarmManager.canScheduleExactAlarms())
}

/**
 * Move the Calendar to the last day of the week based on the first-day-of-week setting.
 */
fun Calendar.moveToEndOfWeek(firstDayOfWeek: Int) {
    val currentDay = this.get(Calendar.DAY_OF_WEEK)
    // Adding 7 before the modulo keeps the result in 0..6. With firstDayOfWeek MONDAY (2) on a
    // Wednesday (4): (4 - 2 + 7) % 7 = 2, so 4 days are added to reach Sunday.
    val daysToAdd = (currentDay - firstDayOfWeek + 7) % 7
    this.add(Calendar.DATE, 6 - daysToAdd)
}

/**
 * Remove currency symbols and decimal separators from a numeric string.
 */
fun String.stripCurrencyMarks(context: Context?): String {
    // A null context returns an empty string instead of the input.
    val setting = context?.getCurrencySetting() ?: return ""
    return replace(setting.spec.decimalChar().toString(), "")
        .replace(setting.spec.symbolChar().toString(), "")
}

/**
 * Move the Calendar to the first day of the week based on the first-day-of-week setting.
 */
fun Calendar.moveToStartOfWeek(firstDayOfWeek: Int) {
    val currentDay = this.get(Calendar.DAY_OF_WEEK)
    // Same distance as in moveToEndOfWeek. A Wednesday with a Monday start moves back 2 days to
    // Monday.
    val daysToSubtract = (currentDay - firstDayOfWeek + 7) % 7
    this.add(Calendar.DATE, -daysToSubtract)
}

/**
 * Build a ColorStateList from a single color resource.
 */
fun Context.getColorStateList(colorResId: Int): ColorStateList =
    singleColorStateList(ContextCompat.getColor(this, colorResId))

/**
 * Set a click listener that ignores rapid consecutive clicks.
 */
fun View.setOnClickListenerDebounced(waitMs: Long = 400L, callback: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener(waitMs, callback))
}

/**
 * Convert dp to pixels using the current display density.
 */
fun Context.dpToPx(dp: Float): Float {
    val r = this.resources
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        r.displayMetrics
    )
}

/**
 * Adjust the Calendar to skip holidays based on preferences.
 */
fun Calendar.adjustForHolidays(context: Context?, adjustDate: Boolean = false) {
    var deltaMonthValue = 0
    this.firstDayOfWeek = Calendar.MONDAY
    // Clearing the time first keeps later day arithmetic on whole days.
    this.setStartOfDay()
    //  set the start day of month
    this.set(Calendar.DAY_OF_MONTH, context?.getDayStartOfMonth(this) ?: 1)

    val calendarSetting = DateUtils.getPreferenceValue(
        context,
        "Holiday"
    ) as? Int ?: 0

    // Setting 2 moves the day backward and setting 3 moves it forward. Any other value, including
    // a missing one (0), leaves the start day as is.
    when (calendarSetting in arrayListOf(2, 3)) {
        true -> {
            val holidayDates =
                context?.getHolidayList()?.map { it.date } ?: arrayListOf<String>()
            val increase = if (calendarSetting == 2) -1 else 1
            // The loop ends only when the current day is neither a weekend day nor a listed
            // holiday. Holidays are matched as yyyy-MM-dd strings. With a null context, only
            // weekend days are skipped.
            while (WeekendDays.DEFAULT.days.contains(get(Calendar.DAY_OF_WEEK)) || holidayDates.contains(
                    if (context != null) DateUtils.formatDate(
                        context,
                        time,
                        "yyyy-MM-dd"
                    ) else null
                )
            ) {
                this.add(Calendar.DAY_OF_WEEK, increase)
            }
        }

        false -> {
        }
    }
    // Only the end bound passes adjustDate. It moves one day back after any holiday shift.
    if (adjustDate) deltaMonthValue = -1
    this.add(Calendar.DATE, deltaMonthValue)
}

/**
 * Request the exact alarm permission when needed.
 */
fun Context.requestExactAlarmPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        Intent(
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:$packageName")
        ).also {
            // NEW_TASK lets this start from a context that is not an activity.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(it)
        }
    }
}

/**
 * Open the application settings screen.
 */
fun Context.openAppSettings() {
    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        data = Uri.fromParts("package", packageName, null)
        startActivity(this)
    }
}

/**
 * Copy widget-related extras from the current Intent to this Intent.
 */
fun Intent.copyWidgetIntentExtras(currentIntent: Intent) {
    action = currentIntent.action
    // The target starts in a fresh task. Only the two known actions copy their extra, with 0 as
    // the default when it is absent.
    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    currentIntent.action?.let {
        when (it) {
            "ACTION_EDIT_DATA" -> {
                val idDataType =
                    currentIntent.getLongExtra(
                        "EXTRA_ID_DATA",
                        0L
                    )
                putExtra("EXTRA_ID_DATA", idDataType)
            }

            "ACTION_CLICK_WIDGET_INPUT" -> {
                val widgetAddDataType =
                    currentIntent.getIntExtra("WIDGET_INPUT_TYPE_EXTRAS", 0)
                putExtra("WIDGET_INPUT_TYPE_EXTRAS", widgetAddDataType)
            }
        }
    }
}

/**
 * Return the monthly period boundaries as a map of start/end millis.
 */
fun Context.getPeriodBounds(
    startOfMonth: Int? = null,
    calendar: Calendar? = null,
    yearOffset: Int = 0
): LinkedHashMap<Long, Long> {
    val startOfMonth = startOfMonth
        ?: PreferenceStore.of(this).getInt(
            "OPTION_START_OF_MONTH",
            StartOfMonthOption.DEFAULT.value
        )
    // Both bounds work on clones, so the caller's calendar is never changed. With no calendar,
    // both start from now.
    val startDateRange = calendar?.clone() as? Calendar ?: Calendar.getInstance()
    val endDateRange = calendar?.clone() as? Calendar ?: Calendar.getInstance()
    if (yearOffset > 0) {
        val defaultValue = DateUtils.getPreferenceString(
            this, "month_start_year"
        )
        // extract number text
        val monthStartYear = defaultValue.replace("[^\\d.]".toRegex(), "").toInt() - 1
        startDateRange.set(Calendar.MONTH, monthStartYear)
        endDateRange.set(Calendar.MONTH, monthStartYear)
        // The end month is set one before the start month and then moved yearOffset years on. With
        // start month March and yearOffset 1, the end becomes February of the next year before the
        // option branch below.
        endDateRange.add(Calendar.MONTH, -1)

        endDateRange.add(Calendar.YEAR, yearOffset)
    }

    when (startOfMonth) {
        // OPTION_1 counts the period from this month's start day to the day before that day next
        // month, for example 25 March to 24 April. Any other value counts from last month's start
        // day, for example 25 February to 24 March.
        StartOfMonthOption.OPTION_1.value -> {
            endDateRange.add(Calendar.MONTH, 1)
        }

        else -> {
            startDateRange.add(Calendar.MONTH, -1)
        }
    }

    // adjustForHolidays sets the day to the saved start day of month and may move it past weekends
    // and holidays. With adjustDate, the end then steps back one day, so the end falls on the day
    // before the next period starts.
    startDateRange.adjustForHolidays(this)
    endDateRange.adjustForHolidays(this, adjustDate = true)
    // This runs after the holiday shift so the final times are rebuilt from the shifted day. The
    // start becomes 00:00:00.000 and the end becomes 23:59:59.000 of its day.
    startDateRange.setStartOfDay()
    endDateRange.setStartOfDay(true)

    // The map always holds exactly one entry: start millis as the key and end millis as the value.
    // Callers read keys.first() and values.first().
    return linkedMapOf(startDateRange.timeInMillis to endDateRange.timeInMillis)
}

/**
 * Return a color int from a color resource.
 */
fun Context.getColorInt(colorResId: Int): Int {
    return ContextCompat.getColor(this, colorResId)
}
