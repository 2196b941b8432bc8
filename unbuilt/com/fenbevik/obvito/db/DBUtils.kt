/*
 * Reads whole tables or clears them for categories, daily data and fixed cost settings, each
 * through a short-lived DBA helper built from the given Context. Every method opens its helper,
 * runs one query or delete, prints any exception instead of rethrowing it, and closes the helper
 * in finally. The getters open with readDataBase and the deleters with loadDataBase.
 */
package com.fenbevik.obvito.db

import android.content.Context

object DBUtils {
    fun getListDataCategory(context: Context): List<DataCategory> {
        // Starts empty, so the caller gets an empty list instead of an exception when opening or
        // findAll fails.
        var listData: MutableList<DataCategory> = ArrayList()
        val databaseCategories = DBACategories(context)
        try {
            databaseCategories.readDataBase()
            listData = databaseCategories.findAll()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs on both the success and the failure path.
            databaseCategories.closeDataBase()
        }
        return listData
    }
    fun getListDataDaiLyData(context: Context): List<DataDailyData> {
        var listData: MutableList<DataDailyData> = ArrayList()
        val dailyDatas = DBADailyDatas(context)
        try {
            dailyDatas.readDataBase()
            listData = dailyDatas.findAll()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dailyDatas.closeDataBase()
        }
        return listData
    }
    fun getListDataFixCost(context: Context): List<DataFixedCostSetting> {
        var listData: MutableList<DataFixedCostSetting> = ArrayList()
        val dataFixed = DBAFixedCostSettings(context)
        try {
            dataFixed.readDataBase()
            listData = dataFixed.findAll()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dataFixed.closeDataBase()
        }
        return listData
    }
    fun deleteAllCategory(context: Context) {
        val databaseCategories = DBACategories(context)
        try {
            databaseCategories.loadDataBase()
            databaseCategories.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseCategories.closeDataBase()
        }
    }
    fun deleteAllDataDaiLyData(context: Context) {
        val dailyDatas = DBADailyDatas(context)
        try {
            dailyDatas.loadDataBase()
            dailyDatas.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dailyDatas.closeDataBase()
        }
    }
    fun deleteAllDataFixCost(context: Context) {
        val dataFixed = DBAFixedCostSettings(context)
        try {
            dataFixed.loadDataBase()
            dataFixed.deleteAll()
            // Holiday rows are cleared along with the fixed cost rows, but if deleteAll throws,
            // deleteAllHoliday is skipped.
            dataFixed.deleteAllHoliday()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dataFixed.closeDataBase()
        }
    }
}
