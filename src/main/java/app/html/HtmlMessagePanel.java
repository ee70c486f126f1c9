package app.html;

import app.message.MessagePanel;
import io.repro.android.m;

import org.json.JSONObject;

/**
 * The panel of an HTML message: the URL of its markup and, for Silver Egg messages, the recommendation
 * spec id and item count.
 */
public class HtmlMessagePanel extends MessagePanel implements HtmlUrlProvider {

    private final String url;
    private final String specId;
    private final String itemNum;

    public HtmlMessagePanel(JSONObject data, boolean isLoyn, String messageId) {
        super(data, isLoyn);
        // The null fallback makes a missing key come back as null, so the check below can see it;
        // specId and itemNum also stay null when absent.
        this.url = data.optString("url", null);
        this.specId = data.optString("spec_id", null);
        this.itemNum = data.optString("item_num", null);
        // A panel without a url is still built; the gap is only logged.
        if (url == null) {
            m.c("HtmlMessagePanel: the panel has no url. (ID: " + messageId + ")");
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    public String getSpecId() {
        return specId;
    }

    public String getItemNum() {
        return itemNum;
    }
}
