package com.zalvovan.util;

/**
 * A cipher transformation with its key and initial vector, as SimpleCrypto uses them.
 */
public class CipherOption {
    private String algorithm;
    private String key;
    private String iv;

    public CipherOption(String algorithm, String key, String iv) {
        this.algorithm = algorithm;
        this.key = key;
        this.iv = iv;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getKey() {
        return key;
    }

    public String getIv() {
        return iv;
    }
}
