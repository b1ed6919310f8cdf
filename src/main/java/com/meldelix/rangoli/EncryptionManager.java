/*
 * Converts strings to and from Base64-encoded AES ciphertext, taking the key directly from the
 * bytes of a key string. Any failure is printed and rethrown as an unchecked RuntimeException.
 */
package com.meldelix.rangoli;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionManager {

    /**
     * The key string's bytes must be 16, 24 or 32 long; for example, a 16-character ASCII key
     * gives AES-128. Any other length makes init throw. The output is Base64 with no line breaks.
     */
    public static String encryptData(String plainTxt, String keyStr) {
        try {
            Log.v("Encryption", "starting encryption.");

            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encVal = cipher.doFinal(plainTxt.getBytes());
            String encrypted = Base64.encodeToString(encVal, Base64.NO_WRAP);

            Log.v("Encryption", "encrypted data: " + encrypted);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same "AES" transformation string as encryptData, so text it produced decrypts back
     * with the same key. Base64, key or padding failures come back as RuntimeException.
     */
    public static String decryptData(String encrTxt , String keyStr) {
        try {
            Log.v("Decryption", "encrypted data: " + encrTxt);

            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes() , "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decValBytes = Base64.decode(encrTxt, Base64.DEFAULT);
            byte[] decryptedVal = cipher.doFinal(decValBytes);

            String decryptedStr = new String(decryptedVal);

            Log.v("Decryption", "data decrypted.");

            return decryptedStr;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
