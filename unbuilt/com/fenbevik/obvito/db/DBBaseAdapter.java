/*
 * Serves as the base for table adapters. Each instance holds the process-wide DBHelper from
 * getInstance, so all adapters share one helper.database field. writeDataBase opens the writable
 * database and stores it in that field. The transaction methods do nothing while the field is
 * null, but delete and deleteAll dereference it directly and throw if it was never set.
 */
package com.fenbevik.obvito.db;

import android.content.Context;

@SuppressWarnings({"UnusedReturnValue", "unused"})
public class DBBaseAdapter {

    DBHelper helper;
    Context context;

    public DBBaseAdapter(Context context) {
        super();
        this.context = context;
        this.helper = DBHelper.getInstance(context);
    }

    public void loadDataBase() {
    }

    public void readDataBase() {
    }

    public void writeDataBase() {
        this.helper.database = this.helper.getWritableDatabase();
    }

    public void closeDataBase() {
    }

    public void closeDataBase2() {
        if (this.helper.database != null) this.helper.database.close();
    }

    public void beginTransaction() {
        if (this.helper.database != null) this.helper.database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        if (this.helper.database != null) this.helper.database.setTransactionSuccessful();
    }

    public void endTransaction() {
        if (this.helper.database != null) this.helper.database.endTransaction();
    }

    // Builds the condition by concatenation, for example id 5 gives "id = 5", and returns the
    // number of rows deleted.
    public long delete(String target_table, long id) {

        long result = 0;

        String where = DBHelper.COLUMN_ID + " = " + id;
        result = this.helper.database.delete(target_table, where, null);

        return result;
    }

    public void deleteAll(String target_table) {
        String sql = "delete from " + target_table + ";";
        this.helper.database.execSQL(sql);
    }
}
