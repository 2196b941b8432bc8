/*
 * Seeds the settings and category databases with defaults when they are empty. InitTask runs
 * settings first and then categories in one GlobalScope coroutine, and joins it. Each step locks
 * on the Context, opens its database and closes it in finally.
 */
package com.fenbevik.obvito

import android.content.Context
import com.fenbevik.obvito.db.DBACategories
import com.fenbevik.obvito.db.DBASettings
import com.fenbevik.obvito.db.DataSetting
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun InitTask(context: Context) {
    GlobalScope.launch {
        initSettings(context)
        initCategories(context)
    }.join()
}

/**
 * Locking on the Context instance makes the two steps, and any other code that locks the same
 * object, run one at a time.
 */
private fun initSettings(context: Context) = synchronized(context) {
    val dbaSettings = DBASettings(context)
    try {
        dbaSettings.loadDataBase()
        if (dbaSettings.findAll().isEmpty()) {
            dbaSettings.insert(DataSetting())
        }
    } catch (e: Exception) {
        // The exception is caught and its text is thrown away, so a failure never escapes and the
        // finally block still closes the database.
        e.toString()
    } finally {
        dbaSettings.closeDataBase()
    }
}

private fun initCategories(context: Context) = synchronized(context) {
    val dbaCategories = DBACategories(context)
    try {
        dbaCategories.loadDataBase()
        if (dbaCategories.findAll().isEmpty()) {
            // This flag is set only when the category table is empty, which means only on a run
            // that inserts the defaults.
            PrefUtils.getInstance(context)
                .putValue("KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE", true)

            val defaultCategories = Utils.getDefaultCategories(context)
            dbaCategories.insert(defaultCategories)

        }
    } catch (e: Exception) {
        e.toString()
    } finally {
        dbaCategories.closeDataBase()
    }
}
