/*
 * Checks that SSBPCache.storeEncrypt saves a value that getString reads back in a different form,
 * while getDecrypt returns the original text.
 */
package jp.dormelix.ssbp.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSBPCacheTest {
    @Test
    public void encryptedValueIsStoredUnreadableAndReadBack() {
        SSBPCache cache = SSBPCache.getInstance(RuntimeEnvironment.getApplication());

        cache.storeEncrypt("secret", "app-secret-1");

        assertNotEquals("app-secret-1", cache.getString("secret", ""));
        assertEquals("app-secret-1", cache.getDecrypt("secret"));
    }
}
