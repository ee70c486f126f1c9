/*
 * Holds the parsed markup API reply: a success flag and the rendered HTML nested under
 * results.message.
 */
package app.integration;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupResponse implements Serializable {

    public boolean success;

    public MarkupResults results = new MarkupResults();

    public static class MarkupResults implements Serializable {

        public MarkupBody message = new MarkupBody();

        public static class MarkupBody implements Serializable {

            public String renderedHtml;

            public boolean isBlank() {

                // Null, empty and whitespace-only HTML all count as blank.
                return (renderedHtml == null || renderedHtml.trim().length() == 0);
            }
        }

    }

    /**
     * success falls back to false when it is absent; a missing results, message or rendered_html
     * gives null HTML instead of an exception.
     */
    public static MarkupResponse fromJson(JSONObject obj) {
        MarkupResponse me = new MarkupResponse();
        me.success = obj.optBoolean("success", false);

        try {
            me.results.message.renderedHtml = (obj.getJSONObject("results")).getJSONObject("message").getString("rendered_html");
        } catch (JSONException e) {
            me.results.message.renderedHtml = null;
        }

        return me;
    }
}
