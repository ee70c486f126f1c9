package com.jalreza.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

/**
 * Opens a click-through: an intent with the given action on the URL, opened as the MIME type the
 * option names when there is one.
 */
public class Intent {
    /**
     * False when nothing was started: no activity, no url, or no app handles the intent. option is
     * a MIME type.
     */
    public static boolean send(Activity activity, String action, String url, String option, android.os.Bundle extras, int flags) {
        if (activity == null || url == null) {
            return false;
        }
        android.content.Intent intent = new android.content.Intent(action);
        if (option != null) {
            // setData clears the type and setType clears the data, so both are set in one call.
            intent.setDataAndType(Uri.parse(url), option);
        } else {
            intent.setData(Uri.parse(url));
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(e);
            return false;
        }
    }
}
