/*
 * Models system parameters as a list of SSBPSysParam bound from the JSON key sysParams, plus the
 * base result fields. The getter lazily creates and keeps an empty list, and toString joins the
 * parameters with spaces.
 */
package jp.dormelix.ssbp.core.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import jp.dormelix.ssbp.core.model.SSBPSysParam;

public class SystemParamsResponse extends BaseResponse {

    private static final long serialVersionUID = -1180387736149597532L;

    @SerializedName("sysParams")
    private List<SSBPSysParam> sysParams;

    public SystemParamsResponse() {
    }

    public List<SSBPSysParam> getSysParams() {
        if (sysParams == null)
            sysParams = new ArrayList<SSBPSysParam>();
        return sysParams;
    }

    public void setSysParams(List<SSBPSysParam> params) {
        // Stores the given list as is, including null; a later getSysParams then replaces null
        // with a fresh empty list.
        this.sysParams = params;
    }

    @Override
    public String toString() {
        String parentString = super.toString();
        parentString += " sysParams:[";
        parentString += TextUtils.join(" ", this.sysParams);
        parentString += "]";
        return parentString;
    }
}
