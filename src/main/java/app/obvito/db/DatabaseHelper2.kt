/*
 * Owns the app's SQLite database file at schema version 4 and hands out one helper per application
 * context. Fresh installs get all five tables from onCreate, while onUpgrade brings older files to
 * the same shape step by step; both callbacks also store the open handle in database, which the
 * DAOs read for every query. The DAOs read rows by column position, so the column order written
 * here is part of their contract.
 */
package app.obvito.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The constructor is private, so instances come only from getInstance, which keeps one helper per
 * application.
 */
class DatabaseHelper2 private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "fenbevik_obvito", null, 4) {

    /**
     * Null until onCreate, onUpgrade or a BaseDao reload assigns it; those callbacks run only when
     * SQLiteOpenHelper first opens the file through readableDatabase or writableDatabase.
     */
    var database: SQLiteDatabase? = null

    /**
     * Columns must keep this order: SettingsDao reads settings positions 0 to 18 with
     * amount_calendar last, and FixedCostDao reads fixed_cost_settings positions 0 to 10.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val sbSettings = StringBuilder()
        sbSettings.append("create table ")
        sbSettings.append("settings")
        sbSettings.append("(")
        sbSettings.append("id")
        sbSettings.append(" integer primary key autoincrement,")
        sbSettings.append("initial_balance")
        sbSettings.append(" integer,")
        sbSettings.append("disp_carryover")
        sbSettings.append(" integer,")
        sbSettings.append("help_inputmode")
        sbSettings.append(" integer,")
        sbSettings.append("last_month_balance_setting")
        sbSettings.append(" integer,")
        sbSettings.append("day_start_month")
        sbSettings.append(" integer,")
        sbSettings.append("Holiday")
        sbSettings.append(" integer,")
        sbSettings.append("month_start_year")
        sbSettings.append(" integer,")
        sbSettings.append("day_start_calendar")
        sbSettings.append(" integer,")
        sbSettings.append("display_order_graph")
        sbSettings.append(" integer,")
        sbSettings.append("passcode_setting")
        sbSettings.append(" integer,")
        sbSettings.append("passcode")
        sbSettings.append(" integer,")
        sbSettings.append("reminder_setting")
        sbSettings.append(" integer,")
        sbSettings.append("reminder_hour")
        sbSettings.append(" integer,")
        sbSettings.append("review_count")
        sbSettings.append(" integer,")
        sbSettings.append("theme_setting")
        sbSettings.append(" integer,")
        sbSettings.append("created_at")
        sbSettings.append(" integer,")
        sbSettings.append("updated_at")
        sbSettings.append(" integer,")
        sbSettings.append("amount_calendar")
        sbSettings.append(" integer")
        sbSettings.append(")")
        db.execSQL(sbSettings.toString())

        val sbDailyData = StringBuilder()
        sbDailyData.append("create table ")
        sbDailyData.append("daily_datas")
        sbDailyData.append("(")
        sbDailyData.append("id")
        sbDailyData.append(" integer primary key autoincrement,")
        sbDailyData.append("input_date")
        sbDailyData.append(" text,")
        sbDailyData.append("amount")
        sbDailyData.append(" integer,")
        sbDailyData.append("memo")
        sbDailyData.append(" text,")
        sbDailyData.append("category_id")
        sbDailyData.append(" integer,")
        sbDailyData.append("type")
        sbDailyData.append(" integer,")
        sbDailyData.append("fixed_cost_setting_id")
        sbDailyData.append(" integer,")
        sbDailyData.append("created_at")
        sbDailyData.append(" integer,")
        sbDailyData.append("updated_at")
        sbDailyData.append(" integer")
        sbDailyData.append(")")
        db.execSQL(sbDailyData.toString())

        val sbFixedCostSetting = StringBuilder()
        sbFixedCostSetting.append("create table ")
        sbFixedCostSetting.append("fixed_cost_settings")
        sbFixedCostSetting.append("(")
        sbFixedCostSetting.append("id")
        sbFixedCostSetting.append(" integer primary key autoincrement,")
        sbFixedCostSetting.append("start_date")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("end_date")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("title")
        sbFixedCostSetting.append(" text,")
        sbFixedCostSetting.append("amount")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("category_id")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("frequency")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("type")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("created_at")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("updated_at")
        sbFixedCostSetting.append(" integer,")
        sbFixedCostSetting.append("last_inserted_to_daily_datas")
        sbFixedCostSetting.append(" text")
        sbFixedCostSetting.append(")")
        db.execSQL(sbFixedCostSetting.toString())

        // Has no primary key; id repeats a fixed_cost_settings id, and the join in FixedCostDao
        // puts holiday_id at position 12, after the 11 fixed-cost columns and this id.
        val sbHoliday = StringBuilder()
        sbHoliday.append("create table ")
        sbHoliday.append("fixed_cost_settings_holiday")
        sbHoliday.append("(")
        sbHoliday.append("id")
        sbHoliday.append(" integer,")
        sbHoliday.append("holiday_id")
        sbHoliday.append(" integer")
        sbHoliday.append(")")
        db.execSQL(sbHoliday.toString())

        val sbCategories = StringBuilder()
        sbCategories.append("create table ")
        sbCategories.append("categories")
        sbCategories.append("(")
        sbCategories.append("id")
        sbCategories.append(" integer primary key autoincrement,")
        sbCategories.append("name")
        sbCategories.append(" text,")
        sbCategories.append("category_id")
        sbCategories.append(" integer,")
        sbCategories.append("color")
        sbCategories.append(" text,")
        sbCategories.append("type")
        sbCategories.append(" integer,")
        sbCategories.append("created_at")
        sbCategories.append(" integer,")
        sbCategories.append("updated_at")
        sbCategories.append(" integer,")
        // Queries must use _index; a bare index is an SQL keyword and would need quoting.
        sbCategories.append("_index")
        sbCategories.append(" integer")
        sbCategories.append(")")
        db.execSQL(sbCategories.toString())

        // Keeps the handle the framework passed in so DAO wrappers work right after creation
        // without a reload.
        database = db
    }

    /**
     * Steps are cumulative and keyed on the old version: going from 2 to 4 runs both blocks, from
     * 3 only the column addition, and from 4 nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Files at version 2 or older lack the holiday table, so it is created with the same two
        // columns onCreate gives it.
        if (oldVersion <= 2) {
            db.execSQL("create table fixed_cost_settings_holiday(id integer,holiday_id integer)")
        }
        // ADD COLUMN appends amount_calendar at the end, the same position 18 onCreate gives it,
        // so upgraded and fresh files read alike; existing rows get 0.
        if (oldVersion <= 3) {
            db.execSQL("ALTER TABLE settings ADD COLUMN amount_calendar INTEGER DEFAULT 0 ")
        }
        database = db
    }

    companion object {
        /**
         * Holds the single helper shared by every BaseDao; access through getInstance is
         * synchronized.
         */
        private var mInstance: DatabaseHelper2? = null

        /**
         * Synchronized so that concurrent first calls still produce one instance. A context of
         * another application (a new test run in the same process) gets a new instance.
         */
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper2 {
            if (mInstance == null || mInstance!!.context.applicationContext !== context.applicationContext) {
                mInstance = DatabaseHelper2(context)
            }
            return mInstance!!
        }

        /**
         * Only drops the reference, without closing the helper or its database; the next
         * getInstance builds a new helper.
         */
        fun clearInstance() {
            mInstance = null
        }
    }
}
