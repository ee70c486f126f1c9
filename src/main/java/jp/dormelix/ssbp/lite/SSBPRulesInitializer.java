/*
 * Package-private abstract base; each subclass supplies one no-argument init method.
 */
package jp.dormelix.ssbp.lite;

abstract class SSBPRulesInitializer {
    public SSBPRulesInitializer() {
    }

    public abstract void init();
}
