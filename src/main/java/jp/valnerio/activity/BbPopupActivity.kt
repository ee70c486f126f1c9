/*
 * Shows a BbDialog on top of this activity, built from the launching intent's extras with the
 * style forced to popup, and handles that dialog's buttons. The activity sets no layout of its
 * own. It finishes at once when the intent has no extras, and finishes when the negative button is
 * pressed.
 */
package jp.valnerio.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.valnerio.dialog.BbDialog
import jp.valnerio.enumurate.DialogStyle
import jp.valnerio.listener.BbDialogListener
import util001.framework.init.StringConstantsFour

class BbPopupActivity : AppCompatActivity(), BbDialogListener {
    companion object {
        /**
         * These are the extra keys callers put on the intent. Whatever value arrives under
         * DIALOG_STYLE is replaced with POPUP before the dialog is built.
         */
        enum class IntentKey(val key: String) {
            DIALOG_TITLE("key.bb.dialog.title"),
            DIALOG_MESSAGE("key.bb.dialog.message"),
            DIALOG_STYLE("key.bb.dialog.style")
        }
    }

    private fun showDialog(intent: Intent) {
        val bundle = intent.extras
        if (bundle == null) {
            finish()
            return
        }

        //ダイアログのスタイルをポップアップ型に上書き
        bundle.putSerializable(IntentKey.DIALOG_STYLE.key, DialogStyle.POPUP)
        //ダイアログを生成して表示
        BbDialog.newInstance(bundle).show(supportFragmentManager, StringConstantsFour.DIALOG_TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        showDialog(intent)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Takes no action, so the activity stays open after a positive click.
     */
    override fun onDialogPositiveButtonClicked(dialog: BbDialog) {
    }

    override fun onDialogNegativeButtonClicked(dialog: BbDialog) {
        //ダイアログを閉じる
        dialog.dismiss()
        //Activityを終了
        finish()
    }
}
