/*
 * Defines a key-value cache with typed getters that take defaults, JSON object reads and writes,
 * and encrypted string storage. SSBPCache implements it over SharedPreferences.
 */
package jp.dormelix.ssbp.core.cache;

import java.lang.reflect.Type;

public interface SharePrefCache {

    <T> T get(String key);

    <T> T get(String key, Type type);

    boolean getBoolean(String key, boolean _default);

    String getDecrypt(String key);

    float getFloat(String key, float _default);

    int getInt(String key, int _default);

    long getLong(String key, long _default);

    String getString(String key, String _default);

    <T> boolean store(String key, T value);

    boolean storeEncrypt(String key, String value);

    <T> void storeJson(String key, T value);
}
