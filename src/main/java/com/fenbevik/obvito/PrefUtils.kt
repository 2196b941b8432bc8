package com.fenbevik.obvito

import android.content.Context
import android.content.SharedPreferences

/**
 * Wraps one private SharedPreferences file named PREF_NAME, always opened through the application
 * context.
 */
class PrefUtils(context: Context) {

    var mPreferences: SharedPreferences? = null

    init {
        mPreferences = context.applicationContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Only Int, String, Float, Long and Boolean are written; any other type commits an empty edit.
     * commit writes synchronously.
     */
    fun putValue(key: String, value: Any) {
        var editor = mPreferences?.edit()

        when (value) {
            is Int ->
                editor?.putInt(key, value)
            is String ->
                editor?.putString(key, value)
            is Float ->
                editor?.putFloat(key, value)
            is Long ->
                editor?.putLong(key, value)
            is Boolean ->
                editor?.putBoolean(key, value)
        }

        editor?.commit()
    }

    // For boolean
    fun getValue(key: String, defaultValue: Boolean): Boolean {
        // Each getter returns defaultValue when the preferences are null.
        return mPreferences?.getBoolean(key, defaultValue) ?: defaultValue
    }

    // For string
    fun getValue(key: String, defaultValue: String): String {
        return mPreferences?.getString(key, defaultValue) ?: defaultValue
    }

    // For long
    fun getValue(key: String, defaultValue: Long): Long {
        return mPreferences?.getLong(key, defaultValue) ?: defaultValue
    }

    // For int
    fun getValue(key: String, defaultValue: Int): Int {
        return mPreferences?.getInt(key, defaultValue) ?: defaultValue
    }

    // For float
    fun getValue(key: String, defaultValue: Float): Float {
        return mPreferences?.getFloat(key, defaultValue) ?: defaultValue
    }

    companion object {
        const val PREF_NAME = "PREF_NAME"
        var mPrefUtils: PrefUtils? = null

        /**
         * Returns mPrefUtils when set, otherwise a new wrapper over the same file.
         */
        fun getInstance(mContext: Context): PrefUtils {
            return mPrefUtils ?: PrefUtils(mContext)
        }
    }
}
