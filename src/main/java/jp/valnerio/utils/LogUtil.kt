/*
 * Wraps android.util.Log so debug, info and warning messages are emitted only when isDebugMode is
 * true; with it false, as here, every call does nothing.
 */
package jp.valnerio.utils

import android.util.Log

/**
 * LogUtil(本番はそのまま出力しない)
 */
internal class LogUtil {
    companion object{
        /** true:開発用ビルド, false：本リリース用ビルド */
        private val isDebugMode = false
        @Suppress("SameParameterValue")
        /**
         * ログを出力（開発用ビルドのみ）
         */
        internal fun d(tag: String, text: String) {
            // The flag is set only in source; nothing changes it at run time.
            if (isDebugMode) {
                Log.d(tag, text)
            }
        }
        /**
         * ログを出力（開発用ビルドのみ）
         */
        internal fun i(tag: String, text: String) {
            if (isDebugMode) {
                Log.i(tag, text)
            }
        }

        /**
         * ログを出力（開発用ビルドのみ）
         */
        internal fun w(tag: String, text: String) {
            if (isDebugMode) {
                Log.w(tag, text)
            }
        }

    }
}
