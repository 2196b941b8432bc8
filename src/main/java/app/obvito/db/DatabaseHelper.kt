/*
 * Reads and writes the daily_datas table, whose rows map to Transaction, and holds SQL for callers
 * to run with the helper's query methods. Public CRUD methods pass the table name on to private
 * versions that use ContentValues or a compiled statement. Writes run inside BaseDao transactions
 * and report failure as 0 or -1 instead of throwing. Reads return an empty list or 0 when a query
 * fails. The companion's queries take "?" arguments in the order they appear, and most join
 * categories with LEFT JOIN, so rows without a category still count.
 */
package app.obvito.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

/**
 * Data access for the daily_datas table; rows are read into Transaction by column position.
 */
class DatabaseHelper(context: Context) : BaseDao(context) {

    /**
     * Returns the new row id from SQLiteDatabase.insert, or 0 when an exception is thrown.
     */
    fun insert(dailyData: Transaction): Long {
        return insert(TABLE_NAME, dailyData)
    }

    /**
     * Returns the number of rows updated for the transaction's id, or 0 on an exception.
     */
    fun update(dailyData: Transaction): Long {
        return update(TABLE_NAME, dailyData)
    }

    /**
     * Returns 0 when all rows were inserted and -1 when any insert threw.
     */
    fun insert(dailyDatas: ArrayList<Transaction>): Long {
        return insert(TABLE_NAME, dailyDatas)
    }

    fun delete(dailyData: Transaction): Long {
        return deleteById(TABLE_NAME, dailyData.id)
    }

    fun fetchAllTransactions(): ArrayList<Transaction> {
        return findAll(TABLE_NAME)
    }

    fun clearAllData() {
        clearTable(TABLE_NAME)
    }

    /**
     * Matches exactly on id when it is above 0 and on inputDate in milliseconds when it is above
     * 0; with neither set, every row is returned.
     */
    fun search(dailyData: Transaction): ArrayList<Transaction> {
        return search(TABLE_NAME, dailyData)
    }

    private fun insert(tableName: String, dailyData: Transaction): Long {
        beginTransaction()
        var result: Long = 0
        try {
            val contentValue = ContentValues()
            //AutoIncrementとして処理するか否かを判定する
            // -1以外の場合はidを指定する
            if (dailyData.id != -1L) {
                contentValue.put("id", dailyData.id)
            }
            contentValue.put("input_date", dailyData.inputDate)
            contentValue.put("amount", dailyData.amount)
            contentValue.put("memo", dailyData.memo)
            contentValue.put("category_id", dailyData.categoryId)
            contentValue.put("type", dailyData.type)
            contentValue.put("fixed_cost_setting_id", dailyData.fixedCostSettingId)
            contentValue.put("created_at", dailyData.createdAt)
            contentValue.put("updated_at", dailyData.updatedAt)
            // Stays 0 if an exception is thrown before the insert returns.
            result = helper.database!!.insert(tableName, null, contentValue)
            setTransactionSuccessful()
        } catch (e: Exception) {
            result = 0
        } finally {
            endTransaction()
        }
        return result
    }

    private fun update(tableName: String, dailyData: Transaction): Long {
        beginTransaction()
        var result: Long = 0
        try {
            val contentValue = ContentValues()
            contentValue.put("input_date", dailyData.inputDate)
            contentValue.put("amount", dailyData.amount)
            contentValue.put("memo", dailyData.memo)
            contentValue.put("category_id", dailyData.categoryId)
            contentValue.put("type", dailyData.type)
            contentValue.put("fixed_cost_setting_id", dailyData.fixedCostSettingId)
            // Every column, created_at included, is overwritten with the object's values.
            contentValue.put("created_at", dailyData.createdAt)
            contentValue.put("updated_at", dailyData.updatedAt)
            val whereClause = "id = ?"
            val whereArgs = arrayOf(dailyData.id.toString())
            result = helper.database!!.update(tableName, contentValue, whereClause, whereArgs).toLong()
            setTransactionSuccessful()
        } catch (e: Exception) {
            result = 0
        } finally {
            endTransaction()
        }
        return result
    }

    private fun insert(tableName: String, dailyDatas: ArrayList<Transaction>): Long {
        beginTransaction()
        var result: Long = 0
        try {
            // The nine values are bound by position and must follow the table's column order, the
            // same order readRow reads.
            val sql = "INSERT INTO $tableName values (?, ?, ?, ?, ?, ?, ?, ?, ?);"
            val statement = helper.database!!.compileStatement(sql)
            for (dailyData in dailyDatas) {
                // The id is bound as given, with no check for -1 as in the single insert.
                statement.bindLong(1, dailyData.id)
                statement.bindLong(2, dailyData.inputDate)
                statement.bindLong(3, dailyData.amount)
                statement.bindString(4, dailyData.memo)
                statement.bindLong(5, dailyData.categoryId.toLong())
                statement.bindLong(6, dailyData.type.toLong())
                statement.bindLong(7, dailyData.fixedCostSettingId)
                statement.bindLong(8, dailyData.createdAt)
                statement.bindLong(9, dailyData.updatedAt)
                statement.executeInsert()
            }
            setTransactionSuccessful()
        } catch (e: Exception) {
            result = -1
        } finally {
            endTransaction()
        }
        return result
    }

    private fun findAll(tableName: String): ArrayList<Transaction> {
        val orgData = ArrayList<Transaction>()
        var sql = "select * from $tableName"
        sql += " order by id ASC;"
        try {
            val cursor = helper.database!!.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                orgData.add(readRow(cursor))
            }
            cursor.close()
        } catch (e: Exception) {
            orgData.clear()
        }
        return orgData
    }

    /**
     * Sums amount, filtering on an exact inputDate when it is above 0 and on type when it is not
     * -1. For example, inputDate 0 and type -1 add no where clause and give the total of every
     * row. Returns 0 when the query throws.
     */
    fun execSql(search: Transaction): Long {
        var result: Long = 0
        val inputDate = search.inputDate
        var sql = "select sum(amount) from daily_datas"
        var strAnd = " where "
        if (inputDate > 0) {
            sql += strAnd + "input_date = '" + inputDate + "'"
            strAnd = " and "
        }
        val type = search.type
        if (type != -1) {
            sql += strAnd + "type = '" + type + "'"
        }
        try {
            val cursor = helper.database!!.rawQuery(sql, null)

            while (cursor.moveToNext()) {
                result += cursor.getLong(0)
            }
            cursor.close()
        } catch (e: Exception) {
        }
        return result
    }

    private fun search(tableName: String, search: Transaction): ArrayList<Transaction> {
        val orgData = ArrayList<Transaction>()
        var sql = ("select *"
                + " from " + tableName)
        val id = search.id
        var strAnd = " where "
        if (id > 0) {
            sql += strAnd + "id = '" + id.toString() + "'"
            strAnd = " and "
        }
        // The variable named amount holds the input date; strAnd is not advanced because this is
        // the last condition.
        val amount = search.inputDate
        if (amount > 0) {
            sql += strAnd + "input_date = '" + amount.toString() + "'"
        }
        try {
            val cursor = helper.database!!.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                orgData.add(readRow(cursor))
            }
            cursor.close()
        } catch (e: Exception) {
            orgData.clear()
        }
        return orgData
    }

    /**
     * Returns the first column of the first row. An empty result makes getLong throw, which gives
     * 0.
     */
    fun queryLongWithArgs(sql: String, args: Array<String>?): Long {
        var l: Long = 0
        var cursor: Cursor? = null
        try {
            cursor = helper.database!!.rawQuery(sql, args)
            cursor.moveToFirst()
            l = cursor.getLong(0)
        } catch (e: Exception) {
            e.printStackTrace()
            l = 0
        } finally {
            cursor?.close()
        }

        return l
    }

    /**
     * Each result row must begin with the nine daily_datas columns, as the d.* queries below do;
     * extra columns such as c.name and c.color are not read.
     */
    fun queryList(sql: String, args: Array<String>?): ArrayList<Transaction> {
        val orgData = ArrayList<Transaction>()
        var cursor: Cursor? = null
        try {
            cursor = helper.database!!.rawQuery(sql, args)
            while (cursor.moveToNext()) {
                orgData.add(readRow(cursor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            orgData.clear()
        } finally {
            cursor?.close()
        }
        return orgData
    }

    /**
     * The caller owns the returned cursor and must close it; null means the query threw.
     */
    fun rawQuery(sql: String, args: Array<String>?): Cursor? {
        var result: Cursor? = null
        try {
            result = helper.database!!.rawQuery(sql, args)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    fun execSql(sql: String, args: Array<out String?>?) {
        try {
            beginTransaction()
            // A null args becomes an empty array so execSQL gets a non-null argument list.
            helper.database!!.execSQL(sql, args ?: arrayOf())
            helper.database!!.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            endTransaction()
        }
    }

    // Columns 0 to 8 follow the daily_datas layout.
    private fun readRow(cursor: Cursor) = Transaction(
        cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3) ?: "",
        cursor.getInt(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)
    )

    companion object {
        private const val TABLE_NAME = "daily_datas"
        private const val TABLE_NAME_FIX_COST_INCOME = "fixed_cost_settings"
        private const val TABLE_NAME_CATEGORY = "categories"

        // Uses a %s placeholder rather than "?", so the setting id has to be formatted into the
        // string.
        const val QUERY_DELETE_FIXEDCOSTSETTINGS = "delete from " + TABLE_NAME + " where fixed_cost_setting_id = '%s';"

        // CategoryのIDでの一括削除はカテゴリが削除された場合、
        //DAILYテーブルのCATEGORY_IDを0に変更する
        const val QUERY_DELETE_CATEGORY = "UPDATE " + TABLE_NAME + " SET category_id = 0 " +
                " WHERE category_id = ?"

        // Lists each distinct local-time year of input_date in ascending order; input_date is in
        // milliseconds, so it is divided by 1000 for unixepoch.
        const val QUERY_MINMAX_INPUTDATE = "select strftime('%Y', datetime(input_date / 1000, 'unixepoch', 'localtime')) y from " + TABLE_NAME +
                " group by strftime('%Y', datetime(input_date / 1000, 'unixepoch', 'localtime')) order by y asc"

        // Arguments are type, start and end; BETWEEN includes both ends.
        const val QUERY_SUM_WEHER_TYPE_INPUTDATE_TERM = "SELECT SUM(amount) FROM " + TABLE_NAME + " WHERE type = ? and input_date between ? and ?"

        // Arguments are type, start, end and category id; the LEFT JOIN does not drop rows, so the
        // sum matches daily_datas alone.
        const val QUERY_SUM_COLUMN_AMOUNT_BY_CATEGORY = "SELECT SUM(amount) FROM " + TABLE_NAME + " d " +
                "LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE d.type = ?" + " and d.input_date between ? and ? and d.category_id = ?"

        const val QUERY_SUM_WHERE_TYPE = "SELECT SUM(amount) FROM " + TABLE_NAME + " WHERE type = ?"

        // Returns one row per category_id with its summed amount. input_date is not aggregated, so
        // SQLite takes it from one row of the group.
        const val QUERY_LIST_WHERE_TYPE_TERM_GROUPBY_CATEGORY = "SELECT " +
                "c.name, " +
                "SUM(amount) amount, " +
                "d.category_id, " +
                "c.color, " +
                "c._index, " +
                "c.created_at, " +
                "c.updated_at, " +
                "d.input_date " +
                " FROM " + TABLE_NAME + " d " +
                " LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE d.type = ?" + " and d.input_date between ? and ?" +
                " GROUP BY d.category_id"

        // Covers every type within the date range, newest first; arguments are start and end.
        const val QUERY_LIST_WEHER_TERM =
                "SELECT " +
                "d.*, " +
                "c.name, " +
                "c.color" +
                " FROM " + TABLE_NAME + " d " +
                "LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE input_date between ? and ?" +
                " ORDER BY input_date DESC"

        // Same filter as QUERY_ITEMS_WEHER_TYPE_TERM_CATEGORY but ordered oldest first.
        const val QUERY_LIST_WEHER_TYPE_TERM_CATEGORY =
                "SELECT " +
                        "d.*, " +
                        "c.name, " +
                        "c.color" +
                " FROM " + TABLE_NAME + " d " +
                        "LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE d.type = ?" +
                " and d.input_date between ? and ?" +
                " and d.category_id = ?" +
                " ORDER BY input_date ASC"

        const val QUERY_LIST_WEHER_TYPE_TERM =
                "SELECT " +
                "d.*, " +
                "c.name, " +
                "c.color" +
                " FROM " + TABLE_NAME + " d " +
                "LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE d.type = ?" + " and d.input_date between ? and ?" +
                " ORDER BY input_date ASC"

        const val QUERY_ITEMS_WEHER_TYPE_TERM_CATEGORY = "SELECT " +
                "d.*, " +
                "c.name, " +
                "c.color" +
                " FROM " + TABLE_NAME + " d " +
                "LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE d.type = ?" + " and d.input_date between ? and ?" +
                " and d.category_id = ?" +
                " ORDER BY input_date DESC"

        // Arguments are type and category id; the result is one row holding the earliest and
        // latest input_date.
        const val QUERY_MIN_MAX_INPUT_DATE = "SELECT MIN(input_date)" +
                ", MAX(input_date)" +
                " FROM " + TABLE_NAME + " d " +
                "LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
                " WHERE d.type = ?" +
                " and d.category_id = ?"


        // Three SELECTs, starting from daily_datas, categories and fixed_cost_settings, are joined
        // by UNION. This way categories and settings without any daily rows still appear, and
        // duplicate rows are removed. The fourth column takes type from a different table in each
        // part. The whole result is ordered by fixed_cost_settings.id, highest first.
        const val GET_DATA_FOR_BACKUP = "SELECT " +
                TABLE_NAME + ".input_date," +
                TABLE_NAME + ".amount," +
                TABLE_NAME + ".memo," +
                TABLE_NAME + ".type," +
                "c.id," +
                "c.category_id," +
                "c.name," +
                "c.color," +
                "c._index," +
                TABLE_NAME_FIX_COST_INCOME + ".id," +
                TABLE_NAME_FIX_COST_INCOME + ".start_date," +
                TABLE_NAME_FIX_COST_INCOME + ".end_date," +
                TABLE_NAME_FIX_COST_INCOME + ".frequency," +
                TABLE_NAME_FIX_COST_INCOME + ".last_inserted_to_daily_datas," +
                TABLE_NAME_FIX_COST_INCOME + "_holiday.holiday_id" +
                " FROM " + TABLE_NAME +
                " LEFT JOIN " + TABLE_NAME_CATEGORY + " c " +
                " ON c.id = " + TABLE_NAME + ".category_id" +
                " LEFT JOIN " + TABLE_NAME_FIX_COST_INCOME + " ON " + TABLE_NAME_FIX_COST_INCOME + ".id" +
                " = " + TABLE_NAME + ".fixed_cost_setting_id" +
                " LEFT JOIN " + TABLE_NAME_FIX_COST_INCOME + "_holiday ON " +
                TABLE_NAME_FIX_COST_INCOME + "_holiday.id" +
                " = " + TABLE_NAME_FIX_COST_INCOME + ".id" +
            " UNION " +
            "SELECT " +
                TABLE_NAME + ".input_date," +
                TABLE_NAME + ".amount," +
                TABLE_NAME + ".memo," +
                "c.type," +
                "c.id," +
                "c.category_id," +
                "c.name," +
                "c.color," +
                "c._index," +
                TABLE_NAME_FIX_COST_INCOME + ".id," +
                TABLE_NAME_FIX_COST_INCOME + ".start_date," +
                TABLE_NAME_FIX_COST_INCOME + ".end_date," +
                TABLE_NAME_FIX_COST_INCOME + ".frequency," +
                TABLE_NAME_FIX_COST_INCOME + ".last_inserted_to_daily_datas," +
                TABLE_NAME_FIX_COST_INCOME + "_holiday.holiday_id" +
                " FROM " + TABLE_NAME_CATEGORY + " c" +
                " LEFT JOIN " + TABLE_NAME + " ON c.id = " + TABLE_NAME + ".category_id" +
                " LEFT JOIN " + TABLE_NAME_FIX_COST_INCOME + " ON " + TABLE_NAME + ".fixed_cost_setting_id" +
                " = " + TABLE_NAME_FIX_COST_INCOME + ".id" +
                " LEFT JOIN " + TABLE_NAME_FIX_COST_INCOME + "_holiday ON " +
                TABLE_NAME_FIX_COST_INCOME + "_holiday.id" +
                " = " + TABLE_NAME_FIX_COST_INCOME + ".id" +
            " UNION " +
            "SELECT " +
                TABLE_NAME + ".input_date," +
                TABLE_NAME + ".amount," +
                TABLE_NAME + ".memo," +
                TABLE_NAME_FIX_COST_INCOME + ".type," +
                "c.id," +
                "c.category_id," +
                "c.name," +
                "c.color," +
                "c._index," +
                TABLE_NAME_FIX_COST_INCOME + ".id," +
                TABLE_NAME_FIX_COST_INCOME + ".start_date," +
                TABLE_NAME_FIX_COST_INCOME + ".end_date," +
                TABLE_NAME_FIX_COST_INCOME + ".frequency," +
                TABLE_NAME_FIX_COST_INCOME + ".last_inserted_to_daily_datas," +
                TABLE_NAME_FIX_COST_INCOME + "_holiday.holiday_id" +
                " FROM " + TABLE_NAME_FIX_COST_INCOME +
                " LEFT JOIN " + TABLE_NAME_CATEGORY + " c " +
                " ON c.id = " + TABLE_NAME_FIX_COST_INCOME + ".category_id" +
                " LEFT JOIN " + TABLE_NAME + " ON " + TABLE_NAME_FIX_COST_INCOME + ".id" +
                " = " + TABLE_NAME + ".fixed_cost_setting_id" +
                " LEFT JOIN " + TABLE_NAME_FIX_COST_INCOME + "_holiday ON " +
                TABLE_NAME_FIX_COST_INCOME + "_holiday.id" +
                " = " + TABLE_NAME_FIX_COST_INCOME + ".id" +
                " ORDER BY " + TABLE_NAME_FIX_COST_INCOME + ".id DESC " 
    }
}
