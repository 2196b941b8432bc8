/*
 * Offers one-call resets for stored data, each building a fresh DAO or helper from the context and
 * printing, not rethrowing, any exception.
 */
package app.obvito.db

import android.content.Context

object DbCleaner {

    fun resetSettingsTable(context: Context) {
        val helper = CategoryDao(context)
        try {
            helper.clearCategories()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resetDailyDatas(context: Context) {
        val helper = DatabaseHelper(context)
        try {
            helper.clearAllData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun resetFixedCosts(context: Context) {
        val helper = FixedCostDao(context)
        try {
            // Runs after clearFixedCosts in the same try, so an exception there leaves the holiday
            // table untouched.
            helper.clearFixedCosts()
            helper.clearHolidays()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
