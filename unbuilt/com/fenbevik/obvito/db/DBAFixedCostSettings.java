/*
 * Stores recurring fixed-cost settings in one SQLite table, plus an optional holiday link in a
 * second table whose rows share the setting's id. Public methods pick the table name and pass the
 * work to protected overrides, which build ContentValues or compiled statements against
 * helper.database. Each write runs between beginTransaction and endTransaction from the base
 * class. Exceptions are caught and turned into a fallback return value. Reads rebuild
 * DataFixedCostSetting objects from fixed cursor positions, so the settings table's column order
 * must match the constructor's argument order.
 */
package com.fenbevik.obvito.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class DBAFixedCostSettings extends DBBaseAdapter {
	private static final String TABLE_NAME = "fixed_cost_settings";
	/**
	 * Holiday rows are keyed by their setting's id rather than an id of their own; deleteHoliday,
	 * updateHoliday and the join in findAll all match on that column.
	 */
	private static final String TABLE_NAME_HOLIDAY = "fixed_cost_settings_holiday";

	public DBAFixedCostSettings(Context context) {
		super(context);
	}

	public long insert(DataFixedCostSetting dataFixedCostSetting){
		return insert(TABLE_NAME, dataFixedCostSetting);
	}

	/**
	 * Returns the new row id, or 0 when fixedCostSettingId is negative or the insert throws.
	 */
	public long insertHoliday(int fixedCostSettingId, int holidayId){
		return insertHoliday(TABLE_NAME_HOLIDAY, fixedCostSettingId, holidayId);
	}

	public long update(DataFixedCostSetting dataFixedCostSetting){
		return update(TABLE_NAME, dataFixedCostSetting);
	}

	/**
	 * Updates the holiday link of the given setting, adding the link row when none exists yet.
	 */
	public long updateHoliday(DataFixedCostSetting dataFixedCostSetting){
		return updateHoliday(TABLE_NAME_HOLIDAY, dataFixedCostSetting);
	}

	public long insert(ArrayList<DataFixedCostSetting> dataFixedCostSetting){
		return insert(TABLE_NAME, dataFixedCostSetting);
	}
	
	public long delete(DataFixedCostSetting dataFixedCostSetting){
		return super.delete(TABLE_NAME, dataFixedCostSetting.getId());
	}
	/**
	 * Passes the setting's id, because holiday rows carry the same id as their setting.
	 */
	public long deleteHoliday(DataFixedCostSetting dataFixedCostSetting){
		return super.delete(TABLE_NAME_HOLIDAY, dataFixedCostSetting.getId());
	}

	public ArrayList<DataFixedCostSetting> findAll(){
		return findAll(TABLE_NAME, TABLE_NAME_HOLIDAY);
	}
	public void deleteAll(){
		super.deleteAll(TABLE_NAME);
	}
	public void deleteAllHoliday(){
		super.deleteAll(TABLE_NAME_HOLIDAY);
	}
	public ArrayList<DataFixedCostSetting> search(DataFixedCostSetting dataFixedCostSetting){
		return search(TABLE_NAME, dataFixedCostSetting);
	}


	@Override
	protected long insert(String tableName, DataFixedCostSetting dataFixedCostSetting) {
		// The commit happens only after the insert returns; on an exception
		// setTransactionSuccessful is skipped, so endTransaction rolls back and -1 is returned,
		// the same value SQLiteDatabase.insert gives on error.
		beginTransaction();
		long result = -1;
		try{
			ContentValues contentValue = new ContentValues();
			//AutoIncrementとして処理するか否かを判定する
			// -1以外の場合はidを指定する
			if(dataFixedCostSetting.getId() != -1L){
				contentValue.put("id", dataFixedCostSetting.getId());
			}
			// Every other column is written as given, including created_at and updated_at, so the
			// caller must fill the timestamps.
			contentValue.put("start_date", dataFixedCostSetting.getStartDate());
			contentValue.put("end_date", dataFixedCostSetting.getEndDate());
			contentValue.put("title", dataFixedCostSetting.getTitle());
			contentValue.put("amount", dataFixedCostSetting.getAmount());
			contentValue.put("category_id", dataFixedCostSetting.getCategoryId());
			contentValue.put("frequency", dataFixedCostSetting.getFrequency());
			contentValue.put("type", dataFixedCostSetting.getType());
			contentValue.put("created_at", dataFixedCostSetting.getCreatedAt());
			contentValue.put("updated_at", dataFixedCostSetting.getUpdatedAt());
			contentValue.put("last_inserted_to_daily_datas", dataFixedCostSetting.getLastInsertedToDaily());
			result = helper.database.insert(tableName, null, contentValue);
			setTransactionSuccessful();
		}catch(Exception e){
			result = -1;
		}finally{
			endTransaction();
		}
		return result;

	}

	protected long insertHoliday(String tableName, int id, int holidayId) {
		beginTransaction();
		long result = 0;
		try{
			// A negative id skips the database: the transaction ends without being marked
			// successful and 0 is returned, so here 0 rather than -1 signals failure.
			if(id >= 0) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("id", id);
				contentValue.put("holiday_id", holidayId);
				result = helper.database.insert(tableName, null, contentValue);
				setTransactionSuccessful();
			}
		}catch(Exception e){
			result = 0;
		}finally{
			endTransaction();
		}
		return result;

	}

	@Override
	protected long update(String tableName, DataFixedCostSetting dataFixedCostSetting) {
		beginTransaction();
		long result = 0;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put("start_date", dataFixedCostSetting.getStartDate());
			contentValue.put("end_date", dataFixedCostSetting.getEndDate());
			contentValue.put("title", dataFixedCostSetting.getTitle());
			contentValue.put("amount", dataFixedCostSetting.getAmount());
			contentValue.put("category_id", dataFixedCostSetting.getCategoryId());
			contentValue.put("frequency", dataFixedCostSetting.getFrequency());
			contentValue.put("type", dataFixedCostSetting.getType());
			// created_at is rewritten too, so the caller must pass the stored value to keep it
			// unchanged.
			contentValue.put("created_at", dataFixedCostSetting.getCreatedAt());
			contentValue.put("updated_at", dataFixedCostSetting.getUpdatedAt());
			contentValue.put("last_inserted_to_daily_datas", dataFixedCostSetting.getLastInsertedToDaily());
			// Matching is by id only; an id with no row changes nothing and returns 0, the same
			// value the catch returns.
			String whereClause = "id = ?";
			String[] whereArgs = new String[]{String.valueOf(dataFixedCostSetting.getId())};
			result = helper.database.update(tableName, contentValue, whereClause, whereArgs);
			setTransactionSuccessful();
		}catch(Exception e){
			result = 0;
		}finally{
			endTransaction();
		}
		return result;
	}

	protected long updateHoliday(String tableName, DataFixedCostSetting dataFixedCostSetting) {
		beginTransaction();
		long result = 0;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put("holiday_id", dataFixedCostSetting.getHolidayId());
			String whereClause = "id = ?";
			String[] whereArgs = new String[]{String.valueOf(dataFixedCostSetting.getId())};
			long rcnt = helper.database.update(tableName, contentValue, whereClause, whereArgs);
			// 更新対象が無い場合は新規に追加する
			if(rcnt == 0){
				// insertHoliday opens its own transaction nested in this one, and its new row id
				// becomes the result, so this method returns either an affected-row count or a new
				// row id.
				rcnt = insertHoliday(tableName, (int)dataFixedCostSetting.getId(), dataFixedCostSetting.getHolidayId());
			}
			setTransactionSuccessful();
			result = rcnt;
		}catch(Exception e){
		}finally{
			endTransaction();
		}
		return result;
	}

	@Override
	protected long insert(String tableName, ArrayList<DataFixedCostSetting> dataFixedCostSettings) {
		beginTransaction();
		long result = 0;
		SQLiteStatement statement = null;
		try{
			// All eleven columns are bound by position, so the bind order must follow the table's
			// column order exactly, and the id is always written explicitly, never auto-assigned.
			String sql = "INSERT INTO " + tableName + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
			statement = helper.database.compileStatement(sql);
			DataFixedCostSetting dataFixedCostSetting;
			// One compiled statement is re-bound for each item; binding every index on each pass
			// overwrites the previous row's values. An empty list commits an empty transaction.
			for(int index=0; index < dataFixedCostSettings.size(); index++){
				dataFixedCostSetting = dataFixedCostSettings.get(index);
				statement.bindLong(1, dataFixedCostSetting.getId());
				statement.bindLong(2, dataFixedCostSetting.getStartDate());
				statement.bindLong(3, dataFixedCostSetting.getEndDate());
				statement.bindString(4, dataFixedCostSetting.getTitle());
				statement.bindLong(5, dataFixedCostSetting.getAmount());
				statement.bindLong(6, dataFixedCostSetting.getCategoryId());
				statement.bindLong(7, dataFixedCostSetting.getFrequency());
				statement.bindLong(8, dataFixedCostSetting.getType());
				statement.bindLong(9, dataFixedCostSetting.getCreatedAt());
				statement.bindLong(10, dataFixedCostSetting.getUpdatedAt());
				// bindString throws on null, which jumps to the catch before the commit, so every
				// row inserted so far in this call is rolled back.
				statement.bindString(11, dataFixedCostSetting.getLastInsertedToDaily());
				statement.executeInsert();
			}
			setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			// The statement is closed before the transaction ends, whether the loop finished or
			// threw.
			if(statement != null){
				statement.close();
			}
			endTransaction();
		}
		return result;
	}

	@Override
	protected ArrayList<DataFixedCostSetting> findAll(String tableName, String tableName2) {
		ArrayList<DataFixedCostSetting> orgData = new ArrayList<DataFixedCostSetting>();
		// The left join keeps settings that have no holiday row, with null joined columns;
		// ordering by the setting id gives a stable result order.
		String sql = "select * from " + tableName;
		sql += " left join " + tableName2 + " on ";
		sql += tableName + ".id = " + tableName2 + ".id";
		sql += " order by " + tableName + ".id ASC;";
		try{
			Cursor cursor = helper.database.rawQuery(sql,null);
			int holiday_id;
			while(cursor.moveToNext()){
				holiday_id = 0;
				// Indexes 0 to 10 are the eleven settings columns and index 12 lies in the joined
				// holiday part of the row; null there, which the left join gives when no holiday
				// row matches, becomes 0.
				if(!cursor.isNull(12)) {
					holiday_id = cursor.getInt(12);
				}
				orgData.add(new DataFixedCostSetting(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
						cursor.getLong(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getLong(8), cursor.getLong(9), cursor.getString(10), holiday_id));
			}
			cursor.close();
		}catch(Exception e){
			// Clearing the partial list means callers get an empty list both for no rows and for
			// an error.
			orgData.clear();
		}
		return orgData;
	}


	@Override
	protected ArrayList<DataFixedCostSetting> search(String tableName, DataFixedCostSetting dataFixedCostSetting) {
		ArrayList<DataFixedCostSetting> orgData = new ArrayList<DataFixedCostSetting>();
		String sql = "select *"
				+ " from " + tableName;
		long id = dataFixedCostSetting.getId();
		// An id of 0 or less drops the filter and returns every setting; for example id 5 gives
		// where id = '5'.
		if(id > 0){
			sql += " where id = '" + String.valueOf(id) + "'";
		}
		try{
			Cursor cursor = helper.database.rawQuery(sql,null);
			while(cursor.moveToNext()){
				// No join is made here, so the holiday id is always 0; only findAll fills it.
				orgData.add(new DataFixedCostSetting(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
						cursor.getLong(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getLong(8), cursor.getLong(9), cursor.getString(10), 0));
			}
			cursor.close();
		}catch(Exception e){
			orgData.clear();
		}
		return orgData;
	}
}
