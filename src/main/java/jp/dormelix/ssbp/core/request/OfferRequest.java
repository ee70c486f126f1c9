/*
 * Carries the idfa, locale id and push id that offer requests share, on top of the device fields
 * from DeviceRequest; subclasses such as SSIDOfferRequest supply the endpoint and response type.
 */
package jp.dormelix.ssbp.core.request;

public class OfferRequest extends DeviceRequest {

    private static final long serialVersionUID = -3948599836971549715L;

    private String idfa;
    private String localeId;
    private String pushId;

    public String getIdfa() {
        return idfa;
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
