// Stand-in for the Repro SDK's news-feed campaign types (the SDK is not served), as the server names them.
package io.repro.android.newsfeed;

public enum NewsFeedCampaignType {
    PushNotification("push_notification"),
    InAppMessage("in_app_message"),
    All("all"),
    Unknown("unknown");

    private final String value;

    NewsFeedCampaignType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
