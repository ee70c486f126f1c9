/*
 * Colour strings and text sizes for the terms title, the agree and not-agree buttons, the content
 * and the scroll text; every field is nullable.
 */
package jp.valnerio.logic.ui

data class Terms(
    val titleBgColor :String?,
    val titleTextColor:String?,
    val titleTextSize:Int?,
    val agreeBgColor:String?,
    val agreeTextColor:String?,
    val notAgreeBgColor:String?,
    val notAgreeTextColor:String?,
    val buttonTextSize:Int?,
    val contentBgColor:String?,
    val contentTextColor:String?,
    val contentTextSize:Int?,
    val scrollTextColor:String?,
    val scrollTextBgColor:String?,
    val scrollTextSize:Int?
)
