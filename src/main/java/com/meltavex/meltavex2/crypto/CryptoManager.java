package com.meltavex.meltavex2.crypto;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * Encrypts request bodies and decrypts answers with the AES cipher of CipherObjectProvider, whose
 * key comes from the RegID and the installation id (the server knows both).
 */
public class CryptoManager {

    private static final CryptoManager instance = new CryptoManager();

    private CryptoManager() {
    }

    public static CryptoManager getInstance() {
        return instance;
    }

    public OutputStream createEncryptOutputStream(OutputStream outputStream) throws IOException {
        try {
            return createCipher().encrypt(outputStream);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not encrypt", e);
        }
    }

    public InputStream createDecryptInputStream(InputStream inputStream) throws IOException {
        try {
            return createCipher().decrypt(inputStream);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not decrypt", e);
        }
    }

    /**
     * Built for each stream, since the RegID can change with each sync.
     */
    private BYCipher createCipher() throws IOException {
        String regId = BYRegIdManager.getInstance().getRegIdFromSharedPreferences();
        String installationId = BYInstallationIDUtil.getInstallationID(MeltaVex2.applicationContext);
        BYCipher cipher = null;
        if (regId != null && installationId != null) {
            try {
                cipher = new CipherObjectProvider().createCipherObject(regId, installationId);
            } catch (Throwable e) {
                throw new IOException("Could not build the cipher", e);
            }
        }
        if (cipher == null) {
            throw new IOException("No encryption key: RegID or installation id missing");
        }
        return cipher;
    }
}
