package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

/**
 * One debug log line of the beacon pipeline (function, step, detail and the beacon), sent in the
 * "log" list of an AddBeaconDebugLogsRequest.
 */
public class SSBPBeaconDebugLog implements Serializable {
    private static final long serialVersionUID = 4482925830718265120L;

    private String function;
    private String event;
    private String message;
    private String uuid;
    private String major;
    private String minor;
    private String timestamp;

    public SSBPBeaconDebugLog(String function, String event, String message, String uuid, String major, String minor) {
        this.function = function;
        this.event = event;
        this.message = message;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        // Stamped in UTC when the entry is built, not when it is sent.
        this.timestamp = jp.dormelix.ssbp.core.SSBPUtility.makeUTCDateTimeToString(new java.util.Date());
    }

    public String getFunction() {
        return function;
    }

    public String getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }
}
