// Stand-in for the khronos date library (not served by any registry): only Dates.today.
package khronos

import java.util.Date

object Dates {
    /** The current date and time. */
    val today: Date
        get() = Date()
}
