/*
 * Used through Kotlin's by delegation. Each read queries the key afresh and returns default while
 * it is unset. Each write goes through apply(), which is visible at once in memory and saved to
 * disk asynchronously.
 */
package jp.valnerio.logic.preference

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences の Long 値をプロパティとして読み書きする
 */
class LongPreference(private val pref: SharedPreferences, private val key: String, private val default: Long) :
    ReadWriteProperty<Any?, Long> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long = pref.getLong(key, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
        pref.edit().putLong(key, value).apply()
    }
}
