/*
 * Static, stateless helpers for the dialogs. They convert between category indices, type strings,
 * icon resource names and category ids. They also format and parse dates with the same "yyyy/M/d"
 * pattern in the default locale, check runtime permissions and build a readable device name. The
 * methods that read string arrays or look up mipmap identifiers need a Context.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import androidx.core.content.ContextCompat
import app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CategoryHelper {
    fun getCategoryNameByIndex(index: Int, context: Context): String {
        val categories = context.resources.getStringArray(R.array.category_names)
        // Only negative indices are guarded and give an empty name, so callers must pass an index
        // below the array size.
        return if (index >= 0) categories[index] else ""
    }

    fun formatDate(date: Long): String {
        val date1 = Date(date)
        // Month and day are not zero-padded, so the third month's fifth day prints as "3/5" after
        // the year, and parseDate reads it back.
        val dateFormat = SimpleDateFormat("yyyy/M/d")
        return dateFormat.format(date1)
    }

    @SuppressLint("SimpleDateFormat")
    fun parseDate(date: String): Date? {
        val dateFormat = SimpleDateFormat("yyyy/M/d", Locale.getDefault())
        // Text that does not match the pattern makes parse throw, and that failure is turned into
        // null.
        return try {
            dateFormat.parse(date)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * This is the inverse of indexToType for the two known types. Any other string maps to -1,
     * which getCategoryNameByIndex turns into an empty name.
     */
    fun typeToIndex(type: String): Int = when(type) {
        "Expense" -> 0
        "Income" -> 1
        else -> -1
    }

    fun indexToType(index: Int): String = when(index) {
        0 -> "Expense"
        1 -> "Income"
        else -> ""
    }

    // Resolves the mipmap icon for a category name and returns the id of the category using it
    fun categoryIconResId(name: String, context: Context): Int {
        // Names containing "Default" or "Nashi" are only lowercased to form the resource name,
        // e.g. "categoryDefault4" becomes "categorydefault4".
        val iconResID = if (name.contains("Default") || name.contains("Nashi")) {
            name.lowercase(Locale.getDefault())
        } else {
            // Other names keep only their digits and dots and are zero-padded to three places, so
            // "category7" becomes "category007". A name left with no digits makes toInt throw.
            val nameWithoutCategory = name.replace("[^\\d.]".toRegex(), "").toInt()
            val adaptCategoryName = "%03d".format(nameWithoutCategory)
            "category$adaptCategoryName"
        }
        // getIdentifier gives 0 when no mipmap has that name, and the loops below then compare the
        // category types against 0.
        val resId: Int = context.resources.getIdentifier(
            iconResID,
            "mipmap",
            context.packageName
        )

        // Default categories are searched before the icon set, and the first match wins. 0 is
        // returned when none match.
        AppUtils.getDefaultCategories(context).forEach { category ->
            if (category.type == resId) {
                return category.categoryId
            }
        }

        AppUtils.getCategoryIcons(context).forEach { category ->
            if (category.type == resId) {
                return category.categoryId
            }
        }
        return 0
    }

    /**
     * Gives a colour as the backup file stores it: "#fd8104" becomes "FD8104", the first character
     * dropped and the rest uppercased. Restore puts the "#" back.
     */
    fun dropHashAndUppercase(string: String): String {
        // An empty string is returned unchanged because removeRange(0, 1) cannot drop a character
        // it does not have.
        if (string.isEmpty()) return string
        return string.removeRange(0, 1).uppercase(Locale.getDefault())
    }

    fun mirrorDefaultCategory(nameCategory: String): String {
        // This cycles default names 4→8→7→4 and swaps 5 and 6. rotateDefaultCategory is its
        // inverse, so applying one after the other returns the input. Other names pass through
        // unchanged.
        return when (nameCategory) {
            "categoryDefault4" -> "categoryDefault8"
            "categoryDefault5" -> "categoryDefault6"
            "categoryDefault6" -> "categoryDefault5"
            "categoryDefault7" -> "categoryDefault4"
            "categoryDefault8" -> "categoryDefault7"

            else -> nameCategory
        }
    }

    fun rotateDefaultCategory(nameCategoryResource: String): String {
        // This cycles 4→7→8→4 and swaps 5 and 6. For example, "categoryDefault4" mirrored gives
        // "categoryDefault8", and rotating that gives back "categoryDefault4".
        return when (nameCategoryResource) {
            "categoryDefault4" -> "categoryDefault7"
            "categoryDefault5" -> "categoryDefault6"
            "categoryDefault6" -> "categoryDefault5"
            "categoryDefault7" -> "categoryDefault8"
            "categoryDefault8" -> "categoryDefault4"
            else -> nameCategoryResource
        }
    }

    fun normalizeCategoryName(name: String): String {
        // Numeric suffixes lose leading zeros, so "category007" becomes "category7". Otherwise the
        // character at index 8, the first after the eight-letter prefix, is uppercased, so
        // "categorydefault4" becomes "categoryDefault4". That fallback needs a name of at least
        // nine characters.
        val suffix = name.replace("category", "").toIntOrNull()?.toString()
        ?: (name[8].uppercaseChar() + name.substring(9))

        return "category$suffix"
    }

    /**
     * True only when every permission is granted; an empty array gives true because all holds on
     * no elements.
     */
    fun hasAllPermissions(
        permissions: Array<String>, context: Context
    ): Boolean = permissions.all { permission ->
        ContextCompat.checkSelfPermission(
            context, permission
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }

    fun deviceName(): String {
        val manufacturer = android.os.Build.MANUFACTURER
        val model = android.os.Build.MODEL
        // When the model already starts with the manufacturer, the brand is not repeated.
        // Otherwise only the manufacturer is capitalized, and the model is appended as it is.
        return if (model.startsWith(manufacturer)) {
            capitalizeWords(model)
        } else {
            capitalizeWords(manufacturer) + " " + model
        }
    }

    private fun capitalizeWords(text: String): String {
        if (TextUtils.isEmpty(text)) return text
        val builder = StringBuilder()
        var capitalizeNext = true
        for (char in text.toCharArray()) {
            // The flag stays set across non-letters such as digits, so "4g phone" becomes "4G
            // Phone".
            if (capitalizeNext && Character.isLetter(char)) {
                builder.append(Character.toUpperCase(char))
                capitalizeNext = false
            } else {
                if (Character.isWhitespace(char)) {
                    capitalizeNext = true
                }
                builder.append(char)
            }
        }
        return builder.toString()
    }
}
