/*
 * Wraps one private SharedPreferences file, "MyPreference", opened once in the constructor, behind
 * typed put and get calls keyed by the KEY_ constants or any other string. Every write opens its
 * own editor, changes one key and commits it before returning, so a later get on any instance over
 * the same file sees the new value. Reads fall back to the caller's default when the key is
 * absent.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    SharedPreferences pref = null;
    Context context = null;

    public static final String KEY_HOLIDAYS_JSON = "holiday_json";
    public static final String KEY_HOLIDAYS_JSON_DATE = "holiday_json_date";
    public static final String KEY_INSTALL_DATE = "install_date";
    public static final String KEY_REMOVE_AD = "remove_ad";
    public static final String KEY_REVIEW_SHOWN = "review_shown";
    public static final String KEY_REVIEW_VERSION = "review_version";
    public static final String KEY_APP_COUNT = "review_count";
    public static final String KEY_CALENDAR_LAST_YM = "calendar_last_ym";
    public static final String KEY_REPORT_LAST_YM = "report_last_ym";

    private static final String PREFERRENCES_FILE_NAME = "MyPreference";

    public AppPreferences(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file readable by this app only, and every AppPreferences instance
        // opens this same file, so all instances share their values.
        pref = context.getSharedPreferences(PREFERRENCES_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    // Integer
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit() writes to disk synchronously on the calling thread and returns whether it
        // succeeded; that result is dropped here.
        editor.commit();
    }

    /**
     * putInt(key, 5) stores an int and putLong(key, 5L)
     * stores a long. Reading a key back with the other type's getter throws ClassCastException.
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    // String
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    // Boolean
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    // Integer
    public int getInt(String key, int defaultValue) {
        return pref.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return pref.getLong(key, defaultValue);
    }

    // String
    public String getString(String key, String defaultValue) {
        return pref.getString(key, defaultValue);
    }

    // Boolean
    public boolean getBoolean(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        // Removing an absent key changes nothing; after a removal the getters return their default
        // again.
        pref.edit().remove(key).commit();
    }
}
