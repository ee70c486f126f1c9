/*
 * Holds the app key, digest and t that the request classes extending it share and serialize under
 * those names, and computes t and digest from the app key and a secret.
 */
package jp.dormelix.ssbp.core.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jp.dormelix.ssbp.core.SSBPUtility;

public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 8495970546432679989L;

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("digest")
    private String digest;

    @SerializedName("t")
    private Integer t;

    public String getAppKey() {
        return appKey;
    }

    public String getDigest() {
        return digest;
    }

    public Integer getT() {
        // A missing t reads as 0 rather than null.
        return t != null ? t : 0;
    }

    public void makeDigest(String secret) {
        // t takes the value SSBPUtility.makeDigest returns for the current app key and the secret,
        // and the digest is read from SSBPUtility.getResult() right after it, so the app key must
        // be set first and these two calls must stay together in this order.
        setT(SSBPUtility.makeDigest(appKey,secret));
        setDigest(SSBPUtility.getResult());
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setT(Integer digestExpire) {
        this.t = digestExpire;
    }
}
