/*
 * Reads the app's stored entries, categories and fixed cost settings into CSVObject rows for a CSV
 * backup, splits a CSV line into fields, and collects CSV files from a directory tree.
 * getListDataFromDB opens the database, runs one query, maps each row and closes the database in
 * its finally block. The other two functions share no state with it or with each other, and
 * splitFieldsByComma handles one line at a time.
 */
package com.fenbevik.obvito.others.backup

import android.content.Context
import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.getNameCategoryByLanguage
import com.fenbevik.obvito.others.Commons
import java.io.File

object BackUpUtils {

  /**
   * Fetch all data from the database
   *
   * @param context
   * @return entire data from the database
   */
  fun getListDataFromDB(context: Context): ArrayList<CSVObject> {
    val listDailyData = arrayListOf<CSVObject>()
    val dbADailyDatas = DBADailyDatas(context)
    try {
      // The database is opened before the query and closed in finally, so it is released whether
      // the loop finishes or throws.
      dbADailyDatas.readDataBase()

      // Three SELECTs are joined with UNION: entries with their category and fixed cost, every
      // category with any matching entries, and every fixed cost setting with its entries. A
      // category with no entries still yields a row, with a NULL date and amount. Column 3 comes
      // from daily_datas, categories or fixed_cost_settings in turn, and UNION drops rows that
      // repeat exactly.
      val selectQuery = "SELECT daily_datas.input_date,daily_datas.amount,daily_datas.memo,daily_datas.type,c.id,c.category_id,c.name,c.color,c._index,fixed_cost_settings.id,fixed_cost_settings.start_date,fixed_cost_settings.end_date,fixed_cost_settings.frequency,fixed_cost_settings.last_inserted_to_daily_datas,fixed_cost_settings_holiday.holiday_id FROM daily_datas LEFT JOIN categories c  ON c.id = daily_datas.category_id LEFT JOIN fixed_cost_settings ON fixed_cost_settings.id = daily_datas.fixed_cost_setting_id LEFT JOIN fixed_cost_settings_holiday ON fixed_cost_settings_holiday.id = fixed_cost_settings.id UNION SELECT daily_datas.input_date,daily_datas.amount,daily_datas.memo,c.type,c.id,c.category_id,c.name,c.color,c._index,fixed_cost_settings.id,fixed_cost_settings.start_date,fixed_cost_settings.end_date,fixed_cost_settings.frequency,fixed_cost_settings.last_inserted_to_daily_datas,fixed_cost_settings_holiday.holiday_id FROM categories c LEFT JOIN daily_datas ON c.id = daily_datas.category_id LEFT JOIN fixed_cost_settings ON daily_datas.fixed_cost_setting_id = fixed_cost_settings.id LEFT JOIN fixed_cost_settings_holiday ON fixed_cost_settings_holiday.id = fixed_cost_settings.id UNION SELECT daily_datas.input_date,daily_datas.amount,daily_datas.memo,fixed_cost_settings.type,c.id,c.category_id,c.name,c.color,c._index,fixed_cost_settings.id,fixed_cost_settings.start_date,fixed_cost_settings.end_date,fixed_cost_settings.frequency,fixed_cost_settings.last_inserted_to_daily_datas,fixed_cost_settings_holiday.holiday_id FROM fixed_cost_settings LEFT JOIN categories c  ON c.id = fixed_cost_settings.category_id LEFT JOIN daily_datas ON fixed_cost_settings.id = daily_datas.fixed_cost_setting_id LEFT JOIN fixed_cost_settings_holiday ON fixed_cost_settings_holiday.id = fixed_cost_settings.id ORDER BY fixed_cost_settings.id DESC "

      val cursor = dbADailyDatas.queryCursor(selectQuery, null)
      cursor?.use {
        while (cursor.moveToNext()) {
          val inputDate = cursor.getString(0)
          val amount = cursor.getString(1)
          val memo = cursor.getString(2)
          val type = cursor.getString(3)
          var categoryId = cursor.getInt(4)
          // With SQLite cursors a NULL category_id reads as 0, which is the value the no-category
          // check below tests.
          val categoryDefaultId = cursor.getInt(5)
          // The localized name is looked up by id and falls back to the stored name column only
          // when that lookup returns null.
          var categoryName = getNameCategoryByLanguage(context, categoryId)
            ?: cursor.getString(6)
          // A NULL color becomes "" before Commons.removeStringIndexFirst is applied to it.
          var categoryColor = cursor.getString(7) ?: ""
          val categoryIndex = cursor.getInt(8)

          // A row without a fixed cost setting reads the NULL id as 0.
          val idFixedCost = cursor.getLong(9)
          val fixedCostSettingStartDate = cursor.getString(10)
          val fixedCostSettingEndDate = cursor.getString(11)
          val fixedCostSettingFrequency = cursor.getString(12)
          val fixedCostSettingLastInsertedToDailyData = cursor.getString(13)
          val dayOffOption = cursor.getInt(14)

          val category = Utils.getCategory(context, categoryDefaultId)
          // The resource entry name of the default category is mapped by
          // Commons.mapNameCategoryLikeIos and later by convertNameCategoryResourceLikeIos, and
          // the result becomes the categoryIcon field.
          var nameCategoryDefault = context.resources.getResourceEntryName(category.resourceId)
          nameCategoryDefault = Commons.mapNameCategoryLikeIos(nameCategoryDefault)

          // Entries without a category get a placeholder id, the "no category" name and the default color
          if (categoryDefaultId == 0 && type == "0") {
            // Type "0" gets -1 and type "1" gets -2, so the two kinds of uncategorized entry stay
            // apart. For example, a row with a NULL category and type "1" is exported with
            // categoryId -2.
            categoryId = -1
            categoryName = context.getString(R.string.no_category)
            categoryColor = "#ff8204"
          } else if (categoryDefaultId == 0 && type == "1") {
            categoryId = -2
            categoryName = context.getString(R.string.no_category)
            categoryColor = "#ff8204"
          }

          // NULL columns become "" rather than null. A non-numeric date, type or frequency throws
          // here. The catch then ends the loop and throws on, so no partial list is returned.
          listDailyData.add(
            CSVObject(
              if (inputDate == null) "" else Commons.convertLongToDate(
                inputDate.toLong()
              ),
              amount ?: "",
              memo ?: "",
              if (type == null) "" else Commons.convertTypeCategoryToString(
                type.toInt()
              ),
              categoryId,
              categoryName,
              Commons.convertNameCategoryResourceLikeIos(nameCategoryDefault),
              Commons.removeStringIndexFirst(categoryColor),
              categoryIndex,
              idFixedCost,
              if (fixedCostSettingStartDate == null) "" else Commons.convertLongToDate(
                fixedCostSettingStartDate.toLong()
              ),
              if (fixedCostSettingEndDate == null) "" else Commons.convertLongToDate(
                fixedCostSettingEndDate.toLong()
              ),
              if (fixedCostSettingFrequency == null) "" else Commons.convertFrequencyToString(
                fixedCostSettingFrequency.toInt(), context
              ),
              fixedCostSettingLastInsertedToDailyData ?: "",
              dayOffOption
            )
          )
        }
      }
    } catch (e: Exception) {
      e.printStackTrace()
      // After the trace is printed the exception goes to the caller, which must handle it.
      throw e
    } finally {
      dbADailyDatas.closeDataBase()
    }
    return listDailyData
  }

  /**
   * Splits a string by comma while ignoring commas inside quoted substrings.
   * Used to parse a CSV line into fields.
   *
   * @param line line of the CSV file body.
   * @return list of fields
   */
  fun splitFieldsByComma(line: String): ArrayList<String> {
    val result = ArrayList<String>()
    var start = 0
    // An even quoteCount means the scan is outside quotes. An escaped "" adds two, so the parity
    // stays the same.
    var quoteCount = 0

    // For a,"b,c",d the comma inside the quotes is seen at an odd count and skipped, which gives
    // a, b,c and d. An empty line skips the loop and yields one "" field.
    for (i in 0..line.lastIndex) {
      if (line[i] == '"') {
        quoteCount++
      }
      if (line[i] == ',' && quoteCount % 2 == 0) {
        var substring = line.substring(start, i)
        // The first and last characters are stripped and doubled quotes are collapsed, so "say
        // ""hi""" becomes say "hi".
        if (substring.startsWith("\"") && substring.length >= 2) {
          substring =
            substring.substring(
              1,
              substring.length - 1
            ).replace("\"\"", "\"")
        }
        result.add(substring)
        start = i + 1
      }
    }
    // The text after the last separating comma is the final field, so a trailing comma adds an
    // empty field.
    var lastField = line.substring(start, line.length)
    if (lastField.startsWith("\"") && lastField.length >= 2) {
      lastField = lastField.substring(1, lastField.length - 1).replace("\"\"", "\"")
    }
    result.add(lastField)

    return result
  }

  /**
   * Search all CSV files under the given directory regardless of folder structure.
   *
   * @param directory Source directory
   * @return Array of CSV files
   */
  fun getListFiles(directory: File?): ArrayList<File> {
    val listRoot: ArrayList<File> = arrayListOf()
    // A null directory, or a listFiles call that returns null, yields an empty list.
    directory?.listFiles()?.forEach { it ->
      if (it.isDirectory) {
        // Subdirectories are searched recursively and their files appended in the order listFiles
        // returns, which is not guaranteed to be sorted.
        listRoot.addAll(getListFiles(it))
      } else {
        // The match is case-sensitive, so a name ending in .CSV is not collected.
        if (it.name.endsWith(".csv")) {
          listRoot.add(it)
        }
      }
    }
    return listRoot
  }
}
