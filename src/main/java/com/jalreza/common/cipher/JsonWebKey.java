/*
 * Reads public keys in JSON Web Key form out of a JSON response. parseJson walks the "keys" array
 * under the "pk" object and builds one JsonWebKey per element. The package-private getters hand
 * the modulus, exponent, key type, key ID and use to other classes in this package.
 */
package com.jalreza.common.cipher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebKey {

    private final String Modulus;
    private final String Exponent;
    private final String KeyType;
    private String KeyID;
    private String PublickKeyUse;

    /**
     * n, e and kty are required, so a missing one throws JSONException. kid and use are optional
     * and stay null when absent.
     */
    private JsonWebKey(final JSONObject jsonObj) throws JSONException {
        this.Modulus = jsonObj.getString("n");
        this.Exponent = jsonObj.getString("e");
        this.KeyType = jsonObj.getString("kty");
        if (jsonObj.has("kid")) {
            this.KeyID = jsonObj.getString("kid");
        }
        if (jsonObj.has("use")) {
            this.PublickKeyUse = jsonObj.getString("use");
        }
    }

    /**
     * A malformed element aborts the whole parse with JSONException rather than being skipped. An
     * empty "keys" array gives an empty list, while a missing "pk" or "keys" throws.
     */
    public static ArrayList<JsonWebKey> parseJson(final JSONObject jsonObject) throws JSONException {

        final ArrayList<JsonWebKey> jwks = new ArrayList<>();
        final JSONObject pk = jsonObject.getJSONObject("pk");
        final JSONArray array = pk.getJSONArray("keys");
        for (int i = 0; i < array.length(); i++) {
            JsonWebKey jwk = new JsonWebKey(array.getJSONObject(i));
            jwks.add(jwk);
        }

        return jwks;

    }

    String getExponent() {
        return this.Exponent;
    }

    String getKeyID() {
        return this.KeyID;
    }

    String getKeyType() {
        return this.KeyType;
    }

    String getModulus() {
        return this.Modulus;
    }

    String getPublickKeyUse() {
        return this.PublickKeyUse;
    }

}
