/*
 * Callbacks for a BbDialog's decide and cancel buttons, each receiving the dialog that was
 * clicked.
 */
package jp.valnerio.listener

import jp.valnerio.dialog.BbDialog

interface BbDialogListener {

    /**
     * ダイアログの「決定」ボタンが押下された際の処理です。
     */
    fun onDialogPositiveButtonClicked(dialog: BbDialog)

    /**
     * ダイアログの「キャンセル」ボタンが押下された際の処理です。
     */
    fun onDialogNegativeButtonClicked(dialog: BbDialog)
}
