/*
 * Groups stateless helpers used across the app: device name formatting, permission checks, date
 * and frequency conversions, and the mapping of category type numbers and category icon names.
 * Both date helpers use the pattern yyyy/M/d, so text from convertLongToDate parses back with
 * convertStringToDateLong. Both frequency helpers index the same others_entries_repeat string
 * array. The two categoryDefault remapping functions are inverses, so applying one and then the
 * other returns the original name.
 */
package com.fenbevik.obvito.others

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils

import androidx.core.app.ActivityCompat

import com.fenbevik.obvito.R
import com.fenbevik.obvito.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Commons {

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // If the model already begins with the manufacturer, only the model is used: manufacturer
        // abc with model abc x1 gives Abc X1, with every word capitalized. Otherwise abc with
        // model x1 gives Abc x1, and the model keeps its case.
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace. Non-letters before that
     * letter keep the flag set, so 1a b becomes 1A B.
     */
    private fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true

        var phrase = ""
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c)
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase += c
        }

        return phrase
    }

    /**
     * Stops at the first permission that is not granted, and an empty array yields true.
     */
    fun isPermissionGranted(array: Array<String>, context: Context): Boolean {
        array.forEach {
            if (ActivityCompat.checkSelfPermission(
                    context,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }

        return true
    }

    fun convertLongToDate(date: Long): String {
        val dateFormat = SimpleDateFormat("yyyy/M/d")
        return dateFormat.format(Date(date))
    }

    /**
     * A negative frequency, such as the -1 from convertStringToFrequencyInt, gives an empty
     * string. An index past the end of the array throws.
     */
    fun convertFrequencyToString(frequency: Int, context: Context): String {
        val arrayFrequency = context.resources.getStringArray(R.array.others_entries_repeat)
        return if (frequency >= 0)
            arrayFrequency[frequency]
        else
            ""
    }

    fun removeStringIndexFirst(string: String): String {
        return if (string.isEmpty()) {
            ""
        } else {
            // Drops the first character and upper-cases the rest in the default locale, e.g. xab
            // becomes AB.
            string.removeRange(0, 1).toString().toUpperCase()
        }
    }

    /**
     * Reverses convertTypeCategoryToString, and any other text maps to -1.
     */
    fun convertTypeCategoryToInt(type: String): Int {
        return when (type) {
            "Expense" -> 0
            "Income" -> 1
            else -> -1
        }
    }

    fun convertTypeCategoryToString(type: Int): String {
        return when (type) {
            0 -> "Expense"
            1 -> "Income"
            else -> ""
        }
    }

    fun convertStringToFrequencyInt(frequency: String, context: Context): Int {
        val listFrequency = context.resources.getStringArray(R.array.others_entries_repeat)
        return listFrequency.indexOf(frequency)
    }

    /**
     * Returns the parsed Date, or null when the text does not match yyyy/M/d.
     */
    fun convertStringToDateLong(date: String): Date? {
        val format = SimpleDateFormat("yyyy/M/d", Locale.getDefault())
        try {
            return format.parse(date)
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Swaps 5 and 6 and rotates 4, 7 and 8 (4 to 8, 8 to 7, 7 to 4), which undoes
     * convertNameCategoryResourceLikeIos. Other names pass through unchanged.
     */
    fun convertNameCategoryResourceFromFileBackUp(nameCategory: String): String {
        when (nameCategory) {
            "categoryDefault4" -> {
                return "categoryDefault8"
            }

            "categoryDefault5" -> {
                return "categoryDefault6"
            }

            "categoryDefault6" -> {
                return "categoryDefault5"
            }

            "categoryDefault7" -> {
                return "categoryDefault4"
            }
            "categoryDefault8" -> {
                return "categoryDefault7"
            }
        }

        return nameCategory
    }


    /*
    * Default icons are looked up by their lower-cased name, other icons as
    * "category" plus the three-digit number taken from the name.
    * The first category with a matching resource wins, default categories first.
    * */
    fun getCategoryIdFromIcon(name: String, context: Context): Int {
        val nameCategory = if (name.contains("Default") || name.contains("Nashi")) {
            name.toLowerCase()
        } else {
            // Keeps only digits and dots, so category7 becomes 7 and then category007. A name with
            // no digits makes toInt throw.
            val regex = "[^\\d.]".toRegex()
            val value = name.replace(regex, "").toInt()
            val format = "%03d"
            val valueCategory = String.format(format, value)
            "category$valueCategory"
        }

        val resourceCategory = context.resources.getIdentifier(
            nameCategory,
            "mipmap",
            context.packageName
        )

        Utils.getDefaultCategories(context).forEach {
            if (it.resourceId == resourceCategory) {
                return it.categoryId
            }
        }

        Utils.getCategoryImages(context).forEach {
            if (it.resourceId == resourceCategory) {
                return it.categoryId
            }
        }

        // Reached when neither list has a category whose resource id matches.
        return 0
    }

    /*
    * A numeric suffix after "category" loses its leading zeros,
    * otherwise the character after "category" is capitalized.
    * */
    fun mapNameCategoryLikeIos(name: String): String {
        var valueCategory = ""
        try {
            // A numeric suffix parses, e.g. category007 gives 7 and so category7. Otherwise toInt
            // throws, and the catch upper-cases the ninth character, the first one after category,
            // so categoryabc becomes categoryAbc.
            valueCategory = name.replace("category", "").toInt().toString()
        } catch (ex: Exception) {
            valueCategory =
                name[8].toUpperCase().toString() + name.substring(9, name.length)
        }

        return "category" + valueCategory
    }

    /*
    * Maps categoryDefault4 - categoryDefault8 to the names used on iOS.
    */
    fun convertNameCategoryResourceLikeIos(nameCategoryResource: String): String {
        when (nameCategoryResource) {
            "categoryDefault4" -> return "categoryDefault7"
            "categoryDefault5" -> return "categoryDefault6"
            "categoryDefault6" -> return "categoryDefault5"
            "categoryDefault7" -> return "categoryDefault8"
            "categoryDefault8" -> return "categoryDefault4"
        }

        return nameCategoryResource
    }

}
