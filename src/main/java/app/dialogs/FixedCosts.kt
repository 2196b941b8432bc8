/*
 * Generates and maintains the daily transactions produced by recurring entries. generateDates
 * walks a setting's occurrences from its start date up to an end time, moving dates off weekends
 * and listed holidays when the setting's enabled value is nonzero. insertEntries and
 * updateFixedCostEntries turn those dates into Transaction rows built by createDailyData.
 * updateFixedCostEntries keeps a last-checked day in preferences and, on the first call of each
 * day, adds missing rows or deletes rows between that day and today.
 */
package app.dialogs

import android.content.Context
import app.obvito.db.DatabaseHelper
import app.obvito.db.FixedCostDao
import app.obvito.db.RecurringEntry
import app.obvito.db.Transaction
import holidays.Holiday
import preferences.PreferenceStore
import ui.fixedcost.RecordEditFragment
import com.fenbevik.obvito.arch.extensions.getHolidays
import java.util.Calendar

abstract class FixedCosts {
	companion object {
		/**
		 * 固定費情報を取得する。
		 */
		fun loadFixedCostSettings(context: Context): ArrayList<RecurringEntry> {
			val db = FixedCostDao(context)
			var ret = ArrayList<RecurringEntry>()
			try {
				ret = db.fetchAllWithHolidays()
			} catch (ignored: Exception) {
			}
			return ret
		}

		/**
		 * 指定した固定費情報の日別データを追加する。
		 */
		fun insertEntries(context: Context, setting: RecurringEntry) {
			// A nonzero setting.amount is read as the end date; with zero the range ends at the
			// start of today.
			val date = AppUtils.helper.getDateFromMillis(setting.amount)
			val calToDate = AppUtils.helper.getStartOfToday()
			if (setting.amount != 0L) {
				calToDate.time = date
			}
			val dbHelper = DatabaseHelper(context)
			try {
				// One Transaction is reused for every insert, only inputDate changing between
				// them.
				val row = createDailyData(setting)
				val dates = generateDates(context, setting, setting.startDate, calToDate.timeInMillis)
				for (v in dates) {
					row.inputDate = v
					dbHelper.insert(row)
				}
			} catch (ignored: Exception) {
			}
		}

		fun deleteDailyData(context: Context, fixedCostSettingId: Long) {
			val dbWrite = DatabaseHelper(context)
			try {
				val rawQuery = String.format(
					"delete from daily_datas where fixed_cost_setting_id = '%s';",
					fixedCostSettingId.toString()
				)
				dbWrite.execSql(rawQuery, null)
			} catch (ignored: Exception) {
			}
		}

		/**
		 * 前回確認日と今日の間の固定費の日別データを追加または削除する。
		 */
		fun updateFixedCostEntries(context: Context) {
			val sp = PreferenceStore.get(context)
			// This is zero on the first run, so that pass accepts generated dates from the epoch
			// onward; the early return keeps repeat calls on the same day from doing work.
			val dateCheckFixedCost = sp.getLong("DATE_CHECK_FIXED_COST", 0)
			val startOfToday = AppUtils.helper.getStartOfToday().timeInMillis
			if (dateCheckFixedCost == startOfToday) {
				return
			}

			val dbHelper = DatabaseHelper(context)
			// Read once before the loop, so rows inserted in this pass are not seen by the
			// duplicate check below.
			val dailyDatas = dbHelper.fetchAllTransactions()
			var completed = false
			try {
				val fixedCostSettings = loadFixedCostSettings(context)
				for (row in fixedCostSettings) {
					if (row.amount != 0L) {
						continue
					}
					// Example: last check Monday, today Thursday; each generated date in that span
					// is inserted unless a transaction with this setting's id and the same
					// inputDate already exists.
					if (dateCheckFixedCost < startOfToday) {
						val dates = generateDates(context, row, dateCheckFixedCost, startOfToday)
						for (date in dates) {
							var checkedFixedCostData: Transaction? = null
							for (dailyData in dailyDatas) {
								if (row.id == dailyData.fixedCostSettingId) {
									if (dailyData.inputDate == date) {
										checkedFixedCostData = dailyData
										break
									}
								}
							}
							if (checkedFixedCostData == null) {
								val dd = createDailyData(row)
								dd.inputDate = date
								dbHelper.insert(dd)
							}
						}
					} else {
						// The stored check day is later than today: rows for generated dates from
						// today to that day are deleted, keeping today's row.
						val dates = generateDates(context, row, startOfToday, dateCheckFixedCost)
						for (date in dates) {
							val rawQuery = String.format(
								"delete from daily_datas where fixed_cost_setting_id = '%s' and input_date = '%s';",
								row.id.toString(),
								date.toString()
							)
							if (date != startOfToday) {
								dbHelper.execSql(rawQuery, null)
							}
						}
					}
				}
				completed = true
			} catch (ignored: Exception) {
			} finally {
				// Advances the check date only after a complete pass, so failed days are retried.
				if (completed) {
					val sp1 = PreferenceStore.get(context)
					sp1.putLong("DATE_CHECK_FIXED_COST", AppUtils.helper.getStartOfToday().timeInMillis)
				}
			}
		}

		private fun createDailyData(setting: RecurringEntry): Transaction {
			val ret = Transaction()
			ret.id = -1
			ret.amount = setting.categoryId
			ret.memo = setting.title
			ret.categoryId = setting.frequency
			ret.type = setting.dayOfWeek
			ret.fixedCostSettingId = setting.id
			ret.createdAt = AppUtils.helper.getStartOfToday().timeInMillis
			ret.updatedAt = AppUtils.helper.getStartOfToday().timeInMillis
			return ret
		}

		/**
		 * Each occurrence is recomputed from row.startDate plus i steps, not from the previous
		 * shifted date, so a holiday move does not carry into later occurrences. The loop ends
		 * once the unshifted date passes end; start and end are shifted by the same rule so
		 * shifted occurrences compare against matching bounds.
		 */
		private fun generateDates(
			context: Context,
			row: RecurringEntry,
			start: Long,
			end: Long,
		): ArrayList<Long> {
			val ret = ArrayList<Long>()
			val incomeType = RecordEditFragment.getIncomeTypeCategory(row.dayOfMonth)
			val expenseType = RecordEditFragment.getExpenseTypeCategory(row.dayOfMonth)
			var date = Calendar.getInstance()
			val holidays = context.getHolidays()
			val shiftedStart = shiftByHoliday(start, row.enabled, holidays)
			val shiftedEnd = shiftByHoliday(end, row.enabled, holidays)
			date.timeInMillis = row.startDate
			var i = 1
			while (true) {
				if (!(row.startDate <= date.timeInMillis && date.timeInMillis <= end)) {
					break;
				}
				val dayOfWeek = date[Calendar.DAY_OF_WEEK]
				// When dayOfMonth is 2 and the date is a Saturday or Sunday, it advances one step
				// from the current date without being collected or reset, while i still grows.
				if (row.dayOfMonth == 2
					&& (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY)
				) {
					date.add(incomeType, expenseType)
				} else {
					if (row.enabled != 0) {
						date = skipHolidays(row.enabled, date, holidays)
					}
					if (shiftedStart <= date.timeInMillis && date.timeInMillis <= shiftedEnd) {
						ret.add(date.timeInMillis)
						// With dayOfMonth 0 only the first date in range is returned.
						if (row.dayOfMonth == 0) {
							break;
						}
					}
					date.timeInMillis = row.startDate
					date.add(incomeType, expenseType * i)
				}
				i++
			}
			return ret
		}

		private fun shiftByHoliday(date: Long, replaceDay: Int, holidays: ArrayList<Holiday>): Long {
			var ret = date
			if (replaceDay == 0) {
				return ret
			}
			val c = Calendar.getInstance()
			c.timeInMillis = date
			ret = skipHolidays(replaceDay, c, holidays).timeInMillis
			return ret
		}

		/**
		 * Mutates and returns the given Calendar, moving one day back when replaceDay is 1 and
		 * forward otherwise until the day is neither a weekend day nor a holiday; a Saturday
		 * becomes Friday with 1, or Monday otherwise if Monday is free. A holiday matches only
		 * when its dateObj time equals the calendar's milliseconds exactly.
		 */
		private fun skipHolidays(replaceDay: Int, date: Calendar, holidays: ArrayList<Holiday>): Calendar {
			var dayOfWeek = 0
			while (true) {
				dayOfWeek = if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					Calendar.SUNDAY
				} else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
					Calendar.SATURDAY
				} else {
					0
				}
				var checkedHoliday: Holiday? = null
				for (h in holidays) {
					if (h.dateObj?.time == date.timeInMillis) {
						checkedHoliday = h;
						break;
					}
				}
				if (dayOfWeek == 0 && checkedHoliday == null) {
					return date
				}

				// 休祝日調整
				if (replaceDay == 1) {
					date.add(Calendar.DAY_OF_WEEK, -1)
				} else {
					date.add(Calendar.DAY_OF_WEEK, 1)
				}
			}
		}
	}
}
