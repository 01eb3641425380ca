package com.zalvovan;

/**
 * Cipher kinds whose keys the server hands out. getValue() is the constant's name, which the
 * net.zalvovan side maps back with valueOf.
 */
public enum CipherType {
    RC4_40,
    AES_128_CBC;

    public String getValue() {
        return name();
    }
}
