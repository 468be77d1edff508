package com.meltavex.meltavex2.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as hex text.
 */
public class BYSHA1Hash {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns the SHA-1 digest of the bytes as 40 lower-case hex characters.
     */
    public static String calculateSHA1Hash(byte[] bytes) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
            hex[2 * i + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(hex);
    }
}
