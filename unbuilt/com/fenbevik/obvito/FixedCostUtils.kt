/*
 * Expands fixed-cost settings into dated daily data rows. refresh returns early when the stored
 * check time equals the current time value. Otherwise it loads every setting; for each one whose
 * endDate is 0 it deletes that setting's rows, rebuilds them from the start date up to now, and
 * then stores the check time. insertDailyData steps through occurrences using the frequency field
 * and delta from FixedCostEditFragment. It skips weekends for frequency 2 and moves dates off
 * weekends and holidays by holidayId through setHoliday. Each database helper swallows exceptions
 * and closes its database in finally.
 */
package com.fenbevik.obvito

import android.content.Context
import com.fenbevik.obvito.db.DBADailyDatas
import com.fenbevik.obvito.db.DBAFixedCostSettings
import com.fenbevik.obvito.db.DataDailyData
import com.fenbevik.obvito.db.DataFixedCostSetting
import com.fenbevik.obvito.others.FixedCostEditFragment
import java.util.Calendar

class FixedCostUtils {
    companion object {
        fun refresh(context: Context) {
            val PREF_DATE_CHECK_FIXED_COST = "DATE_CHECK_FIXED_COST"
            val todayLong =
                PrefUtils.getInstance(context).getValue(PREF_DATE_CHECK_FIXED_COST, 0L)
            val now = Utils.getNow()
            // 日付が今日か
            val isToday = todayLong == now.timeInMillis
            if (isToday) {
                // 更新済みの場合処理ない
                return
            }
            // 固定費データ取得
            val dataList = getFixedCostSettings(context)
            dataList.forEach {
                // Only open-ended settings (endDate 0) are rebuilt, since their range runs up to
                // the current date; deleting before inserting keeps earlier rows from being
                // duplicated.
                if(it.endDate == 0L){
                    // 既存のDailyData削除（データ物入力の場合）
                    deleteDailyData(context, it.id)
                    // 開始日～終了日を繰り返し、データ作成
                    insertDailyData(context, it)
                }
            }
            // 更新日の記録
            PrefUtils.getInstance(context).putValue(PREF_DATE_CHECK_FIXED_COST, Utils.getNow().timeInMillis)
        }

        fun insertDailyData(context: Context, data: DataFixedCostSetting) {
            val startDate = Utils.toDate(data.startDate)
            val endDate = Utils.toDate(data.endDate)

            val start = Calendar.getInstance()
            start.time = startDate

            // now calendarインスタンス
            val end = Utils.getNow()
            // 設定値が０でないときは、終了日を設定
            if (data.endDate != 0L) {
                // end defaults to now; a non-zero endDate replaces it, so the end date itself is
                // the last day an occurrence may fall on.
                end.time = endDate
            }

            // dayCal is the candidate occurrence; it begins at startDate and is rebuilt from
            // startDate at the end of each pass.
            var dayCal = Calendar.getInstance()
            dayCal.time = startDate
            val db: DBADailyDatas = DBADailyDatas(context)
            try {
                db.loadDataBase()

                val field =
                    FixedCostEditFragment.getFrequencyFields(data.frequency)
                val delta =
                    FixedCostEditFragment.getFrequencyDelta(data.frequency)
                // 共通項目
                // 現在日時
                val now = Utils.getNow().timeInMillis
                // insert value
                val addData = DataDailyData()
                // One DataDailyData object is reused for every insert; only inputDate changes per
                // occurrence, and id -1 is passed each time.
                addData.id = -1
                addData.amount = data.amount
                addData.memo = data.title
                addData.categoryId = data.categoryId
                addData.type = data.type
                addData.fixedCostSettingId = data.id
                addData.createdAt = now
                addData.updatedAt = now
                // count is the number of steps from startDate for the next occurrence; the first
                // pass uses startDate itself.
                var count = 1
                while (true) {
                    // The loop stops once dayCal leaves start..end. For example, a daily setting
                    // from the 1st with end on the 3rd, with no weekend or holiday shift, inserts
                    // the 1st, 2nd and 3rd, then stops at the 4th.
                    if (start.time.time > dayCal.time.time) {
                        break
                    }
                    if (dayCal.time.time > end.time.time) {
                        break
                    }

                    // 振替休日の設定
                    if (data.frequency == 2) {
                        // 毎日の場合、土日は入らない
                        val weekDt = dayCal.get(Calendar.DAY_OF_WEEK)
                        // For frequency 2, a weekend date moves forward one delta from its current
                        // value and count also advances, so the later reset from startDate stays
                        // aligned. With delta 1, Saturday start+5 with count 6 becomes start+6
                        // with count 7.
                        if (weekDt == Calendar.SUNDAY || weekDt == Calendar.SATURDAY) {
                            dayCal.add(field, delta)
                            count++
                            continue
                        }
                    }
                    // 祝日の計算
                    val weekDt = dayCal.get(Calendar.DAY_OF_WEEK)
                    val holidayList = getJapaneseHolidays(context)
                    when (data.holidayId) {
                        1 -> {
                            // holidayId 1 first moves weekend dates back to Friday, then scans
                            // holidays from last to first. Each match steps back one day and
                            // reapplies setHoliday to the same Calendar, so a Monday holiday lands
                            // on the preceding Friday when that Friday is not also listed.
                            dayCal = setHoliday(1, weekDt, dayCal)
                            for (idx in holidayList.size - 1 downTo 0) {
                                if (dayCal.time == holidayList[idx].dateObj) {
                                    dayCal.add(Calendar.DAY_OF_MONTH, -1)
                                    // 振替休日のための曜日
                                    val tempWeek = dayCal.get(Calendar.DAY_OF_WEEK)
                                    setHoliday(1, tempWeek, dayCal)
                                }
                            }
                        }
                        2 -> {
                            // holidayId 2 does the same thing forward: weekends move to Monday,
                            // and each holiday match steps forward one day and reapplies
                            // setHoliday, so a Friday holiday becomes the following Monday.
                            dayCal = setHoliday(2, weekDt, dayCal)
                            for (holiday in getJapaneseHolidays(context)) {
                                if (dayCal.time == holiday.dateObj) {
                                    dayCal.add(Calendar.DAY_OF_MONTH, 1)
                                    // 振替休日のための曜日
                                    val tempWeek = dayCal.get(Calendar.DAY_OF_WEEK)
                                    setHoliday(2, tempWeek, dayCal)
                                }
                            }
                        }
                    }

                    // The shifted date is what gets stored, but the next occurrence is computed
                    // from startDate, so a shift never carries into later dates.
                    addData.inputDate = dayCal.timeInMillis
                    // データベースに登録する
                    db.insert(addData)
                    // 次のカレンダー設定
                    // add()は同じ参照を渡すと前回変更した値を利用するため、参照先を変更させる
                    dayCal.time = startDate
                    // Adding delta*count to startDate avoids drift. With field MONTH and delta 1
                    // from Jan 31, adding one month twice gives Feb 28 then Mar 28, while
                    // startDate plus 2 months gives Mar 31.
                    dayCal.add(field, delta * count)
                    count++
                }
            } catch (e: Exception) {

            } finally {
                // Any exception ends generation with nothing reported to refresh; the database is
                // closed either way.
                db.closeDataBase()
            }
        }

        /**
         * 振替休日の計算
         */
        fun setHoliday(holidayId: Int, day: Int, target: Calendar): Calendar {
            // Shifts a Saturday or Sunday in place and returns the same Calendar. holidayId 1
            // moves it to Friday (Sunday -2, Saturday -1), and any other id moves it to Monday
            // (Sunday +1, Saturday +2). Weekdays come back unchanged, and day must be target's
            // current day of week.
            if (day == Calendar.SUNDAY) {
                // 日曜日
                if (holidayId == 1) {
                    // 金曜日
                    target.add(Calendar.DAY_OF_WEEK, -2)
                } else {
                    // 月曜日
                    target.add(Calendar.DAY_OF_WEEK, +1)
                }
            } else if (day == Calendar.SATURDAY) {
                // 土曜日
                if (holidayId == 1) {
                    // 金曜日
                    target.add(Calendar.DAY_OF_WEEK, -1)
                } else {
                    // 月曜日
                    target.add(Calendar.DAY_OF_WEEK, +2)
                }
            }
            return target
        }

        fun deleteDailyData(context: Context, id: Long) {
            val db = DBADailyDatas(context)
            try {
                db.loadDataBase()
                val userId = id.toString()
                // Builds a delete of every daily row linked to this setting id; id is a Long, so
                // only a number reaches the SQL text.
                val keyId = String.format("delete from daily_datas where fixed_cost_setting_id = '%s';", userId)
                db.query(keyId, null)
            } catch (e: Exception) {

            } finally {
                // Errors are not reported to refresh, which goes on to insertDailyData regardless.
                db.closeDataBase()
            }
        }

        fun getFixedCostSettings(context: Context): ArrayList<DataFixedCostSetting> {
            val db: DBAFixedCostSettings = DBAFixedCostSettings(context)
            var dataList: ArrayList<DataFixedCostSetting> = arrayListOf()
            try {
                db.readDataBase()
                dataList = db.findAll()
            } catch (e: Exception) {

            } finally {
                db.closeDataBase()
            }
            // Returns an empty list if reading fails, in which case refresh only records the check
            // time.
            return dataList
        }
    }
}
