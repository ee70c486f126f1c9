package app.trigger;

import java.io.Serializable;

/**
 * When a message shows: on the tracked event of this name.
 */
public class TriggerCondition implements Serializable {
    private final String messageId;
    private final String eventName;

    /**
     * Package-private; outside app.trigger, conditions come from TriggerConditionParser.parse.
     */
    TriggerCondition(String messageId, String eventName) {
        this.messageId = messageId;
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return messageId + ": on " + eventName;
    }
}
