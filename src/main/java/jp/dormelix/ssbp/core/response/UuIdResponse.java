/*
 * Holds a list of UUID strings and a list version string alongside the base result fields. Both
 * getters return the fields as stored, so either one may be null. toString prints the version
 * first and then the UUIDs separated by spaces.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import java.util.ArrayList;

public class UuIdResponse extends BaseResponse {

    private static final long serialVersionUID = -5395366366752530642L;

    private ArrayList<String> uuids;
    private String uuidListVersion;

    public UuIdResponse() {
    }

    public ArrayList<String> getUuIdList() {
        // There is no empty-list substitution here, unlike most sibling responses, so callers must
        // handle null.
        return uuids;
    }

    public String getUuIdListVersion() {
        return uuidListVersion;
    }

    public void setUuIdList(ArrayList<String> uuidList) {
        this.uuids = uuidList;
    }

    public void setUuIdListVersion(String uuidListVersion) {
        this.uuidListVersion = uuidListVersion;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " uuidListVersion:" + uuidListVersion;
        parentString += " uuidList:[";
        parentString += TextUtils.join(" ", this.uuids);
        parentString += "]";
        return parentString;
    }
}
