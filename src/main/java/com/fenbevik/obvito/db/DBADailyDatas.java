package com.fenbevik.obvito.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class DBADailyDatas extends DBBaseAdapter {
	private static final String TABLE_NAME = "daily_datas";
	private static final String TABLE_NAME_FIX_COST_INCOME = "fixed_cost_settings";
	private static final String TABLE_NAME_CATEGORY = "categories";
	public DBADailyDatas(Context context) {
		super(context);		
	}
	public long insert(DataDailyData dailyData){
		return insert(TABLE_NAME,dailyData);
	}
	public long update(DataDailyData dailyData){
		return update(TABLE_NAME, dailyData);
	}
	public long insert(ArrayList<DataDailyData> dailyDatas){
		return insert(TABLE_NAME, dailyDatas);
	}
	public long delete(DataDailyData dailyData){
		return super.delete(TABLE_NAME, dailyData.getId());
	}

	public ArrayList<DataDailyData> findAll(){
		return findAll(TABLE_NAME);
	}
	public void deleteAll(){
		super.deleteAll(TABLE_NAME);
	}
	public ArrayList<DataDailyData> search(DataDailyData dailyData){
		return search(TABLE_NAME, dailyData);
	}

	/**
	 * The id is put in with String.format, not bound as an argument.
	 */
	public static final String QUERY_DELETE_FIXEDCOSTSETTINGS = "delete from " + TABLE_NAME + " where fixed_cost_setting_id = '%s';";

	// CategoryのIDでの一括削除はカテゴリが削除された場合、
	//DAILYテーブルのCATEGORY_IDを0に変更する
	public static final String QUERY_DELETE_CATEGORY = "UPDATE " + TABLE_NAME + " SET category_id = 0 " +
			" WHERE category_id = ?";

	/**
	 * input_date holds milliseconds, so it is divided by 1000 before 'unixepoch' and then shifted
	 * to local time. Example: 1704067200000 becomes 1704067200 seconds, 2024-01-01 00:00 UTC,
	 * which falls in 2023 on a device west of UTC. One row comes back per year that has data,
	 * oldest first.
	 */
	public static final String QUERY_MINMAX_INPUTDATE = "select strftime('%Y', datetime(input_date / 1000, 'unixepoch', 'localtime')) y from " + TABLE_NAME +
			" group by strftime('%Y', datetime(input_date / 1000, 'unixepoch', 'localtime')) order by y asc";

	public static final String QUERY_SUM_WEHER_TYPE_INPUTDATE_TERM = "SELECT SUM(amount) FROM " + TABLE_NAME + " WHERE type = ? and input_date between ? and ?";

	/**
	 * The LEFT JOIN keeps rows whose category_id has no category, such as 0 after a category is
	 * deleted.
	 */
	public static final String QUERY_SUM_COLUMN_AMOUNT_BY_CATEGORY = "SELECT SUM(amount) FROM " + TABLE_NAME + " d " +
			"LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
			" WHERE d.type = ?" + " and d.input_date between ? and ? and d.category_id = ?";

	public static final String QUERY_SUM_WHERE_TYPE = "SELECT SUM(amount) FROM " + TABLE_NAME + " WHERE type = ?";

	/**
	 * Only d.category_id is grouped, so d.input_date and the c columns are bare columns taken from
	 * one row of each group. Rows with category 0 form their own group with null category columns.
	 */
	public static final String QUERY_LIST_WHERE_TYPE_TERM_GROUPBY_CATEGORY = "SELECT " +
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
			" GROUP BY d.category_id";

	/**
	 * d.* comes first so columns 0 to 8 keep the daily_datas layout that queryList reads by index.
	 * c.name and c.color follow and are null when the category_id matches no category. Newest
	 * first.
	 */
	public static final String QUERY_LIST_WEHER_TERM =
			"SELECT " +
			"d.*, " +
			"c.name, " +
			"c.color" +
			" FROM " + TABLE_NAME + " d " +
			"LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
			" WHERE input_date between ? and ?" +
			" ORDER BY input_date DESC";

	public static final String QUERY_LIST_WEHER_TYPE_TERM_CATEGORY =
			"SELECT " +
					"d.*, " +
					"c.name, " +
					"c.color" +
			" FROM " + TABLE_NAME + " d " +
					"LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
			" WHERE d.type = ?" +
			" and d.input_date between ? and ?" +
			" and d.category_id = ?" +
			" ORDER BY input_date ASC";

	public static final String QUERY_LIST_WEHER_TYPE_TERM =
			"SELECT " +
			"d.*, " +
			"c.name, " +
			"c.color" +
			" FROM " + TABLE_NAME + " d " +
			"LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
			" WHERE d.type = ?" + " and d.input_date between ? and ?" +
			" ORDER BY input_date ASC";

	public static final String QUERY_ITEMS_WEHER_TYPE_TERM_CATEGORY = "SELECT " +
			"d.*, " +
			"c.name, " +
			"c.color" +
			" FROM " + TABLE_NAME + " d " +
			"LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
			" WHERE d.type = ?" + " and d.input_date between ? and ?" +
			" and d.category_id = ?" +
			" ORDER BY input_date DESC";

	/**
	 * Always returns one row. Both columns are NULL when nothing matches.
	 */
	public static final String QUERY_MIN_MAX_INPUT_DATE = "SELECT MIN(input_date)" +
			", MAX(input_date)" +
			" FROM " + TABLE_NAME + " d " +
			"LEFT JOIN " + TABLE_NAME_CATEGORY + " c ON c.id = d.category_id " +
			" WHERE d.type = ?" +
			" and d.category_id = ?";


	/**
	 * Three SELECTs are joined by UNION so the result holds every daily row, every category even
	 * with no daily rows, and every fixed cost setting even with no daily rows. Each branch must
	 * keep the same 15 columns in the same order, and the fourth column takes type from whichever
	 * table leads that branch. UNION drops rows that come out identical, and the final ORDER BY
	 * sorts the whole result.
	 */
	public static final String GET_DATA_FOR_BACKUP = "SELECT " +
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
			" ORDER BY " + TABLE_NAME_FIX_COST_INCOME + ".id DESC " ;
	

	/**
	 * An id of -1 lets SQLite assign the next id; any other value is written as given. Returns the
	 * new row id, -1 when SQLiteDatabase.insert reports failure, and 0 when an exception is
	 * thrown.
	 */
	@Override
	protected long insert(String tableName, DataDailyData dailyData) {
		beginTransaction();
		long result = 0;
		try{
			ContentValues contentValue = new ContentValues();
			//AutoIncrementとして処理するか否かを判定する
			// -1以外の場合はidを指定する
			if(dailyData.getId() != -1){
				contentValue.put("id", dailyData.getId());
			}
			contentValue.put("input_date", dailyData.getInputDate());
			contentValue.put("amount", dailyData.getAmount());
			contentValue.put("memo", dailyData.getMemo());
			contentValue.put("category_id", dailyData.getCategoryId());
			contentValue.put("type", dailyData.getType());
			contentValue.put("fixed_cost_setting_id", dailyData.getFixedCostSettingId());
			contentValue.put("created_at", dailyData.getCreatedAt());
			contentValue.put("updated_at", dailyData.getUpdatedAt());
			result = helper.database.insert(tableName, null, contentValue);
			setTransactionSuccessful();
		}catch(Exception e){
			result = 0;
		}finally{
			endTransaction();
		}
		
		return result;

	}

	@Override
	protected long update(String tableName, DataDailyData dailyData) {
		beginTransaction();
		long result = 0;
		try{
			ContentValues contentValue = new ContentValues();
			contentValue.put("input_date", dailyData.getInputDate());
			contentValue.put("amount", dailyData.getAmount());
			contentValue.put("memo", dailyData.getMemo());
			contentValue.put("category_id", dailyData.getCategoryId());
			contentValue.put("type", dailyData.getType());
			contentValue.put("fixed_cost_setting_id", dailyData.getFixedCostSettingId());
			contentValue.put("created_at", dailyData.getCreatedAt());
			contentValue.put("updated_at", dailyData.getUpdatedAt());
			String whereClause = "id = ?";
			String[] whereArgs = new String[]{String.valueOf(dailyData.getId())};
			result = helper.database.update(tableName, contentValue, whereClause, whereArgs);
			setTransactionSuccessful();
		}catch(Exception e){
			result = 0;
		}finally{
			endTransaction();
		}
		return result;
	}

	@Override
	protected long insert(String tableName, ArrayList<DataDailyData> dailyDatas) {
		beginTransaction();
		long result = 0;
		try{
			String sql = "INSERT INTO " + tableName + " values (?, ?, ?, ?, ?, ?, ?, ?, ?);";
			SQLiteStatement statement = helper.database.compileStatement(sql);
			DataDailyData dailyData;
			for(int index=0; index < dailyDatas.size(); index++){
				dailyData = dailyDatas.get(index);
				statement.bindLong(1, dailyData.getId());
				statement.bindLong(2, dailyData.getInputDate());
				statement.bindLong(3, dailyData.getAmount());
				statement.bindString(4, dailyData.getMemo());
				statement.bindLong(5, dailyData.getCategoryId());
				statement.bindLong(6, dailyData.getType());
				statement.bindLong(7, dailyData.getFixedCostSettingId());
				statement.bindLong(8, dailyData.getCreatedAt());
				statement.bindLong(9, dailyData.getUpdatedAt());
				statement.executeInsert();
			}
			setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			endTransaction();
		}
		return result;
	}

	@Override
	protected ArrayList<DataDailyData> findAll(String tableName) {
		ArrayList<DataDailyData> orgData = new ArrayList<DataDailyData>();
		String sql = "select * from " + tableName;
		sql += " order by id ASC;";
		try{
			Cursor cursor = helper.database.rawQuery(sql,null);
			while(cursor.moveToNext()){
			orgData.add(new DataDailyData(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
					cursor.getInt(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)));
			}
			cursor.close();
		}catch(Exception e){
			orgData.clear();
		}
		return orgData;
	}

	/**
	 * A filter is added only for an input date above 0 and a type other than -1. With neither set,
	 * the whole table is summed.
	 */
	public long execSql(DataDailyData search){
		long result = 0;
		long inputDate = search.getInputDate();
		String sql = "select sum(amount) from daily_datas";
		String strAnd = " where ";
		if(inputDate > 0){
			sql += strAnd + "input_date = '" + inputDate + "'";
			strAnd = " and ";
		}
		int type = search.getType();
		if(type != -1){
			sql += strAnd + "type = '" + type + "'";
		}
		try{
			Cursor cursor = helper.database.rawQuery(sql,null);
			
			while(cursor.moveToNext()){
				result += cursor.getLong(0);
			}
			cursor.close();
		}catch(Exception e){
		}
		return result;
	}
	
	/**
	 * An id or input date of 0 or less adds no filter, so with both unset every row is returned.
	 * The input date must match exactly, to the millisecond.
	 */
	@Override
	protected ArrayList<DataDailyData> search(String tableName,
 DataDailyData search) {
		ArrayList<DataDailyData> orgData = new ArrayList<DataDailyData>();
		String sql = "select *"
				+ " from " + tableName;
		long id = search.getId();
		String strAnd = " where ";
		if(id > 0){
			sql += strAnd + "id = '" + String.valueOf(id) + "'";
			strAnd = " and ";
		}
		long amount = search.getInputDate();;
		if(amount > 0){
			sql += strAnd + "input_date = '" + String.valueOf(amount) + "'";
		}
		try{
			Cursor cursor = helper.database.rawQuery(sql,null);
			while(cursor.moveToNext()){
				orgData.add(new DataDailyData(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)));
			}
			cursor.close();
		}catch(Exception e){
			orgData.clear();
		}
		return orgData;
	}

	/**
	 * Reads the first column of the first row. An empty result or any thrown error yields 0.
	 */
	public long query(String sql, String[] args){
		long l = 0;
		Cursor cursor = null;
		try{
			cursor = helper.database.rawQuery(sql, args);
			cursor.moveToFirst();
			l = cursor.getLong(0);
		}catch(Exception e){
			e.printStackTrace();
			l = 0;
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}

		return l;
	}

	/**
	 * The query must return the daily_datas columns in table order as its first nine columns. Any
	 * error discards rows already read and returns an empty list.
	 */
	public ArrayList<DataDailyData> queryList(String sql, String[] args){

		ArrayList <DataDailyData> orgData = new ArrayList<>();

		Cursor cursor = null;

		try{

			cursor = helper.database.rawQuery(sql, args);
			while(cursor.moveToNext()){
				orgData.add(new DataDailyData(cursor.getInt(0), cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5), cursor.getLong(6), cursor.getLong(7), cursor.getLong(8)));
			}


		}catch(Exception e){
			e.printStackTrace();
			orgData.clear();
		}finally{

			if(cursor != null){
				cursor.close();
			}
		}

		return orgData;
	}

	/**
	 * The caller owns the returned cursor and must close it. It is null when the query throws.
	 */
	public Cursor queryCursor(String sql, String[] args){

		Cursor result = null;

		try{

			result = helper.database.rawQuery(sql, args);

		}catch(Exception e){
			e.printStackTrace();
		}

		return result;
	}

	public void updateQuery(String sql, String[] args){
		try{
			beginTransaction();
			helper.database.execSQL(sql, args);
			helper.database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			endTransaction();
		}
	}

}
