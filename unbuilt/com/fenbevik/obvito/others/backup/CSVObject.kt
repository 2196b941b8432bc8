package com.fenbevik.obvito.others.backup

/**
 * This class is for [BackUpUtils.getListDataFromDB] in order to transform the data from the database
 *
 */
data class CSVObject(
  val inputDate: String? = null,
  val amount: String? = null,
  val memo: String? = null,
  val type: String? = null,
  val categoryId: Int? = null,
  val categoryName: String? = null,
  val categoryIcon: String? = null,
  val categoryColor: String? = null,
  val categoryIndex: Int? = null,
  val fixedCostSettingId: Long? = null,
  val fixedCostSettingStartDate: String? = null,
  val fixedCostSettingEndDate: String? = null,
  val fixedCostSettingFrequency: String? = null,
  val fixedCostSettingLastInsertedToDailyData: String? = null,
  val dayOffOption: Int? = null
)
