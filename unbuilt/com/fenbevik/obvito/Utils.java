/*
 * Static helpers for a household-ledger app: date conversion and formatting, number parsing, SQL
 * sums and listings over daily_datas, reading and writing the single settings row, daily reminder
 * alarms and their notification, app-store and mail launches, category lookup with icon mapping,
 * and CSV export and import. Most database helpers follow one pattern: open the DB adapter, query,
 * and close it in finally, returning 0, null or an empty value when an exception is caught. The
 * category helpers share one id scheme: built-in defaults use ids 1–17 and image-only categories
 * use 101–241. importCsv reads back the layout that exportCsv writes.
 */
package com.fenbevik.obvito;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenbevik.obvito.db.DBACategories;
import com.fenbevik.obvito.db.DBADailyDatas;
import com.fenbevik.obvito.db.DBASettings;
import com.fenbevik.obvito.db.DataCategory;
import com.fenbevik.obvito.db.DataDailyData;
import com.fenbevik.obvito.db.DataSetting;
import com.fenbevik.obvito.others.CommonWebViewActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * Channel id used both when registering the channel and when building the reminder
     * notification; the two must match or the notification is not shown on API 26+.
     */
    public static final String CHANNEL_ID = "channel_id";
    /**
     * Serves both as the alarm PendingIntent request code and as the notification id, so
     * setReminder and removeReminder refer to the same PendingIntent, and each new reminder
     * notification replaces the previous one.
     */
    public static final int NOTIFICATION_ID = 6412;

    
    public static String getUriPathForLanguage(String country){
        // Starts from the generic language for the country and then overrides the two Chinese
        // variants with the script-specific codes, because both would otherwise map to the same
        // language.
        String language = Languages.Companion.getLanguage(country);
        if (country.equals(Languages.ZH_CN.getCountry())) {
            language = "zh-hans";
        } else if (country.equals(Languages.ZH_TW.getCountry())) {
            language = "zh-hant";
        }
        return language;
    }


    /**
     * マーケットを開く
     * @param appId アプリID
     */
    public static void openAppPlayStore(Activity context, String appId) {
        // Builds the web store URL, so this works even without the store app, provided a browser
        // handles ACTION_VIEW.
        String url = "http://play.google.com/store/apps/details?id=" + appId;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Stringにフォーマットする
     * @param date      Date
     * @param pattern   日付フォーマット
     * @return          変換済み文字列
     */
    public static String toDateStr(Context context, Date date, String pattern){
        // The saved language index (0 when unset) selects a Languages entry whose locale drives
        // month and weekday names in the output.
        int which = PrefUtils.Companion.getInstance(context).getValue("KEY_LANGUAGE_SETTING", 0);
        Locale locale = Languages.values()[which].getLocale();
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Stringにフォーマットする
     * @param utc       Date(UTC時間)
     * @param pattern   日付フォーマット
     * @return          変換済み文字列
     */
    public static String toDateStr(Context context, long utc, String pattern){
        int which = PrefUtils.Companion.getInstance(context).getValue("KEY_LANGUAGE_SETTING", 0);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Languages.values()[which].getLocale());
        // The midnight truncation from getNow is overwritten by setTime, so the result simply
        // represents the given epoch millis.
        Date date = Utils.getNow().getTime();
        date.setTime(utc);
        return sdf.format(date);
    }

    /**
     * 日付文字列をDateにフォーマットする
     * @param dateStr    変換する文字列
     * @param pattern   フォーマット
     * @return          Date
     */
    public static Date toDate(String dateStr, String pattern){
        // Parses in the device's default locale and time zone; unlike toDateStr it ignores the
        // language setting.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            // Callers must handle null when the text does not match the pattern.
            return null;
        }
        return date;
    }

    /**
     * 日付時刻(UTC時間)をDateにフォーマットする
     * @param utc    変換する日付時刻(UTC)
     * @return       Date
     */
    public static Date toDate(long utc){
        // Equivalent to new Date(utc): getNow only supplies a Date object whose value setTime
        // fully replaces.
        Date date = Utils.getNow().getTime();
        date.setTime(utc);
        return date;
    }

    /**
     * Date文字列をUTC時間にフォーマットする
     * @param dateStr    変換する文字列
     * @param pattern   フォーマット
     * @return          long
     */
    public static long toUtc(String dateStr, String pattern){
        // The parse uses the default time zone, so "yyyy/MM/dd" text becomes local midnight of
        // that day in epoch millis.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date date = sdf.parse(dateStr);
            return date.getTime();
        } catch (ParseException e) {
            // An unparsable string yields 0 (the epoch), which is indistinguishable from a real
            // zero timestamp.
            return 0;
        }
    }

    /**
     * 日付を加算減算
     * @param date    対象の日付
     * @return        計算後の日付
     */
    public static Date addDate(Date date, int calenderFiled, int addDate){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries into larger fields; for example adding 1 to DATE on the last day of
        // a month gives the first of the next month, and a negative amount subtracts.
        cal.add(calenderFiled, addDate);
        return cal.getTime();
    }

    /**
     * 現在の日付を取得する
     * @return Calenderインスタンス
     */
    public static Calendar getNow(){
        // Returns today's date at local midnight: at 15:42 the result is 00:00:00.000 of the same
        // day, which lets whole-day values be compared.
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /**
     * 引数の日付を作成する
     * @param year    年
     * @param month    月
     * @param day    日
     * @return Date
     */
    public static Date toDate(int year, int month, int day){
        Calendar date = Calendar.getInstance();
        // Month follows the Calendar convention (0 is January), and time is zeroed so the result
        // is local midnight.
        date.set(year, month, day, 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();

    }

    /**
     * 数値を3桁ごとに,区切りの文字列に変換する
     * @param number    対象の数値
     * @return          変換後の文字列
     */
    public static String toNumberStr(Long number){
        // Always uses US grouping, so 1234567 becomes "1,234,567" whatever the device locale.
        NumberFormat nfNum = NumberFormat.getNumberInstance(Locale.US);
        return nfNum.format(number);
    }

    /**
     * 金額を数値型にパースする
     * @param text    対象の文字列
     * @return        数値
     */
    public static long toNumber(String text){
        long amount = 0;
        try {
            // Parses with the device locale, so the grouping separator expected depends on it;
            // with a US locale "1,234" gives 1234, and "12.9" gives 12 because longValue drops the
            // fraction.
            NumberFormat nfCur = NumberFormat.getInstance();
            Number number = nfCur.parse(text);
            amount = number.longValue();
        } catch (ParseException e) {
            // On failure the error is only printed and 0 is returned.
            e.printStackTrace();
        }
        return  amount;
    }

    /**
     * 金額の合計値を取得する
     * @param type    支出・収入
     * @return        合計金額
     */
    public static long getSumAmount(Context context, int type){
        DBADailyDatas dba = new DBADailyDatas(context);
        try {
            dba.readDataBase();
            // Sums every row of the given type across all dates; the value comes back through the
            // adapter's query helper.
            String sql = "SELECT SUM(amount) FROM daily_datas WHERE type = ?";
            long amount = dba.query(sql, new String[]{String.valueOf(type)});
            return amount;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dba.closeDataBase();
        }
        // Reached only when the query threw; the finally block has already closed the database.
        return 0;
    }

    /**
     * 金額の合計値を取得する
     * @param type    支出・収入
     * @param startDate 日付範囲指定開始日付
     * @param endDate   日付範囲指定終了日付
     * @return        合計金額
     */
    public static long getSumAmount(Context context, int type, long startDate, long endDate){

        DBADailyDatas dba = new DBADailyDatas(context);
        try {
            dba.readDataBase();
            // BETWEEN is inclusive, so rows whose input_date equals startDate or endDate (epoch
            // millis) are counted.
            String sql = "SELECT SUM(amount) FROM daily_datas WHERE type = ? and input_date between ? and ?";
            long amount = dba.query(sql, new String[]{String.valueOf(type), String.valueOf(startDate), String.valueOf(endDate)});
            return amount;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dba.closeDataBase();
        }
        return 0;
    }

    /**
     * 日付範囲指定の
     * 家計簿の全レコードを取得する
     * @param startDate 開始日
     * @param endDate   終了日
     * @return データリスト
     */
    public static Cursor getDailyDataList(Context context,long startDate, long endDate){
        DBADailyDatas dba = new DBADailyDatas(context);
        try{
            dba.readDataBase();
            // The LEFT JOIN keeps entries whose category_id has no matching row, leaving name and
            // color null; newest entries come first.
            String sql = "SELECT d.*, c.name, c.color FROM daily_datas d LEFT JOIN categories c ON c.id = d.category_id  WHERE input_date between ? and ? ORDER BY input_date DESC";
            Cursor c = dba.queryCursor(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});
            // The database is closed only on failure, so on success the returned cursor stays
            // backed by the still-open adapter.
            return c;
        } catch (Exception e) {
            e.printStackTrace();
            dba.closeDataBase();
        }
        return null;
    }

    /**
     * 設定値の変更を保存する
     * @param code  対象項目コード
     * @param value データ
     */
    public static void saveSetting(Context context, String code, Object value){
        DBASettings dbaSetting = new DBASettings(context);
        try {
            // Opened with loadDataBase rather than readDataBase because this path writes through
            // update.
            dbaSetting.loadDataBase();
            List<DataSetting> list = dbaSetting.findAll();
            // Settings live in one row; the first row returned by findAll is the one edited.
            DataSetting data = list.get(0);

            //データ更新
            if(code.equals("day_start_calendar")) {
                data.setDayStartCalendar(Integer.parseInt(value.toString()));
            } else if(code.equals("initial_balance")) {
                // Only this code casts instead of parsing, so the value must be a Long; any other
                // type throws, which the catch prints, and nothing is saved.
                data.setInitialBalance(((Long)value));
            } else if(code.equals("disp_carryover")) {
                data.setDispCarryover(Integer.parseInt(value.toString()));
            } else if(code.equals("help_inputmode")) {
                data.setHelpInputMode(Integer.parseInt(value.toString()));
            } else if(code.equals("passcode_setting")) {
                data.setPasscodeSetting(Integer.parseInt(value.toString()));
            } else if(code.equals("passcode")) {
                data.setPasscode(Integer.parseInt(value.toString()));
            } else if(code.equals("reminder_setting")) {
                data.setReminderSetting(Integer.parseInt(value.toString()));
            } else if(code.equals("reminder_hour")) {
                data.setReminderHour(Integer.parseInt(value.toString()));
            } else if(code.equals("month_start_year")) {
                data.setMonthStartYear(Integer.parseInt(value.toString()));
            } else if(code.equals("display_order_graph")) {
                data.setDisplayOrderGraph(Integer.parseInt(value.toString()));
            } else if(code.equals("day_start_month")) {
                data.setDayStartMonth(Integer.parseInt(value.toString()));
            } else if(code.equals("Holiday")) {
                data.setHoliday(Integer.parseInt(value.toString()));
            } else if(code.equals("theme_setting")) {
                // An unknown code changes no field, but the row is still saved with a new
                // updatedAt.
                data.setThemeSetting(Integer.parseInt(value.toString()));
            }
            // updatedAt records today's midnight, not the current time, because getNow is
            // truncated to the day.
            data.setUpdatedAt(Utils.getNow().getTime().getTime());
            dbaSetting.update(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbaSetting.closeDataBase();
        }
    }

    /**
     * 設定値を取得する
     */
    public static Object loadSetting(Context context, String code){

        //設定マスター取得
        DBASettings dbaSetting = new DBASettings(context);
        try {
            dbaSetting.readDataBase();
            List<DataSetting> list = dbaSetting.findAll();
            // Reads the same single settings row that saveSetting writes.
            DataSetting data = list.get(0);

            //データ取得
            if(code.equals("day_start_calendar")) {
                return data.getDayStartCalendar();
            } else if(code.equals("initial_balance")) {
                return data.getInitialBalance();
            } else if(code.equals("disp_carryover")) {
                return data.getDispCarryover();
            } else if(code.equals("help_inputmode")) {
                return data.getHelpInputMode();
            } else if(code.equals("passcode_setting")) {
                return data.getPasscodeSetting();
            } else if(code.equals("reminder_setting")) {
                return data.getReminderSetting();
            } else if(code.equals("reminder_hour")) {
                return data.getReminderHour();
            } else if(code.equals("day_start_month")) {
                return data.getDayStartMonth();
            } else if(code.equals("Holiday")) {
                return data.getHoliday();
            } else if(code.equals("month_start_year")) {
                return data.getMonthStartYear();
            } else if(code.equals("display_order_graph")) {
                return data.getDisplayOrderGraph();
            }  else if(code.equals("theme_setting")) {
                // Most branches return the field's boxed value; callers cast it to the type they
                // expect.
                return data.getThemeSetting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbaSetting.closeDataBase();
        }

        // Reached for an unrecognised code or after an exception, so callers get Integer 0 in both
        // cases.
        return 0;
    }

    /**
     * 設定値の名称を取得する
     */
    public static String loadSettingName(Context context, String code){

        // Resolves a setting's display label by reading its value and then finding the matching
        // entry in a pair of parallel resource arrays.
        Object value = loadSetting(context, code);
        // Empty defaults mean a code with no branch below falls through the loop and returns "".
        String[] names = new String[0];
        int[] values = new int[0];

        if(code.equals("day_start_calendar")) {
            names  = context.getResources().getStringArray(R.array.others_entries_day_of_week);
            values = context.getResources().getIntArray(R.array.others_entries_day_of_week_value);
        } else if(code.equals("day_start_month")) {
            // Day-of-month and month-of-year labels are formatted directly from the number, so
            // they need no lookup arrays.
            return context.getResources().getString(R.string.others_entries_start_day_of_month, ((int)value));
        } else if(code.equals("Holiday")) {
            names  = context.getResources().getStringArray(R.array.others_entries_start_day_of_month_holiday);
            values = context.getResources().getIntArray(R.array.others_entries_start_day_of_month_holiday_value);
        } else if(code.equals("month_start_year")) {
            return context.getResources().getString(R.string.others_entries_month_of_year, ((int)value));
        } else if(code.equals("display_order_graph")) {
            // A stored 0 means the order was never chosen; it is replaced with the category order
            // and written back so later reads see a real value.
            if (value.equals(0)) {
                Utils.saveSetting(context, "display_order_graph", DataSetting.DISPLAY_ORDER_GRAPH_CATEGORY);
                value = DataSetting.DISPLAY_ORDER_GRAPH_CATEGORY;
            }
            names = context.getResources().getStringArray(R.array.others_entries_order);
            values = context.getResources().getIntArray(R.array.others_entries_order_value);
        } else if(code.equals("theme_setting")) {
            names = context.getResources().getStringArray(R.array.others_entries_theme);
            values = context.getResources().getIntArray(R.array.others_entries_theme_value);
        }

        String ret = "";
        for (int i = 0; i < values.length; i++) {
            // Boxes the array entry so that equals compares it with the Integer value; a value of
            // any other boxed type never matches and the label stays "".
            if (new Integer(values[i]).equals(value)) {
                ret = names[i];
                break;
            }
        }
        return ret;
    }

    /**
     * リマインダー登録をする
     */
    public static void setReminder(Context context, int hour, int minute) {

        // Computes the first trigger time: today at hour:minute, or tomorrow if that moment has
        // already passed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 指定時刻を過ぎていれば翌日にする
        int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Example: at 21:30 with hour 21 and minute 0 the time has passed, so the first alarm is
        // tomorrow at 21:00; at 20:59 it fires today at 21:00. Equal minutes count as passed.
        if (nowHour > hour || (nowHour == hour && calendar.get(Calendar.MINUTE) >= minute)){
            calendar.add(Calendar.DATE, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 通知処理の設定
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ReminderReceiver を起動するためのIntent
        Intent intent = new Intent(context, ReminderReceiver.class);
        // Same intent target and request code as removeReminder, so that method's PendingIntent
        // matches this one and cancel can find it.
        PendingIntent sender = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, 0);

        // 1日ごとに通知する(間隔は厳密ではない)
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);

    }

    /**
     * リマインダー削除をする
     */
    public static void removeReminder(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ReminderReceiver を起動するためのIntent
        Intent intent = new Intent(context, ReminderReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, 0);
        // Cancels every future repetition scheduled by setReminder.
        am.cancel(sender);
    }

    /**
     * Registers the reminder channel; it is called before each reminder notification, and
     * registering an existing id again does not create a second channel.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the reminder appear as a heads-up notification on API 26+; on
            // older versions the builder's priority applies instead.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "channel_name", importance);
            channel.setDescription("description");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * リマインダーメッセージ 通知をする
     */
    public static void showReminderNotification(Context context) {
        // The channel must exist before notify on API 26+, so it is created first.
        createNotificationChannel(context);

        // Applies the saved language before the strings below are loaded, so the notification text
        // follows the app's language setting.
        ExtenisonKt.checkLanguage(context);

        // タップしたらMainが起動するようにする
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed because this may run from a broadcast receiver context; CLEAR_TASK
        // makes the tap start MainActivity in a fresh task.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent mainPending = PendingIntent.getActivity(context, 0, mainIntent, 0);

        // Auto-cancel removes the notification once tapped, and the content intent opens
        // MainActivity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_shortname))
                .setContentText(context.getString(R.string.others_reminder_message))
                .setAutoCancel(true)
                .setContentIntent(mainPending)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        nm.notify(NOTIFICATION_ID, builder.build());
    }

    public static boolean isRemovedAd(Context context){
        // Reads the purchase flag from the app's own preferences, defaulting to false so ads show
        // until it is set.
        return new AppPref(context).read("remove_ad", false);
    }

    /**
     * アプリのバンジョン取得
     */
    public static String getVersionName(Context context) {
        try {
            // Looks up this app's own package, which is installed, so the catch is expected only
            // in unusual states; an empty string is returned then.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * アプリのバンジョン取得
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                // Produces "name(code)", for example "1.2.0(15)", which is the form used in the
                // support mail text.
                return packageInfo.versionName + "(" + packageInfo.versionCode + ")";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void dispToastS(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the store app via the market scheme and returns whether an activity accepted the
     * intent.
     */
    public static boolean showGooglePlayPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK allows the call from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.fenbevik.obvito"));
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            //起動できるアプリがない場合
            Utils.dispToastS(context, context.getString(R.string.error_app_launch));
        }
        return false;
    }

    public static boolean sendMail(Context context) {
        try {
            // The mail body is filled with the app name and the version string from getVersion.
            String mailText = context.getString(R.string.appinfo_share_message,
                    context.getString(R.string.app_name), Utils.getVersion(context));
            Intent mailIntent = new Intent();
            mailIntent.setAction(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI restricts the chooser to mail apps; the recipient,
            // subject and body come from the extras.
            mailIntent.setData(Uri.parse("mailto:"));

            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-support.example"});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.appinfo_share_title));
            mailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
            mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mailIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            // False tells the caller no mail app is available; nothing is shown here.
            return false;
        }
    }

    public static void startCommonWebViewActivity(Context context, String screenName) {
        // Unlike the other launchers here it sets no NEW_TASK flag, so callers pass an Activity
        // context.
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("EXTRA_TO_SCREEN_NAME", screenName);
        context.startActivity(intent);
    }

    /**
     * カテゴリーアイコンを設定する
     */
    public static DataCategory mappingResourceId(Context context, DataCategory entry) {
        // Ids up to 100 index the 17-entry default list at categoryId - 1, so this branch expects
        // 1 to 17; higher ids map to numbered images, e.g. 105 gives "category004".
        if (entry.getCategoryId() <= 100) {
            entry.setResourceId(Utils.getDefaultCategories(context).get((int)entry.getCategoryId() - 1).getResourceId());
        } else {
            entry.setResourceId(Utils.getResourceId(context, entry.getCategoryId() - 101));
        }
        return entry;
    }

    /**
     * Looks up the default categories first and then the numbered images, returning -1 when the id
     * is in neither list.
     */
    public static int getCategoryResourceID(Context context, int categoryId) {
        for (DataCategory categoryImage : getDefaultCategories(context)) {
            if (categoryImage.getId() == categoryId) {
                return categoryImage.getResourceId();
            }
        }

        for (DataCategory categoryImage : getCategoryImages(context)) {
            if (categoryImage.getId() == categoryId) {
                return categoryImage.getResourceId();
            }
        }
        // -1 never matches a real resource, so callers can test for it.
        return -1;
    }


    /**
     * 指定したIDのカテゴリーデータを取得する
     * @param id    検索するカテゴリID
     * @return      カテゴリデータ
     */
    public static DataCategory getCategory(Context context, int id){
        // Resolution order: saved category from the database, then a default category, then an
        // image entry, then the synthetic no-category entry for id 0, else null.
        DataCategory inData = null;

        //カテゴリーマスター取得
        DBACategories dba = new DBACategories(context);
        try {

            //データ取得
            dba.readDataBase();
            List<DataCategory> list = dba.findAll();
            for(DataCategory entry : list){
                // Matches on the row id, while the icon lookup below uses the row's separate
                // categoryId.
                if(entry.getId() == id){
                    inData = entry;

                    // アイコンを設定する
                    for (DataCategory categoryImage : getDefaultCategories(context)) {
                        // The default ids (1–17) and image ids (101–241) do not overlap, so at
                        // most one of the two loops assigns an icon.
                        if (categoryImage.getId() == inData.getCategoryId()) {
                            inData.setResourceId(categoryImage.getResourceId());
                            break;
                        }
                    }

                    for (DataCategory categoryImage : getCategoryImages(context)) {
                        if (categoryImage.getId() == inData.getCategoryId()) {
                            inData.setResourceId(categoryImage.getResourceId());
                            break;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dba.closeDataBase();
        }

        // Returned only after the database has been closed in finally.
        if(inData != null){
            return inData;
        }

        for (DataCategory entry : Utils.getDefaultCategories(context)) {
            if(entry.getId() == id){
                // 既定カテゴリデータを返却する
                return entry;
            }
        }

        for (DataCategory entry : Utils.getCategoryImages(context)) {
            if(entry.getId() == id){
                // カテゴリ画像データを返却する
                return entry;
            }
        }

        // カテゴリなし
        if (id == 0) {
            DataCategory nasiCategory = new DataCategory();
            nasiCategory.setColor("#ff8204");
            nasiCategory.setResourceId(R.mipmap.categorynashi);
            nasiCategory.setName(context.getString(R.string.no_category));
            return nasiCategory;
        }

        // 何もなかった場合
        return null;
    }

    /**
     * 指定したIDのデフォルトカテゴリーデータを取得する
     *
     * @param id 検索するカテゴリID
     * @return カテゴリデータ
     */
    public static DataCategory getDefaultCategory(Context context, int id) {
        // Searches only the built-in list, ignoring saved categories in the database.
        for (DataCategory entry : Utils.getDefaultCategories(context)) {
            if (entry.getId() == id) {
                // 既定カテゴリデータを返却する
                return entry;
            }
        }
        // 何もなかった場合
        return null;
    }


    /**
     * カテゴリ画像IDを取得する
     * @param context   コンテキスト
     * @param i         カテゴリ画像の番号
     * @return カテゴリ画像ID
     */
    public static int getResourceId(Context context, int i) {
        // Builds a name like "category007" for i = 7; getIdentifier returns 0 when no mipmap has
        // that name.
        return context.getResources().getIdentifier("category" + String.format("%03d", i), "mipmap", context.getPackageName());
    }

    /**
     * カテゴリ用画像一覧取得
     * @param context   コンテキスト
     * @return カテゴリ画像一覧
     */
    public static List<DataCategory> getCategoryImages(Context context) {

        List<DataCategory> list = new ArrayList<>();
        // The inclusive bound gives 141 entries, i = 0 to 140, with ids 101 to 241 so they stay
        // above the default id range.
        for (int i = 0; i <= 140; i++) {
            final int rID = getResourceId(context, i);
            list.add(new DataCategory(i + 101, rID));
        }
        return list;
    }

    /**
     * デフォルトカテゴリ一覧を取得する
     * @param context   コンテキスト
     * @return デフォルトカテゴリリスト
     */
    public static  List<DataCategory> getDefaultCategories(Context context) {
        // Rebuilt on each call with localized names; Arrays.asList gives a fixed-size list, so
        // callers cannot add or remove entries. Ids 1–11 have type 0 (expense) and 12–17 type 1
        // (income).
        List<DataCategory> list = Arrays.asList(
                new DataCategory(1, context.getString(R.string.category_default_exp01), 1, R.mipmap.categorydefault0, "#FF8700",0,0,0, 1),
                new DataCategory(2, context.getString(R.string.category_default_exp02), 2, R.mipmap.categorydefault1, "#00B547",0,0,0, 2),
                new DataCategory(3, context.getString(R.string.category_default_exp03), 3, R.mipmap.categorydefault2, "#1638A7",0,0,0, 3),
                new DataCategory(4, context.getString(R.string.category_default_exp04), 4, R.mipmap.categorydefault3, "#FF54A8",0,0,0, 4),
                new DataCategory(5, context.getString(R.string.category_default_exp05), 5, R.mipmap.categorydefault4, "#FFD500",0,0,0, 5),
                new DataCategory(6, context.getString(R.string.category_default_exp06), 6, R.mipmap.categorydefault5, "#FF4950",0,0,0, 6),
                new DataCategory(7, context.getString(R.string.category_default_exp07), 7, R.mipmap.categorydefault6, "#61E396",0,0, 0, 7),
                new DataCategory(8, context.getString(R.string.category_default_exp08), 8, R.mipmap.categorydefault7, "#09CEFF",0,0, 0, 8),
                new DataCategory(9, context.getString(R.string.category_default_exp09), 9, R.mipmap.categorydefault8, "#A9673C",0,0,0, 9),
                new DataCategory(10, context.getString(R.string.category_default_exp10), 10, R.mipmap.categorydefault9, "#696969",0,0,0,10),
                new DataCategory(11, context.getString(R.string.category_default_exp11), 11, R.mipmap.categorydefault10,"#FFA400",0,0,0,11),
                new DataCategory(12, context.getString(R.string.category_default_inc01), 12, R.mipmap.categorydefault11,"#4EB46A",1,0,0,12),
                new DataCategory(13, context.getString(R.string.category_default_inc02), 13, R.mipmap.categorydefault12,"#FFB27F",1,0,0,13),
                new DataCategory(14, context.getString(R.string.category_default_inc03), 14, R.mipmap.categorydefault13,"#FF2E00",1,0,0,14),
                new DataCategory(15, context.getString(R.string.category_default_inc04), 15, R.mipmap.categorydefault14,"#00C7FF",1,0,0,15),
                new DataCategory(16, context.getString(R.string.category_default_inc05), 16, R.mipmap.categorydefault15,"#42D2C1",1,0,0,16),
                new DataCategory(17, context.getString(R.string.category_default_inc06), 17, R.mipmap.categorydefault16,"#F98BBE",1,0,0,17)
        );
        return list;
    }


    /**
     * Builds the CSV text that importCsv reads back: a header line, then one line per daily entry
     * with fields separated by ", ".
     */
    public static String exportCsv(Context context) {
        StringBuilder s = new StringBuilder();
        // Dates are written as yyyy/MM/dd in the default zone, so the time of day is dropped and
        // importCsv restores local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String exp = context.getString(R.string.tab_exp);
        String inc = context.getString(R.string.tab_inc);
        List<DataCategory> categories = null;

        DBACategories dbaCategories = new DBACategories(context);
        try {
            dbaCategories.readDataBase();
            // Categories are loaded first and the adapter closed, so only the daily-data adapter
            // is open during the row loop.
            categories = dbaCategories.findAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbaCategories.closeDataBase();
        }

        //家計簿データ取得
        DBADailyDatas dba = new DBADailyDatas(context);
        try {
            dba.readDataBase();
            List<DataDailyData> list = dba.findAll();
            s.append(DataDailyData.toHeaderString() + "\n");
            for (DataDailyData entry : list) {
                s.append(String.valueOf(entry.getId()));
                // input_date is epoch millis; toDate(long) turns it into a Date for formatting.
                s.append(", " + sdf.format(Utils.toDate(entry.getInputDate())));
                s.append(", " + String.valueOf(entry.getAmount()));
                s.append(", " + entry.getMemo());
                // The category field is written as "id:name"; importCsv reads only the part before
                // the colon.
                s.append(", " + String.valueOf(entry.getCategoryId()) + ":");

                for (DataCategory category : categories) {
                    if (entry.getCategoryId() == category.getId()) {
                        s.append(category.getName(context));
                    }
                }

                // Type 0 is written with the expense tab label and 1 with the income label; any
                // other value keeps just "type:".
                if (entry.getType() == 0) {
                    s.append(", " + entry.getType() + ":" + exp);
                } else if (entry.getType() == 1) {
                    s.append(", " + entry.getType() + ":" + inc);
                } else {
                    s.append(", " + String.valueOf(entry.getType()) + ":");
                }
                s.append(", " + String.valueOf(entry.getFixedCostSettingId()));
                s.append(", " + sdf.format(new Date(entry.getCreatedAt())));
                s.append(", " + sdf.format(new Date(entry.getUpdatedAt())));
                s.append( "\n");
            }
        } catch (Exception e) {

        } finally {
            dba.closeDataBase();
        }
        return s.toString();
    }

    /**
     * Reads text in exportCsv's layout and inserts each non-header line as a new daily-data row.
     */
    public static void importCsv(Context context, String csv) {

        //家計簿データ登録
        DBADailyDatas dba = new DBADailyDatas(context);
        try {
            dba.loadDataBase();
            // Each line is split on plain commas, so a memo that contains commas spreads over
            // several pieces and is rebuilt below.
            String[] lines = csv.split("\n");
            String header = DataDailyData.toHeaderString();
            for (String line : lines) {
                // Only a line equal to the current header text is skipped, so a header written in
                // a different language would be parsed as data.
                if (!line.equals(header)) {
                    String[] datas = line.split(",");
                    // The last five fields are located from the end so the memo can hold commas:
                    // with 10 pieces, memo is pieces 3–4 joined by ",", category is 5, type 6,
                    // fixed-cost id 7, created 8 and updated 9.
                    int n = datas.length;
                    DataDailyData data = new DataDailyData(
                            Integer.parseInt(datas[0].trim()),
                            parseCsvDate(datas[1]),
                            Long.parseLong(datas[2].trim()),
                            TextUtils.join(",", Arrays.copyOfRange(datas, 3, n - 5)),
                            parseCsvCode(datas[n - 5]),
                            parseCsvCode(datas[n - 4]),
                            Long.parseLong(datas[n - 3].trim()),
                            parseCsvDate(datas[n - 2]),
                            parseCsvDate(datas[n - 1]));

                    // Each row is inserted with the id from the CSV.
                    dba.insert(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so a malformed line, which ends the import at that line, still
            // releases the database.
            dba.closeDataBase();
        }
    }

    /**
     * Accepts either exported yyyy/MM/dd text, read as local midnight, or raw epoch millis; text
     * with a slash that fails to parse becomes 0.
     */
    private static long parseCsvDate(String text) {
        String t = text.trim();
        return t.contains("/") ? Utils.toUtc(t, "yyyy/MM/dd") : Long.parseLong(t);
    }

    /**
     * Takes the number before the first colon, so "3:Food" gives 3 and a bare "3" is parsed as is.
     */
    private static int parseCsvCode(String text) {
        String t = text.trim();
        int colon = t.indexOf(':');
        return Integer.parseInt(colon < 0 ? t : t.substring(0, colon));
    }
}
