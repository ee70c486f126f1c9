package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

/**
 * Key/value pair: the texts and links of offers and ads as the server sends them, and the
 * beacon counters of the nearest-beacon check.
 */
public class SSBPStore implements Serializable {
    private static final long serialVersionUID = 3307315740266417812L;

    private String key;
    private String value;

    /**
     * No-arg constructor; key and value are filled afterwards through the setters.
     */
    public SSBPStore() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Unset fields print as "null".
        return "key:" + key + " value:" + value;
    }
}
