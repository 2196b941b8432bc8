/*
 * Gives DAO subclasses the shared helper singleton and thin wrappers over its current database
 * handle. Each wrapper reads helper.database when called and does nothing, or returns 0, while it
 * is null, so reloadWritable, reloadReadable or the helper's create and upgrade callbacks must set
 * it first.
 */
package app.obvito.db

import android.content.Context

open class BaseDao(context: Context) {
    val helper: DatabaseHelper2

    init {
        helper = DatabaseHelper2.getInstance(context)
    }

    fun beginTransaction() {
        val db = helper.database
        db?.beginTransaction()
    }

    fun closeDb() {
        val db = helper.database
        db?.close()
    }

    fun deleteById(table: String, id: Long): Long {
        val order = "id = $id"
        val db = helper.database
        return db?.delete(table, order, null)?.toLong() ?: 0L
    }

    fun clearTable(table: String) {
        val db = helper.database
        db?.execSQL("delete from $table;")
    }

    fun endTransaction() {
        val db = helper.database
        db?.endTransaction()
    }

    fun reloadReadable() {
        helper.database = helper.readableDatabase
    }

    fun setTransactionSuccessful() {
        val db = helper.database
        db?.setTransactionSuccessful()
    }

    fun reloadWritable() {
        helper.database = helper.writableDatabase
    }
}
