/*
 * Prepares stored data: migrateInBackground launches a coroutine that first ensures a default
 * settings row and updates fixed-cost daily entries, then seeds or recolors categories, and
 * suspends until that coroutine ends. The category step fills an empty table with the defaults;
 * otherwise it copies default colors onto stored categories with matching IDs once, guarded by a
 * preference flag. Both private steps lock on the given Context object and swallow exceptions.
 */
package app.dialogs

import android.content.Context
import app.obvito.db.Category
import app.obvito.db.CategoryDao
import app.obvito.db.SettingsDao
import app.obvito.db.TimeSlot
import preferences.PreferenceStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class DataMigrator {
	companion object {
		fun migrateCategories(context: Context) {
			migrateCategoryColors(context)
		}

		fun migrateFixedCosts(context: Context) {
			ensureDefaultSetting(context)
			FixedCosts.updateFixedCostEntries(context)
		}

		suspend fun migrateInBackground(context: Context) {
			GlobalScope.launch {
				migrateFixedCosts(context)
				migrateCategories(context)
			}.join()
		}

		/**
		 * Calls holding the same Context instance run one at a time. The empty-table branch leaves
		 * KEY_UPDATE_COLOR_CATEGORY unset, so a later run with a filled table still recolors.
		 */
		private fun migrateCategoryColors(context: Context) = synchronized(context) {
			val db = CategoryDao(context)
			try {
				val categories = AppUtils.helper.getDefaultCategories(context)
				val sp = PreferenceStore.get(context)
				val checkUpdateColorCategory = sp.getBoolean("KEY_UPDATE_COLOR_CATEGORY", false)
				val c = db.getAll()
				if (c.size == 0) {
					val sp1 = PreferenceStore.get(context)
					sp1.putBoolean("KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE", true)
					db.insertAll(categories)
				} else if (!checkUpdateColorCategory) {
					val categoryList = ArrayList<Category>()
					for (e in db.getAll()) {
						// カテゴリデータと追加したいデータが同じIDだった場合、色のみ変える。
						for (newCategory in categories) {
							if (e.categoryId == newCategory.categoryId) {
								e.color = newCategory.color
								break
							}
						}

						// 更新カテゴリは変更されているもののみ
						for (newCategory in categories) {
							if (e.categoryId == newCategory.categoryId) {
								categoryList.add(e)
								break
							}
						}
					}
					// Only categories whose ID matches a default are written: stored IDs 1, 2, 9
					// with defaults 1, 2 update rows 1 and 2. The flag below is set only after
					// this call returns.
					db.updateAll(categoryList)
					val sp1 = PreferenceStore.get(context)
					sp1.putBoolean("KEY_UPDATE_COLOR_CATEGORY", true)
				}
			} catch (e: Exception) {
				e.toString()
			}
		}

		private fun ensureDefaultSetting(context: Context) = synchronized(context) {
			val db = SettingsDao(context)
			try {
				val c = db.getSettings()
				if (c.size == 0) {
					db.insertSettings(TimeSlot())
				}
			} catch (e: Exception) {
				e.toString()
			}
		}
	}
}
