/*
 * Holds a holiday's date string and name, and turns the string into a Date on request by parsing
 * it as yyyy-MM-dd.
 */
package holidays

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class Holiday(var date: String, var name: String) {
    private var dateObject: Date? = null
    val dateObj: Date?
        get() {
            var result = dateObject
            if (result == null) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                try {
                    // If the string does not fit yyyy-MM-dd, the ParseException is swallowed and
                    // result stays null, so dateObj returns null instead of throwing.
                    result = sdf.parse(date)
                } catch (e: ParseException) {
                }
            }
            return result
        }

}
