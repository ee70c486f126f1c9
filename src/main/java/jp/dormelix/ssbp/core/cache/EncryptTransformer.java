/*
 * Encrypts and decrypts cache strings with AES in CBC mode with PKCS5 padding, and keeps the key
 * and IV themselves as Base64 strings in the same SSBPCache. The read helpers return the stored
 * value when one is present, or else 16 fresh random bytes. Only encrypt writes these values back.
 * So the first encrypt on a cache fixes the key and IV that later encrypt and decrypt calls read
 * back, and decrypt depends on that having happened. Ciphertext travels as Base64 text, so decrypt
 * expects exactly the string encrypt returned.
 */
package jp.dormelix.ssbp.core.cache;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class EncryptTransformer {

    /**
     * Cache keys under which the Base64 IV and key are kept, next to the app's own entries.
     */
    private static final String CIPHER_IV = "switch.smile.iv_";
    private static final String CIPHER_KEY = "switch.smile.key";
    private static final String KEY_ALIAS = "key_alias";
    private static KeyStore keyStore;

    private static final String TRANSPORMATION = "AES/CBC/PKCS5Padding";

    public EncryptTransformer() {}

    //Helper
    private static byte[] getCipherIv(SSBPCache cache) {
        byte[] iv;
        // A stored non-empty value is decoded and reused. Otherwise a new 16-byte IV, the AES
        // block size, is made but not saved here, and saving is left to the caller.
        if(cache.getString(CIPHER_IV, "") != null && !cache.getString(CIPHER_IV, "").isEmpty()) {
            iv = Base64.decode(cache.getString(CIPHER_IV, ""), Base64.DEFAULT);
        }else {
            SecureRandom rand = new SecureRandom();
            iv = new byte[16];
            rand.nextBytes(iv);

        }

        return iv;
    }

    /**
     * Get the stored AES key, or generate a new random one.
     */

    private static byte[] getCipherKey(SSBPCache cache) {
        byte[]   key;
        // Same rule as the IV: a stored key is reused, and otherwise 16 random bytes give a new
        // AES-128 key that only encrypt persists.
        if(cache.getString(CIPHER_KEY, "") != null && !cache.getString(CIPHER_KEY, "").isEmpty()) {
            key = Base64.decode(cache.getString(CIPHER_KEY, ""), Base64.DEFAULT);
        }else {
            SecureRandom rand = new SecureRandom();
            key = new byte[16];
            rand.nextBytes(key);
        }
        return key;
    }

    /**
     * Goes through the cache's generic store, so the bytes land as a string preference that
     * getString can read back.
     */
    private static void storeCipherIv(SSBPCache cache, byte[] iv) {
        cache.store(CIPHER_IV, Base64.encodeToString(iv, Base64.DEFAULT));
    }

    private static void storeCipherKey(SSBPCache cache, byte[] key) {
        cache.store(CIPHER_KEY, Base64.encodeToString(key, Base64.DEFAULT));
    }


    /**
     * Reverses encrypt by decoding the Base64 text and running AES/CBC with the key and IV from
     * the cache. Padding or key failures propagate as the declared exceptions instead of being
     * caught here.
     */
    public static String decrypt(String cipherText, SSBPCache cache) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // 1 - read cipher text
        byte[] bytes = Base64.decode(cipherText.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // 2 - get secret key stored in the cache
        byte[] secretKey = getCipherKey(cache);
        SecretKeySpec sec = new SecretKeySpec(secretKey, "AES");
        // 3 - set cipher for decrypting mode
        byte[] _iv = getCipherIv(cache);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(_iv);
        // A new Cipher object is obtained on every call, so no cipher state is shared between
        // calls.
        Cipher c = Cipher.getInstance(TRANSPORMATION);
        c.init(Cipher.DECRYPT_MODE, sec, ivParameterSpec);
        // 4 - do decrypt
        byte[] newPlainText = c.doFinal(bytes);
// 5 - convert to string
        return new String(newPlainText, StandardCharsets.UTF_8);
    }

    /**
     * Encrypt with AES/CBC, storing the key and IV in the cache.
     */

    public static String encrypt(String data, SSBPCache cache) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] inputBytes = data.getBytes(StandardCharsets.UTF_8);
        byte[] _key = getCipherKey(cache);
        SecretKeySpec key = new SecretKeySpec(_key, "AES");
        // Saved right after reading so that a newly generated key persists for decrypt. Once a key
        // exists, this rewrites the same value.
        storeCipherKey(cache, _key);

        byte[] _iv = getCipherIv(cache);
        IvParameterSpec ivSpec = new IvParameterSpec(_iv);
        // The IV is persisted the same way. Decrypt has to use the IV that encrypted the data, and
        // it reads this stored one.
        storeCipherIv(cache, _iv);
        Cipher c = Cipher.getInstance(TRANSPORMATION);
        c.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        // PKCS5 padding always adds at least one byte, so a 5-byte input gives 16 bytes and a
        // 16-byte input gives 32.
        byte[] encodedBytes = c.doFinal(inputBytes);


        return Base64.encodeToString(encodedBytes, Base64.DEFAULT);

    }

}
