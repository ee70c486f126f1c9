package jp.dormelix.ssbp.core.network;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of a request: the parsed response or the error.
 */
public interface Call <T> {

    /**
     * Invoked with the value parsed from a successful response.
     */
    void success(T Ok);

    /**
     * Invoked with the error Volley delivered for the failed request.
     */
    void error(VolleyError Err);
}
