/*
 * Shows a dialog that cannot be cancelled, with a message that depends on whether the ad is a
 * reward ad. It forwards the positive and negative button taps to a listener given at creation,
 * and the dialog closes itself whenever the fragment pauses.
 */
package com.jalreza.vast_player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.jalreza.develop.adstirwebviewsdk.R;

public class SkipDialogFragment extends DialogFragment {

    public SkipDialogFragment() {}

    /**
     * Both fields are set only by newInstance and are not stored in the arguments bundle, so a
     * fragment rebuilt through the empty constructor has both null. In that case the interstitial
     * message is shown and button taps do nothing.
     */
    private AdstirVastAd.AdType adType;
    private SkipDialogFragmentListener listener = null;

    public static SkipDialogFragment newInstance(AdstirVastAd.AdType adType, SkipDialogFragmentListener listener) {
        SkipDialogFragment fragment = new SkipDialogFragment();
        fragment.listener = listener;
        fragment.adType = adType;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, the back key and taps outside the dialog do not close it, so the
        // user must pick one of the two buttons.
        setCancelable(false);

        String message;
        // Any type other than REWARD, including null, gets the interstitial text.
        if (adType == AdstirVastAd.AdType.REWARD) {
            message = getString(R.string.skip_dialog_reward_message);
        } else {
            message = getString(R.string.skip_dialog_interstitial_message);
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.skip_dialog_positive_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClickPositiveButton();
                        }
                    }
                })
                .setNegativeButton(R.string.skip_dialog_negative_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClickNegativeButton();
                        }
                    }
                })
                .create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing on pause means neither listener method is called when the host leaves the
        // foreground while the dialog is open.
        dismiss();
    }

    public interface SkipDialogFragmentListener {
        void onClickPositiveButton();
        void onClickNegativeButton();
    }
}
