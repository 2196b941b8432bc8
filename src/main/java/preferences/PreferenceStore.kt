/*
 * Keeps typed values in the private SharedPreferences file named PREF_NAME, opened from the
 * application context. put picks the editor call from the runtime type of the value and commits at
 * once, and the typed put wrappers all route through it. The getters return the caller's default
 * when the key is absent or the preferences are null.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences

class PreferenceStore(context: Context) {

    var mPreferences: SharedPreferences? = null

    init {
        mPreferences = context.applicationContext
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun put(key: String, value: Any) {
        var editor = mPreferences?.edit()

        // A value of any other type, such as a Double, matches no branch: nothing is written, yet
        // commit still runs.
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

    fun putInt(key: String, value: Int) = put(key, value)
    fun putLong(key: String, value: Long) = put(key, value)
    fun putBoolean(key: String, value: Boolean) = put(key, value)
    fun putString(key: String, value: String) = put(key, value)
    /**
     * get with an Int default reads an int, the same as getInt.
     */
    fun get(key: String, defaultValue: Int): Int = getInt(key, defaultValue)

    // For boolean
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mPreferences?.getBoolean(key, defaultValue) ?: defaultValue
    }

    // For string
    fun getString(key: String, defaultValue: String): String {
        return mPreferences?.getString(key, defaultValue) ?: defaultValue
    }

    // For long
    fun getLong(key: String, defaultValue: Long): Long {
        return mPreferences?.getLong(key, defaultValue) ?: defaultValue
    }

    // For int
    fun getInt(key: String, defaultValue: Int): Int {
        return mPreferences?.getInt(key, defaultValue) ?: defaultValue
    }

    // For float
    fun getFloat(key: String, defaultValue: Float): Float {
        return mPreferences?.getFloat(key, defaultValue) ?: defaultValue
    }

    companion object {
        const val PREF_NAME = "PREF_NAME"
        var mPrefUtils: PreferenceStore? = null

        fun getInstance(mContext: Context): PreferenceStore {
            // Returns mPrefUtils when it is set, otherwise a new store; every store opens the same
            // file, so values committed through one are read by the others.
            return mPrefUtils ?: PreferenceStore(mContext)
        }
        fun get(context: Context) = getInstance(context)
        fun of(context: Context) = getInstance(context)
        fun from(context: Context) = getInstance(context)
        fun instance(context: Context) = getInstance(context)
    }
}
