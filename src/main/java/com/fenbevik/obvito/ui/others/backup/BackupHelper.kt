/*
 * Gathers data for CSV backups and splits CSV text back into fields. findCsvFiles walks a folder
 * tree for .csv files. loadRecords reads daily entries, categories and fixed cost settings from
 * the database into CsvObject rows. parseCsvLine with unquoteField turns one CSV line into its
 * unquoted column values. The object keeps no state, so its methods can be called in any order.
 */
package com.fenbevik.obvito.ui.others.backup

import android.content.Context
import app.dialogs.AppUtils
import app.dialogs.CategoryHelper
import app.obvito.db.DatabaseHelper
import com.fenbevik.obvito.arch.extensions.getCategoryName
import com.fenbevik.obvito.R.array as ArrayRes
import com.fenbevik.obvito.R.string as StringRes
import java.io.File

object BackupHelper {

    /**
     * Depth-first: a subfolder's files are added where the folder appears, in listFiles order. A
     * null folder, or a path listFiles cannot read, yields an empty list. The suffix test is
     * case-sensitive, so FILE.CSV is skipped.
     */
    fun findCsvFiles(folder: File?): ArrayList<File> {
        val files = folder?.listFiles()
        val csvFiles = ArrayList<File>()
        files?.forEach {
            if (it.isDirectory) {
                csvFiles.addAll(findCsvFiles(it))
            } else {
                if (it.name.endsWith(".csv")) {
                    csvFiles.add(it)
                }
            }
        }
        return csvFiles
    }

    /**
     * Builds one CsvObject per row of a three-way UNION, so that categories and fixed cost
     * settings with no daily rows are still exported. Any exception ends the scan and is thrown on,
     * so a backup that misses rows is reported as failed.
     */
    fun loadRecords(context: Context): ArrayList<CsvObject> {
        val list = ArrayList<CsvObject>()
        val dbHelper = DatabaseHelper(context)
        try {
            // Each branch starts from a different table and takes the fourth column, type, from
            // that table. UNION drops rows equal in all sixteen columns, so a daily row found by
            // several branches merges only when those types agree. In SQLite, DESC order puts rows
            // with a null fixed_cost_settings.id last.
            val rawSql = "SELECT daily_datas.input_date,"+
                    "daily_datas.amount,"+
                    "daily_datas.memo,"+
                    "daily_datas.type,"+
                    "c.id,"+
                    "c.category_id,"+
                    "c.name,"+
                    "c.color,"+
                    "c._index,"+
                    "fixed_cost_settings.id,"+
                    "fixed_cost_settings.start_date,"+
                    "fixed_cost_settings.end_date,"+
                    "fixed_cost_settings.frequency,"+
                    "fixed_cost_settings.last_inserted_to_daily_datas,"+
                    "fixed_cost_settings_holiday.holiday_id,"+
                    "daily_datas.id "+
                    "FROM daily_datas "+
                    "LEFT JOIN categories c "+
                    " ON c.id = daily_datas.category_id "+
                    "LEFT JOIN fixed_cost_settings ON fixed_cost_settings.id = daily_datas.fixed_cost_setting_id "+
                    "LEFT JOIN fixed_cost_settings_holiday ON fixed_cost_settings_holiday.id = fixed_cost_settings.id "+
                    "UNION "+
                    "SELECT daily_datas.input_date,"+
                    "daily_datas.amount,"+
                    "daily_datas.memo,"+
                    "c.type,"+
                    "c.id,"+
                    "c.category_id,"+
                    "c.name,"+
                    "c.color,"+
                    "c._index,"+
                    "fixed_cost_settings.id,"+
                    "fixed_cost_settings.start_date,"+
                    "fixed_cost_settings.end_date,"+
                    "fixed_cost_settings.frequency,"+
                    "fixed_cost_settings.last_inserted_to_daily_datas,"+
                    "fixed_cost_settings_holiday.holiday_id,"+
                    "daily_datas.id "+
                    "FROM categories c "+
                    "LEFT JOIN daily_datas ON c.id = daily_datas.category_id "+
                    "LEFT JOIN fixed_cost_settings ON daily_datas.fixed_cost_setting_id = fixed_cost_settings.id "+
                    "LEFT JOIN fixed_cost_settings_holiday ON fixed_cost_settings_holiday.id = fixed_cost_settings.id "+
                    "UNION "+
                    "SELECT daily_datas.input_date,"+
                    "daily_datas.amount,"+
                    "daily_datas.memo,"+
                    "fixed_cost_settings.type,"+
                    "c.id,"+
                    "c.category_id,"+
                    "c.name,"+
                    "c.color,"+
                    "c._index,"+
                    "fixed_cost_settings.id,"+
                    "fixed_cost_settings.start_date,"+
                    "fixed_cost_settings.end_date,"+
                    "fixed_cost_settings.frequency,"+
                    "fixed_cost_settings.last_inserted_to_daily_datas,"+
                    "fixed_cost_settings_holiday.holiday_id,"+
                    "daily_datas.id "+
                    "FROM fixed_cost_settings "+
                    "LEFT JOIN categories c  ON c.id = fixed_cost_settings.category_id "+
                    "LEFT JOIN daily_datas ON fixed_cost_settings.id = daily_datas.fixed_cost_setting_id "+
                    "LEFT JOIN fixed_cost_settings_holiday ON fixed_cost_settings_holiday.id = fixed_cost_settings.id "+
                    "ORDER BY fixed_cost_settings.id DESC "

            val cursor = dbHelper.rawQuery(rawSql,null)
            // Columns are read by position, so their order must match the SELECT list above.
            if (cursor != null) cursor.use {
                while(cursor.moveToNext()) {
                    val inputDate = cursor.getString(0)
                    val amount = cursor.getString(1)
                    val memo = cursor.getString(2)
                    val type = cursor.getString(3)
                    // A NULL integer column reads as 0, so a row without a category gets rowId and
                    // categoryId 0.
                    var rowId = cursor.getInt(4)
                    val categoryId = cursor.getInt(5)
                    // A name from getCategoryName wins; the stored c.name is used only when it
                    // returns null.
                    var categoryName = context.getCategoryName(rowId)
                    if (categoryName == null) {
                        categoryName = cursor.getString(6)
                    }
                    var color = cursor.getString(7)
                    if (color == null) {
                        color = ""
                    }
                    val index = cursor.getInt(8)
                    // 0 means no fixed cost setting and is turned into null in the CsvObject, as
                    // is a 0 holidayId.
                    val fixedCostSettingId = cursor.getLong(9)
                    val startDate = cursor.getString(10)
                    val endDate = cursor.getString(11)
                    val frequency = cursor.getString(12)
                    val lastInserted = cursor.getString(13)
                    val holidayId = cursor.getInt(14)
                    val resources = context.resources
                    // A missing category gives type 0. The type is passed to getResourceEntryName
                    // as a resource id, and that entry name, normalized, becomes the icon name.
                    val categoryType = AppUtils.helper.getCategory(context,categoryId)?.type ?: 0
                    val iconResName = resources.getResourceEntryName(categoryType)
                    val normalizedIconResName = CategoryHelper.normalizeCategoryName(iconResName)

                    // デフォルトのカテゴリの場合は文字列を変換して書き出す
                    if (categoryId == 0 && type == "0") {
                        // Rows with category_id 0 count as the default category: type "0" gets id
                        // -1 and type "1" gets -2, both with the default name and a fixed color.
                        categoryName = context.getString(StringRes.defaultCategoryName)
                        rowId = -1
                        color = "#FD8104"
                    } else if (categoryId == 0 && type == "1") {
                        categoryName = context.getString(StringRes.defaultCategoryName)
                        rowId = -2
                        color = "#FD8104"
                    }

                    // Null text columns become empty strings. Dates are numeric text run through
                    // toLong, so a non-numeric value throws and ends the whole scan. Frequency is
                    // an index into frequencyLabels.
                    val csvObject = CsvObject(
                        inputDate = if (inputDate == null) "" else CategoryHelper.formatDate(inputDate.toLong()),
                        amount = amount ?: "",
                        memo = memo ?: "",
                        type = if (type == null) "" else CategoryHelper.indexToType(type.toInt()),
                        categoryId = rowId,
                        categoryName = categoryName,
                        categoryIcon =
                            CategoryHelper.rotateDefaultCategory(
                                normalizedIconResName
                            ),
                        categoryColor = CategoryHelper.dropHashAndUppercase(color),
                        categoryIndex = index,
                        fixedCostSettingId = if (fixedCostSettingId > 0) fixedCostSettingId else null,
                        fixedCostSettingStartDate = if (startDate == null) "" else CategoryHelper.formatDate(startDate.toLong()),
                        fixedCostSettingEndDate = if (endDate == null) "" else CategoryHelper.formatDate(endDate.toLong()),
                        fixedCostSettingFrequency = if (frequency == null) "" else context.resources.getStringArray(ArrayRes.frequencyLabels)[frequency.toInt()],
                        fixedCostSettingLastInsertedToDailyData = if (lastInserted == null) "" else lastInserted,
                        dayOffOption = if (holidayId > 0) holidayId else null
                    )
                    list.add(csvObject)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
        // Empty when the query returns no rows or the cursor is null.
        return list
    }


    /**
     * CSVのカラムを分割する
     * クォーテーションで囲った部分は分割しない
     * クォーテーション内のカンマは分割しない
     */
    fun parseCsvLine(line: String): ArrayList<String> {
        // count is the number of quotes seen so far, and a comma splits only when it is even, so
        // only outside a quoted part. A doubled quote adds two and keeps the parity. Example
        // a,"b,c",d: the commas at 1 (count 0) and 7 (count 2) split, the one at 4 (count 1) does
        // not, giving a, b,c and d.
        val outputList = ArrayList<String>()
        var beginIndex = 0
        var endIndex = 0
        var count = 0
        var i = 0
        // An empty line skips the loop and yields one empty field.
        if (line.lastIndex >= 0) {
            do {
                if (line[i] == '\"') {
                    count++
                }
                if (line[i] == ',' && count % 2 == 0) {
                    endIndex = i
                    outputList.add(unquoteField(line.substring(beginIndex, endIndex)))
                    beginIndex = i + 1
                }
                if (i == line.lastIndex) {
                    break
                }
                i++
            } while (true)
        }
        // The text after the last splitting comma is always added, so n unquoted commas give n+1
        // fields and a trailing comma gives a final empty field.
        outputList.add(unquoteField(line.substring(beginIndex, line.length)))
        return outputList
    }

    /**
     * A field that starts with a quote and is at least two characters long loses its first and
     * last characters, and its doubled quotes collapse: "say ""hi""" becomes say "hi". The
     * two-character sequence backslash n becomes a newline in every field, quoted or not.
     */
    private fun unquoteField(field: String): String {
        var str = field
        // クォーテーションで囲われている要素はクォーテーションを除去する
        if (str.startsWith("\"") && str.length >= 2) {
            str = str.substring(1,str.length - 1)
            str = str.replace("\"\"", "\"")
        }
        return str.replace("\\n","\n")
    }
}
