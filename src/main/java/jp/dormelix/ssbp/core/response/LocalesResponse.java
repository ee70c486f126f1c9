/*
 * Models a list of SSBPLocale read from the JSON key locales, plus the base result fields. The
 * getter substitutes an empty list and keeps it, and toString appends the locales separated by
 * spaces.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPLocale;

public class LocalesResponse extends BaseResponse {

    private static final long serialVersionUID = -123913951156719768L;

    @SerializedName("locales")
    private List<SSBPLocale> locales;

    public LocalesResponse() {
    }

    public List<SSBPLocale> getLocales() {
        // The new list is stored in the field, so after this read the field is no longer null.
        if (locales == null)
            locales = new ArrayList<SSBPLocale>();
        return locales;
    }

    public void setLocales(List<SSBPLocale> locales) {
        this.locales = locales;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " locales:[";
        parentString += TextUtils.join(" ", this.locales);
        parentString += "]";
        return parentString;
    }
}
