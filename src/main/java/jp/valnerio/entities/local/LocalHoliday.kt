/*
 * Wraps one holiday date, kept as a plain string and empty by default.
 */
package jp.valnerio.entities.local

data class LocalHoliday(
    var date: String = ""
)
