/*
 * Panel carrying only MessagePanel's fields, with no colors of its own.
 */
package app.message;

import org.json.JSONObject;

public class ControlGroupPanel extends MessagePanel {

    public ControlGroupPanel(JSONObject data, boolean isLoyn) {
        super(data, isLoyn);
    }

}
