/*
 * Holds process-wide recommendation settings in static fields and turns an in-app message into a
 * recommendation request. Callers set the domain, merchant id, cookie and product key through the
 * static setters. validateParams then checks that the message carries an HtmlMessagePanel with a
 * spec id and a positive item count. buildRecommendUrl reads the domain and merchant id from the
 * statics, but takes the cookie and product key from a SilverEggContext. findProdId pulls the
 * product id from the properties of the event attached to the message, and the remaining helpers
 * test whether a panel or a JSON extra belongs to this integration.
 */
package app.integration;

import android.net.Uri;

import app.html.HtmlMessagePanel;
import app.message.InAppMessage;

import io.repro.android.d_2;
import io.repro.android.m;

import java.util.Map;

import org.json.JSONObject;

public class SilverEggIntegration {

    /**
     * Static, so one value serves the whole process; buildRecommendUrl and validateParams read
     * domain and merchantId from here.
     */
    private static String domain;
    private static String merchantId;
    private static String cookie;
    private static String prodKey;

    /*
     * Cookie
     */
    public static String getCookie() {
        // An empty string is reported as null, so a cookie of "" set through setCookie reads back
        // as unset.
        if (cookie == null || cookie.isEmpty()) {
            return null;
        }
        return cookie;
    }

    public static void setCookie(String cookie) {
        // Null is rejected and the previous value is kept, but the empty string is accepted.
        if (cookie == null) {
            m.f("SilverEggIntegration: Cookie cannot be set to null.");
            return;
        }
        SilverEggIntegration.cookie = cookie;
    }

    public static void setDomain(String domain) {
        SilverEggIntegration.domain = domain;
    }

    public static void setMerchantId(String merchantId) {
        SilverEggIntegration.merchantId = merchantId;
    }

    /*
     * ProdKey
     */
    public static String getProdKey() {
        return prodKey;
    }

    public static void setProdKey(String prodKey) {
        if (prodKey == null) {
            m.f("SilverEggIntegration: ProdKey cannot be set to null.");
            return;
        }
        SilverEggIntegration.prodKey = prodKey;
    }

    /*
     * Utilities
     */
    public static String buildRecommendUrl(
            InAppMessage message,
            SilverEggIntegration.SilverEggContext context
    ) {
        if (message.getPanel() == null) {
            m.c("The given panel is null");
            return null;
        }
        if (!(message.getPanel() instanceof HtmlMessagePanel)) {
            d_2.a("The given panel is not the type of HtmlMessagePanel.");
            return null;
        }
        HtmlMessagePanel panel = (HtmlMessagePanel) message.getPanel();

        // Example: with merchant "m1", cookie "c1", spec "s1", item num "3" and prod id "p9", the
        // result is https, the domain, then
        // /pycre5/json/recommend?merch=m1&cookie=c1&spec=s1&num=3&prod=p9; Uri.Builder
        // percent-encodes each query value.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority(domain);
        builder.path("/pycre5/json/recommend");
        // None of these values is checked here; validateParams is where domain, merchant id,
        // cookie, spec id and item count are checked.
        builder.appendQueryParameter("merch", merchantId);
        builder.appendQueryParameter("cookie", context.getCookie());
        builder.appendQueryParameter("spec", panel.getSpecId());
        builder.appendQueryParameter("num", String.valueOf(panel.getItemNum()));

        // The prod parameter is optional: it is left out entirely when findProdId returns null,
        // rather than sent empty.
        String prodId = findProdId(message, context.getProdKey());
        if (prodId != null) {
            builder.appendQueryParameter("prod", prodId);
        }

        return builder.build().toString();
    }

    public static String findProdId(InAppMessage message, String prodKey) {

        final Map<String, Object> eventProperty;
        // A message with no listener is treated the same as one whose listener has no properties.
        if (message.getListener() != null) {
            eventProperty = message.getListener().getProperties();
        } else {
            eventProperty = null;
        }
        if (eventProperty == null) {
            m.b("The prod_id could not be found because the event property is null.");
            return null;
        }

        // containsKey separates a missing key from one mapped to null; both end in null, but they
        // reach different messages.
        if (!eventProperty.containsKey(prodKey)) {
            m.b("The prod_id could not be found because it is not included in the event properties.");
            return null;
        }
        Object prodIdCandidate = eventProperty.get(prodKey);
        // Only a non-empty String counts: a numeric property such as 42, or an empty string,
        // yields null.
        String prodId = (prodIdCandidate instanceof String) ? (String) prodIdCandidate : null;
        if (prodId == null || prodId.isEmpty()) {
            m.f("The prod_id in the event property is an invalid value.");
            return null;
        }

        return prodId;
    }

    /**
     * Delegates to the panel, which decides by its service_name.
     */
    public static boolean isSilverEgg(InAppMessage inAppMessage) {
        if (inAppMessage.getPanel() == null) {
            return false;
        }
        return inAppMessage.getPanel().isSilverEgg();
    }

    private static boolean isNonEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Returns true if both the 'silverEggProd' and the 'silverEggCref' values
     * of the given extra are non-empty.
     */

    public static boolean hasSilverEggParams(JSONObject extra) {
        // The null fallback makes a missing key fail isNonEmpty instead of becoming an empty
        // string.
        String prod = extra.optString("silverEggProd", null);
        String cref = extra.optString("silverEggCref", null);
        return isNonEmpty(prod) && isNonEmpty(cref);
    }

    /**
     * Weaker than hasSilverEggParams: the presence of either key is enough, whatever its value.
     */
    public static boolean hasSilverEggKeys(JSONObject extra) {
        return extra.has("silverEggCref")
                || extra.has("silverEggProd");
    }

    /**
     * Checks that the parameters required for Silver Egg are set and valid.
     */
    public static boolean validateParams(InAppMessage inAppMessage, String cookie) {
        if (inAppMessage.getPanel() == null) {
            m.c("Failed to check parameters because the panel is null.");
            return false;
        }
        if (!(inAppMessage.getPanel() instanceof HtmlMessagePanel)) {
            d_2.a("This panel is not an HtmlMessagePanel.");
            return false;
        }
        HtmlMessagePanel panel = (HtmlMessagePanel) inAppMessage.getPanel();
        // Checks stop at the first failure, so only one missing parameter is reported per call;
        // cookie here is the argument, not the static field.
        if (!isNonEmpty(domain)) {
            m.f("The parameter 'domain' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(merchantId)) {
            m.f("The parameter 'merchant_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(cookie)) {
            m.f("The parameter 'cookie' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        if (!isNonEmpty(panel.getSpecId())) {
            m.f("The parameter 'spec_id' for Silver Egg is not set or is an invalid value.");
            return false;
        }
        // item_num is a string that must parse to an int greater than zero: "3" passes, "0" and
        // "-1" fail the range check, and "3.5" or "abc" throw NumberFormatException and fail.
        if (!isNonEmpty(panel.getItemNum())) {
            m.f("The parameter 'item_num' for Silver Egg is not set or is an invalid value.");
            return false;
        }

        try {
            int intItemNum = Integer.parseInt(panel.getItemNum());
            if (intItemNum <= 0) {
                m.f("The parameter 'item_num' for Silver Egg is not a valid number.");
                return false;
            }
        } catch (NumberFormatException e) {
            m.f("The parameter 'item_num' for Silver Egg is not a number.");
            return false;
        }

        return true;
    }


    /**
     * Per-request values for buildRecommendUrl, built fluently, e.g.
     * SilverEggContext.create().withCookie(c).withProdKey(k); a field left unset stays null.
     */
    public static class SilverEggContext {

        private String cookie;
        private String prodKey;

        public static SilverEggContext create() {
            return new SilverEggContext();
        }

        public SilverEggContext withCookie(String cookie) {
            this.cookie = cookie;
            return this;
        }

        public SilverEggContext withProdKey(String prodKey) {
            this.prodKey = prodKey;
            return this;
        }

        public String getCookie() {
            return cookie;
        }

        public String getProdKey() {
            return prodKey;
        }
    }
}
