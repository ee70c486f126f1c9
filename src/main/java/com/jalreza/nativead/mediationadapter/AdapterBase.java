/*
 * Base for native ad network adapters. A caller runs fetch(activity, listener), and the subclass's
 * fetch(activity) loads the ad. While loading, the subclass fills the result map through the
 * protected setters and reports back through onReceived, onFailed or onClicked. The instance keeps
 * the parameters, the rate and the single listener that those callbacks use.
 */
package com.jalreza.nativead.mediationadapter;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public abstract class AdapterBase {
    private double rate = 0;
    private Map<String, String> param = null;
    /**
     * Holds the creative fields under the keys "title", "description", "cta", "image", "icon" and
     * "landingPageUrl", written only by the setters below.
     */
    private final Map<String, String> resultParam = new HashMap<>();
    private AdapterListener listener = null;
    /**
     * Set after the first onReceived or onFailed is delivered, so each instance reports at most
     * one load outcome. Later calls are dropped.
     */
    private boolean throughed = false;
    protected abstract void fetch(Activity activity);
    public abstract void imp();
    public abstract void click();
    public abstract void destroy();

    public AdapterBase(Map<String, String> param) {
        setParameters(param);
    }

    private void setParameters(Map<String, String> param) {
        this.param = param;
    }
    /**
     * The listener is stored before delegating, so callbacks that the subclass fires synchronously
     * inside fetch(activity) still reach it.
     */
    public void fetch(Activity activity, AdapterListener listener) {
        this.listener = listener;
        fetch(activity);
    }

    public Map<String, String> getParameters() {
        return param;
    }
    public Map<String, String> getResultParam() {
        return resultParam;
    }
    public double getRate() {
        return rate;
    }

    protected void setRate(double rate){
        this.rate = rate;
    }
    /**
     * Unlike the load callbacks, clicks are not limited by the throughed flag and reach the
     * listener every time.
     */
    protected void onClicked() {
        if(listener!=null) {
            listener.onClicked();
        }
    }
    protected final void onReceived() {
        if(listener!=null && !throughed) {
            listener.onReceived();
            throughed = true;
        }
    }
    protected void onFailed() {
        if(listener != null && !throughed) {
            listener.onFailed();
            throughed = true;
        }
    }

    protected void setTitle(String value) {
        resultParam.put("title", value);
    }
    protected void setDescription(String value) {
        resultParam.put("description", value);
    }
    protected void setCta(String value) {
        resultParam.put("cta", value);
    }
    protected void setImage(String value) {
        resultParam.put("image", value);
    }
    protected void setIcon(String value) {
        resultParam.put("icon", value);
    }
    protected void setLandingPageUrl(String value) {
        resultParam.put("landingPageUrl", value);
    }
}
