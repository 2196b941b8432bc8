/*
 * Reads and writes rows of the settings table through the shared DBHelper connection, mapping each
 * DataSetting field to one column. The public methods pass TABLE_NAME to protected overloads that
 * do the work. The single insert, the update and the bulk insert each run inside a transaction
 * from DBBaseAdapter, and on an exception they return 0 and the changes are rolled back. Column
 * order is positional in the bulk insert and in the cursor reads, so it must stay in step with the
 * settings create statement in DBHelper. The helper's database must already be open, for example
 * through writeDataBase, before any call.
 */
package com.fenbevik.obvito.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import static com.fenbevik.obvito.db.DBHelper.*;
import static com.fenbevik.obvito.db.DataBase.INIT_ID;

@SuppressWarnings("unused")
public class DBASettings extends DBBaseAdapter {

    /**
     * Every public method in this class targets this table ("settings").
     */
    private static final String TABLE_NAME = TABLE_NAME_SETTINGS;

    public DBASettings(Context context) {
        super(context);
    }

    public long insert(DataSetting data) {
        return insert(TABLE_NAME, data);
    }

    public long update(DataSetting data) {
        return update(TABLE_NAME, data);
    }

    /**
     * Delegates to the bulk overload, which returns 0 in every case, so success shows only in the
     * table contents.
     */
    public long insert(ArrayList<DataSetting> list) {
        return insert(TABLE_NAME, list);
    }

    /**
     * Only the id of data is used; the base class removes the row whose id equals it and returns
     * the count of rows deleted.
     */
    public long delete(DataSetting data) {
        return super.delete(TABLE_NAME, data.getId());
    }

    public ArrayList<DataSetting> findAll() {
        return findAll(TABLE_NAME);
    }

    public void deleteAll() {
        super.deleteAll(TABLE_NAME);
    }

    /**
     * Only the id of data is used as a filter; see the protected overload for how 0 or negative
     * ids behave.
     */
    public ArrayList<DataSetting> search(DataSetting data) {
        return search(TABLE_NAME, data);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if SQLite rejects the row, or
     * 0 if an exception is thrown, for example when the helper's database field is still null.
     */
    protected long insert(String target_table, DataSetting data) {

        long id = 0;
        beginTransaction();
        try {

            ContentValues values = new ContentValues();
            // INIT_ID (-1) means no id yet, so the column is left out and the autoincrement key
            // assigns the next one; any other value, such as 5, is written as given, and insert
            // returns -1 if row 5 already exists.
            if (data.getId() != INIT_ID) values.put(COLUMN_ID, data.getId());
            values.put(COLUMN_INITIAL_BALANCE, data.getInitialBalance());
            values.put(COLUMN_DISP_CARRYOVER, data.getDispCarryover());
            values.put(COLUMN_HELP_INPUTMODE, data.getHelpInputMode());
            values.put(COLUMN_LAST_MONTH_BALANCE_SETTING, data.getLastMonthBalanceSetting());
            values.put(COLUMN_DAY_START_MONTH, data.getDayStartMonth());
            values.put(COLUMN_HOLIDAY, data.getHoliday());
            values.put(COLUMN_MONTH_START_YEAR, data.getMonthStartYear());
            values.put(COLUMN_DAY_START_CALENDAR, data.getDayStartCalendar());
            values.put(COLUMN_DISPLAY_ORDER_GRAPH, data.getDisplayOrderGraph());
            values.put(COLUMN_PASSCODE_SETTING, data.getPasscodeSetting());
            values.put(COLUMN_PASSCODE, data.getPasscode());
            values.put(COLUMN_REMINDER_SETTING, data.getReminderSetting());
            values.put(COLUMN_REMINDER_HOUR, data.getReminderHour());
            values.put(COLUMN_REVIEW_COUNT, data.getReviewCount());
            values.put(COLUMN_THEME_SETTING, data.getThemeSetting());
            values.put(COLUMN_CREATED_AT, data.getCreatedAt()); // データ作成日時
            values.put(COLUMN_UPDATED_AT, data.getUpdatedAt()); // データ更新日時

            // setTransactionSuccessful is reached only when this line does not throw; without it
            // endTransaction rolls the insert back.
            id = helper.database.insert(target_table, null, values);
            setTransactionSuccessful();
        } catch (Exception e) {
            // A null database also lands here, because the insert call above dereferences it
            // directly.
            id = 0;
        } finally {
            endTransaction();
        }

        return id;
    }

    /**
     * Rewrites every non-key column of the row whose id equals data.getId(), so fields still at
     * their defaults in data overwrite stored values. Returns the count of changed rows from
     * SQLiteDatabase.update: 1 when the id exists (it is the primary key), 0 when it does not or
     * when an exception occurs.
     */
    protected long update(String target_table, DataSetting data) {

        long id = 0;
        beginTransaction();
        try {

            ContentValues values = new ContentValues();
            values.put(COLUMN_INITIAL_BALANCE, data.getInitialBalance());
            values.put(COLUMN_DISP_CARRYOVER, data.getDispCarryover());
            values.put(COLUMN_HELP_INPUTMODE, data.getHelpInputMode());
            values.put(COLUMN_LAST_MONTH_BALANCE_SETTING, data.getLastMonthBalanceSetting());
            values.put(COLUMN_DAY_START_MONTH, data.getDayStartMonth());
            values.put(COLUMN_HOLIDAY, data.getHoliday());
            values.put(COLUMN_MONTH_START_YEAR, data.getMonthStartYear());
            values.put(COLUMN_DAY_START_CALENDAR, data.getDayStartCalendar());
            values.put(COLUMN_DISP_CARRYOVER, data.getDispCarryover());
            values.put(COLUMN_HELP_INPUTMODE, data.getHelpInputMode());
            values.put(COLUMN_DISPLAY_ORDER_GRAPH, data.getDisplayOrderGraph());
            values.put(COLUMN_PASSCODE_SETTING, data.getPasscodeSetting());
            values.put(COLUMN_PASSCODE, data.getPasscode());
            values.put(COLUMN_REMINDER_SETTING, data.getReminderSetting());
            values.put(COLUMN_REMINDER_HOUR, data.getReminderHour());
            values.put(COLUMN_REVIEW_COUNT, data.getReviewCount());
            values.put(COLUMN_THEME_SETTING, data.getThemeSetting());
            values.put(COLUMN_CREATED_AT, data.getCreatedAt()); // データ作成日時
            values.put(COLUMN_UPDATED_AT, data.getUpdatedAt()); // データ更新日時

            // The id goes in as a bound argument and is never put into values, so the key of the
            // row stays unchanged.
            String whereClause = COLUMN_ID + " = ?";
            String whereArgs[] = {String.valueOf(data.getId())};

            id = helper.database.update(target_table, values, whereClause, whereArgs);
            setTransactionSuccessful();
        } catch (Exception e) {
            id = 0;
        } finally {
            endTransaction();
        }

        return id;
    }

    /**
     * Inserts every element in one transaction with a single compiled statement that is reused for
     * each row. Any failure, such as a duplicate id, throws out of the loop, skips
     * setTransactionSuccessful, and so rolls back every row already inserted in this call.
     */
    protected long insert(String target_table, ArrayList<DataSetting> list) {
        beginTransaction();
        SQLiteStatement insert = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("INSERT INTO ");
            builder.append(target_table);
            // With no column list, the placeholders fill the columns in table order, so the 18
            // placeholders must match the 18 columns of the settings create statement.
            builder.append(" values (");
            builder.append("?, ");                      // Column 1 ID
            builder.append("?, ");                      // Column 2 初期残高
            builder.append("?, ");                      // Column 3 繰越フラグ
            builder.append("?, ");                      // Column 4 入力説明フラグ
            builder.append("?, ");                      // Column 5 先月残高設定
            builder.append("?, ");                      // Column 6 月度開始日
            builder.append("?, ");                      // Column 7 休日設定
            builder.append("?, ");                      // Column 8 月度開始月
            builder.append("?, ");                      // Column 9 カレンダ開始曜日
            builder.append("?, ");                      // Column 10 グラフ表示順
            builder.append("?, ");                      // Column 11 暗証番号設定
            builder.append("?, ");                      // Column 12 暗証番号
            builder.append("?, ");                      // Column 13 リマインダー設定
            builder.append("?, ");                      // Column 14 リマインダー時間
            builder.append("?, ");                      // Column 15 レビュー件数
            builder.append("?, ");                      // Column 16 テーマ設定
            builder.append("?, ");                      // Column 17 データ作成日時
            builder.append("?");                        // Column 18 データ更新日時
            builder.append(");");
            insert = helper.database.compileStatement(builder.toString());
            DataSetting data;
            // All 18 indexes are rebound on each pass, so no value carries over from the previous
            // element.
            for (int i = 0; i < list.size(); i++) {
                data = list.get(i);
                // The id is bound as it stands, unlike in the single insert: an INIT_ID element is
                // stored with id -1 rather than getting an autoincrement key.
                insert.bindLong(1, data.getId()); // ID
                insert.bindLong(2, data.getInitialBalance()); // 初期残高
                insert.bindLong(3, data.getDispCarryover()); // 繰越フラグ
                insert.bindLong(4, data.getHelpInputMode()); // 入力説明フラグ
                insert.bindLong(5, data.getLastMonthBalanceSetting()); // 先月残高設定
                insert.bindLong(6, data.getDayStartMonth()); // 月度開始日
                insert.bindLong(7, data.getHoliday()); // 休日設定
                insert.bindLong(8, data.getMonthStartYear()); // 月度開始月
                insert.bindLong(9, data.getDayStartCalendar()); // カレンダ開始曜日
                insert.bindLong(10, data.getDisplayOrderGraph()); // グラフ表示順
                insert.bindLong(11, data.getPasscodeSetting()); // 暗証番号設定
                insert.bindLong(12, data.getPasscode()); // 暗証番号
                insert.bindLong(13, data.getReminderSetting()); // リマインダー設定
                insert.bindLong(14, data.getReminderHour()); // リマインダー時間
                insert.bindLong(15, data.getReviewCount()); // レビュー件数
                insert.bindLong(16, data.getThemeSetting()); // テーマ設定
                insert.bindLong(17, data.getCreatedAt()); // データ作成日時
                insert.bindLong(18, data.getUpdatedAt()); // データ更新日時

                insert.executeInsert();
            }
            setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // The statement is closed on both paths, before the transaction is ended.
            if (insert != null) insert.close();
            endTransaction();
        }

        return 0;
    }

    /**
     * Returns every row sorted by ascending id, or an empty list when the table is empty or the
     * query throws.
     */
    protected ArrayList<DataSetting> findAll(String target_table) {

        ArrayList<DataSetting> list = new ArrayList<>();

        String query = "select * from " + target_table;
        String sql = query + " order by " + COLUMN_ID + " ASC;";
        try {

            // Because of "select *", indexes 0–17 follow the column order of the settings create
            // statement; the initial balance and the two timestamps are read as long, the rest as
            // int.
            Cursor cursor = helper.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(new DataSetting(
                        cursor.getInt(0), // ID
                        cursor.getLong(1), // 初期残高
                        cursor.getInt(2), // 繰越フラグ
                        cursor.getInt(3), // 入力説明フラグ
                        cursor.getInt(4), // 先月残高設定
                        cursor.getInt(5), // 月度開始日
                        cursor.getInt(6), // 休日設定
                        cursor.getInt(7), // 月度開始月
                        cursor.getInt(8), // カレンダ開始曜日
                        cursor.getInt(9), // グラフ表示順
                        cursor.getInt(10), // 暗証番号設定
                        cursor.getInt(11), // 暗証番号
                        cursor.getInt(12), // リマインダー設定
                        cursor.getInt(13), // リマインダー時間
                        cursor.getInt(14), // レビュー件数
                        cursor.getInt(15), // テーマ設定
                        cursor.getLong(16), // データ作成日時
                        cursor.getLong(17) // データ更新日時
                ));
            }
            cursor.close();

        } catch (Exception e) {
            // A failure partway through returns an empty list rather than the rows read so far, so
            // callers see the same result as for an empty table.
            list.clear();
        }

        return list;
    }

    /**
     * Filters on id only when it is above 0, for example id 4 gives "select * from settings where
     * id = '4'"; an id of 0 or INIT_ID returns every row, with no ordering. No other field of data
     * is used.
     */
    protected ArrayList<DataSetting> search(String target_table, DataSetting data) {

        ArrayList<DataSetting> list = new ArrayList<>();

        String query = "select * from " + target_table;
        long theID = data.getId();
        if (theID > 0) {
            query += (" where " + COLUMN_ID + " = '");
            query += (String.valueOf(theID) + "'");
        }

        String sql = query;
        try {

            // Uses the same positional column mapping as findAll.
            Cursor cursor = helper.database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                list.add(new DataSetting(
                        cursor.getInt(0), // ID
                        cursor.getLong(1), // 初期残高
                        cursor.getInt(2), // 繰越フラグ
                        cursor.getInt(3), // 入力説明フラグ
                        cursor.getInt(4), // 先月残高設定
                        cursor.getInt(5), // 月度開始日
                        cursor.getInt(6), // 休日設定
                        cursor.getInt(7), // 月度開始月
                        cursor.getInt(8), // カレンダ開始曜日
                        cursor.getInt(9), // グラフ表示順
                        cursor.getInt(10), // 暗証番号設定
                        cursor.getInt(11), // 暗証番号
                        cursor.getInt(12), // リマインダー設定
                        cursor.getInt(13), // リマインダー時間
                        cursor.getInt(14), // レビュー件数
                        cursor.getInt(15), // テーマ設定
                        cursor.getLong(16), // データ作成日時
                        cursor.getLong(17) // データ更新日時
                ));
            }
            cursor.close();

        } catch (Exception e) {
            list.clear();
        }

        return list;
    }
}
