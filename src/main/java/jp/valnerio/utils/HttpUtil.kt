/*
 * POSTs a parameter string with Basic authentication and gzip support, and parses a 200 response
 * body into a JSON object. Any other status, a timeout, a connection failure or any other
 * exception yields null, and the connection is always disconnected.
 */
package jp.valnerio.utils

import android.annotation.SuppressLint
import android.util.Base64
import android.util.Log
import java.io.PrintStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.zip.GZIPInputStream
import jp.valnerio.Define
import org.json.JSONObject

internal class HttpUtil {
    companion object{
        private val TAG: String = HttpUtil::class.java.simpleName
        /**
         * POST
          */
        @SuppressLint("DefaultLocale")
        internal fun postParameter(urlStr: String, param: String): JSONObject? {
            // Built before the try, so a malformed URL throws to the caller instead of returning
            // null.
            val url = URL(urlStr)
            val conn = url.openConnection() as HttpURLConnection
            return try {
                //Basic認証 ユーザ名とパスワードをBase64エンコードし、Authorizationヘッダーに付加
                val id = Define.ATBMS_SERVER_BASICAUTH_USER + ":" + Define.ATBMS_SERVER_BASICAUTH_PASS
                // NO_WRAP keeps the Base64 credentials on one header line.
                val authStr = Base64.encodeToString(id.toByteArray(), Base64.NO_WRAP)
                conn.setRequestProperty("Authorization", "Basic $authStr")

                conn.setRequestProperty("Accept-Encoding", "gzip")
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connect()

                val ps = PrintStream(conn.outputStream)
                ps.print(param)
                // Closing finishes the body before the response code is read.
                ps.close()

                val responseCode = conn.responseCode
                // Only exactly 200 succeeds; 201 or 204 also give null.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    LogUtil.d(TAG, "HttpUtil HTTP responseCode:$responseCode  url:$urlStr")
                    null
                } else {
                    // A missing header, or any value other than gzip in any letter case, means the
                    // body is read unchanged.
                    val enc = conn.getHeaderField("Content-Encoding")
                    LogUtil.d(TAG, "enc: $enc ($urlStr)")

                    val inputStream = conn.inputStream

                    //APIレスポンス　gzip圧縮されていたら解除する
                    val din =  if(enc != null && enc.lowercase() == "gzip"){
                        GZIPInputStream(conn.inputStream)
                    }else{
                        inputStream
                    }

                    // Reads the whole body as UTF-8 text.
                    val strJSON = din.bufferedReader().readText()

                    LogUtil.d(TAG, "strJSON:$strJSON")
                    // A body that is not a JSON object throws, and the catch below returns null.
                    JSONObject(strJSON)
                }
            }catch (e : SocketTimeoutException){
                LogUtil.w(TAG, "タイムアウト: $urlStr")
                null
            }catch (e : ConnectException){
                LogUtil.w(TAG, "接続できませんでした: $urlStr")
                null
            }catch (e: Exception) {
                Log.w(TAG, e.message.toString())
                null
            } finally {
                conn.disconnect()
            }
        }
    }
}
