package jp.valnerio.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferencesの設定値のアクセス

 */
internal  class PrefUtil {
    companion object{
        /**
         * preferenceを返す

         * @param fileName ファイル名
         */
        @Suppress("DEPRECATION")
        private fun getPreference(context: Context, fileName: String): SharedPreferences {
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        }

        /**
         *
         * SharedPreferencesからInt型で取得

         * @param fileName ファイル名
         * @param key キー
         * @return
         */
        fun getInt(context: Context, @Suppress("SameParameterValue") fileName: String, key: String): Int {
            // A missing key reads as 0, which cannot be told apart from a stored 0.
            return getPreference(context, fileName).getInt(key, 0)
        }

        /**
         *
         * SharedPreferencesから文字列で取得

         * @param fileName ファイル名
         * @param key キー
         * @return
         */
        fun getString(context: Context, fileName: String, key: String): String {
            // A missing key or a null stored value both come back as an empty string.
            return getPreference(context, fileName).getString(key, "") ?: return ""
        }

        /**
         * SharedPreferencesにセット

         * @param fileName ファイル名
         * @param key キー
         * @param value セットする値
         */
        fun setInt(context: Context,  @Suppress("SameParameterValue") fileName: String, key: String, value:Int) {
            // apply writes asynchronously; the value is visible at once in memory but may not be
            // on disk yet.
            getPreference(context, fileName).edit().putInt(key, value).apply()
        }

        /**
         * SharedPreferencesにセット

         * @param fileName ファイル名
         * @param key キー
         * @param value セットする値
         */
        fun setString(context: Context, @Suppress("SameParameterValue") fileName: String, key: String, value:String) {
            getPreference(context, fileName).edit().putString(key, value).apply()
        }
    }
}
