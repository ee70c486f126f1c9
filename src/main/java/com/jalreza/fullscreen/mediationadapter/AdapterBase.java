/*
 * Base for mediation adapters: the public fetch stores a listener and then runs the subclass
 * fetch, which reports back through onReceived, onFailed or onClicked. Only the first
 * received-or-failed result reaches the listener, while clicks pass through every time.
 * destoryImple clears the listener before calling the subclass destroy.
 */
package com.jalreza.fullscreen.mediationadapter;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.Map;

public abstract class AdapterBase {
    /**
     * Set by the first onReceived or onFailed that reaches a listener; it is never reset, so later
     * results on this instance are dropped.
     */
    private boolean throughed = false;
    private Map<String,String> param = null;
    private AdapterListener listener = null;

    public AdapterBase(Map<String,String> param) {
        setParameters(param);
    }

    private void setParameters(Map<String,String> aParam) {
        param = aParam;
    }

    protected abstract void destroy();

    protected void onReceived() {
        // Copied to a local so the null check and the call use the same reference.
        AdapterListener listener = this.listener;
        if (listener != null && !throughed) {
            listener.onReceived();
            throughed = true;
        }
    }

    protected void onFailed() {
        AdapterListener listener = this.listener;
        if (listener != null && !throughed) {
            listener.onFailed();
            throughed = true;
        }
    }

    protected void onClicked() {
        AdapterListener listener = this.listener;
        if (listener != null) {
            listener.onClicked();
        }
    }

    protected abstract void fetch(final Activity activity);


    protected Map<String,String> getParameters() {
        return param;
    }

    public void destoryImple() {
        // Cleared first, so callbacks raised during or after destroy find no listener and are
        // ignored.
        listener = null;
        destroy();
    }

    public abstract ViewGroup getAdView();

    public void fetch(final Activity activity, AdapterListener listener) {
        // Must be stored before fetch(activity), because a subclass may report its result
        // synchronously inside that call.
        this.listener = listener;
        fetch(activity);
    }

    public interface AdapterListener {
        void onReceived();
        void onFailed();
        void onClicked();
    }
}
