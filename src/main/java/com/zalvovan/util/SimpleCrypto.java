package com.zalvovan.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block-cipher text encryption with a CipherOption; the cipher text is hex.
 */
public class SimpleCrypto {

    public static String encrypt(String cleartext, CipherOption option) throws Exception {
        return CryptoUtil.bytes2Hex(newCipher(Cipher.ENCRYPT_MODE, option).doFinal(cleartext.getBytes("UTF-8")));
    }

    public static String decrypt(String encrypted, CipherOption option) throws Exception {
        return new String(newCipher(Cipher.DECRYPT_MODE, option).doFinal(CryptoUtil.hex2Bytes(encrypted)), "UTF-8");
    }

    private static Cipher newCipher(int mode, CipherOption option) throws Exception {
        // PKCS7 padding is PKCS5 padding for 16-byte blocks; every provider knows the latter name.
        String algorithm = option.getAlgorithm().replace("PKCS7Padding", "PKCS5Padding");
        Cipher cipher = Cipher.getInstance(algorithm);
        SecretKeySpec key = new SecretKeySpec(option.getKey().getBytes("UTF-8"), algorithm.split("/")[0]);
        cipher.init(mode, key, new IvParameterSpec(option.getIv().getBytes("UTF-8")));
        return cipher;
    }
}
