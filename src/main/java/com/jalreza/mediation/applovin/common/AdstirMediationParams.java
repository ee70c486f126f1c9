/*
 * Turns an AppLovin MAX adapter response into the values an adstir request needs: a media id from
 * the server parameter "app_id", the placement's spot number, an ordered list of spot numbers and
 * a filler flag. Construction throws NullPointerException or NumberFormatException on missing or
 * non-numeric input, so callers must handle both.
 */
package com.jalreza.mediation.applovin.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public class AdstirMediationParams {
    private final String mediaId;
    private final int spotNo;
    private final int[] spotNos;
    private final boolean filler;

    public AdstirMediationParams(MaxAdapterResponseParameters maxParams) throws NullPointerException, NumberFormatException {
        String spotNoStr = maxParams.getThirdPartyAdPlacementId();
        // Parsing runs before the app_id check, so a non-numeric placement id fails with
        // NumberFormatException even when app_id is also empty.
        spotNo = Integer.parseInt(spotNoStr);
        Bundle serverParameters = maxParams.getServerParameters();
        Bundle custom_params = maxParams.getCustomParameters();

        String  appId = serverParameters.getString("app_id");
        if (TextUtils.isEmpty(appId)) {
            throw new NullPointerException("app_id is empty");
        }
        mediaId = appId;

        // Without a "spotNos" custom parameter the default is the placement id itself. The
        // equality test below is then true, and the list holds just that one number.
        String spotNosStr = custom_params.getString("spotNos", spotNoStr);
        String[] _spotNos = spotNosStr.split(",");
        // When the custom list differs from the placement id, the placement's number is appended
        // last. For example, placement "12" with spotNos "3,4" gives {3, 4, 12}.
        boolean addSpotNo = !spotNosStr.equals(spotNoStr);
        spotNos = new int[ addSpotNo ? _spotNos.length+1 : _spotNos.length ];
        for (int i = 0; i < _spotNos.length; i++) {
            spotNos[ i ] = Integer.parseInt(_spotNos[ i ]);
        }
        if (addSpotNo) {
            spotNos[ _spotNos.length ] = this.spotNo;
        }

        // The filler flag defaults to false when "is_filler" is absent.
        filler = custom_params.getBoolean("is_filler", false);
    }
    public String getMediaId() {
        return mediaId;
    }
    public int getSpotNo() {
        return spotNo;
    }
    public int[] getSpotNos() {
        return spotNos;
    }

    public boolean is_filler() {
        return filler;
    }
}
