/*
 * Reads the app's runtime permission state and turns it into numeric codes and a
 * LocationPermission level. Every permission check goes through checkPermission, which asks
 * ContextCompat whether the permission is granted. On Android 10 and above, background and fine
 * location are both needed for ALWAYS; below that, fine location alone counts as ALWAYS. The
 * advertising-ID code depends only on whether LibraryUtil.getAdId returns a non-empty string.
 */
package jp.valnerio.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import jp.valnerio.enumurate.LocationPermission

class PermissionUtil {
    companion object {
        private const val TAG = "PermissionUtil"

        /**
         * 位置情報権限を判定する。
         * 権限がある場合はtrue(0)、ない場合はfalse(-1)が返ってくる
         */
        private fun checkPermission(context: Context, permission: String): Boolean {
            LogUtil.d(TAG, "checkLocationPermission")

            // 権限がなければfalseを返す
            return if (ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED) {
                LogUtil.d(TAG, "権限なし($permission)")
                false
            } else {
                LogUtil.d(TAG, "権限あり($permission)")
                true
            }
        }

        /**
         * 広告ID利用許可の判断コードを返す
         * @param context
         * @return 2:権限無し, 3:権限あり
         */
        fun getAdidEnabledCode(context: Context): Int {
            // Any non-empty ID gives 3, an empty one gives 2.
            return if (LibraryUtil.getAdId(context).isNotEmpty()){
                3
            } else {
                2
            }
        }

        /**
         * 位置情報権限のレベルを返す。
         * 「アプリ使用中のみ」と「常に許可」の判断のために使用する。
         * 精度の高い制度が使用できるかどうかの判断ではない
         */
        fun getLocationPermission(context: Context) : LocationPermission {
            /** アプリ使用中のみの権限の判定 */
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                /** ACCESS_BACKGROUND_LOCATION：アプリ バックグラウンドでのみの権限   ACCESS_FINE_LOCATION：アプリ使用中のみの権限 */
                val backgroundAccess = checkPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                val fineAccess = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                // Background without fine still yields NOT, since fine access is required for both
                // non-NOT results.
                return if(backgroundAccess && fineAccess) {
                    LocationPermission.ALWAYS
                } else if(fineAccess) { /* backgroundAccess が false のパターンを明示的に書いておく */
                    LocationPermission.USING_APP
                } else {
                    LocationPermission.NOT
                }
            } else {
                // Below Android 10 there is no separate background location permission, so only
                // fine location is checked.
                val fineAccess = checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                /* この OS バージョンでは、trueの場合は「常に許可」の判定となる */
                return if(fineAccess) {
                    LocationPermission.ALWAYS
                } else {
                    LocationPermission.NOT
                }
            }
        }

        /**
         * 正確な位置情報許可の判断コードを返す
         * @param context
         * @return 0:正確な位置情報許可, 1:正確な位置情報拒否
         */
        fun getPreciseLocationCode(context: Context): Int {
            // Below Android 12 this returns 0 whether or not fine location is granted; from
            // Android 12 on, 1 means fine location is not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                return 1
            }
            return 0
        }
    }
}
