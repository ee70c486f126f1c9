/*
 * Holds one analytics event as a request body and builds it through the nested Builder. Callers
 * set the event fields on a Builder, and postEvent in the manager adds the credentials, IDFA and
 * device info. build() then copies those values into a new instance, sets the app key on the
 * BaseRequest parent and calls makeDigest with the secret key. makeDigest is called last, after
 * every field and the app key are set. The params field is stored as JSON object text rather than
 * as a map.
 */
package jp.dormelix.ssbp.lite.analytics;

import com.google.gson.JsonObject;

import java.util.Map;

import jp.dormelix.ssbp.core.request.BaseRequest;

public class SSBPAnalyticsData extends BaseRequest {
    private String action;

    private String params;

    private String messageId;

    private String type;

    private String deviceId;

    /**
     * Numeric platform code, set through Builder.setDeviceInfo; the manager always passes 2 here.
     */
    private int platform;

    private String idfa;

    private String receivedAt;

    /**
     * Copies only the event fields from the builder; appKey and secretKey are not copied here and
     * are applied separately in build().
     */
    public SSBPAnalyticsData(Builder builder) {
        super();
        this.action = builder.action;
        this.params = builder.params;
        this.messageId = builder.messageId;
        this.type = builder.type;
        this.deviceId = builder.deviceId;
        this.platform = builder.platform;
        this.idfa = builder.idfa;
        this.receivedAt = builder.receivedAt;
    }

    public String getAction() {
        return action;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getParams() {
        return params;
    }

    public int getPlatform() {
        return platform;
    }

    public String getReceivedAt() {
        return receivedAt;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setReceivedAt(String receivedAt) {
        this.receivedAt = receivedAt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static class Builder {
        private String action;
        private String params;
        private String messageId;
        private String type;
        private String deviceId;
        private int platform;
        private String idfa;
        private String receivedAt;

        /**
         * Kept only on the builder: build() passes appKey to setAppKey and secretKey to
         * makeDigest, so neither becomes a field of this class.
         */
        private String appKey;
        private String secretKey;

        /**
         * The order matters here: fields are copied by the constructor first, then the app key is
         * set, and makeDigest runs last over a fully populated object.
         */
        public SSBPAnalyticsData build() {
            SSBPAnalyticsData loggingData = new SSBPAnalyticsData(this);
            loggingData.setAppKey(this.appKey);
            loggingData.makeDigest(secretKey);
            return loggingData;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Groups the credentials with the IDFA because the manager reads all three from its cache
         * and applies them together.
         */
        public Builder setAppAuthenticate(String appKey, String secretKey, String idfa) {
            this.appKey = appKey;
            this.secretKey = secretKey;
            this.idfa = idfa;
            return this;
        }

        public Builder setDeviceInfo(String deviceId, int platform) {
            this.deviceId = deviceId;
            this.platform = platform;
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        /**
         * Each entry becomes a string property of one flat JSON object; for example {video=u}
         * becomes {"video":"u"}. An empty map gives "{}", a null value is written as JSON null,
         * and a null map throws at entrySet().
         */
        public Builder setParams(Map<String, String> params) {
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
            this.params = jsonObject.toString();
            return this;
        }

        public Builder setReceivedAt(String receivedAt) {
            this.receivedAt = receivedAt;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

    }
}
