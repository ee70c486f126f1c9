/*
 * Carries notification details returned with the base result: a message, a thumbnail string and a
 * wait count, each bound from the JSON key of the same name. It is a plain holder with getters and
 * setters and no defaults.
 */
package jp.dormelix.ssbp.core.response;

import com.google.gson.annotations.SerializedName;

public class CouponfReponse extends BaseResponse {

    private static final long serialVersionUID = -5395366366752530642L;

    @SerializedName("notificationMessage")
    private String notificationMessage;
    @SerializedName("notificationThumb")
    private String notificationThumb;
    /**
     * Boxed Integer, so an absent key stays null and can be told apart from 0; a caller that
     * unboxes the value must check for null first.
     */
    @SerializedName("notificationWaitCount")
    private Integer notificationWaitCount;

    public CouponfReponse() {
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getNotificationThumb() {
        return notificationThumb;
    }

    public Integer getNotificationWaitCount() {
        return notificationWaitCount;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setNotificationThumb(String notificationThumb) {
        this.notificationThumb = notificationThumb;
    }

    public void setNotificationWaitCount(Integer notificationWaitCount) {
        this.notificationWaitCount = notificationWaitCount;
    }
}
