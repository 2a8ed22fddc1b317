package com.vengaard.libcrypt;

import java.nio.charset.StandardCharsets;

/**
 * Result of {@link CryptEngine#generateKeys(int)}: {@link CryptEngine#RESULT_OK} with a new RSA key
 * pair as PEM text (public key X.509 "PUBLIC KEY", private key PKCS#8 "PRIVATE KEY", not yet
 * protected by a password), or an error code with no keys.
 */
public class KeyPairResult {

    private final int result;
    private final String publicKey;
    private final String privateKey;

    KeyPairResult(int result, String publicKey, String privateKey) {
        this.result = result;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public int getResult() {
        return result;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public byte[] getPrivateKeyAsUTF8Bytes() {
        return privateKey == null ? null : privateKey.getBytes(StandardCharsets.UTF_8);
    }
}
