/*
 * Holds a cipher type, secret key and AES initial vector, and turns strings into ciphertext and
 * back according to the type. RC4_40 builds an RC4 helper from the key and carries ciphertext as
 * hex text, while AES_128_CBC hands key and vector to SimpleCrypto through a CipherOption with a
 * fixed algorithm string. Any other type, including null, makes encrypt and decrypt return null.
 * Only the constructors set the fields, so an instance keeps its settings for life.
 */
package net.zalvovan;

import com.zalvovan.util.CipherOption;
import com.zalvovan.util.CryptoUtil;
import com.zalvovan.util.RC4;
import com.zalvovan.util.SimpleCrypto;

/**
 * Cipher
 * 
 */
public class Cipher
{
    private CipherType cipherType;
    private String secretKey;
    private String aesInitialVector;
    
    private static final String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector)
    {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }
    
    public Cipher(com.zalvovan.Cipher cipher)
    {
    	// A null argument leaves all three fields null, so encrypt and decrypt then return null.
    	if (cipher != null) {
    		// Enum.valueOf matches by constant name, so the other type's getValue() string must
    		// equal a CipherType name exactly or this throws IllegalArgumentException.
    		this.cipherType = CipherType.valueOf(cipher.getCipherType().getValue());
    		this.secretKey = cipher.getSecretKey();
    		this.aesInitialVector = cipher.getAESInitialVector();
    	}
    }
    
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Cipher{");
        stringBuffer.append("CipherType=");
        stringBuffer.append(this.cipherType != null ? this.cipherType.getValue():"null");
        stringBuffer.append(", SecretKey=");
        stringBuffer.append(this.secretKey);
        stringBuffer.append(", AESInitialVector=");
        stringBuffer.append(this.aesInitialVector);
        stringBuffer.append("}");
        return stringBuffer.toString();
    }  

    public CipherType getCipherType()
    {
        return this.cipherType;
    }

    public String getSecretKey()
    {
        return this.secretKey;
    }

    public String getAESInitialVector()
    {
        return this.aesInitialVector;
    }
    
    /**
     * 암호화
     * 
     * @param cleartext 평문
     * @return 암호화한 결과
     */
    public String encrypt(String cleartext)
    {
    	String result = null;
    	if (this.cipherType == CipherType.RC4_40)
	    {
			RC4 rc4 = null;
			// A failure to build the RC4 helper is printed and becomes a null result, whereas the
			// AES branch throws IllegalStateException instead.
			try {
				rc4 = new RC4(this.secretKey);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			// getBytes() uses the platform default charset, and decrypt rebuilds the String with
			// that same default, so both sides must share it.
			byte[] plaintext = cleartext.getBytes();
			byte[] encryptedBytes = rc4.rc4(plaintext);
			// Hex text keeps the raw bytes printable; decrypt turns it back with hex2Bytes.
			result = CryptoUtil.bytes2Hex(encryptedBytes);
	    } else if (this.cipherType == CipherType.AES_128_CBC) {
	    	CipherOption option = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);
	    	
	    	try {
				result = SimpleCrypto.encrypt(cleartext, option);
			} catch (Exception e) {
				throw new IllegalStateException("AES encryption failed", e);
			}
	    }
        
        return result;
    }
    
    
    /**
     * 암호 해독
     * 
     * @param encryptedText
     * @return 암호 해독 결과
     */
    public String decrypt(String encryptedText)
    {
    	String result = null;
    	if (this.cipherType == CipherType.RC4_40)
	    {
			RC4 rc4 = null;
			try {
				rc4 = new RC4(this.secretKey);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			// Expects the hex form produced by encrypt; the same rc4 call is then applied to the
			// decoded bytes.
			byte[] encryptedBytes = CryptoUtil.hex2Bytes(encryptedText);
			byte[] decryptedBytes = rc4.rc4(encryptedBytes);
			result = new String(decryptedBytes);
	    } else if (this.cipherType == CipherType.AES_128_CBC) {
	    	CipherOption option = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);
	    	
	    	try {
				result = SimpleCrypto.decrypt(encryptedText, option);
			} catch (Exception e) {
				throw new IllegalStateException("AES decryption failed", e);
			}
	    }
        
        return result;
    }
}
