/*
 * Each read queries the key afresh. When the key is unset, or the platform call yields null, the
 * elvis operator still returns default. Writes go through apply() asynchronously.
 */
package jp.valnerio.logic.preference

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences の文字列値をプロパティとして読み書きする
 */
class StringPreference(private val pref: SharedPreferences, private val key: String, private val default: String) :
    ReadWriteProperty<Any?, String> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): String = pref.getString(key, default) ?: default

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        pref.edit().putString(key, value).apply()
    }
}
