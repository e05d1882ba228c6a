/*
 * Supplies the one CryptoProvider implementation: RSA with 2048-bit keys and PKCS#1 v1.5 padding,
 * whose ciphertexts and public keys travel as single-line Base64 text. A fresh Cipher is fetched
 * on each call, so the provider keeps no state between calls. encrypt and decrypt are inverses for
 * a matching key pair, and getEncodedKey and getPublicKey round-trip a public key through its
 * X.509 encoding. Key generation throws IllegalStateException on failure, while the other failing
 * methods print the stack trace and return null.
 */
package com.valralio.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class CryptoFactory {
    private CryptoFactory() {
    }

    public static CryptoProvider make() {
        return new RsaCryptoProvider();
    }

    private static class RsaCryptoProvider implements CryptoProvider {
        // Named in full: a bare "RSA" means other paddings on other platforms, and both ends must agree.
        private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

        /**
         * A GeneralSecurityException here is wrapped as unchecked, so callers need no throws
         * clause.
         */
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                return generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * With a 2048-bit key and PKCS#1 padding the UTF-8 text may be at most 256 - 11 = 245
         * bytes. A longer input fails in doFinal and yields null.
         */
        public String encrypt(String text, PublicKey publicKey) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                return Base64Util.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), false);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String decrypt(String text, PrivateKey privateKey) {
            try {
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                // Base64 is ASCII, so getBytes with the default charset is enough. Malformed
                // Base64 throws IllegalArgumentException, which is caught below along with a wrong
                // key or bad padding.
                return new String(cipher.doFinal(Base64Util.decode(text.getBytes())), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getEncodedKey(PublicKey publicKey) {
            return Base64Util.encodeToString(publicKey.getEncoded(), false);
        }

        public PublicKey getPublicKey(String encodedPublicKey) {
            try {
                // The text must be the X.509 SubjectPublicKeyInfo form that getEncodedKey
                // produces.
                X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Util.decode(encodedPublicKey.getBytes()));
                return KeyFactory.getInstance("RSA").generatePublic(spec);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
