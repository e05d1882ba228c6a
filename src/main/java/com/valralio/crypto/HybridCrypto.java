/*
 * Combines a per-instance AES key with an RSA key pair supplied through CryptoProvider. The
 * message is AES-encrypted, and the AES key, as Base64 text, is encrypted with the holder's public
 * key. The two parts are joined as aesPart!rsaPart. decrypt splits on '!', recovers the AES key
 * with the private key, and decrypts the first part with a new AesCipher built from it.
 */
package com.valralio.crypto;

public class HybridCrypto {
    private final AesCipher aesCipher;
    private final RsaKeyHolder keyHolder;
    private final CryptoProvider cryptoProvider;

    public HybridCrypto(RsaKeyHolder keyHolder, CryptoProvider cryptoProvider) {
        this.keyHolder = keyHolder;
        this.cryptoProvider = cryptoProvider;
        // One AES key is generated per instance and reused by every encrypt call.
        this.aesCipher = new AesCipher();
    }

    public String encrypt(String plainText) {
        if (plainText == null)
            return null;
        StringBuilder encryptedText = new StringBuilder();

        // AES encryption
        encryptedText.append(this.aesCipher.encrypt(plainText));
        encryptedText.append("!");

        // RSA encryption of AES key
        encryptedText.append(this.cryptoProvider.encrypt(this.aesCipher.getBase64EncodedKey(), this.keyHolder.getEncryptKey()));
        return encryptedText.toString();
    }

    public String decrypt(String encryptedText) {
        String plainText = null;

        if (encryptedText != null) {
            String[] encryptedTexts = encryptedText.split("!");
            // Input without exactly two non-empty-trailing parts, such as one with no '!' or two
            // separators, returns null.
            if (2 == encryptedTexts.length) {
                // RSA decryption of AES key
                String aesKey = this.cryptoProvider.decrypt(encryptedTexts[1], this.keyHolder.getDescryptKey());

                // AES decryption
                AesCipher aesCipher = new AesCipher(aesKey);

                return aesCipher.decrypt(encryptedTexts[0]);
            }
        }
        return plainText;
    }

    /**
     * Exposed so ServiceBinder can decode the service's public key after the handshake.
     */
    public CryptoProvider getCrypto() {
        return this.cryptoProvider;
    }

    public RsaKeyHolder getkey() {
        return this.keyHolder;
    }
}
