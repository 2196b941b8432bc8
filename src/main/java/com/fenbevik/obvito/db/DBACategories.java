package com.fenbevik.obvito.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the categories table. Failures are swallowed and reported as 0 or an empty list.
 */
public class DBACategories extends DBBaseAdapter {

    private static final String TABLE_NAME = "categories";

    public DBACategories(Context context) {
        super(context);
    }
    public long insert(DataCategory category) {
        return insert(TABLE_NAME, category);
    }
    public long update(DataCategory category) {
        return update(TABLE_NAME, category);
    }

    public long insert(List<DataCategory> categories) {
        return insert(TABLE_NAME, categories);
    }
    public long delete(DataCategory category) {
        return super.delete(TABLE_NAME, category.getId());
    }

    public ArrayList<DataCategory> findAll() {
        return findAll(TABLE_NAME);
    }

    public void deleteAll() {
        super.deleteAll(TABLE_NAME);
    }
    public ArrayList<DataCategory> search(DataCategory category) {
        return search(TABLE_NAME, category);
    }


    protected long insert(String tableName, DataCategory category) {

        long ret;

        beginTransaction();
        try {

            ContentValues values = new ContentValues();

            // An id of -1 marks a new category; leaving the column out lets SQLite assign the id.
            if (category.getId() != -1) {
                values.put("id", category.getId());
            }
            values.put("name", category.getName(null));
            values.put("category_id", category.getCategoryId());
            values.put("color", category.getColor());
            values.put("type", category.getType());
            values.put("created_at", category.getCreatedAt());
            values.put("updated_at", category.getUpdatedAt());

            // An index of -1 appends the category after the highest _index of the same type, e.g.
            // max 4 gives 5. A type with no rows gives 1, because maxOrder returns 0.
            if (category.getIndex() == -1) {
                long max = maxOrder(tableName, category.getType());
                values.put("_index", max + 1);
            } else {
                values.put("_index", category.getIndex());
            }
            // SQLiteDatabase.insert returns -1 on failure, while an exception yields 0; neither is
            // a valid row id.
            ret = this.helper.database.insert(tableName, null, values);

            setTransactionSuccessful();

        } catch (Exception e) {
            ret = 0;
        } finally {
            endTransaction();
        }

        return ret;
    }
    protected long update(String tableName, DataCategory category) {

        long ret;

        beginTransaction();
        try {

            ContentValues values = new ContentValues();

            values.put("name", category.getName(null));
            values.put("category_id", category.getCategoryId());
            values.put("color", category.getColor());
            values.put("type", category.getType());
            values.put("created_at", category.getCreatedAt());
            values.put("updated_at", category.getUpdatedAt());
            // As in insert, an index of -1 moves the category to the end of its type.
            if (category.getIndex() == -1) {
                long max = maxOrder(tableName, category.getType());
                values.put("_index", max + 1);
            } else {
                values.put("_index", category.getIndex());
            }

            String id = String.valueOf(category.getId());
            String where = "id = ?";
            String[] whereArgs = { id };
            // Returns the number of rows changed: 0 when no row has this id or on an exception.
            ret = this.helper.database.update(tableName, values, where, whereArgs);

            setTransactionSuccessful();

        } catch (Exception e) {
            ret = 0;
        } finally {
            endTransaction();
        }

        return ret;
    }
    protected long insert(String tableName, List<DataCategory> categories) {
        // All rows share one transaction, so an exception anywhere skips setTransactionSuccessful
        // and rolls back every row. The return value is always 0.
        beginTransaction();
        try {

            // Positional values: the table must have exactly these eight columns in this order,
            // with id first and _index last.
            String sql = "INSERT INTO " + tableName + " values (?, ?, ?, ?, ?, ?, ?, ?);";

            SQLiteStatement statement = this.helper.database.compileStatement(sql);

            for (int i = 0; i < categories.size(); i++) {

                DataCategory category = categories.get(i);

                statement.bindLong(1, category.getId());
                statement.bindString(2, category.getName(null));
                statement.bindLong(3, category.getCategoryId());
                statement.bindString(4, category.getColor());
                statement.bindLong(5, category.getType());
                statement.bindLong(6, category.getCreatedAt());
                statement.bindLong(7, category.getUpdatedAt());
                // Each row's _index comes from maxOrder regardless of its own index. Rows inserted
                // earlier in this transaction are counted, so categories of one type get
                // consecutive indexes.
                long max = maxOrder(tableName, category.getType());
                statement.bindLong(8, max + 1);

                statement.executeInsert();
            }
            setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            endTransaction();
        }
        return 0;
    }




    /**
     * Returns 0 when the type has no rows (max gives NULL, read as 0) or when the query fails.
     */
    protected long maxOrder(String tableName, int type) {
        String sql = "select max(_index) from " + tableName + " where type = " + type;
        long max = 0;
        try {
            Cursor cursor = this.helper.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                max = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {

        }
        return max;
    }

    protected ArrayList<DataCategory> findAll(String tableName) {

        ArrayList<DataCategory> list = new ArrayList<>();

        String sql = "select * from " + tableName;
        // id breaks ties between equal _index values so the order is stable.
        sql += " order by _index ASC,id ASC;";
        try {
            Cursor cursor = this.helper.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                DataCategory category = new DataCategory(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getLong(5),
                        cursor.getLong(6),
                        cursor.getInt(7));
                list.add(category);
            }
            cursor.close();
        } catch (Exception e) {
            // Any read failure returns an empty list rather than a partial one.
            list.clear();
        }

        return list;
    }
    protected ArrayList<DataCategory> search(String tableName, DataCategory category) {

        ArrayList<DataCategory> list = new ArrayList<>();

        String sql = "select * from " + tableName;

        // where condition
        int conditions = 0;

        // An id of 0 or less and a negative type each drop that filter; with neither filter set,
        // all rows are returned.
        if (category.getId() > 0) {
            if (conditions == 0) {
                sql += " where";
                conditions++;
            } else {
                sql += " and";
            }
            sql += " id = '" + String.valueOf(category.getId()) + "'";
        }
        if (category.getType() >= 0) {
            if (conditions == 0) {
                sql += " where";
                conditions++;
            } else {
                sql += " and";
            }
            sql += " type = '" + String.valueOf(category.getType()) + "'";
        }
        sql += " order by _index , id";

        try {
            Cursor cursor = this.helper.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                DataCategory dataCategory = new DataCategory(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getString(3),
                        cursor.getInt(4),
                        cursor.getLong(5),
                        cursor.getLong(6),
                        cursor.getInt(7));
                list.add(dataCategory);
            }
            cursor.close();
        } catch (Exception e) {
            list.clear();
        }

        return list;
    }

    /**
     * Returns the first column of the first row as a long, or 0 when there is no row or the query
     * fails. The cursor is closed in every case.
     */
    public long query(String sql, String[] sel) {
        Cursor cursor = null;

        try {

            cursor = this.helper.database.rawQuery(sql, sel);

            cursor.moveToFirst();

            return cursor.getLong(0);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {

                cursor.close();

            }

        }

        return 0;
    }
}
