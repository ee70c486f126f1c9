/*
 * Implementations turn the app and secret keys into a GsonRequest builder.
 */
package jp.dormelix.ssbp.core.network;

public interface SSBPRequest<T> {
    GsonRequest.Builder<T> createGsonRequest(String appKey, String secretKey);
}
