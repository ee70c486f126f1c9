/*
 * Base class for in-app message panels. It reads the text, image, button and service fields shared
 * by every kind from the panel JSON, and createPanel picks the subclass that adds the
 * kind-specific colors. The color getters here return 0 and are overridden by the subclasses that
 * store colors, each of which is filled through getColor. Load state starts at NOT_LOADED and is
 * the only mutable field; its getter and setter are synchronized so another thread can update it.
 * isSilverEgg and isLoyn classify the panel by service_name.
 */
package app.message;

import app.html.HtmlMessagePanel;

import io.repro.android.d_2;
import io.repro.android.m;
import io.repro.android.z;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePanel implements Serializable {

    public enum LoadState {
        NOT_LOADED, LOADED_OK, LOADED_FAILED
    }

    private static final Pattern EXTENSION_PATTERN = Pattern.compile("(\\.[^./]+$)");

    /**
     * Set from the isLoyn constructor argument, separately from what isLoyn() derives from
     * service_name.
     */
    protected final boolean remote;

    private LoadState loadState = LoadState.NOT_LOADED;

    private final String updatedAt;
    private final String header;
    private final String body;
    private final String imageUrl;
    private final String ctaPrimary;
    private final String ctaPrimaryUrl;
    private final String ctaPrimaryEvent;
    private final String ctaPrimaryButtonId;
    private final String ctaSecondary;
    private final String ctaSecondaryUrl;
    private final String ctaSecondaryEvent;
    private final String ctaSecondaryButtonId;
    private final String closeButtonId;
    private final String serviceName;

    protected MessagePanel(JSONObject data, boolean isLoyn) {
        // optString without a fallback returns "" for a missing key, so these text fields are
        // empty strings rather than null when absent.
        this.header = data.optString("header");
        this.body = data.optString("body");
        this.imageUrl = data.optString("image_url");
        this.ctaPrimary = data.optString("cta_primary");
        this.ctaPrimaryUrl = data.optString("cta_primary_url");
        this.ctaPrimaryEvent = data.optString("cta_primary_event");
        this.ctaPrimaryButtonId = data.optString("cta_primary_button_id", "");
        this.ctaSecondary = data.optString("cta_secondary");
        this.ctaSecondaryUrl = data.optString("cta_secondary_url");
        this.ctaSecondaryEvent = data.optString("cta_secondary_event");
        this.ctaSecondaryButtonId = data.optString("cta_secondary_button_id", "");
        this.closeButtonId = data.optString("close_button_id", "");
        this.serviceName = data.optString("service_name", "");
        this.updatedAt =  data.optString("updated_at", "");
        this.remote = isLoyn;
    }

    protected boolean isLoyn() {
        // An exact, case-sensitive match on service_name; the empty default matches neither
        // service.
        return "loyn".equals(serviceName);
    }

    public boolean isSilverEgg() {
        return "silver_egg_v2".equals(serviceName);
    }

    static int getColor(JSONObject data, String key, int defaultValue) {
        int colorValue;
        boolean parsed;
        try {
            // getString throws JSONException for a missing key, which sends the method to the
            // default color.
            String colorString = data.getString(key);
            if (colorString == null) {
                throw new JSONException("The color specifying string is null.");
            }
            // A NumberFormatException from z.d is handled below the same way as a missing key.
            colorValue = z.d(colorString);
            parsed = true;
        } catch (JSONException e) {
            d_2.a("Use default color for because color format of '" + key + "' key was something wrong." + e.getMessage());
            colorValue = 0xFFFFFFFF;
            parsed = false;

        } catch (NumberFormatException e) {
            m.e("Use default color for because color format of '" + key + "' key was something wrong. " + e.getMessage());
            colorValue = 0xFFFFFFFF;
            parsed = false;

        }
        // Any failure yields defaultValue; only a successful parse returns z.d's value.
        return parsed ? colorValue : defaultValue;
    }

    static MessagePanel createPanel(JSONObject data, InAppMessage.MessageKind kind, boolean isLoyn, String messageId) {
        // Each MessageKind has its own case; the default branch is reached only by a kind not
        // listed here.
        switch (kind) {
            case BANNER:
                return new BannerPanel(data, isLoyn);

            case OVERLAY:
                return new OverlayPanel(data, isLoyn);

            case DIALOG:
                return new DialogPanel(data, isLoyn);

            case DIALOG_IMAGE_ONLY:
                return new DialogImageOnlyPanel(data, isLoyn);

            case CONTROL_GROUP:
                return new ControlGroupPanel(data, isLoyn);

            case HTML:
                // HTML panels also receive the message id, which no other panel type takes.
                return new HtmlMessagePanel(data, isLoyn, messageId);

            default:
                throw new IllegalArgumentException("message: kind value should be in banner, overlay, dialog, dialog_image_only");
        }
    }

    public synchronized void setLoadState(LoadState loadState){
        this.loadState = loadState;
    }

    public String getBody() {
        return body;
    }

    public int getBodyTextColor() {
        // 0 is fully transparent (Color.TRANSPARENT); the base color getters return it for kinds
        // whose subclass does not override them.
        return 0;
    }

    public String getCtaPrimary() {
        return ctaPrimary;
    }

    public int getCtaPrimaryBgColor() {
        return 0;
    }

    public String getCtaPrimaryButtonId() {
        return ctaPrimaryButtonId;
    }

    public String getCtaPrimaryEvent() {
        return ctaPrimaryEvent;
    }

    public int getCtaPrimaryTextColor() {
        return 0;
    }

    public String getCtaPrimaryUrl() {
        return ctaPrimaryUrl;
    }

    public String getCtaSecondary() {
        return ctaSecondary;
    }

    public int getCtaSecondaryBgColor() {
        return 0;
    }

    public String getCtaSecondaryButtonId() {
        return ctaSecondaryButtonId;
    }

    public String getCtaSecondaryEvent() {
        return ctaSecondaryEvent;
    }

    public int getCtaSecondaryTextColor() {
        return 0;
    }

    public String getCtaSecondaryUrl() {
        return ctaSecondaryUrl;
    }

    public String getCloseButtonId() {
        return closeButtonId;
    }

    public int getDialogBgColor() {
        return 0;
    }

    public synchronized LoadState getLoadState() {
        return loadState;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getHeader() {
        return header;
    }

    public int getHeaderTextColor() {
        return 0;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Date getUpdatedDate() {
        // Creating the formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe, across threads.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        try {
            // The trailing Z is matched as literal text, so the time is read in the formatter's
            // default time zone; an empty updated_at, or one without milliseconds, fails to parse
            // and yields null.
            return dateFormat.parse(updatedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getWindowBgColor() {
        return 0;
    }

    public boolean hasImage(){
        // Because imageUrl defaults to "", the length check is what rejects a panel without
        // image_url.
        return getImageUrl() != null && getImageUrl().length() != 0;
    }
}
