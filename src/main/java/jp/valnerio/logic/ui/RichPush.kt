/*
 * Colour strings and a text size for the rich push close button; any may be null.
 */
package jp.valnerio.logic.ui

data class RichPush (
    val closeBgColor: String?,
    val closeTextColor:String?,
    val buttonTextSize:Int?
)
