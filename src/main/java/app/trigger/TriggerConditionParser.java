package app.trigger;

import org.json.JSONException;
import org.json.JSONObject;

public class TriggerConditionParser {

    /**
     * Reads a message's "trigger" object; it must name its "event".
     */
    public static TriggerCondition parse(String messageId, JSONObject trigger) throws JSONException {
        // A trigger without an "event" key throws JSONException; no default name is used.
        return new TriggerCondition(messageId, trigger.getString("event"));
    }
}
