/*
 * Keeps the categories table in step with Category objects through BaseDao transaction calls.
 * Every write runs between beginTransaction and endTransaction and calls setTransactionSuccessful
 * only after the statement has run. Insert and update place a category in its type's ordering
 * through maxOrder, and the bulk insert always does so. Reads build SQL, walk the cursor and map
 * each row with readRow.
 */
package app.obvito.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteStatement

/**
 * Data access for the categories table. Failures are swallowed and reported as 0 or an empty list.
 * Category.index holds the type column (0 expense, 1 income) and Category.order the _index column.
 */
class CategoryDao(context: Context) : BaseDao(context) {

    /**
     * Returns the new row id, or 0 when an exception is thrown.
     */
    fun insert(category: Category): Long {
        return insert(TABLE_NAME, category)
    }

    /**
     * Returns the number of rows changed, matched by id, or 0 on an exception.
     */
    fun update(category: Category): Long {
        return update(TABLE_NAME, category)
    }

    /**
     * Returns 0 whether or not the rows were inserted.
     */
    fun insertAll(categories: List<Category>): Long {
        return insert(TABLE_NAME, categories)
    }

    /**
     * Each category gets its own transaction and the results are ignored, so a failed update does
     * not stop the rest.
     */
    fun updateAll(categories: List<Category>) {
        for (category in categories) {
            update(category)
        }
    }

    fun delete(category: Category): Long {
        return deleteById(TABLE_NAME, category.id)
    }

    fun getAll(): ArrayList<Category> {
        return findAll(TABLE_NAME)
    }

    fun clearCategories() {
        clearTable(TABLE_NAME)
    }

    /**
     * Filters on id when it is above 0 and on type (index) when it is 0 or more. For example, id 0
     * and index 1 return every type-1 category in _index order.
     */
    fun getCategories(category: Category): ArrayList<Category> {
        return search(TABLE_NAME, category)
    }

    private fun insert(tableName: String, category: Category): Long {

        var ret: Long

        beginTransaction()
        try {

            val values = ContentValues()

            // An id of -1 leaves the column out, so the database assigns the id.
            if (category.id != -1L) {
                values.put("id", category.id)
            }
            values.put("name", category.name)
            values.put("category_id", category.categoryId)
            values.put("color", category.color)
            values.put("type", category.index)
            values.put("created_at", category.createdAt)
            values.put("updated_at", category.updatedAt)

            // An order of -1 appends the category after the highest _index of the same type, e.g.
            // max 4 gives 5. A type with no rows gives 1, because maxOrder returns 0.
            if (category.order == -1) {
                val max = maxOrder(tableName, category.index)
                values.put("_index", max + 1)
            } else {
                values.put("_index", category.order)
            }
            // A null database throws on the !!, which is caught and turns into a return of 0.
            ret = helper.database!!.insert(tableName, null, values)

            setTransactionSuccessful()

        } catch (e: Exception) {
            ret = 0
        } finally {
            endTransaction()
        }

        return ret
    }

    private fun update(tableName: String, category: Category): Long {

        var ret: Long

        beginTransaction()
        try {

            val values = ContentValues()

            // The id is not written; it only selects the row in the where clause below.
            values.put("name", category.name)
            values.put("category_id", category.categoryId)
            values.put("color", category.color)
            values.put("type", category.index)
            values.put("created_at", category.createdAt)
            values.put("updated_at", category.updatedAt)
            // As in insert, an order of -1 moves the category to the end of its type.
            if (category.order == -1) {
                val max = maxOrder(tableName, category.index)
                values.put("_index", max + 1)
            } else {
                values.put("_index", category.order)
            }

            val id = category.id.toString()
            val where = "id = ?"
            val whereArgs = arrayOf(id)
            ret = helper.database!!.update(tableName, values, where, whereArgs).toLong()

            setTransactionSuccessful()

        } catch (e: Exception) {
            ret = 0
        } finally {
            endTransaction()
        }

        return ret
    }

    private fun insert(tableName: String, categories: List<Category>): Long {
        var statement: SQLiteStatement? = null
        beginTransaction()
        try {

            // The eight values are bound by position, so they must match the table's column order,
            // which is the same order readRow reads.
            val sql = "INSERT INTO $tableName values (?, ?, ?, ?, ?, ?, ?, ?);"

            statement = helper.database!!.compileStatement(sql)

            for (category in categories) {

                // The id is bound as given; unlike the single insert, -1 is not treated specially.
                statement.bindLong(1, category.id)
                statement.bindString(2, category.name)
                statement.bindLong(3, category.categoryId.toLong())
                statement.bindString(4, category.color)
                statement.bindLong(5, category.index.toLong())
                statement.bindLong(6, category.createdAt)
                statement.bindLong(7, category.updatedAt)
                // Each row's _index comes from maxOrder regardless of its own order. Rows inserted
                // earlier in this transaction are counted, so categories of one type get
                // consecutive indexes.
                val max = maxOrder(tableName, category.index)
                statement.bindLong(8, max + 1)

                statement.executeInsert()
            }
            // Reached only when every row was inserted without an exception.
            setTransactionSuccessful()
        } catch (e: Exception) {

        } finally {
            statement?.close()
            endTransaction()
        }
        return 0
    }

    private fun maxOrder(tableName: String, type: Int): Long {
        // max(_index) over a type returns a single row, so the loop below reads one value.
        val sql = "select max(_index) from $tableName where type = $type"
        var max: Long = 0
        try {
            val cursor = helper.database!!.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                max = cursor.getLong(0)
            }
            cursor.close()
        } catch (e: Exception) {

        }
        // Returns 0 when the query throws.
        return max
    }

    private fun findAll(tableName: String): ArrayList<Category> {

        val list = ArrayList<Category>()

        var sql = "select * from $tableName"
        sql += " order by _index ASC,id ASC;"
        try {
            val cursor = helper.database!!.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                list.add(readRow(cursor))
            }
            cursor.close()
        } catch (e: Exception) {
            // Clearing drops rows read before the failure, so callers get all rows or none.
            list.clear()
        }

        return list
    }

    private fun search(tableName: String, category: Category): ArrayList<Category> {

        val list = ArrayList<Category>()

        var sql = "select * from $tableName"

        // where condition
        var conditions = 0

        if (category.id > 0) {
            // Only the first condition adds "where"; later ones are joined with "and".
            if (conditions == 0) {
                sql += " where"
                conditions++
            } else {
                sql += " and"
            }
            sql += " id = '" + category.id.toString() + "'"
        }
        if (category.index >= 0) {
            if (conditions == 0) {
                sql += " where"
                conditions++
            } else {
                sql += " and"
            }
            sql += " type = '" + category.index.toString() + "'"
        }
        sql += " order by _index , id"

        try {
            val cursor = helper.database!!.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                list.add(readRow(cursor))
            }
            cursor.close()
        } catch (e: Exception) {
            list.clear()
        }

        return list
    }

    // Columns: id, name, category_id, color, type, created_at, updated_at, _index.
    private fun readRow(cursor: Cursor) = Category(
        id = cursor.getLong(0),
        name = cursor.getString(1) ?: "",
        categoryId = cursor.getInt(2),
        color = cursor.getString(3) ?: "",
        index = cursor.getInt(4),
        createdAt = cursor.getLong(5),
        updatedAt = cursor.getLong(6),
        order = cursor.getInt(7)
    )

    /**
     * Returns the first column of the first row as a Long. With no rows moveToFirst fails and
     * getLong throws, which is caught, so the result is 0.
     */
    fun query(sql: String, sel: Array<String>?): Long {
        var cursor: Cursor? = null

        try {

            cursor = helper.database!!.rawQuery(sql, sel)

            cursor.moveToFirst()

            return cursor.getLong(0)

        } catch (e: Exception) {

            e.printStackTrace()

        } finally {

            cursor?.close()

        }

        return 0
    }

    companion object {
        private const val TABLE_NAME = "categories"
    }
}
