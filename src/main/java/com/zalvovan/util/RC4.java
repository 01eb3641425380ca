package com.zalvovan.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 with the given key, through the platform's cipher provider. Each rc4 call starts the key
 * stream anew, so the same call both encrypts and decrypts.
 */
public class RC4 {
    private final Cipher cipher;
    private final SecretKeySpec key;

    public RC4(String key) throws Exception {
        this.key = new SecretKeySpec(key.getBytes("UTF-8"), "RC4");
        this.cipher = Cipher.getInstance("RC4");
    }

    public byte[] rc4(byte[] data) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
