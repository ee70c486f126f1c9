package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

/**
 * Ad tag template of an ads response: the head and body put into the ad HTML.
 */
public class SSBPAdTag implements Serializable {
    private static final long serialVersionUID = 5120964517207721934L;

    /**
     * No setter or constructor sets these, so they stay null unless filled reflectively.
     */
    private String head;
    private String body;

    public String getHead() {
        return head;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "head:" + head + " body:" + body;
    }
}
