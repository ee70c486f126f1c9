/*
 * Serializable description of one locale: an id, a display name, a strings value and a default
 * marker. Only getLocaleDefault adds logic, turning a missing marker into 0, while toString prints
 * the raw field.
 */
package jp.dormelix.ssbp.core.model;

import java.io.Serializable;

public class SSBPLocale implements Serializable {

    private static final long serialVersionUID = 4614027524022726251L;

    private Integer localeDefault;
    private String localeId;
    private String localeName;
    private String localeStrings;

    public Integer getLocaleDefault() {
        // Null maps to 0, so an unset marker and an explicit 0 look the same to callers.
        if (localeDefault == null) {
            return 0;
        } else {
            return localeDefault;
        }
    }

    public String getLocaleId() {
        return localeId;
    }

    public String getLocaleName() {
        return localeName;
    }

    public String getLocaleStrings() {
        return localeStrings;
    }

    // --- setters ---
    public void setLocaleDefault(Integer locale_default) {
        this.localeDefault = locale_default;
    }

    public void setLocaleId(String locale_id) {
        this.localeId = locale_id;
    }

    public void setLocaleName(String locale_name) {
        this.localeName = locale_name;
    }

    public void setLocaleStrings(String locale_strings) {
        this.localeStrings = locale_strings;
    }


    @Override
    public String toString() {
        // Reads localeDefault directly, so an unset value prints as null here.
        return "localeId:" + localeId + " localeName:" + localeName
                + " localeStrings:" + localeStrings + " localeDefault:" + localeDefault;
    }
}
