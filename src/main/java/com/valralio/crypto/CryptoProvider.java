/*
 * Abstracts the public-key operations HybridCrypto and ServiceBinder need: key pair creation,
 * string encryption and decryption, and converting a public key to and from text.
 */
package com.valralio.crypto;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface CryptoProvider {
    KeyPair generateKeyPair();

    String encrypt(String text, PublicKey publicKey);

    String decrypt(String text, PrivateKey privateKey);

    String getEncodedKey(PublicKey publicKey);

    PublicKey getPublicKey(String encodedPublicKey);
}
