package app.trigger;

import java.util.Map;

/**
 * A tracked event that triggered a message, with its properties.
 */
public class TriggerEvent {
    private final String name;
    private final Map<String, Object> properties;

    public TriggerEvent(String name, Map<String, Object> properties) {
        this.name = name;
        // The map is kept as given, so the caller's later changes show through getProperties.
        this.properties = properties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return name;
    }
}
