package com.meltavex.meltavex2.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts the bodies sent to and read from the REST server.
 */
public interface BYCipher {

    /**
     * Wraps the stream so that what is written to it arrives encrypted.
     */
    OutputStream encrypt(OutputStream out) throws IOException, GeneralSecurityException;

    /**
     * Wraps the stream so that what is read from it arrives decrypted.
     */
    InputStream decrypt(InputStream in) throws IOException, GeneralSecurityException;
}
