package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

/**
 * One external id of the device (key and value), sent in the idList of a customer id request.
 */
public class SSBPCustomerId implements Serializable {
    private static final long serialVersionUID = 1658830937213387716L;

    private String key;
    private String value;

    /**
     * Both values are stored as given, null included.
     */
    public SSBPCustomerId(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
