/*
 * Base for the response classes here. It carries a result code and message bound to the JSON keys
 * resultCode and resultMess, and is Serializable so subclasses inherit that.
 */
package jp.dormelix.ssbp.core.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 4727222810508971005L;

    @SerializedName("resultCode")
    private Integer resultCode;
    @SerializedName("resultMess")
    private String resultMess;

    public Integer getResultCode() {
        // A missing code is reported as -1, so callers always get a number; a body without
        // resultCode yields -1.
        if (resultCode == null)
            return -1;
        return resultCode;
    }

    public String getResultMess() {
        return resultMess;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMess(String resultMess) {
        this.resultMess = resultMess;
    }

}
