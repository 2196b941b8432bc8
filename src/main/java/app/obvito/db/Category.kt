/*
 * Holds one category row as a mutable, serializable model where -1, empty strings and zero mark
 * unset values. Equality, hashing and text form all work over the same nine fields, while the
 * display name also consults a preference list of edited ids and a string-array resource.
 */
package app.obvito.db

import android.content.Context
import preferences.PreferenceStore
import com.fenbevik.obvito.R.array as ArrayResources
import com.google.gson.Gson
import java.io.Serializable

class Category(
    var id: Long = -1,
    var name: String = "",
    var categoryId: Int = -1,
    var type: Int = -1,
    var color: String = "",
    var index: Int = -1,
    var createdAt: Long = 0,
    var updatedAt: Long = 0,
    var order: Int = -1
) : Model(), Serializable {

    /**
     * For id 3 whose "3" is absent from the edited list the result is categoryNames[2], since the
     * array is zero-based; a null context also falls back to name.
     */
    fun getLocalizedName(context: Context?): String {
        // Built-in categories (ids 1..17) show the localized name unless the user has edited them
        if (context != null && id <= 17 && id > 0) {
            val editedList = Gson().fromJson(
                PreferenceStore.getInstance(context).getString("KEY_CATEGORY_EDITED", "[]"),
                ArrayList::class.java
            ) as ArrayList<String?>
            // The preference is parsed as a JSON array and matched against the id as a string, so
            // the edited list must hold entries like "3" rather than numbers to count as edited.
            if (!editedList.contains("" + id)) {
                return context.resources.getStringArray(
                    ArrayResources.categoryNames
                )[id.toInt() - 1]
            }
        }
        return name
    }

    /**
     * Mixes all nine fields with the multiplier 31, matching equals so that equal categories hash
     * alike.
     */
    override fun hashCode(): Int {
        return (((((((id.hashCode() * 31 + name.hashCode()) * 31 + categoryId) * 31 + type) * 31 + color.hashCode()) * 31 + index) * 31 + createdAt.hashCode()) * 31 + updatedAt.hashCode()) * 31 + order
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Category) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (categoryId != other.categoryId) {
            return false
        }
        if (type != other.type) {
            return false
        }
        if (color != other.color) {
            return false
        }
        if (index != other.index) {
            return false
        }
        if (createdAt != other.createdAt) {
            return false
        }
        if (updatedAt != other.updatedAt) {
            return false
        }
        if (order != other.order) {
            return false
        }
        return true
    }

    override fun toString(): String {
        return "" + id + ", " + name + ", " + categoryId + ", " + type + ", " + color + ", " + index + ", " + createdAt + ", " + updatedAt + ", " + order
    }

    companion object
}
