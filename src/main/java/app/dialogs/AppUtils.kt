/*
 * Shared static helpers for dates, number formatting, category lookup, CSV export, settings,
 * reminders, notifications and launching other screens. Settings are keyed by column-name strings;
 * getSetting and setSetting map each key onto a field of the first row from SettingsDao, and
 * getSettingDisplayName turns a read value into a label from resource arrays. The reminder path
 * uses one number, 6412, in three places: as the broadcast request code in scheduleReminder and
 * cancelReminder, and as the notification id in showReminderNotification and cancelReminder.
 * Category lookup checks stored rows first, then 17 built-in defaults, then generated icon
 * entries. The only mutable state is the weak icon-id cache.
 */
package app.dialogs

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.fenbevik.obvito.arch.extensions.getMillisUntilTime
import com.fenbevik.obvito.ui.main.MainActivity
import com.fenbevik.obvito.ui.others.setting.reminder.ReminderReceiver
import com.fenbevik.obvito.ui.webview.CommonWebViewActivity

import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import com.fenbevik.obvito.R
import com.fenbevik.obvito.R.drawable as AppDrawables
import com.fenbevik.obvito.R.array as ArrayResources
import com.fenbevik.obvito.R.string as StringRes
import model.AmountType
import model.AppLanguage

import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.DatabaseHelper
import app.obvito.db.TimeSlot
import app.obvito.db.SettingsDao
import app.obvito.db.Transaction

import preferences.PreferenceStore

/**
 * Has no members of its own; every helper lives in the companion, so callers reach them as
 * AppUtils.name without creating an instance.
 */
abstract class AppUtils {

    /**
     * One companion per process, so its icon cache is shared by every caller of every helper here.
     */
    companion object helper {
        // Weakly cached mipmap resource ids of the category icons, keyed by index
        private val categoryIconCache: MutableMap<Int, WeakReference<Int?>> = mutableMapOf()

        /**
         * Channels exist only from API 26, so older devices skip this step. The id must equal the
         * one given to NotificationCompat.Builder in showReminderNotification, or the notification
         * has no channel to post to.
         */
        private fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channelId = "channel_id"
                val channel = NotificationChannel(channelId, "channel_name", importance).apply {
                    description = "description"
                }
                // getSystemService can return null, so the safe call lets channel creation be
                // skipped quietly instead of crashing.
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager?.createNotificationChannel(channel)
            }
        }

        private fun cancelToast(toast: Toast) {
            toast.cancel()
        }

        /**
         * FLAG_UPDATE_CURRENT lets a rebuilt PendingIntent with the same request code replace the
         * extras of the existing one. FLAG_IMMUTABLE is added from API 23, the first level where
         * it exists.
         */
        private fun getPendingIntentFlags(): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }

        /**
         * Looks up a mipmap named category plus the index padded to three digits (index 7 gives
         * category007). An id of 0 means no such resource, so it becomes null.
         */
        private fun getCategoryIcon(context: Context, index: Int): Int? {
            // A hit needs a live reference to a non-null id. A cached null, or a cleared
            // reference, leads to a fresh getIdentifier lookup.
            val cached = categoryIconCache[index]?.get()
            if (cached != null) return cached

            val resId = context.resources.getIdentifier(
                "category%03d".format(index),
                "mipmap",
                context.packageName
            ).takeIf { it != 0 }

            // Stores the result even when it is null. Because the reference is weak, the id can be
            // dropped at any time, and it is then looked up again.
            categoryIconCache[index] = WeakReference(resId)
            return resId
        }

        /**
         * Creates the channel before each post, so the notification can be shown even if no
         * earlier code set up the channel.
         */
        fun showReminderNotification(context: Context) {
            createNotificationChannel(context)

            // NEW_TASK together with CLEAR_TASK means a tap discards any existing task and opens
            // MainActivity as the only screen.
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent = PendingIntent.getActivity(
                context, 0, intent, getPendingIntentFlags()
            )

            val channelId = "channel_id"
            // Builder priority applies only below API 26. From 26 on, the channel's high
            // importance decides how the notification is shown.
            val builder = NotificationCompat.Builder(context, channelId).apply {
                setSmallIcon(AppDrawables.notificationIcon)
                setContentTitle(context.getString(StringRes.reminderNotificationTitle))
                setContentText(context.getString(StringRes.reminderNotificationText))
                setAutoCancel(true)
                setContentIntent(pendingIntent)
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }

            val notificationManager = NotificationManagerCompat.from(context)
            // cancelReminder removes the notification by this same id, so the two values must stay
            // equal.
            notificationManager.notify(6412, builder.build())
        }

        /**
         * The URL travels under the EXTRA_TO_SCREEN_NAME extra and may be null. No
         * FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity.
         */
        fun openWebPage(context: Context, url: String?) {
            val intent = Intent(context, CommonWebViewActivity::class.java).apply {
                putExtra("EXTRA_TO_SCREEN_NAME", url)
            }
            context.startActivity(intent)
        }

        /**
         * Month is zero-based as in Calendar, so month 0 is January. The time is set to local
         * midnight with milliseconds cleared, in the default time zone.
         */
        fun createDate(year: Int, month: Int, day: Int): Date {
            val calendar = Calendar.getInstance().apply {
                set(year, month, day, 0, 0, 0)
                set(Calendar.MILLISECOND, 0)
            }
            return calendar.time
        }

        /**
         * The start-of-today value is replaced right away, so the result is the same as
         * Date(millis). Only the object comes from getStartOfToday.
         */
        fun getDateFromMillis(millis: Long): Date {
            val date = getStartOfToday().time // Get the start of today
            date.time = millis // Set the time to the specified millis
            return date
        }

        // Helper function to format date from millis
        fun formatDateFromMillis(context: Context?, millis: Long, pattern: String?): String {
            // Any failure in formatting, such as a null pattern or date, gives an empty string
            // from formatDateWithLanguage instead of an exception.
            val date = getDateFromMillis(millis) // Convert millis to Date
            return formatDateWithLanguage(
                context,
                date,
                pattern
            ) // Reuse the formatting logic from the helper
        }

        // Helper function to format date with language
        fun formatDateWithLanguage(context: Context?, date: Date?, pattern: String?): String {
            return try {
                // The language is an index into AppLanguage.values(), read from the stored
                // preference. A null context falls back to index 0, not to US.
                val selectedLanguageIndex =
                    context?.let { PreferenceStore.getInstance(it).getInt(
                        "KEY_LANGUAGE_SETTING",
                        0
                    ) } ?: 0
                // An index outside the enum range, for example a stored 99, gives null and so
                // falls back to the US locale.
                val selectedLanguage = AppLanguage.values().getOrNull(selectedLanguageIndex)
                val locale = selectedLanguage?.locale ?: AppLanguage.US.locale
                // Only the month and day names depend on the chosen locale. The time zone stays
                // the device default.
                val sdf = SimpleDateFormat(pattern, locale)
                sdf.format(date)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Parses with the default locale. In a US locale "1,234.9" becomes 1234 because toLong
         * drops the fraction. Null or text without a leading number prints the stack trace and
         * returns 0.
         */
        fun parseNumber(input: String?): Long {
            return try {
                val format = NumberFormat.getInstance()
                // NumberFormat.parse reads only the leading numeric part, so "12abc" gives 12 and
                // not an error.
                val number = format.parse(input)
                number.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }

        /**
         * Always uses US grouping, whatever the app language is, so 1234567 becomes "1,234,567". A
         * null argument is not caught here.
         */
        fun formatNumber(number: Long?): String {
            return NumberFormat.getNumberInstance(Locale.US).format(number)
        }

        /**
         * Shows nothing unless the context is an Activity that is not finishing, so an application
         * or service context is silently ignored.
         */
        fun showToast(context: Context?, message: String?) {
            (context as? Activity)?.let {
                if (!it.isFinishing) {
                    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    // The cancel is posted 500 ms ahead, which is shorter than LENGTH_SHORT, so
                    // the toast closes early.
                    Handler(Looper.getMainLooper()).postDelayed({ cancelToast(toast) }, 500)
                    toast.show()
                }
            }
        }

        /**
         * Builds CSV text with the header from Transaction.getColumnNames and one line per record.
         * A null list exports every record from DatabaseHelper, while an empty list exports only
         * the header.
         */
        fun exportCsv(context: Context, checkedItems: List<Transaction>?): String {
            val output = StringBuilder()
            // Uses the default locale and time zone, so the same millis can print as a different
            // day on devices in other zones.
            val dateFormat = SimpleDateFormat("yyyy/MM/dd")
            val incomeText = context.getString(StringRes.incomeLabel)
            val expenseText = context.getString(StringRes.expenseLabel)
            var categoryList: List<Category> = mutableListOf()
            val dbCategory = CategoryDao(context)
            try {
                // If categories fail to load, the list stays empty and every row keeps its id with
                // an empty name after the colon.
                categoryList = dbCategory.getAll()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val db = DatabaseHelper(context)
            try {
                // The records are copied into a new list, so the caller's list is never changed
                // while the export runs.
                val transactions: List<Transaction> = mutableListOf<Transaction>().apply {
                    if (checkedItems != null) {
                        addAll(checkedItems)
                    } else {
                        addAll(db.fetchAllTransactions())
                    }
                }

                // ヘッダー行を出力
                output.append("""
                ${Transaction.getColumnNames()}
                
                """.trimIndent())

                // 各取引データを出力
                for (item in transactions) {
                    output.append(item.id.toString())
                    // inputDate goes through getDateFromMillis, while createdAt and updatedAt
                    // below are wrapped in Date directly. All three print as yyyy/MM/dd.
                    output.append(", " + dateFormat.format(getDateFromMillis(item.inputDate)))
                    output.append(", " + item.amount)
                    // A memo holding a comma, quote or line break is quoted, with its quotes doubled.
                    val memo = item.memo.toString()
                    // The quoted form starts with a comma and no space, while every other field is
                    // written after a comma and a space.
                    output.append(if (memo.any { it in ",\"\r\n" }) ",\"" + memo.replace("\"", "\"\"") + "\"" else ", " + memo)

                    // The field is the id, a colon and then the name of every category whose id
                    // matches. An unknown id leaves just "12:", for example.
                    output.append(", " + item.categoryId + ":")
                    for (category in categoryList) {
                        if (item.categoryId.toLong() == category.id) {
                            output.append(category.getLocalizedName(context))
                        }
                    }

                    output.append(
                        when (item.type) {
                            // Type 0 is expense and 1 is income. Any other type exports as "type:"
                            // with an empty label.
                            0 -> ", ${item.type}:$expenseText"
                            1 -> ", ${item.type}:$incomeText"
                            else -> ", ${item.type}:"
                        }
                    )

                    output.append(", " + item.fixedCostSettingId)
                    output.append(", " + dateFormat.format(Date(item.createdAt)))
                    output.append(", " + dateFormat.format(Date(item.updatedAt)))
                    output.append("\n")
                }
            } catch (e: Exception) {
            }
            // The catch above is empty, so if any record fails, the text built up to that point is
            // returned without the rest.
            return output.toString()
        }

        /**
         * Looks for a stored category by id first. If none is found it checks the defaults, then
         * the icon entries, then the id 0 fallback, and returns null if all of these miss.
         */
        fun getCategory(context: Context, categoryId: Int): Category? {
            val dbCategory = CategoryDao(context)
            val existingCategory = try {
                // Any error while reading is treated as not found, so the default and icon lookups
                // below still run.
                dbCategory.getAll().find { it.id == categoryId.toLong() }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            if (existingCategory != null) {
                try {
                    // The stored row's type is replaced by the type of the default or icon entry
                    // whose id equals its categoryId. The icon lookup runs second, so it wins when
                    // both match.
                    getDefaultCategories(context).find { it.id == existingCategory.categoryId.toLong() }?.let {
                        existingCategory.type = it.type
                    }
                    getCategoryIcons(context).find { it.id == existingCategory.categoryId.toLong() }?.let {
                        existingCategory.type = it.type
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return existingCategory
            }

            // These return the built-in objects themselves, with localized names for defaults and
            // no name for icon entries.
            getDefaultCategories(context).find { it.id == categoryId.toLong() }?.let { return it }
            getCategoryIcons(context).find { it.id == categoryId.toLong() }?.let { return it }

            // Id 0 gets a category built on the fly with the "none" name, an orange color and the
            // categorynashi mipmap as its type.
            if (categoryId == 0) return Category().apply {
                color = "#FD8104"
                type = R.mipmap.categorynashi
                name = context.getString(StringRes.categoryNameNone)
            }

            return null
        }

        /**
         * Makes 141 entries with ids 101 to 241. The icon comes from the zero-based position, so
         * id 101 uses category000 and id 241 uses category140.
         */
        fun getCategoryIcons(context: Context): List<Category> {
            return (101..241).mapIndexed { index, _ ->
                val icon = getCategoryIcon(context, index)
                // A missing mipmap gives the entry a type of -1 rather than null.
                val catIndex = index + 101
                Category(
                    id = catIndex.toLong(),
                    categoryId = catIndex,
                    type = icon ?: -1
                )
            }
        }

        /**
         * Returns the type of the default or icon entry as an icon resource. It gives -1 when the
         * id matches neither or when the icon entry has no mipmap.
         */
        fun getCategoryIconRes(context: Context, categoryId: Int): Int {
            getDefaultCategories(context).firstOrNull { it.id == categoryId.toLong() }?.let {
                return it.type
            }
            getCategoryIcons(context).firstOrNull { it.id == categoryId.toLong() }?.let {
                return it.type
            }
            return -1
        }

        // Function to get default categories
        fun getDefaultCategories(context: Context): List<Category> {
            // Ids 1 to 17 with localized names. The third argument repeats the id and the fourth
            // is the mipmap that getCategoryIconRes returns as type.
            return listOf(
                Category(1L, context.getString(StringRes.categoryName1), 1, R.mipmap.categorydefault0, "#FD8104", 0, 0, 0, 1),
                Category(2L, context.getString(StringRes.categoryName2), 2, R.mipmap.categorydefault1, "#00B547", 0, 0, 0, 2),
                Category(3L, context.getString(StringRes.categoryName3), 3, R.mipmap.categorydefault2, "#183AA8", 0, 0, 0, 3),
                Category(4L, context.getString(StringRes.categoryName4), 4, R.mipmap.categorydefault3, "#FF54A8", 0, 0, 0, 4),
                Category(5L, context.getString(StringRes.categoryName5), 5, R.mipmap.categorydefault4, "#FFD70B", 0, 0, 0, 5),
                Category(6L, context.getString(StringRes.categoryName6), 6, R.mipmap.categorydefault5, "#61E396", 0, 0, 0, 6),
                Category(7L, context.getString(StringRes.categoryName7), 7, R.mipmap.categorydefault6, "#FF4950", 0, 0, 0, 7),
                Category(8L, context.getString(StringRes.categoryName8), 8, R.mipmap.categorydefault7, "#26D3FF", 0, 0, 0, 8),
                Category(9L, context.getString(StringRes.categoryName9), 9, R.mipmap.categorydefault8, "#AA693E", 0, 0, 0, 9),
                Category(10L, context.getString(StringRes.categoryName10), 10, R.mipmap.categorydefault9, "#505050", 0, 0, 0, 10),
                Category(11L, context.getString(StringRes.categoryName11), 11, R.mipmap.categorydefault10, "#F992C2", 0, 0, 0, 11),
                Category(12L, context.getString(StringRes.categoryName12), 12, R.mipmap.categorydefault11, "#00B547", 1, 0, 0, 12),
                Category(13L, context.getString(StringRes.categoryName13), 13, R.mipmap.categorydefault12, "#FD8104", 1, 0, 0, 13),
                Category(14L, context.getString(StringRes.categoryName14), 14, R.mipmap.categorydefault13, "#FF4950", 1, 0, 0, 14),
                Category(15L, context.getString(StringRes.categoryName15), 15, R.mipmap.categorydefault14, "#26D3FF", 1, 0, 0, 15),
                Category(16L, context.getString(StringRes.categoryName16), 16, R.mipmap.categorydefault15, "#42D2C1", 1, 0, 0, 16),
                Category(17L, context.getString(StringRes.categoryName17), 17, R.mipmap.categorydefault16, "#F992C2", 1, 0, 0, 17)
            )
        }

        // Function to get the start of today (midnight time)
        fun getStartOfToday(): Calendar {
            // Midnight of the current day in the default time zone, returned as a new Calendar
            // that the caller may change.
            return Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        /**
         * rawOffset leaves out daylight saving, so a zone at UTC+9 gives 32400000 all year.
         */
        fun getTimezoneOffset(): Int {
            // 現在のデフォルトのタイムゾーンを取得
            val timeZone = GregorianCalendar().timeZone

            // タイムゾーンのオフセットを取得
            return timeZone.rawOffset // UTCとの時間差をミリ秒で返す
        }

        /**
         * Returns the total amount for one type across all rows in daily_datas. A null context, or
         * any query error, gives 0.
         */
        fun sumAmountByType(context: Context?, type: Int): Long {
            if(context != null) {
                val db = DatabaseHelper(context)
                try {
                    return db.queryLongWithArgs(
                        "SELECT SUM(amount) FROM daily_datas WHERE type = ?",
                        arrayOf(type.toString())
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0

        }

        /**
         * Totals one type between fromDate and toDate inclusive. The length checks keep only rows
         * whose input_date text has between as many digits as fromDate and as many as toDate.
         */
        fun sumAmountByTypeAndPeriod(context: Context?, type: Int, fromDate: Long, toDate:Long): Long {
            if(context != null) {
                val db = DatabaseHelper(context)
                try {
                    // With bounds of 13 digits each, only 13-digit input_date values count, even
                    // for a value that compares between the bounds.
                    return db.queryLongWithArgs("SELECT SUM(amount) FROM daily_datas WHERE type = $type and input_date between $fromDate and $toDate and length(input_date) >= ${fromDate.toString().length}  and length(input_date) <= ${toDate.toString().length}", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0

        }

        fun getAppLanguage(countryCode: String): String {
            // AppLanguage.getLanguage gives the base code, and the three checks below may replace
            // it.
            var appLanguageCode = AppLanguage.getLanguage(countryCode)
            // These codes override the mapping from getLanguage: both Chinese variants use
            // script codes, and MS uses English.
            if(countryCode.equals(AppLanguage.ZH_CN.country)) appLanguageCode = "zh-hans"
            if(countryCode.equals(AppLanguage.ZH_TW.country)) appLanguageCode = "zh-hant"
            if(countryCode.equals(AppLanguage.MS.country)) appLanguageCode = "en"
            return appLanguageCode
        }

        /**
         * Returns the versionName of this package, or an empty string if the package is not found
         * or has no version name.
         */
        fun getAppVersion(context: Context): String {
            try {
                val packageInfo: PackageInfo? = context.packageManager.getPackageInfo(
                    context.packageName, PackageManager.GET_META_DATA
                )
                if (packageInfo != null) {
                    return packageInfo.versionName ?: ""
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * True only when SDK_INT is above P, so it is true from API level 29 on.
         */
        fun isAndroidPieOrLater(): Boolean {
            // APIレベルが29以上か判断する
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.P
        }

        /**
         * Returns a setting value as Any. The caller must cast it to match the field:
         * initial_balance comes from timestamp, the other keys come from integer-like fields.
         */
        fun getSetting(context: Context?, column: String): Any {
            if(context != null) {
                val dbSettings = SettingsDao(context)
                try {
                    // An empty settings table throws here. The catch turns that into the fallback
                    // 0, the same value an unknown key gets.
                    val currentSetting = dbSettings.getSettings()[0]
                    // "passcode" has no branch here, so reading it returns 0 even though
                    // setSetting writes it to week.
                    return when (column) {
                        "day_start_month" -> currentSetting.hour
                        "month_start_year" -> currentSetting.second
                        "day_start_calendar" -> currentSetting.sequence
                        "display_order_graph" -> currentSetting.periodIndex
                        "amount_calendar" -> currentSetting.version
                        "disp_carryover" -> currentSetting.year
                        "Holiday" -> currentSetting.minute
                        "initial_balance" -> currentSetting.timestamp
                        "help_inputmode" -> currentSetting.month
                        "theme_setting" -> currentSetting.slot
                        "reminder_setting" -> currentSetting.quarter
                        "reminder_hour" -> currentSetting.halfYear
                        "passcode_setting" -> currentSetting.weekday
                        else -> 0
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return 0
        }

        /**
         * Uses getSetting for the value. Keys with a format string return the formatted text. Keys
         * with arrays look up the label at the position where the values array holds the setting.
         * Any other key gives an empty string.
         */
        fun getSettingDisplayName(context: Context, column: String): String {
            val setting = getSetting(context, column)
            var texts: Array<String> = arrayOf()
            var items: IntArray = intArrayOf()
            when (column) {
                "day_start_month" -> return context.resources.getString(StringRes.dayStartMonthFormat, setting as Int)
                "month_start_year" -> return context.resources.getString(StringRes.monthStartYearFormat, setting as Int)
                "day_start_calendar" -> {
                    texts = context.resources.getStringArray(ArrayResources.dayStartCalendarLabels)
                    items = context.resources.getIntArray(ArrayResources.dayStartCalendarValues)
                }
                "display_order_graph" -> {
                    // A value of 0 is saved as TimeSlot.DEFAULT_ON, but this call still looks up
                    // the label for 0.
                    if(setting == 0) {
                        setSetting(context, "display_order_graph", TimeSlot.DEFAULT_ON)
                    }
                    texts = context.resources.getStringArray(ArrayResources.displayOrderGraphLabels)
                    items = context.resources.getIntArray(ArrayResources.displayOrderGraphValues)
                }
                "amount_calendar" -> return context.getString(AmountType.values()[setting as Int].labelRes())
                "Holiday" -> {
                    texts = context.resources.getStringArray(ArrayResources.holidayLabels)
                    items = context.resources.getIntArray(ArrayResources.holidayValues)
                }
                "theme_setting" -> {
                    texts = context.resources.getStringArray(ArrayResources.themeSettingLabels)
                    items = context.resources.getIntArray(ArrayResources.themeSettingValues)

                }
                else -> null
            }

            // Compares the boxed setting with each int value. Since the labels and values arrays
            // are read in pairs, they must have the same order and length.
            for (i in items.indices) {
                if (items[i] == setting) {
                    return texts[i]
                }
            }
            return ""
        }

        /**
         * Opens the store listing for the given package with ACTION_VIEW. An Activity is required,
         * so no new-task flag is needed.
         */
        fun openPlayStore(mContext: Activity, appPackageName: String) {
            val url = "http://play.google.com/store/apps/details?id=" + appPackageName
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        // Function to cancel the reminder
        fun cancelReminder(context: Context) {
            // Cancel the scheduled alarm by getting the AlarmManager

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // The PendingIntent is rebuilt with the same component and request code as in
            // scheduleReminder. Intent matching ignores extras, so this finds the alarm that was
            // set there.
            val alarmIntent = Intent(context, ReminderReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                context, 6412, alarmIntent,
                getPendingIntentFlags()
            )
            // Cancels the alarm and then the PendingIntent itself, so a later getBroadcast with
            // the same code creates a new one.
            alarmManager?.cancel(pendingIntent)
            pendingIntent.cancel()

            // Cancel the reminder notification as well
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // Also removes a reminder that is already on screen, since showReminderNotification
            // posts with this id.
            notificationManager?.cancel(6412)
        }

        /**
         * Writes one setting into the first settings row and saves it. A null context, an empty
         * table or a bad value only prints a stack trace.
         */
        fun setSetting(context: Context?, column: String, value: Any) {
            if(context != null) {
                val dbSettings = SettingsDao(context)
                try {
                    // The row is read, changed in memory and saved as a whole, so a write between
                    // this read and the update below would be lost.
                    val currentSetting = dbSettings.getSettings()[0]
                    when (column) {
                        "day_start_month" -> currentSetting.hour = value.toString().toInt()
                        "month_start_year" -> currentSetting.second = value.toString().toInt()
                        "day_start_calendar" -> currentSetting.sequence = value.toString().toInt()
                        "display_order_graph" -> currentSetting.periodIndex = value.toString().toInt()
                        "amount_calendar" -> currentSetting.version = value.toString().toInt()
                        "disp_carryover" -> currentSetting.year = value.toString().toInt()
                        "Holiday" -> currentSetting.minute = value.toString().toInt()
                        "initial_balance" -> currentSetting.timestamp = value as Long
                        "help_inputmode" -> currentSetting.month = value.toString().toInt()
                        "theme_setting" -> currentSetting.slot = value.toString().toInt()
                        "reminder_setting" -> currentSetting.quarter = value.toString().toInt()
                        "reminder_hour" ->currentSetting.halfYear = value.toString().toInt()
                        "passcode_setting" -> currentSetting.weekday = value.toString().toInt()
                        "passcode" -> currentSetting.week = value.toString().toInt()
                        else -> {}
                    }
                    // Runs for every key, unknown ones too, so endTime is set to today's midnight
                    // on each call.
                    currentSetting.endTime = getStartOfToday().timeInMillis
                    dbSettings.updateSettings(currentSetting)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Changes the night mode for the whole app process. AppCompat applies it to activities
         * that are already running.
         */
        fun setDarkMode(isDarkMode: Boolean) {
            if (isDarkMode) {
                // Switch to dark mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                // Switch to light mode
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }

        /**
         * getMillisUntilTime supplies the time passed to the alarm as an RTC_WAKEUP trigger. The
         * extra carries that same time to ReminderReceiver, and FLAG_UPDATE_CURRENT swaps in the
         * new value when a reminder is scheduled again.
         */
        fun scheduleReminder(context: Context, hour: Int, minute: Int) {
            // Calculate the trigger time of the next reminder
            val triggerTime = context.getMillisUntilTime(hour, minute)

            // Get AlarmManager
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

            // Create an Intent for the ReminderReceiver
            val intent = Intent(context, ReminderReceiver::class.java).apply {
                // Pass additional data to the receiver to indicate the trigger time
                putExtra("KEY_TRIGGER_TIME", triggerTime)
            }

            // Create PendingIntent to execute when the alarm triggers
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                6412,
                intent,
                getPendingIntentFlags()
            )

            // Set the alarm to trigger the notification
            if (alarmManager != null) {
                // Exact timing that also fires in Doze. With no AlarmManager nothing is scheduled,
                // and no error is raised.
                AlarmManagerCompat.setExactAndAllowWhileIdle(
                    alarmManager,
                    AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    pendingIntent
                )
            }
        }

        /**
         * Opens the store listing with a market: URI. It returns true once the activity starts, or
         * shows a toast and returns false when no app handles the URI.
         */
        fun rateApp(context: Context): Boolean {
            try {
                Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = Uri.parse("market://details?id=com.fenbevik.obvito")
                    context.startActivity(this)
                }
                return true
            } catch (e: ActivityNotFoundException) {
                // showToast shows nothing unless the context is an Activity, so a non-Activity
                // caller just gets false back.
                showToast(context, context.getString(StringRes.marketAppNotFound))
                return false
            }
        }
    }

}
