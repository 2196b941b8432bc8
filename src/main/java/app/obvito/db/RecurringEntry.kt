/*
 * Holds one recurring entry: its schedule (start and end dates, frequency, day of month and day of
 * week), the amount, title and category it carries, and a record of when it was last inserted. It
 * can go through Java serialization. Its equals, hashCode and toString all cover the same twelve
 * constructor properties, in declaration order.
 */
package app.obvito.db

import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments and then filled in
 * field by field.
 */
class RecurringEntry(
    var id: Long = -1,
    var startDate: Long = 0L,           // 開始日
    var amount: Long = 0L,
    var title: String = "",
    var categoryId: Long = 0L,
    var frequency: Int = -1,            // カレンダー関係
    var dayOfMonth: Int = 0,
    var dayOfWeek: Int = -1,
    var lastInsertedAt: Long = 0L,
    var endDate: Long = 0L,              // 定期取引の最終日
    val lastInsertedToDaily: String = "",
    var enabled: Int = 0,
): Model(),Serializable {
    /**
     * Compares all twelve properties by value. Most of them are var, so changing one after the
     * object is stored in a hash set or used as a map key makes it unfindable there.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecurringEntry) return false

        if (id != other.id) return false
        if (startDate != other.startDate) return false
        if (amount != other.amount) return false
        if (title != other.title) return false
        if (categoryId != other.categoryId) return false
        if (frequency != other.frequency) return false
        if (dayOfMonth != other.dayOfMonth) return false
        if (dayOfWeek != other.dayOfWeek) return false
        if (lastInsertedAt != other.lastInsertedAt) return false
        if (endDate != other.endDate) return false
        if (lastInsertedToDaily != other.lastInsertedToDaily) return false
        if (enabled != other.enabled) return false

        return true
    }

    /**
     * Folds in the same fields as equals using the multiplier 31, so equal entries get equal
     * hashes. Int fields are added as they are, while Long and String fields go through hashCode.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + categoryId.hashCode()
        result = 31 * result + frequency
        result = 31 * result + dayOfMonth
        result = 31 * result + dayOfWeek
        result = 31 * result + lastInsertedAt.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + lastInsertedToDaily.hashCode()
        result = 31 * result + enabled
        return result
    }


    /**
     * Joins the values with ", " and no field names, so a reader must know the order. A default
     * instance prints "-1, 0, 0, , 0, -1, 0, -1, 0, 0, , 0".
     */
    override fun toString(): String {
        var result = ""

        result += (id.toString()
                +", "+startDate
                +", "+amount
                +", "+title
                +", "+categoryId
                +", "+frequency
                +", "+dayOfMonth
                +", "+dayOfWeek
                +", "+lastInsertedAt
                +", "+endDate
                +", "+lastInsertedToDaily
                +", "+enabled)

        return result
    }


}
