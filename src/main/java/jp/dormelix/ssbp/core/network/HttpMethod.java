/*
 * Documented annotation with no elements, kept only in source code.
 */
package jp.dormelix.ssbp.core.network;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface HttpMethod {
}
