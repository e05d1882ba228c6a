/*
 * Holds a mutable public/private key pair. Either key may be null and set later, as ServiceBinder
 * does when the public key arrives after construction.
 */
package com.valralio.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;

public class RsaKeyHolder {
    private PublicKey publicKey = null;
    private PrivateKey privateKey = null;

    public RsaKeyHolder(PublicKey encryptKey, PrivateKey decryptKey) {
        this.publicKey = encryptKey;
        this.privateKey = decryptKey;
    }

    public PublicKey getEncryptKey() {
        return this.publicKey;
    }

    public PrivateKey getDescryptKey() {
        return this.privateKey;
    }

    public void setEncryptKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setDecryptKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
