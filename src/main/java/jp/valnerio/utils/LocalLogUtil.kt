/*
 * Appends timestamped lines, with battery level and charging status, to a per-day log file in the
 * app's external documents directory. initialize sets the shared path that getFilename joins with
 * the current date. While enableLocalLog is false, write returns at once.
 */
package jp.valnerio.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.util.Log
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Locale

internal class LocalLogUtil {
    companion object {
        private const val TAG = "LocalLogUtil"
        /** true:出力する, false：出力しない */
        private val enableLocalLog = false

        /**
         * ローカルログの保存先ディレクトリ
         */
        var path = ""

        /**
         * バッテリー残量、充電状態 のテキストを返す

         */
        fun getBatteryInfoText(context: Context) : String {
            //バッテリー情報取得
            val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Passing a null receiver registers nothing and just returns the last sticky battery
            // broadcast, or null.
            val batteryStatus: Intent? = context.registerReceiver(null, iFilter)
            val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            val battery: Float? = batteryStatus?.let {
                val level: Int = it.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale: Int = it.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                // Level as a percentage of scale, e.g. level 45 with scale 50 gives 90.0.
                level * 100 / scale.toFloat()
            }

            // With no broadcast, both parts fall back to -1, giving "-1.0, -1".
            return "${battery ?: -1f}, $status"
        }

        /**
         * ローカルログを保存するファイル名のフルパスを返す (2022-02-01 のような形式の当日の日付)
         */
        internal fun getFilename(): String {
            // Only the date is in the name, so lines written on different days go to different
            // files.
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.JAPANESE)
            return path + "/" + format.format(System.currentTimeMillis()) + ".log"
        }

        /**
         * 初期化

         */
        fun initialize(context: Context) {
            Log.d(TAG, "LocalLogUtil.initialize")
            val external = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            if (external != null) {
                path = external.absolutePath
                Log.d(TAG, "path: [$path]")
            } else {
                Log.d(TAG, "external == null")
            }
        }

        /**
         * ローカルログを書き込む
         * 　書き込み時の例外はここで処理する。

         * @param text ログ内容
         */
        fun write(context: Context, text: String) {
            if (!enableLocalLog) {
                return
            }
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPANESE)
            try {
                // true opens the file in append mode, so earlier lines for the day are kept.
                val externalFile = FileWriter(getFilename(), true)
                val writer = PrintWriter(BufferedWriter(externalFile))
                writer.println(format.format(System.currentTimeMillis()) + ", " + getBatteryInfoText(context) + ", $text")
                // Closing flushes the buffered line to the file.
                writer.close()
            } catch (ee: Exception) {
                // Any failure, such as a missing directory, is only printed and not passed on.
                ee.printStackTrace()
            }
        }
    }
}
