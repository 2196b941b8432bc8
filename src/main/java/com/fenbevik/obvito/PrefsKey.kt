/*
 * Gathers string key constants in one object, and every value is spelled exactly like its constant
 * name; renaming a constant in code leaves the stored key string unchanged unless the literal is
 * edited too.
 */
package com.fenbevik.obvito

/**
 * Using for saving information which user config through application
 */
object PrefsKey {
    const val KEY_PRICE_ADS = "KEY_PRICE_ADS"
    const val KEY_REMOVED_ADS_STATE = "KEY_REMOVED_ADS_STATE"
    const val IS_SHOW_SYSTEM_KEYBOARD = "IS_SHOW_SYSTEM_KEYBOARD"
    const val IS_FIRST_OPEN_APP = "IS_FIRST_OPEN_APP"
    const val IS_ORDER_CUSTOM_KEYBOARD = "IS_ORDER_CUSTOM_KEYBOARD"
    const val DATE_CHECK_FIXED_COST = "DATE_CHECK_FIXED_COST"
    /**
     * This key's string differs from IS_FIRST_OPEN_APP, so the two name separate entries.
     */
    const val KEY_FIRST_TIME_OPEN_APP = "KEY_FIRST_TIME_OPEN_APP"
    const val KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE = "KEY_ADDED_FUNC_CHANGE_CATEGORY_BY_LANGUAGE"
    const val KEY_LANGUAGE_SETTING = "KEY_LANGUAGE_SETTING"
    const val OPTION_START_OF_MONTH = "OPTION_START_OF_MONTH"
    const val KEY_OPEN_APP_COUNT = "KEY_OPEN_APP_COUNT"
    const val KEY_IS_RESET_COUNTING_TO_SHOW_REVIEW = "KEY_IS_RESET_COUNTING_TO_SHOW_REVIEW"
    const val KEY_IS_GOTO_ANDROID_REVIEW_DIALOG = "KEY_IS_GOTO_ANDROID_REVIEW_DIALOG"
    const val KEY_SHARE_ANALYTICS = "KEY_SHARE_ANALYTICS"
    const val KEY_CATEGORY_EDITED = "KEY_CATEGORY_EDITED"
    const val KEY_SETTING_INDEX_CURRENCY = "KEY_SETTING_INDEX_CURRENCY"
}
