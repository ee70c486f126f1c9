package jp.dormelix.ssbp.core.request;

import java.io.Serializable;

/**
 * Empty Serializable type with no fields of its own.
 */
public class AnalyticsRequest implements Serializable {

}
