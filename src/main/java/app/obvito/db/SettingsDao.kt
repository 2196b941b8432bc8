/*
 * Maps rows of the settings table to and from TimeSlot objects. Reads walk a cursor over every row
 * by column position; inserts and updates each run inside their own transaction on helper.database
 * and report 0 when the handle is null or an exception occurs. Column positions come from
 * DatabaseHelper2's settings schema, so both must change together.
 */
package app.obvito.db

import android.content.ContentValues
import android.content.Context

class SettingsDao(context: Context) : BaseDao(context) {

    fun updateSettings(data: TimeSlot): Long {
        return updateRow(TABLE_NAME, data)
    }

    fun insertSettings(data: TimeSlot): Long {
        return insertRow(TABLE_NAME, data)
    }

    fun getSettings(): ArrayList<TimeSlot> {
        return selectAll(TABLE_NAME)
    }

    /**
     * Returns rows in id order; an empty table or missing handle gives an empty list.
     */
    private fun selectAll(table: String): ArrayList<TimeSlot> {
        val timeSlots = ArrayList<TimeSlot>()
        val order = "select * from $table" + " order by id ASC;"
        return try {
            val db = helper.database
            if (db != null) {
                val cursor = db.rawQuery(order, null)
                while (cursor.moveToNext()) {
                    // Reads positions 0 to 18: id is read as an int and widened, positions 1, 16
                    // and 17 as longs, the rest as ints; position 18 is amount_calendar, present
                    // on both fresh and upgraded databases.
                    timeSlots.add(
                        TimeSlot(
                            cursor.getInt(0).toLong(),
                            cursor.getLong(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8),
                            cursor.getInt(9),
                            cursor.getInt(10),
                            cursor.getInt(11),
                            cursor.getInt(12),
                            cursor.getInt(13),
                            cursor.getInt(14),
                            cursor.getInt(15),
                            cursor.getLong(16),
                            cursor.getLong(17),
                            cursor.getInt(18)
                        )
                    )
                }
                cursor.close()
            }
            timeSlots
        } catch (e: Exception) {
            // Any failure mid-read discards rows already read and returns an empty list.
            timeSlots.clear()
            timeSlots
        }
    }

    /**
     * Writes eighteen settings columns from TimeSlot properties in schema order, returning the new
     * row id.
     */
    private fun insertRow(table: String, timeSlot: TimeSlot): Long {
        var insert: Long = 0
        beginTransaction()

        try {
            val cv = ContentValues()
            // An id of -1 leaves id to autoincrement; any other value is inserted as given.
            if (timeSlot.id != -1L) {
                cv.put("id", timeSlot.id)
            }
            cv.put("initial_balance", timeSlot.timestamp)
            cv.put("disp_carryover", timeSlot.year)
            cv.put("help_inputmode", timeSlot.month)
            cv.put("last_month_balance_setting", timeSlot.day)
            cv.put("day_start_month", timeSlot.hour)
            cv.put("Holiday", timeSlot.minute)
            cv.put("month_start_year", timeSlot.second)
            cv.put("day_start_calendar", timeSlot.sequence)
            cv.put("display_order_graph", timeSlot.periodIndex)
            cv.put("passcode_setting", timeSlot.weekday)
            cv.put("passcode", timeSlot.week)
            cv.put("reminder_setting", timeSlot.quarter)
            cv.put("reminder_hour", timeSlot.halfYear)
            cv.put("review_count", timeSlot.shift)
            cv.put("theme_setting", timeSlot.slot)
            cv.put("created_at", timeSlot.startTime)
            cv.put("updated_at", timeSlot.endTime)
            cv.put("amount_calendar", timeSlot.version)

            val db = helper.database
            // insert itself yields -1 on a constraint error such as a duplicate id, while
            // exceptions and a null handle give 0.
            insert = db?.insert(table, null, cv) ?: 0

            setTransactionSuccessful()
        } catch (e: Exception) {
            insert = 0
        } finally {
            endTransaction()
        }

        return insert
    }

    /**
     * Overwrites every column except id of the row matching timeSlot.id and returns the number of
     * rows changed, 0 when no row matches.
     */
    private fun updateRow(table: String, timeSlot: TimeSlot): Long {
        var update: Long = 0
        beginTransaction()

        try {
            val cv = ContentValues()
            cv.put("initial_balance", timeSlot.timestamp)
            cv.put("disp_carryover", timeSlot.year)
            cv.put("help_inputmode", timeSlot.month)
            cv.put("last_month_balance_setting", timeSlot.day)
            cv.put("day_start_month", timeSlot.hour)
            cv.put("Holiday", timeSlot.minute)
            cv.put("month_start_year", timeSlot.second)
            cv.put("day_start_calendar", timeSlot.sequence)
            cv.put("disp_carryover", timeSlot.year)
            cv.put("help_inputmode", timeSlot.month)
            cv.put("display_order_graph", timeSlot.periodIndex)
            cv.put("passcode_setting", timeSlot.weekday)
            cv.put("passcode", timeSlot.week)
            cv.put("reminder_setting", timeSlot.quarter)
            cv.put("reminder_hour", timeSlot.halfYear)
            cv.put("review_count", timeSlot.shift)
            cv.put("theme_setting", timeSlot.slot)
            cv.put("created_at", timeSlot.startTime)
            cv.put("updated_at", timeSlot.endTime)
            cv.put("amount_calendar", timeSlot.version)

            // The id is bound as a string argument; the integer affinity of the id column makes
            // SQLite compare it as a number.
            val whereArgs = arrayOf<String>(timeSlot.id.toString())
            val db = helper.database
            // A result of 0 can mean no matching row or a null handle; the catch block reports
            // failures the same way.
            update = db?.update(table, cv, "id = ?", whereArgs)?.toLong() ?: 0
            setTransactionSuccessful()
        } catch (e: Exception) {
            update = 0
        } finally {
            endTransaction()
        }

        return update
    }

    companion object {
        private const val TABLE_NAME = "settings"
    }
}
