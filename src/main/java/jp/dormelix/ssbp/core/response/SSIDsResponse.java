/*
 * Carries a list of SSID strings from the JSON key ssidList along with the base result fields. The
 * getter returns the field as stored, so it is null when the key is absent or nothing was set.
 * toString joins the entries with StringConstantsTen.LIST_SEPARATOR.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import util001.framework.init.StringConstantsTen;

public class SSIDsResponse extends BaseResponse {

    private static final long serialVersionUID = -5395366366752530642L;

    @SerializedName("ssidList")
    private ArrayList<String> ssidList;

    public SSIDsResponse() {
    }

    public ArrayList<String> getSsidList() {
        return ssidList;
    }

    public void setSsidList(ArrayList<String> ssidList) {
        this.ssidList = ssidList;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " ssidList:[";
        parentString += TextUtils.join(StringConstantsTen.LIST_SEPARATOR, this.ssidList);
        parentString += "]";
        return parentString;
    }
}
