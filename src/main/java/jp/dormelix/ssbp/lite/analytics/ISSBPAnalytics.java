/*
 * Empty marker interface implemented by the analytics manager; it declares no methods.
 */
package jp.dormelix.ssbp.lite.analytics;

public interface ISSBPAnalytics {
}
