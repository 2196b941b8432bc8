/*
 * Defines the SQLite schema of five tables as column-name and DDL constants, and hands out one
 * shared helper per process. SQLiteOpenHelper calls onCreate on a new database and onUpgrade when
 * the stored version is below DB_VERSION, and both store the handle in the package-visible
 * database field that the adapters use for every query. The adapters import the column and table
 * constants statically, so renaming or reordering one changes the SQL they build.
 */
package com.fenbevik.obvito.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "fenbevik_obvito";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade for existing databases, which then needs
     * a step for the previous version.
     */
    private static final int DB_VERSION = 3;
    /**
     * The spaces on both sides let these be concatenated directly between conditions, for example
     * "id = 1" + SQL_WORD_AND + "type = 0".
     */
    protected static final String SQL_WORD_WHERE = " where ";
    protected static final String SQL_WORD_AND = " and ";
    protected static final String SQL_WORD_OR = " or ";
    public static final String TABLE_NAME_SETTINGS = "settings";
    public static final String TABLE_NAME_DAILY_DATAS = "daily_datas";
    public static final String TABLE_NAME_FIXED_COST_SETTINGS = "fixed_cost_settings";
    public static final String TABLE_NAME_FIXED_COST_SETTINGS_HOLIDAY = "fixed_cost_settings_holiday";
    public static final String TABLE_NAME_CATEGORIES = "categories";


    // TableSettings
    public static final String COLUMN_INITIAL_BALANCE = "initial_balance"; // 初期残高
    public static final String COLUMN_DISP_CARRYOVER= "disp_carryover"; // 繰越フラグ
    public static final String COLUMN_HELP_INPUTMODE = "help_inputmode"; // 入力説明フラグ
    public static final String COLUMN_LAST_MONTH_BALANCE_SETTING = "last_month_balance_setting"; // 先月残高設定
    public static final String COLUMN_DAY_START_MONTH = "day_start_month"; // 月度開始日
    public static final String COLUMN_HOLIDAY = "Holiday"; // 休日設定
    public static final String COLUMN_MONTH_START_YEAR = "month_start_year"; // 月度開始月
    public static final String COLUMN_DAY_START_CALENDAR = "day_start_calendar"; // カレンダ開始曜日
    public static final String COLUMN_DISPLAY_ORDER_GRAPH = "display_order_graph"; // グラフ表示順
    public static final String COLUMN_PASSCODE_SETTING = "passcode_setting"; // 暗証番号設定
    public static final String COLUMN_PASSCODE = "passcode"; // 暗証番号
    public static final String COLUMN_REMINDER_SETTING = "reminder_setting"; // リマインダー設定
    public static final String COLUMN_REMINDER_HOUR = "reminder_hour"; // リマインダー時間
    public static final String COLUMN_REVIEW_COUNT = "review_count"; // レビュー件数
    public static final String COLUMN_THEME_SETTING = "theme_setting"; // テーマ設定

    // TableInfo
    protected static final String COLUMN_AMOUNT = "amount"; // 金額
    protected static final String COLUMN_MEMO = "memo"; // メモ
    public static final String COLUMN_CATEGORY_ID = "category_id"; // カテゴリID
    protected static final String COLUMN_NAME = "name"; // 名前
    protected static final String COLUMN_INPUT_DATE = "input_date"; // 入力日
    protected static final String COLUMN_TYPE = "type"; // タイプ
    protected static final String COLUMN_FIXED_COST_SETTING_ID = "fixed_cost_setting_id"; // 固定費ID

    // Tableinput_fixed_info
    protected static final String COLUMN_START_DATE = "start_date"; // 開始日
    protected static final String COLUMN_END_DATE = "end_date"; // 終了日
    protected static final String COLUMN_TITLE = "title"; // 名前
    protected static final String COLUMN_FREQUENCY = "frequency"; // 頻度
    protected static final String COLUMN_LAST_INSERTED_TO_DAILY_DATAS = "last_inserted_to_daily_datas"; // 最終入力日

    // holiday data
    protected static final String COLUMN_HOLIDAY_ID = "holiday_id";

    // category
    protected static final String COLUMN_ID = "id"; // ID
    protected static final String COLUMN_COLOR = "color"; // カラー
    protected static final String COLUMN_INDEX = "_index"; // index

    protected static final String COLUMN_CREATED_AT = "created_at"; // データ作成日時
    protected static final String COLUMN_UPDATED_AT = "updated_at"; // データ更新日時

    /**
     * The order of these 18 columns is what DBASettings relies on, both for its positional bulk
     * insert and for cursor indexes 0–17; a new column has to be reflected in both.
     */
    private static final String SQL_CREATE_TABLE_SETTINGS =
            "create table " +
                    TABLE_NAME_SETTINGS +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_INITIAL_BALANCE + " integer," +
                    COLUMN_DISP_CARRYOVER + " integer," +
                    COLUMN_HELP_INPUTMODE + " integer," +
                    COLUMN_LAST_MONTH_BALANCE_SETTING + " integer," +
                    COLUMN_DAY_START_MONTH + " integer," +
                    COLUMN_HOLIDAY + " integer," +
                    COLUMN_MONTH_START_YEAR + " integer," +
                    COLUMN_DAY_START_CALENDAR + " integer," +
                    COLUMN_DISPLAY_ORDER_GRAPH + " integer," +
                    COLUMN_PASSCODE_SETTING + " integer," +
                    COLUMN_PASSCODE + " integer," +
                    COLUMN_REMINDER_SETTING + " integer," +
                    COLUMN_REMINDER_HOUR + " integer," +
                    COLUMN_REVIEW_COUNT + " integer," +
                    COLUMN_THEME_SETTING + " integer," +
                    COLUMN_CREATED_AT + " integer," +
                    COLUMN_UPDATED_AT + " integer" +
                    ")";

    private static final String SQL_DROP_TABLE_SETTINGS =
            "drop table if exists " + TABLE_NAME_SETTINGS;

    private static final String SQL_CREATE_TABLE_DAILY_DATAS =
            "create table " +
                    TABLE_NAME_DAILY_DATAS +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_INPUT_DATE + " text," +
                    COLUMN_AMOUNT + " integer," +
                    COLUMN_MEMO + " text," +
                    COLUMN_CATEGORY_ID + " integer," +
                    COLUMN_TYPE + " integer," +
                    COLUMN_FIXED_COST_SETTING_ID + " integer," +
                    COLUMN_CREATED_AT + " integer," +
                    COLUMN_UPDATED_AT + " integer" +
                    ")";

    private static final String SQL_DROP_TABLE_DAILY_DATAS =
            "drop table if exists " + TABLE_NAME_DAILY_DATAS;

    private static final String SQL_CREATE_TABLE_FIXED_COST_SETTINGS =
            "create table " +
                    TABLE_NAME_FIXED_COST_SETTINGS +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_START_DATE + " integer," +
                    COLUMN_END_DATE + " integer," +
                    COLUMN_TITLE + " text," +
                    COLUMN_AMOUNT + " integer," +
                    COLUMN_CATEGORY_ID + " integer," +
                    COLUMN_FREQUENCY + " integer," +
                    COLUMN_TYPE + " integer," +
                    COLUMN_CREATED_AT + " integer," +
                    COLUMN_UPDATED_AT + " integer," +
                    COLUMN_LAST_INSERTED_TO_DAILY_DATAS + " text" +
                    ")";

    private static final String SQL_DROP_TABLE_FIXED_COST_SETTINGS =
            "drop table if exists " + TABLE_NAME_FIXED_COST_SETTINGS;

    /**
     * Has no primary key, so it stores plain id and holiday_id pairs, and the same pair can be
     * stored more than once.
     */
    private static final String SQL_CREATE_TABLE_FIXED_COST_SETTINGS_HOLIDAY =
            "create table " +
                    TABLE_NAME_FIXED_COST_SETTINGS_HOLIDAY +
                    "(" +
                    COLUMN_ID + " integer," +
                    COLUMN_HOLIDAY_ID + " integer" +
                    ")";

    private static final String SQL_DROP_TABLE_FIXED_COST_SETTINGS_HOLIDAY =
            "drop table if exists " + TABLE_NAME_FIXED_COST_SETTINGS_HOLIDAY;

    /**
     * Has no column for the resourceId that DataCategory carries.
     */
    private static final String SQL_CREATE_TABLE_CATEGORIES =
            "create table " +
                    TABLE_NAME_CATEGORIES +
                    "(" +
                    COLUMN_ID + " integer primary key autoincrement," +
                    COLUMN_NAME + " text," +
                    COLUMN_CATEGORY_ID + " integer," +
                    COLUMN_COLOR + " text," +
                    COLUMN_TYPE + " integer," +
                    COLUMN_CREATED_AT + " integer," +
                    COLUMN_UPDATED_AT + " integer," +
                    COLUMN_INDEX + " integer" +
                    ")";

    private static final String SQL_DROP_TABLE_CATEGORIES =
            "drop table if exists " + TABLE_NAME_CATEGORIES;

    /**
     * Created lazily by getInstance and reused by every adapter until resetDBHelper clears it.
     */
    private static DBHelper dbHelper;

    /**
     * Set by onCreate and onUpgrade, which run only when the database is created or upgraded; on
     * an ordinary open it stays null until an adapter's writeDataBase assigns it.
     */
    SQLiteDatabase database;

    Context context;

    /**
     * Synchronized so that two threads cannot each build a helper; only the context passed on the
     * first call is kept.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (dbHelper == null) dbHelper = new DBHelper(context);
        return dbHelper;
    }

    /**
     * The next getInstance builds a new helper, whose database field starts null until
     * writeDataBase is called again.
     */
    public static void resetDBHelper() {
        dbHelper = null;
    }

    private DBHelper(Context context) {
        // The null factory selects the default cursors; DB_NAME and DB_VERSION decide whether
        // onCreate or onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_TABLE_SETTINGS);
        db.execSQL(SQL_CREATE_TABLE_DAILY_DATAS);
        db.execSQL(SQL_CREATE_TABLE_FIXED_COST_SETTINGS);
        db.execSQL(SQL_CREATE_TABLE_FIXED_COST_SETTINGS_HOLIDAY);
        db.execSQL(SQL_CREATE_TABLE_CATEGORIES);

        // Storing the handle here lets the adapters use it as soon as the first open has created
        // the tables.
        this.database = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Databases at version 1 or 2 get the holiday table created here; a database stored at
        // version 2 and opened now gains it, while one already at 3 never reaches this method.
        if (oldVersion <= 2) {
            // 固定費休日テーブルを追加
            db.execSQL(SQL_CREATE_TABLE_FIXED_COST_SETTINGS_HOLIDAY);
        }

        this.database = db;
    }
}
