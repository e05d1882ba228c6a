/*
 * Wraps AES in ECB mode with PKCS5 padding around a single key. The key is either freshly
 * generated at 128 bits or rebuilt from a Base64 string. Encryption turns the platform-default
 * bytes of a string into Base64 ciphertext, and decryption reverses this. getBase64EncodedKey
 * exports the key in exactly the form the second constructor accepts, so a key can travel as text.
 * Caught errors are printed and become a null result rather than propagating.
 */
package com.valralio.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Stays null if the no-argument constructor cannot find AES or SHA1PRNG; getBase64EncodedKey
     * then throws a NullPointerException.
     */
    private SecretKey secretKey = null;

    public AesCipher() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(128, SecureRandom.getInstance("SHA1PRNG"));
            this.secretKey = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key length follows the decoded bytes, so a 16-byte decode gives AES-128; a null argument
     * throws at getBytes.
     */
    public AesCipher(String base64EncodedKey) {
        byte[] encodedKey = Base64Util.decode(base64EncodedKey.getBytes());

        this.secretKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
    }

    public String encrypt(String plainText) {
        String encryptedText = null;

        // Null in gives null out without creating a cipher.
        if (plainText == null) {
            encryptedText = null;
        } else {
            byte[] plain = plainText.getBytes();

            try {
                // A new Cipher is made per call, so calls do not share cipher state. Padding
                // rounds up to whole 16-byte blocks, so a 5-byte input yields 16 bytes and a
                // 16-byte input yields 32 before Base64.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);

                encryptedText = Base64Util.encodeToString(cipher.doFinal(plain), false);
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            }
        }
        // Still null when any of the caught exceptions occurred.
        return encryptedText;
    }

    /**
     * Produces the text read by the String constructor, so new AesCipher(getBase64EncodedKey())
     * rebuilds the same key.
     */
    public String getBase64EncodedKey() {
        return Base64Util.encodeToString(this.secretKey.getEncoded(), false);
    }

    public String decrypt(String encryptedText) {
        String decryptedText = null;

        // A null input skips decoding and returns null.
        if (encryptedText != null) {
            byte[] plain = Base64Util.decode(encryptedText.getBytes());

            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

                cipher.init(Cipher.DECRYPT_MODE, this.secretKey);

                // Bytes become text with the platform default charset, matching the getBytes call
                // in encrypt.
                decryptedText = new String(cipher.doFinal(plain));
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
                decryptedText = null;
            } catch (InvalidKeyException e) {
                e.printStackTrace();
                decryptedText = null;
            } catch (BadPaddingException e) {
                e.printStackTrace();
                decryptedText = null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                decryptedText = null;
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
                decryptedText = null;
            }
        }
        return decryptedText;
    }
}
