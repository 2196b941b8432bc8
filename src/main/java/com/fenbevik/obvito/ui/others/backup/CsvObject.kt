/*
 * Holds one flat record of text and numeric fields, all nullable, so any field can be absent.
 */
package com.fenbevik.obvito.ui.others.backup

/**
 * Being a data class, it gets value equality, copy and componentN from these fields.
 */
data class CsvObject(
    val inputDate: String?,
    val amount: String?,
    val memo: String?,
    val type: String?,
    val categoryId: Int?,
    val categoryName: String?,
    val categoryIcon: String?,
    val categoryColor: String?,
    val categoryIndex: Int?,
    val fixedCostSettingId: Long?,
    val fixedCostSettingStartDate: String?,
    val fixedCostSettingEndDate: String?,
    val fixedCostSettingFrequency: String?,
    val fixedCostSettingLastInsertedToDailyData: String?,
    val dayOffOption: Int?
)
