/*
 * Shows a terms-of-use page in a WebView loaded from a server URL that ends with an API key from
 * the intent, styles the title, buttons and balloon from a UiModel, and reports agreement or
 * refusal to the app through BbManager before finishing. onCreate parses the model, layoutViews
 * applies the styling and the initial disabled state, and setupWebView installs a client that
 * reveals the buttons and injects page styling once a page finishes. After a one-second delay the
 * client also attaches a scroll listener. On a load failure the client shows a local error page
 * and a reload button, and the shared isError flag stops that page from revealing the buttons. SSL
 * errors are parked in sslErrorHandler until a dialog button resolves them.
 */
package jp.valnerio.activity

import android.content.Context
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import jp.valnerio.Define
import jp.valnerio.R
import jp.valnerio.dao.BbSettingsDao
import jp.valnerio.dialog.BbDialog
import jp.valnerio.enumurate.DialogStyle
import jp.valnerio.enumurate.ResultStatusCode
import jp.valnerio.listener.BbDialogListener
import jp.valnerio.logic.ui.UiModel
import jp.valnerio.logic.ui.UiUtil
import jp.valnerio.manager.BbManager
import jp.valnerio.utils.LogUtil
import jp.valnerio.view.BbTermsBalloonView

import util001.framework.init.StringConstantsFour

class BbTermsActivity : AppCompatActivity(), BbDialogListener {

    private val TAG = BbTermsActivity::class.java.simpleName

    /**
     * Set by either onReceivedError overload and cleared only by the reload button; while true,
     * onPageFinished returns early, so loading the error asset page does not bring back the agree
     * buttons.
     */
    private var isError: Boolean = false
    /**
     * Holds the handler from onReceivedSslError until a dialog button is pressed; each new SSL
     * error overwrites it, so only the latest one is resolved.
     */
    private var sslErrorHandler: SslErrorHandler? = null
    /**
     * Every style lookup goes through ?., so a null model leaves all views at their layout
     * defaults.
     */
    private var uiModel: UiModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bb_terms)

        // Parsed before layoutViews because layoutViews reads it.
        uiModel = UiUtil.parseJsonIfNeeds(applicationContext)
        LogUtil.d(TAG, "${StringConstantsFour.UI_MODEL_LOG_PREFIX}$uiModel")

        layoutViews()

        //WebView設定
        val wvTerms : WebView = findViewById<View>(R.id.wb_bb_terms) as WebView
        // Server constant plus separator plus the API key extra; if the extra is missing, Kotlin
        // string concatenation appends the text "null".
        val url = Define.ATBMS_SERVER_REQUEST_TERMSOFUSE + StringConstantsFour.TERMS_URL_SEPARATOR + intent.getStringExtra(StringConstantsFour.EXTRA_API_KEY)
        setupWebView(wvTerms, url)

        //同意ボタン
        val btnAgree : Button = findViewById(R.id.btn_agree)
        btnAgree.setOnClickListener { agreed() }

        //不同意ボタン
        val btnNotAgree: Button = findViewById(R.id.btn_notAgree)
        btnNotAgree.setOnClickListener { notAgreed() }

        //ReloadButton
        findViewById<Button>(R.id.btn_reload).setOnClickListener {
            // Cleared before reloading so the next successful onPageFinished can show the buttons
            // again; a repeated failure sets it back.
            isError = false
            findViewById<WebView>(R.id.wb_bb_terms).loadUrl(Define.ATBMS_SERVER_REQUEST_TERMSOFUSE + StringConstantsFour.TERMS_URL_SEPARATOR + intent.getStringExtra(StringConstantsFour.EXTRA_API_KEY))
        }
    }

    // ---------------------------------------------------------------------- //

    private fun layoutViews(){

        // タイトル
        val titleBgColor = getColorValue(uiModel?.terms?.titleBgColor)
        val titleTextColor = getColorValue(uiModel?.terms?.titleTextColor)
        val titleTextSize = uiModel?.terms?.titleTextSize ?: -1
        LogUtil.d(TAG, "${StringConstantsFour.TITLE_STYLE_LOG_PREFIX}$titleBgColor${StringConstantsFour.TITLE_STYLE_LOG_TEXT_COLOR}$titleTextColor${StringConstantsFour.TITLE_STYLE_LOG_TEXT_SIZE}$titleTextSize")
        // The title TextView replaces the action bar only when at least one title style is usable;
        // -1 is the "no size" marker.
        if (titleBgColor != null || titleTextColor != null || titleTextSize != -1) {
            supportActionBar?.hide()
            val titleTextView = findViewById<TextView>(R.id.tv_bb_terms_title)
            titleTextView.visibility = View.VISIBLE
            titleBgColor?.let { titleTextView.setBackgroundColor(it) }
            titleTextColor?.let { titleTextView.setTextColor(it) }
            // The Int size becomes a Float; the textSize property sets the size in sp.
            if (titleTextSize != -1) titleTextView.textSize = titleTextSize * 1.0f
        }

        //ボタン
        val btnBgColor = getColorValue(uiModel?.terms?.agreeBgColor)
        val btnTextColor = getColorValue(uiModel?.terms?.agreeTextColor)
        val btnRejectBgColor = getColorValue(uiModel?.terms?.notAgreeBgColor)
        val btnRejectTextColor = getColorValue(uiModel?.terms?.notAgreeTextColor)

        val buttonTextSize = uiModel?.terms?.buttonTextSize ?: -1

        val btnAgree = findViewById<Button>(R.id.btn_agree)
        val btnNotAgree = findViewById<Button>(R.id.btn_notAgree)
        btnBgColor?.let { btnAgree.setBackgroundColor(it) }
        btnTextColor?.let { btnAgree.setTextColor(it) }
        btnRejectBgColor?.let { btnNotAgree.setBackgroundColor(it) }
        btnRejectTextColor?.let { btnNotAgree.setTextColor(it) }
        if (buttonTextSize != -1) {
            btnAgree.textSize = buttonTextSize * 1.0f
            btnNotAgree.textSize = buttonTextSize * 1.0f
        }
        // The not-agree button is hidden unless the extra is true; onPageFinished applies the same
        // rule again.
        if (!intent.getBooleanExtra(StringConstantsFour.EXTRA_NOT_AGREE_BUTTON_VISIBLE, false)) {
            btnNotAgree.visibility = View.GONE
        }

        //吹き出し
        val baloonView = findViewById<BbTermsBalloonView>(R.id.baloon_view)
        // Keeps the balloon's own text when the extra is absent.
        intent.getStringExtra(StringConstantsFour.EXTRA_SCROLL_MESSAGE)?.let {
            baloonView.textView.text = it
        }

        val baloonBgColor = getColorValue(uiModel?.terms?.scrollTextBgColor)
        val baloonTextColor = getColorValue(uiModel?.terms?.scrollTextColor)
        val baloonTextSize = uiModel?.terms?.scrollTextSize ?: -1

        baloonBgColor?.let { baloonView.bgColor = baloonBgColor }
        baloonTextColor?.let { baloonView.textView.setTextColor(it) }
        if (baloonTextSize != -1) baloonView.textView.textSize = baloonTextSize * 1.0f

        //Scrollが必要か
        if (intent.getBooleanExtra(StringConstantsFour.EXTRA_NEED_SCROLL_TO_AGREE, false)) {
            //ボタンを非活性に
            btnAgree.isEnabled = false
            // Dimmed and disabled; only enableBtnAgreeIfReachedBottom turns them back on.
            btnAgree.alpha = 0.6f
            //ボタンを非活性に
            btnNotAgree.isEnabled = false
            btnNotAgree.alpha = 0.6f
        }
    }

    /**
     * Accepts only exactly six characters, parsed after COLOR_PREFIX is prepended; "12345" returns
     * null without parsing, and a parse exception also gives null, meaning keep the default.
     */
    private fun getColorValue(str: String?): Int? {
        return if (str != null && str.length == 6) {
            try {
                Color.parseColor(StringConstantsFour.COLOR_PREFIX + str)
            }catch (e: Exception){
                null
            }
        } else {
            null
        }
    }

    /**
     * Stores the agreement time locally, then notifies the app, then closes the screen.
     */
    private fun agreed() {

        //Local
        BbSettingsDao.getInstance().setBbSettings(null, null, System.currentTimeMillis())

        val bb = BbManager.getInstance(applicationContext)

        //アプリに同意を通知
        bb.sendNotificationToApp(ResultStatusCode.BB_TERMS_AGREED, "")

        finish()
    }

    private fun notAgreed() {

        //アプリに不同意を通知
        BbManager.getInstance(applicationContext).sendNotificationToApp(ResultStatusCode.BB_TERMS_NOTAGREED, "")

        finish()
    }

    private fun setupWebView(wv: WebView, url: String) {
        wv.settings.javaScriptEnabled = true
        wv.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // for Alert
        wv.webChromeClient = WebChromeClient()

        wv.webViewClient = object : WebViewClient() {

            // Returning false lets this WebView load every navigated link itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The error asset page also fires onPageFinished; this check keeps the buttons
                // hidden for it.
                if (isError) {
                    return
                }

                findViewById<Button>(R.id.btn_agree).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_notAgree).visibility = if (intent.getBooleanExtra(StringConstantsFour.EXTRA_NOT_AGREE_BUTTON_VISIBLE, false)) View.VISIBLE else View.GONE

                findViewById<Button>(R.id.btn_reload).visibility = View.GONE

                // color
                // 背景色
                val contentBgColor = uiModel?.terms?.contentBgColor.let {
                    // Plain .let, not ?.let, so the block also runs for null and falls back to a
                    // fixed hex code when the value is missing or invalid.
                    if (it != null && isValidColorCode(it)) {
                        it
                    } else {
                        "ffffff"
                    }
                }

                // テキスト色
                val contentTextColor = uiModel?.terms?.contentTextColor.let {
                    if (it != null && isValidColorCode(it)) {
                        it
                    } else {
                        "000000"
                    }
                }
                // Defaults to 12 when the model gives no size.
                val contentTextSize = uiModel?.terms?.contentTextSize ?: 12

                // Builds a script that sets body colour, background and font size, adding "#" to
                // colours and "pt" to the size; text "333333" with size 14 gives color "#333333"
                // and fontSize "14pt".
                val code: String = "javascript:document.body.style.color = \"#" + contentTextColor + "\"; " +
                        "document.body.style.backgroundColor = \"#" + contentBgColor + "\"; " +
                        "document.body.style.fontSize = \"" + contentTextSize + "pt\";"
                view?.evaluateJavascript(code, null)
                // The balloon appears only in scroll-to-agree mode.
                if (intent.getBooleanExtra(StringConstantsFour.EXTRA_NEED_SCROLL_TO_AGREE, false)) {
                    findViewById<BbTermsBalloonView>(R.id.baloon_view).visibility = View.VISIBLE
                }
                // The no-argument Handler uses the current thread's looper, so the delayed work
                // runs on the UI thread.
                val handler = Handler()
                // After one second, attaches the scroll listener and runs both checks once, so a
                // page that needs no scrolling still enables the buttons.
                handler.postDelayed(object : Runnable {

                    override fun run() {
                        (view as ScrollWebView).listenr = object : ScrollWebView.ScrollWebViewListener{
                            override fun onScrollChange() {
                                enableBtnAgreeIfReachedBottom()
                                hideBaloonViewIfScrolled10Percent()
                            }
                        }
                        enableBtnAgreeIfReachedBottom()
                        hideBaloonViewIfScrolled10Percent()
                    }
                },1000)
            }

            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
                // Answers any basic-auth challenge with fixed credentials from Define, whatever
                // the host or realm.
                handler?.proceed(Define.ATBMS_SERVER_BASICAUTH_USER, Define.ATBMS_SERVER_BASICAUTH_PASS)
            }

            // Older callback: swaps in the error HTML asset named by a string resource, sets
            // isError, hides both answer buttons and shows reload.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                view?.loadUrl("file:///android_asset/${getString(R.string.bb_loaderror_html)}")
                isError = true
                findViewById<Button>(R.id.btn_agree).visibility = View.GONE
                findViewById<Button>(R.id.btn_notAgree).visibility = View.GONE

                findViewById<Button>(R.id.btn_reload).visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
                // Failures of sub-resources are ignored; only a main-frame failure, or one with no
                // request, switches to the error page.
                if (request != null && !request.isForMainFrame) {
                    return
                }
                view.loadUrl("file:///android_asset/${getString(R.string.bb_loaderror_html)}")
                isError = true
                findViewById<Button>(R.id.btn_agree).visibility = View.GONE
                findViewById<Button>(R.id.btn_notAgree).visibility = View.GONE

                findViewById<Button>(R.id.btn_reload).visibility = View.VISIBLE
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // The load stays paused until proceed or cancel is called from the dialog
                // callbacks below.
                sslErrorHandler = handler
                showSslErrorDialog()
            }
        }

        wv.loadUrl(url)
    }

    private fun isValidColorCode(s: String?): Boolean {
        // Same six-character rule as getColorValue, returning only whether parsing succeeds.
        if (s == null || s.length != 6) {
            return false
        }
        return try {
            Color.parseColor(StringConstantsFour.COLOR_PREFIX + s)
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun showSslErrorDialog() {
        val bundle = Bundle()
        // Message and style go to the dialog as its argument bundle.
        bundle.putString(Define.KEY_DIALOG_MESSAGE, getString(R.string.bb_dialog_message_ssl_error))
        bundle.putSerializable(Define.KEY_DIALOG_STYLE, DialogStyle.NORMAL)
        val dialog = BbDialog.newInstance(bundle)
        dialog.show(supportFragmentManager, StringConstantsFour.SSL_ERROR_DIALOG_TAG)
    }

    override fun onDialogNegativeButtonClicked(dialog: BbDialog) {
        // Abandons the paused load; with no SSL error pending the handler is null and nothing
        // happens.
        sslErrorHandler?.cancel()
    }

    override fun onDialogPositiveButtonClicked(dialog: BbDialog) {
        // Continues the paused load despite the SSL error.
        sslErrorHandler?.proceed()
    }

    /**
     * Enables both buttons only in scroll-to-agree mode once the bottom is reached; otherwise it
     * does nothing and never disables them.
     */
    fun enableBtnAgreeIfReachedBottom() {
        val reachedBottom = findViewById<ScrollWebView>(R.id.wb_bb_terms).isScrollReachedBottom()
        if (reachedBottom && intent.getBooleanExtra(StringConstantsFour.EXTRA_NEED_SCROLL_TO_AGREE, false)) {
            val btnAgree = findViewById<Button>(R.id.btn_agree)
            btnAgree.isEnabled = true
            btnAgree.alpha = 1f
            val btnNotAgree = findViewById<Button>(R.id.btn_notAgree)
            btnNotAgree.isEnabled = true
            btnNotAgree.alpha = 1f
        }
    }

    fun hideBaloonViewIfScrolled10Percent() {
        // Reaching the bottom also counts, which covers pages too short to scroll, where the 10%
        // ratio is 0/0, NaN and therefore false.
        val isScrolled10Percent = findViewById<ScrollWebView>(R.id.wb_bb_terms).isScrollReachedBottom() || findViewById<ScrollWebView>(R.id.wb_bb_terms).isScrolled10Percent()
        if (isScrolled10Percent) findViewById<BbTermsBalloonView>(R.id.baloon_view).hide()
    }

    /**
     * context!! throws if the view is constructed with a null context.
     */
    class ScrollWebView(context: Context?, attrs: AttributeSet?) : WebView(context!!, attrs) {
        private val TAG: String = ScrollWebView::class.java.simpleName

        var listenr : ScrollWebViewListener? = null

        override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
            super.onScrollChanged(l, t, oldl, oldt)
            if (isScrollReachedBottom()) {
                LogUtil.d(TAG, "ScrollToBottom")
            }
            // The listener is told of every scroll change, after the bottom check logs.
            listenr?.onScrollChange()
        }

        fun isScrollReachedBottom(): Boolean {
            // At the bottom when offset is at least range minus height; with range 3000 and height
            // 1000, any offset of 2000 or more.
            return computeVerticalScrollRange() - measuredHeight <= computeVerticalScrollOffset()
        }

        fun isScrolled10Percent(): Boolean {
            val offset = computeVerticalScrollOffset()
            val range = computeVerticalScrollRange() - measuredHeight
            // With range 3000 and height 1000 the scrollable distance is 2000; offset 250 gives
            // 0.125, which is true, and offset 200 gives exactly 0.10, which is false.
            return offset * 1.0f / range > 0.10f
        }

        interface ScrollWebViewListener{
            fun onScrollChange()
        }
    }

    companion object {
        const val KEY_NOT_AGREE_BTN_ENABLE = "key.bb.AgreeBtnEnable"
        const val KEY_SCROLL_MESSAGE = "key.bb.ScrollMessage"
        const val KEY_NEED_SCROLL_TO_AGREE = "key.bb.NeedScrollToAgree"
        const val KEY_API_KEY = "key.bb.apiKey"
    }
}
