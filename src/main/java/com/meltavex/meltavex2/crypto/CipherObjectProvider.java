package com.meltavex.meltavex2.crypto;

import android.content.Context;

import com.meltavex.meltavex2.cloud.util.BYInstallationIDUtil;
import com.meltavex.meltavex2.log.BYLogSettings;
import com.meltavex.meltavex2.log.BYLogger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Locale;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class CipherObjectProvider {
	
    public byte[] generateEncryptionKey(Context context) throws Throwable{
        /* Get the RegID and the installation ID */
        String regID = BYRegIdManager.getInstance()
                .getRegIdFromSharedPreferences();

        // Either ID missing gives null, which generateEncryptionKeyString() passes on as null.
        if (regID == null)
            return null;

        String installationID = BYInstallationIDUtil
                .getInstallationID(context);

        if (installationID == null)
            return null;

        return generateEncryptionKey(regID, installationID);
    }
	
    public String generateEncryptionKeyString(Context context) throws Throwable{
    	byte[] keyBytes = generateEncryptionKey(context);
    	// Only a 40-byte key is accepted: 8 salt bytes plus 32 key bytes, as split in
    	// createCipherObject().
    	if(keyBytes != null && keyBytes.length == 40){
    		return new String(keyBytes, Charset.forName("UTF-8"));
    	} else {
    		return null;
    	}
    }
    
	/**
	 * creates the first encryption keys
	 *
	 * @param regID APK specific RegID
     * @param installationID ID that is genereated upon the first app start
	 * @return key as byte array
	 * @throws Throwable 
	 */
    private byte[] generateEncryptionKey(String regID,String installationID) throws Throwable{

        if (regID.length() > 0) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Output is 2 * m * n bytes for m installation ID chars and n RegID chars; for example
            // 3 and 2 chars give 12 bytes.
            for (int i = 0; i < installationID.length(); i++) {
                for (int j = 0; j < regID.length(); j++) {
                    /*
                     * Pair each installationID char with each regID char
                     * (1st byte = installationID char / 2nd byte = regID char)
					 */
                    char[] key = { installationID.charAt(i),
                            regID.charAt(j) };

                    // write(int) keeps only the low 8 bits of each char.
                    result.write(key[0]);
                    result.write(key[1]);
                }
            }

            String hash = BYSHA1Hash.calculateSHA1Hash(result.toByteArray());

            // Upper-casing is part of the key; changing case handling changes every derived key.
            return hash.toUpperCase(Locale.ENGLISH)
                    .getBytes(Charset.forName("UTF-8"));
        }
        // An empty RegID yields an empty array, which both callers treat as no key.
        return new byte[] {};
    }

	/**
	 * creates the cipher object for the encryption and settles the first passwort key
	 * 
	 * @param regID APK specific RegID
     * @param installationID ID that is genereated upon the first app start
	 * @return BYCipher
	 * @throws Throwable 
	 */
    public BYCipher createCipherObject(String regID,String installationID) throws Throwable{

        byte[] pwBytes = new byte[] {};

        try {
            pwBytes = generateEncryptionKey(regID, installationID);
        } catch(Exception e1){
        	BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CRYPTO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e1));
        }

        if (pwBytes.length < 40) {
            return null;
        } else {
        	BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CRYPTO, BYLogSettings.Level.d, "Encryption Key used");
            byte[] saltBytes = new byte[8];
            for (int i = 0; i < saltBytes.length; i++) {
                // Bytes 0 to 7 of the derived key are the salt.
                saltBytes[i] = pwBytes[i];
            }

            byte[] keyBytes = new byte[32];
            for (int i = 0; i < keyBytes.length; i++) {
                // Bytes 8 to 39 are the 256-bit AES key.
                keyBytes[i] = pwBytes[i + 8];
            }

            BYCipher aes = null;
            try {
                aes = new Aes256Cipher(keyBytes, saltBytes);
            } catch (GeneralSecurityException e1) {
            	BYLogger.log(this.getClass().getName(), BYLogSettings.Module.CRYPTO, BYLogSettings.Level.e, ExceptionUtils.getStackTrace(e1));
            }
            // Null if the cipher could not be built.
            return aes;
        }
    }
    
}
