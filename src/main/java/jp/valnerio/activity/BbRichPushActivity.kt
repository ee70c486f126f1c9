/*
 * Shows a rich push page in a WebView, loading the URL passed in the intent, and styles the close
 * button from the parsed UI model. onCreate parses the model, applies the button styling, sets up
 * the WebView and wires up the close and reload buttons. WebView callbacks replace the page with
 * an error page when the main frame fails to load, and use the shared isError flag to switch
 * between the close and reload buttons. Non-web links and links marked external_link=true are sent
 * to another activity. An SSL error handler is held until the user answers a dialog.
 */
package jp.valnerio.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import jp.valnerio.Define
import jp.valnerio.R
import jp.valnerio.dialog.BbDialog
import jp.valnerio.enumurate.DialogStyle
import jp.valnerio.listener.BbDialogListener
import jp.valnerio.logic.ui.UiModel
import jp.valnerio.logic.ui.UiUtil
import util001.framework.init.SharedStrings

class BbRichPushActivity : AppCompatActivity(), BbDialogListener {
    private val TAG = this::class.java.simpleName

    /**
     * Set by onReceivedSslError and used by the dialog button callbacks. Only the most recent
     * handler is kept.
     */
    private var sslErrorHandler: SslErrorHandler? = null

    /**
     * Becomes true after a main-frame load error. While true, onPageFinished does not restore the
     * close button when the error page itself finishes loading. The reload button clears it.
     */
    private var isError = false

    private var uiModel: UiModel? = null

    companion object {
        /**
         * The launcher stores the page URL under this key. Both the first load and every reload
         * read it.
         */
        enum class IntentKey(val key: String) {
            CONTENT_RICH_URL("key.bb.notification.richUrl"),
        }
    }

    private fun close() {
        finish()
    }

    /**
     * Returns -1 when the input is null, is not exactly six characters long, or is rejected by
     * Color.parseColor after SharedStrings.COLOR_PREFIX is prepended. For example, a
     * five-character value gives -1, and the caller then keeps the layout's default.
     */
    private fun getColorValue(hexColoreString: String?): Int {
        var colorValue = -1

        if (hexColoreString != null && hexColoreString.length == 6) {
            try {
                colorValue = Color.parseColor(SharedStrings.COLOR_PREFIX + hexColoreString)
            } catch (e: Exception) {
                //何もしない
            }
        }

        return colorValue
    }

    private fun layoutViews() {

        val closeBgColor = getColorValue(uiModel?.richPush?.closeBgColor)
        val closeTextColor = getColorValue(uiModel?.richPush?.closeTextColor)
        // A missing model or size falls back to 0, which leaves the layout's text size unchanged.
        // A value of 14 becomes 14.0f.
        val buttonTextSize = uiModel?.richPush?.buttonTextSize?:0

        val btnClose = findViewById<Button>(R.id.btn_close)

        if (closeBgColor != -1) btnClose.setBackgroundColor(closeBgColor)

        if (closeTextColor != -1) btnClose.setTextColor(closeTextColor)

        if (buttonTextSize > 0) {
            btnClose.textSize = (buttonTextSize * 1.0).toFloat()
        }

    }

    /**
     * リッチプッシュのコンテンツを表示するためのWebViewセットアップ
     */
    private fun setupWebView(wv: WebView, url: String?) {
        wv.settings.javaScriptEnabled = true
        wv.settings.allowFileAccess = false
        wv.settings.cacheMode = WebSettings.LOAD_DEFAULT
        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The buttons are switched only after a successful load. After an error, the
                // finished error page leaves reload shown and close hidden.
                if (isError.not()) {
                    findViewById<Button>(R.id.btn_close).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_reload).visibility = View.GONE
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                // Older callback for any load failure. It loads an error page from assets, named
                // by a string resource, then shows reload in place of close.
                view?.loadUrl("file:///android_asset/" + getString(R.string.bb_loaderror_html))
                isError = true
                findViewById<Button>(R.id.btn_close).visibility = Button.GONE
                findViewById<Button>(R.id.btn_reload).visibility = Button.VISIBLE
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Failures of subresources such as images are ignored, so a partly loaded page
                // stays on screen.
                if (!request.isForMainFrame) return
                view.loadUrl("file:///android_asset/" + getString(R.string.bb_loaderror_html))
                isError = true
                findViewById<Button>(R.id.btn_close).visibility = Button.GONE
                findViewById<Button>(R.id.btn_reload).visibility = Button.VISIBLE
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The load stays paused until the dialog's positive or negative button calls
                // proceed or cancel on the stored handler.
                sslErrorHandler = handler
                showSslErrorDialog()
            }

            @SuppressLint("QueryPermissionsNeeded")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val uri: Uri? = request?.url
                // Any scheme other than http or https, such as tel or mailto, is handed to another
                // activity. A null URI also takes this branch, because its scheme reads as null.
                if (uri?.scheme != "http" && uri?.scheme != "https") {
                    val externalIntent = Intent(SharedStrings.EXTERNAL_INTENT_ACTION, uri)
                    externalIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    externalIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    try {
                        startActivity(externalIntent)
                    } catch (e: ActivityNotFoundException) {
                        // When no activity can open the link, the click is consumed and this
                        // screen stays open.
                        return true
                    }
                    close()
                    return true
                } else {
                    // A web link with the query parameter external_link set to true opens outside
                    // the WebView and closes this screen. Any other web link returns false and
                    // loads in place.
                    if (uri.getQueryParameter("external_link") == "true") {
                        val externalIntent = Intent(SharedStrings.EXTERNAL_INTENT_ACTION, uri)
                        externalIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                        externalIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(externalIntent)
                        close()
                        return true
                    }
                }
                return false
            }

            @SuppressLint("QueryPermissionsNeeded")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Applies the same routing as the request overload. Older platform versions call
                // this string form instead.
                val uri: Uri = Uri.parse(url)
                if (uri?.scheme != "http" && uri?.scheme != "https") {//外部で開く
                    val externalIntent = Intent(SharedStrings.EXTERNAL_INTENT_ACTION, uri)
                    externalIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    externalIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(externalIntent)
                    close()
                    return true
                } else {
                    if (uri.getQueryParameter("external_link") == "true") {
                        val externalIntent = Intent(SharedStrings.EXTERNAL_INTENT_ACTION, uri)
                        externalIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                        externalIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(externalIntent)
                        close()
                        return true
                    }
                }

                return false
            }
        }
        wv.loadUrl(url!!)
    }

    /*
     * SSLエラー時の確認ダイアログ表示.
     */
    private fun showSslErrorDialog() {
        // The user's answer arrives through onDialogPositiveButtonClicked or
        // onDialogNegativeButtonClicked, which act on sslErrorHandler.
        val bundle = Bundle()
        bundle.putString(Define.KEY_DIALOG_MESSAGE, getString(R.string.bb_dialog_message_ssl_error))
        bundle.putSerializable(Define.KEY_DIALOG_STYLE, DialogStyle.NORMAL)
        val dialog: BbDialog = BbDialog.newInstance(bundle)
        dialog.show(supportFragmentManager, SharedStrings.SSL_DIALOG_TAG)
    }

    override fun onDialogPositiveButtonClicked(dialog: BbDialog) {
        sslErrorHandler?.proceed()
    }

    override fun onDialogNegativeButtonClicked(dialog: BbDialog) {
        sslErrorHandler?.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bb_rich_push)

        // The model must be parsed before layoutViews runs, because layoutViews reads it for
        // colours and text size.
        uiModel = UiUtil.parseJsonIfNeeds(applicationContext)
        layoutViews()

        setupWebView(
            findViewById(R.id.wb_bb_rich_push),
            intent.getStringExtra(IntentKey.CONTENT_RICH_URL.key)
        )

        findViewById<Button>(R.id.btn_close).setOnClickListener {
            close()
        }

        //リロードボタン
        findViewById<Button>(R.id.btn_reload).setOnClickListener {
            // isError is cleared first so that onPageFinished for the reloaded page can bring back
            // close and hide reload.
            isError = false
            val wv = findViewById<WebView>(R.id.wb_bb_rich_push)
            // Reloads the URL from the original extra rather than the current page, so pages
            // reached through links inside the WebView are not reloaded.
            wv.loadUrl(intent.getStringExtra(IntentKey.CONTENT_RICH_URL.key)!!)

        }
    }
}
