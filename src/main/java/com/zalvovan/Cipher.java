package com.zalvovan;

/**
 * A cipher key set issued by the server at sign-in: the secret key, and the initial vector for AES.
 */
public class Cipher {
    private CipherType cipherType;
    private String secretKey;
    private String aesInitialVector;

    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    public CipherType getCipherType() {
        return cipherType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAESInitialVector() {
        return aesInitialVector;
    }

    @Override
    public String toString() {
        return "Cipher{CipherType=" + cipherType + ", SecretKey=" + secretKey + ", AESInitialVector=" + aesInitialVector + "}";
    }
}
