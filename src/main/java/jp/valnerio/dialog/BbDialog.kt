/*
 * Shows a dialog that the user cannot cancel, built from its arguments bundle, where a DialogStyle
 * picks either a Yes/No dialog or a dialog with a single close button. Button clicks are passed to
 * the hosting activity, which onAttach requires to implement BbDialogListener. Callers create it
 * through newInstance with a bundle that holds the style, title and message keys.
 */
package jp.valnerio.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.valnerio.Define
import jp.valnerio.R
import jp.valnerio.enumurate.DialogStyle
import jp.valnerio.listener.BbDialogListener

class BbDialog: DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle): BbDialog {
            val dialog = BbDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Checking the listener type at attach time means the later casts of activity in the click
     * handlers do not fail for a host that attached normally.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is BbDialogListener) {
            throw UnsupportedOperationException("Please implement BbDialogInterface.")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bundle = arguments

        // The style is required: a missing bundle or key gives null, and the cast to the non-null
        // DialogStyle then throws.
        val style = bundle?.getSerializable(Define.KEY_DIALOG_STYLE) as DialogStyle

        // With the dialog not cancelable, back presses and outside taps do not dismiss it, so it
        // closes only through a button.
        isCancelable = false

        // There is no else branch, so the when must cover every DialogStyle value, and a new value
        // will not compile until it is handled here.
        return when (style) {
            DialogStyle.NORMAL -> { createNormalDialog() }
            DialogStyle.POPUP -> { createPopupDialog() }
        }
    }

    private fun createNormalDialog(): Dialog {
        val bundle = arguments
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(bundle?.getString(Define.KEY_DIALOG_TITLE))
        builder.setMessage(bundle?.getString(Define.KEY_DIALOG_MESSAGE))
        // Yes goes to the positive callback and No to the negative one; the fragment passes itself
        // so the host can tell which dialog fired.
        builder.setPositiveButton(getString(R.string.bb_yes)) { _, _ ->
            val listener = activity as BbDialogListener
            listener.onDialogPositiveButtonClicked(this)
        }
        builder.setNegativeButton(getString(R.string.bb_no)) { _, _ ->
            val listener = activity as BbDialogListener
            listener.onDialogNegativeButtonClicked(this)
        }
        return builder.create()
    }

    private fun createPopupDialog(): Dialog {
        val bundle = arguments
        val builder = AlertDialog.Builder(activity)

        val view = view

        builder.setTitle(bundle?.getString(Define.KEY_DIALOG_TITLE))
        builder.setMessage(bundle?.getString(Define.KEY_DIALOG_MESSAGE))
        builder.setView(view)
        // The popup has only a close button, which is reported through the same negative callback
        // as No in the normal dialog.
        builder.setNegativeButton(getString(R.string.bb_dialog_close)) { _, _ ->
            val listener = activity as BbDialogListener
            listener.onDialogNegativeButtonClicked(this)
        }
        return builder.create()
    }
}
