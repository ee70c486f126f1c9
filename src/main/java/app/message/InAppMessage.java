/*
 * Builds an in-app message from server JSON: a required id, variant group, kind and trigger, plus
 * at most one panel that MessagePanel.createPanel builds for the given kind. Queries about load
 * state, images, the HTML URL and update time are answered by the panel; when there is no panel
 * they return false or null. The listener that holds the triggering event is attached later
 * through setListener.
 */
package app.message;

import app.html.HtmlUrlProvider;
import app.trigger.TriggerCondition;
import app.trigger.TriggerConditionParser;
import app.trigger.TriggerEvent;

import io.repro.android.m;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage implements Serializable {

    public enum MessageKind {
        BANNER, OVERLAY, DIALOG, DIALOG_IMAGE_ONLY, CONTROL_GROUP, HTML
    }

    private final String id;
    private final String variantGroupId;
    private final MessageKind kind;
    private final TriggerCondition trigger;
    private final MessagePanel panel;
    private final String contentHash;
    /**
     * Transient, so metadata and listener are dropped by Java serialization and come back null
     * after deserialization.
     */
    private final transient JSONObject metadata;

    private transient TriggerEvent listener;

    public InAppMessage(JSONObject data, boolean isLoyn) throws JSONException {
        id = data.getString("id");
        variantGroupId = data.getString("variant_group_id");
        // Matching is case-insensitive, so "dialog_image_only" maps to DIALOG_IMAGE_ONLY; an
        // unknown kind makes valueOf throw IllegalArgumentException, which is not a JSONException.
        kind = InAppMessage.MessageKind.valueOf(data.getString("kind").toUpperCase(Locale.ROOT));
        trigger = TriggerConditionParser.parse(id, data.getJSONObject("trigger"));
        // Only the first element of panels is used; a missing or empty array leaves panel null.
        JSONArray panels = data.optJSONArray("panels");
        if (panels != null && panels.length() != 0) {
            panel = MessagePanel.createPanel(panels.getJSONObject(0), kind, isLoyn, id);
        } else {
            panel = null;
        }
        metadata = data.optJSONObject("metadata");
        // A missing hash becomes the empty string, not null.
        contentHash = data.optString("campaign_content_hash");
    }

    public String getHtmlPanelUrl() {
        String warningMessage = "";
        if (hasNoPanel()) {
            warningMessage = "InAppMessage: this in app message has no panels.";
            m.e(warningMessage);
        } else if (!isHtml() || !(getPanel() instanceof HtmlUrlProvider)) {
            warningMessage = "InAppMessage: this in app message is not HTML Message.";
            m.e(warningMessage);
        } else {
            return ((HtmlUrlProvider) getPanel()).getUrl();
        }
        return null;
    }

    public boolean isSameVariantGroup(final InAppMessage otherMessage) {
        if (otherMessage == null) {
            return false;
        }

        // Compares the group ids by value; a null argument is never the same group.
        return this.getVariantGroupId().equals(otherMessage.getVariantGroupId());
    }

    public String getContentHash() {
        return contentHash;
    }

    public void setListener(TriggerEvent listener) {
        this.listener = listener;
    }

    public TriggerEvent getListener() {
        return listener;
    }

    public String getVariantGroupId() {
        return variantGroupId;
    }

    public String getId() {
        return id;
    }

    public MessageKind getKind() {
        return kind;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public MessagePanel getPanel() {
        return panel;
    }

    public TriggerCondition getTrigger() {
        return trigger;
    }

    public String getUpdatedAt() {
        if (getPanel() == null) {
            return null;
        }
        return getPanel().getUpdatedAt();
    }

    public Date getUpdatedDate() {
        if (getPanel() == null) {
            return null;
        }
        return getPanel().getUpdatedDate();
    }

    public boolean isLoadFailed() {
        // A message without a panel counts as neither loaded nor failed.
        return panel != null && panel.getLoadState() == MessagePanel.LoadState.LOADED_FAILED;
    }

    public boolean isLoaded() {
        return panel != null && panel.getLoadState() == MessagePanel.LoadState.LOADED_OK;
    }

    public boolean hasImageUrl() {
        return (panel != null && panel.getImageUrl() != null && panel.getImageUrl().length() > 0);
    }

    public boolean hasNoPanel() {
        return getPanel() == null;
    }

    public boolean isHtml() {
        return MessageKind.HTML == getKind();
    }

}
