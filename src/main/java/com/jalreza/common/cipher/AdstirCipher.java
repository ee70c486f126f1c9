/*
 * Wraps one javax.crypto Cipher used only for encryption. A subclass in this package picks the
 * transformation through the constructor, assigns the protected key, and calls initCipher before
 * doEncrypt is used. getEncoded exposes the key's raw bytes and getIV exposes the cipher's IV, so
 * a caller can pass them along with the encrypted bytes.
 */
package com.jalreza.common.cipher;

import com.jalreza.common.Log;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class AdstirCipher {

    
    private final Cipher cipher;

    protected Key key;

    /**
     * If the transformation string is not available, the lookup failure is wrapped in
     * AdstirCipherException, so callers handle a single checked type.
     */
    AdstirCipher(final String transformation) throws AdstirCipherException {

        try {
            this.cipher = Cipher.getInstance(transformation);
            
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new AdstirCipherException(e);
        }
    }

    /**
     * Synchronized because the one shared Cipher keeps internal state between calls. Padding or
     * block-size errors are logged and give null instead of throwing.
     */
    public synchronized byte[] doEncrypt(final byte[] srcBytes) {
        byte[] dstBytes = null;

        try {
            dstBytes = cipher.doFinal(srcBytes);

        } catch (BadPaddingException | IllegalBlockSizeException e) {
            Log.e(e);
        }

        return dstBytes;
    }

    public byte[] getEncoded() {
        return this.key.getEncoded();
    }

    public byte[] getIV() {
        return cipher.getIV();
    }

    /**
     * Until key is assigned, this only logs and returns, leaving the cipher uninitialized. A key
     * the cipher rejects is rethrown as AdstirCipherException.
     */
    void initCipher() throws AdstirCipherException {
        if (cipher == null || key == null) {
            Log.d("cipher or key instance is null. cipher do not init.");
            return;
        }


        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, key);

        } catch (InvalidKeyException e) {
            throw new AdstirCipherException(e);
        }
    }

}
