/*
 * Stores recurring entries in fixed_cost_settings and their holiday flags in a side table keyed by
 * the same id. Public methods pass fixed table names to private workers: reads run rawQuery on
 * helper.database and build RecurringEntry objects from column positions, while writes open a
 * transaction, fill ContentValues and end it in finally. Holiday saving nests an insert inside an
 * update, which relies on Android SQLite transactions nesting.
 */
package app.obvito.db

import android.content.ContentValues
import android.content.Context

class FixedCostDao(context: Context) : BaseDao(context) {

    /**
     * Returns the number of rows deleted, 0 when none matched or no handle is set.
     */
    fun deleteFixedCost(data: RecurringEntry): Long {
        return deleteById(TABLE_NAME, data.id)
    }

    fun clearFixedCosts() {
        clearTable(TABLE_NAME)
    }

    fun clearHolidays() {
        clearTable(TABLE_NAME_HOLIDAY)
    }

    /**
     * Deletes every holiday row carrying the entry's id, since that table's id is not unique.
     */
    fun deleteHoliday(data: RecurringEntry): Long {
        return deleteById(TABLE_NAME_HOLIDAY, data.id)
    }

    fun fetchAllWithHolidays(): ArrayList<RecurringEntry> {
        return selectJoined(TABLE_NAME, TABLE_NAME_HOLIDAY)
    }

    fun addFixedCost(data: RecurringEntry): Long {
        return insertFixedCost(TABLE_NAME, data)
    }

    fun addHoliday(id: Int, holiday: Int): Long {
        return insertHoliday(TABLE_NAME_HOLIDAY, id, holiday)
    }

    fun getFixedCosts(request: RecurringEntry): ArrayList<RecurringEntry> {
        return selectFixedCosts(TABLE_NAME, request)
    }

    fun updateFixedCost(data: RecurringEntry): Long {
        return updateRow(TABLE_NAME, data)
    }

    fun saveHoliday(data: RecurringEntry): Long {
        return updateOrInsertHoliday(TABLE_NAME_HOLIDAY, data)
    }

    private fun selectJoined(table: String, table2: String): ArrayList<RecurringEntry> {
        val fixedCosts = ArrayList<RecurringEntry>()
        // A left join keeps fixed costs that have no holiday row; one with several holiday rows
        // appears once per row.
        val order = "select * from " + table + " left join " + table2 + " on " + table + ".id = " + table2 + ".id" + " order by " + table + ".id ASC;"
        return try {
            val db = helper.database
            if (db != null) {
                val cursor = db.rawQuery(order, null)
                var holiday = 0
                while (cursor.moveToNext()) {
                    // Reset per row so a missing holiday_id yields 0 rather than the previous
                    // row's value.
                    holiday = 0
                    // Column 12 is holiday_id from the joined holiday table
                    if (!cursor.isNull(12)) {
                        holiday = cursor.getInt(12)
                    }
                    fixedCosts.add(RecurringEntry(
                        cursor.getInt(0).toLong(),
                        cursor.getLong(1),
                        cursor.getLong(2),
                        cursor.getString(3) ?: "",
                        cursor.getLong(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(7),
                        cursor.getLong(8),
                        cursor.getLong(9),
                        cursor.getString(10) ?: "",
                        holiday)
                    )
                }
                cursor.close()
            }
            fixedCosts
        } catch (e: Exception) {
            // Any failure mid-read returns an empty list rather than the rows read so far.
            fixedCosts.clear()
            fixedCosts
        }
    }

    private fun insertFixedCost(table: String, fixedCost: RecurringEntry): Long {
        var insert: Long = -1
        beginTransaction()

        try {
            val cv = ContentValues()
            // An id of -1 leaves id out so autoincrement assigns it; any other id is written as
            // given, and an id already present makes the insert fail.
            if (fixedCost.id != -1L) {
                cv.put("id", fixedCost.id)
            }
            cv.put("start_date", fixedCost.startDate)
            cv.put("end_date", fixedCost.amount)
            cv.put("title", fixedCost.title)
            cv.put("amount", fixedCost.categoryId)
            cv.put("category_id", fixedCost.frequency)
            cv.put("frequency", fixedCost.dayOfMonth)
            cv.put("type", fixedCost.dayOfWeek)
            cv.put("created_at", fixedCost.lastInsertedAt)
            cv.put("updated_at", fixedCost.endDate)
            cv.put("last_inserted_to_daily_datas", fixedCost.lastInsertedToDaily)

            val db = helper.database
            // Yields the new row id, or -1 from insert on a constraint error; a null handle gives
            // 0 instead.
            insert = db?.insert(table, null, cv) ?: 0

            setTransactionSuccessful()
        } catch (e: Exception) {
            insert = -1
        } finally {
            endTransaction()
        }

        return insert
    }

    private fun insertHoliday(table: String, id: Int, holiday: Int): Long {
        var insert: Long = 0
        beginTransaction()

        try {
            // A negative id returns 0 before any write; finally still ends the transaction without
            // marking it successful.
            if (id < 0) return insert

            val cv = ContentValues()
            cv.put("id", id)
            cv.put("holiday_id", holiday)

            val db = helper.database
            insert = db?.insert(table, null, cv) ?: 0

            setTransactionSuccessful()
        } catch (e: Exception) {
            // Unlike insertFixedCost, failure here is reported as 0, not -1.
            insert = 0
        } finally {
            endTransaction()
        }

        return insert
    }

    private fun selectFixedCosts(table: String, fixedCost: RecurringEntry): ArrayList<RecurringEntry> {
        val fixedCosts = ArrayList<RecurringEntry>()
        var order = "select * from $table"
        // An id of 0 or below returns every row; for id 5 the query becomes select * from
        // fixed_cost_settings where id = '5'.
        if (fixedCost.id > 0) {
            order += " where id = " + "'" + fixedCost.id + "'"
        }
        return try {
            val db = helper.database
            if (db != null) {
                val cursor = db.rawQuery(order, null)
                while (cursor.moveToNext()) {
                    // Holiday is always 0 here because the holiday table is not joined;
                    // fetchAllWithHolidays fills it.
                    fixedCosts.add(
                        RecurringEntry(
                            cursor.getInt(0).toLong(),
                            cursor.getLong(1),
                            cursor.getLong(2),
                            cursor.getString(3) ?: "",
                            cursor.getLong(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getLong(8),
                            cursor.getLong(9),
                            cursor.getString(10) ?: "",
                            0
                        )
                    )
                }
                cursor.close()
            }
            fixedCosts
        } catch (e: Exception) {
            fixedCosts.clear()
            fixedCosts
        }
    }

    /**
     * Rewrites every column except id for the row whose id matches, returning the number of rows
     * changed; 0 means no such row or a failure.
     */
    private fun updateRow(table: String, fixedCost: RecurringEntry): Long {
        var update: Long = 0
        beginTransaction()

        try {
            val cv = ContentValues()
            cv.put("start_date", fixedCost.startDate)
            cv.put("end_date", fixedCost.amount)
            cv.put("title", fixedCost.title)
            cv.put("amount", fixedCost.categoryId)
            cv.put("category_id", fixedCost.frequency)
            cv.put("frequency", fixedCost.dayOfMonth)
            cv.put("type", fixedCost.dayOfWeek)
            cv.put("created_at", fixedCost.lastInsertedAt)
            cv.put("updated_at", fixedCost.endDate)
            cv.put("last_inserted_to_daily_datas", fixedCost.lastInsertedToDaily)

            val whereArgs = arrayOf<String>(fixedCost.id.toString())
            val db = helper.database
            update = db?.update(table, cv, "id = ?", whereArgs)?.toLong() ?: 0
            setTransactionSuccessful()
        } catch (e: Exception) {
            update = 0
        } finally {
            endTransaction()
        }

        return update
    }

    private fun updateOrInsertHoliday(table: String, holiday: RecurringEntry): Long {
        var save: Long = 0
        beginTransaction()

        try {
            val cv = ContentValues()
            cv.put("holiday_id", holiday.enabled)

            val whereArgs = arrayOf<String>(holiday.id.toString())
            val db = helper.database
            // Updates every holiday row with this id, so duplicates all change and the count can
            // exceed 1.
            val updated = db?.update(table, cv, "id = ?", whereArgs)?.toLong() ?: 0
            // No existing row for this id: insert one instead
            save = if (updated == 0L) {
                // Example: entry 7 with no holiday row updates 0 rows, so a row (7, enabled) is
                // inserted and its row id returned. The id is narrowed to Int, so ids above
                // Int.MAX_VALUE wrap and a negative result makes insertHoliday return 0.
                insertHoliday(table, holiday.id.toInt(), holiday.enabled)
            } else {
                updated
            }
            // The nested insert commits only as part of this outer transaction, which is marked
            // successful here.
            setTransactionSuccessful()
        } catch (e: Exception) {
            save = 0
        } finally {
            endTransaction()
        }

        return save
    }

    companion object {
        private const val TABLE_NAME = "fixed_cost_settings"

        private const val TABLE_NAME_HOLIDAY = "fixed_cost_settings_holiday"
    }
}
