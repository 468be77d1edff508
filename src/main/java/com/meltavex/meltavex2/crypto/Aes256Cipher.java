/*
 * Derives one AES key per instance and uses it for any number of streams. encrypt writes a fresh
 * IV to the raw stream before wrapping it, and decrypt reads exactly that many bytes back before
 * wrapping its input, so data only decrypts with the same key bytes and salt.
 */
package com.meltavex.meltavex2.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding. The AES key is derived from the key bytes and the salt
 * with PBKDF2WithHmacSHA1 (1000 iterations). Each message starts with its random 16-byte IV.
 */
public class Aes256Cipher implements BYCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int ITERATIONS = 1000;
    private static final int KEY_BITS = 256;
    private static final int IV_LENGTH = 16;

    private final SecretKey secretKey;

    public Aes256Cipher(byte[] key, byte[] salt) throws GeneralSecurityException {
        // The key bytes are decoded as UTF-8 to form the password; malformed sequences are
        // replaced while decoding, so different byte arrays can give the same password.
        char[] password = new String(key, Charset.forName("UTF-8")).toCharArray();
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        // KEY_BITS asks PBKDF2 for 256 bits, the 32 raw bytes used as the AES key.
        byte[] aesKey = factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS)).getEncoded();
        secretKey = new SecretKeySpec(aesKey, "AES");
    }

    @Override
    public OutputStream encrypt(OutputStream out) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV for each stream keeps equal plaintexts from encrypting to equal output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        out.write(iv);
        // The caller must close the returned stream so the final padded block is written.
        return new CipherOutputStream(out, cipher);
    }

    @Override
    public InputStream decrypt(InputStream in) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // readFully throws EOFException on fewer than 16 bytes, so a short input fails before the
        // cipher is set up.
        new DataInputStream(in).readFully(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return new CipherInputStream(in, cipher);
    }
}
