/*
 * Holds one point in time split into calendar parts, period fields and a start/end range. Its
 * periodIndex defaults to DEFAULT_ON, which is read each time an instance is built.
 */
package app.obvito.db

class TimeSlot(
    val id: Long = -1L,
    var timestamp: Long = 0L,           // 基点時刻
    var year: Int = 0,
    var month: Int = 0,
    val day: Int = -1,
    var hour: Int = 1,
    var minute: Int = 1,
    var second: Int = 1,
    var sequence: Int = 1,
    var periodIndex: Int = DEFAULT_ON,
    var weekday: Int = 0,
    var week: Int = -1,
    var quarter: Int = 0,
    var halfYear: Int = -1,
    val shift: Int = 0,
    var slot: Int = 0,
    val startTime: Long = 0L,
    var endTime: Long = 0L,
    var version: Int = 0,
): Model() {

    /**
     * Both values can be read from outside but set only inside this companion.
     */
    companion object Defaults {
        var DEFAULT_ON = 1
            private set
        var DEFAULT_OFF = 2
            private set

    }

}
