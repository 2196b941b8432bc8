package com.fenbevik.obvito.arch.extensions

import com.fenbevik.obvito.R.attr as AttrRes
import com.fenbevik.obvito.R.color as ColorRes
import com.fenbevik.obvito.R.string as StringRes
import com.fenbevik.obvito.R.style as StyleRes
import com.fenbevik.obvito.arch.extensions.getThemeResId as savedThemeResId
import model.CurrencyFormatSetting
import model.AppLanguage
import model.PurchaseState
import app.model.StartOfMonthOption
import model.WindowSizeClass
import app.dialogs.AppUtils
import app.dialogs.DebouncedClickListener
import app.obvito.db.Transaction
import holidays.Holiday
import preferences.PreferenceStore
import preferences.AppPreferences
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
import android.widget.RemoteViews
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
fun Long.startOfDayMillis(nextDay: Boolean = false): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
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
    return CurrencyFormatSetting.fromIndex(this, savedIndex)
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
    val languageOption = AppLanguage.fromIndex(selectedLanguageIndex)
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
    val languageOption = AppLanguage.fromIndex(selectedIndex)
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
 * Return the holiday list based on the app locale.
 */
fun Context.getHolidayList(): ArrayList<Holiday> {
    // Holidays are loaded only when the app's country string matches the Japanese option. A
    // missing or unparsable stored value ends in the catch and gives an empty list.
    return if (this.getString(StringRes.countryJapan) == AppLanguage.JP.country) {
        try {
            val preferenceKeyName = "holiday_json"
            val json = AppPreferences(this).getString(preferenceKeyName, "")

            // Jsonからデータリストに変更
            val type = object : TypeToken<ArrayList<Holiday>>() {}.type
            Gson().fromJson<Any>(json, type) as ArrayList<Holiday>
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
fun ArrayList<Transaction>.collectYears(context: Context): ArrayList<Int> {
    val cal = Calendar.getInstance()
    val yearList: ArrayList<Int> = arrayListOf()
    val startOfMonth = PreferenceStore.of(context).getInt(
        "OPTION_START_OF_MONTH",
        StartOfMonthOption.DEFAULT.value
    )

    this.forEach {
        cal.timeInMillis = it.inputDate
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
 * Format a zero amount using the current currency format setting.
 */
fun Context.formatZeroAmount(): String {
    val setting = getCurrencySetting()
    val spec = setting.spec
    // An unknown stored language formats with Locale.US.
    val locale = AppLanguage.fromIndex(setting.languageIndex).locale
    return spec.formatterFor(locale).format(0.0)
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
    val theme = themeIndex ?: AppUtils.getSetting(this.context, "theme_setting") as? Int
    // Themes 7 through 15 have a dark or strongly coloured status bar, which needs light icons.
    controller?.isAppearanceLightStatusBars = (theme ?: -1) !in 7..15
    controller?.isAppearanceLightNavigationBars = !this.context.isDarkThemeById(themeIndex)
}

/**
 * Return the Calendar first day of week from the saved setting.
 */
fun Context.getFirstDayOfWeekSetting(): Int {
    val savedValue = AppUtils.getSetting(this, "day_start_calendar") as? Int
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
    val startIndex = AppUtils.getSetting(this, "day_start_month") as? Int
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
        true -> "+"
        false -> "-"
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
 * Wrap the context with the theme chosen in settings.
 */
fun Context.getThemedContext(): ContextThemeWrapper {
    // Context's own hidden getThemeResId() would win over the extension below; the alias calls
    // the extension.
    return ContextThemeWrapper(this, savedThemeResId())
}

/**
 * Return the style resource for the saved theme setting.
 */
fun Context.getThemeResId(): Int {
    // Values 0..19 map to a style. Anything else, including a missing value, uses the default
    // theme.
    return when (AppUtils.getSetting(this, "theme_setting") as? Int) {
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
 * Return a percentage width of the screen.
 */
fun Context.screenWidthFraction(offset: Double): Int {
    val metrics = resources.displayMetrics
    return (metrics.widthPixels * offset).toInt()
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
 * Apply a WindowInsets listener that also exposes system bar insets.
 */
fun View.applyInsetsListener(onApplyWindowInsetsListener: (Insets, Insets, WindowInsetsCompat) -> Unit) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { _, windowInsets ->
        val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val systemBarsNoIme = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
        // The callback runs only when the top system bar inset is positive.
        if (systemBarsInsets.top > 0) {
            onApplyWindowInsetsListener(systemBarsInsets, systemBarsNoIme, windowInsets)
        }
        windowInsets
    }
}

/**
 * Smoothly scroll the RecyclerView to the given item position.
 */
fun RecyclerView.smoothScrollToItem(position: Int) {
    val smoothScroller: RecyclerView.SmoothScroller = object : LinearSmoothScroller(context) {
        // Snap the target item to the start.
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START

        override fun onStop() {
            layoutManager?.requestLayout()
            super.onStop()
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return super.calculateSpeedPerPixel(displayMetrics)
        }
    }
    smoothScroller.targetPosition = position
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
    insetsType: Int = WindowInsetsCompat.Type.systemBars(),
    onApplyWindowInsetsListener: (View, Insets) -> Unit
) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        if (windowInsets.getInsets(insetsType).top > 0) {
            val insets = windowInsets.getInsets(insetsType)
            onApplyWindowInsetsListener(view, insets)
        }
        windowInsets
    }
}

/**
 * Determine whether the app is using a dark theme based on saved preferences.
 */
fun Context.isDarkThemeById(
    themeIndex: Int? = null
): Boolean {
    val theme =
        themeIndex ?: AppUtils.getSetting(this, "theme_setting") as? Int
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
fun View.setOnDebouncedClickListener(waitMs: Long = 400L, callback: (View) -> Unit) {
    setOnClickListener(DebouncedClickListener(waitMs, callback))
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
        val defaultValue = AppUtils.getSettingDisplayName(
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
    endDateRange.adjustForHolidays(this, true)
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

/**
 * Set the background color of a view in a widget.
 */
fun RemoteViews.setBackgroundColor(viewId: Int, color: Int) {
    setInt(viewId, "setBackgroundColor", color)
}

/**
 * Tint an image view of a widget, such as a background or divider shape, with the given color.
 */
fun RemoteViews.setTintColor(viewId: Int, color: Int) {
    setInt(viewId, "setColorFilter", color)
}

/**
 * Show the currency symbol in front of the amount for currencies with decimals, and after it for
 * the others; the unused label is left empty.
 */
fun RemoteViews.setCurrencyLabels(startViewId: Int, endViewId: Int, symbol: String, hasDecimals: Boolean) {
    setTextViewText(startViewId, if (hasDecimals) symbol else "")
    setTextViewText(endViewId, if (hasDecimals) "" else symbol)
}

/**
 * Set the text size of a widget amount from the dimension [textSizeRes]. When [amount] is given,
 * texts longer than ten characters (sign included) get a proportionally smaller size so the
 * amount stays on one line.
 */
fun RemoteViews.setAmountIndicator(
    context: Context,
    viewId: Int,
    textSizeRes: Int,
    amount: Number? = null,
    sign: String = ""
) {
    val length = sign.length + (amount?.let { context.formatCurrency(kotlin.math.abs(it.toDouble())).length } ?: 0)
    val scale = if (length > 10) 10f / length else 1f
    setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(textSizeRes) * scale)
}
