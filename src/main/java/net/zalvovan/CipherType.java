package net.zalvovan;

/**
 * Cipher kinds; getValue() is the constant's name, as on com.zalvovan.CipherType.
 */
public enum CipherType {
    RC4_40,
    AES_128_CBC;

    public String getValue() {
        return name();
    }
}
