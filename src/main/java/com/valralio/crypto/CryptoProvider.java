package com.valralio.crypto;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract interface CryptoProvider {
    public abstract KeyPair generateKeyPair();

    public abstract String encrypt(String text, PublicKey publicKey);

    public abstract String decrypt(String text, PrivateKey privateKey);

    public abstract String getEncodedKey(PublicKey publicKey);

    public abstract PublicKey getPublicKey(String encodedPublicKey);
}
