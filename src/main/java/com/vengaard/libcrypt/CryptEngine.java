package com.vengaard.libcrypt;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's note encryption: RSA key pairs whose private key is kept encrypted with the user's
 * password, and data (note text, attachment files) encrypted for a key pair.
 *
 * Keys are PEM text. A password-protected private key ({@link #encryptKey}) is:
 * "LCK" 0x01 | iterations (int32) | salt (16) | IV (12) | AES-256-GCM of the PEM bytes, the key
 * derived from the password with PBKDF2-HMAC-SHA1 (the PBKDF2 Android has from API 21), the bytes
 * before the ciphertext authenticated as associated data.
 *
 * Encrypted data ({@link #encryptData}) is:
 * "LCD" 0x01 | UUID length (uint8) | key UUID (UTF-8) | wrapped key length (uint16) | a random
 * AES-256 key wrapped with RSA-OAEP (SHA-256, MGF1-SHA-256) | IV (12) | signature length (uint16) |
 * SHA256withRSA signature, by the private key, of the header before it and the ciphertext |
 * AES-256-GCM ciphertext of the data, the header before the signature authenticated as associated
 * data. The key UUID is readable without any key ({@link #getKeyUUID}).
 *
 * Every call answers with a result whose code is {@link #RESULT_OK} or one of the ERROR_ codes.
 */
public class CryptEngine {

    public static final int RESULT_OK = 0;
    /** A null or unreadable argument (missing password, key that is not PEM). */
    public static final int ERROR_BAD_ARGUMENT = 1;
    /** The password does not open the private key. */
    public static final int ERROR_WRONG_PASSWORD = 2;
    /** The data was not encrypted for this key pair, or was changed. */
    public static final int ERROR_WRONG_KEY = 3;
    /** The bytes are not in this engine's format. */
    public static final int ERROR_BAD_FORMAT = 4;
    /** Any other failure of the platform's crypto. */
    public static final int ERROR_FAILED = 5;

    private static final byte[] KEY_MAGIC = {'L', 'C', 'K', 1};
    private static final byte[] DATA_MAGIC = {'L', 'C', 'D', 1};
    private static final int PBKDF2_ITERATIONS = 100000;
    private static final int SALT_SIZE = 16;
    private static final int IV_SIZE = 12;
    private static final int AES_KEY_BITS = 256;
    private static final int GCM_TAG_BITS = 128;

    private static final SecureRandom random = new SecureRandom();

    public static KeyPairResult generateKeys(int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(keySize, random);
            KeyPair pair = generator.generateKeyPair();
            return new KeyPairResult(RESULT_OK,
                    toPem("PUBLIC KEY", pair.getPublic().getEncoded()),
                    toPem("PRIVATE KEY", pair.getPrivate().getEncoded()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new KeyPairResult(ERROR_FAILED, null, null);
        }
    }

    /** Encrypts a private key (its PEM bytes) with a password. */
    public static DataResult encryptKey(byte[] privateKey, String password) {
        if (privateKey == null || password == null) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        try {
            byte[] salt = randomBytes(SALT_SIZE);
            byte[] iv = randomBytes(IV_SIZE);
            ByteBuffer header = ByteBuffer.allocate(KEY_MAGIC.length + 4 + SALT_SIZE + IV_SIZE);
            header.put(KEY_MAGIC).putInt(PBKDF2_ITERATIONS).put(salt).put(iv);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, passwordKey(password, salt, PBKDF2_ITERATIONS), new GCMParameterSpec(GCM_TAG_BITS, iv));
            cipher.updateAAD(header.array());
            return new DataResult(RESULT_OK, concat(header.array(), cipher.doFinal(privateKey)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return DataResult.error(ERROR_FAILED);
        }
    }

    /** Reverses {@link #encryptKey}: the private key's PEM bytes, or ERROR_WRONG_PASSWORD. */
    public static DataResult decryptKey(byte[] encryptedKey, String password) {
        if (encryptedKey == null || password == null) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        int headerSize = KEY_MAGIC.length + 4 + SALT_SIZE + IV_SIZE;
        if (encryptedKey.length < headerSize || !startsWith(encryptedKey, KEY_MAGIC)) {
            return DataResult.error(ERROR_BAD_FORMAT);
        }
        ByteBuffer in = ByteBuffer.wrap(encryptedKey);
        in.position(KEY_MAGIC.length);
        int iterations = in.getInt();
        byte[] salt = new byte[SALT_SIZE];
        byte[] iv = new byte[IV_SIZE];
        in.get(salt).get(iv);
        if (iterations <= 0) {
            return DataResult.error(ERROR_BAD_FORMAT);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, passwordKey(password, salt, iterations), new GCMParameterSpec(GCM_TAG_BITS, iv));
            cipher.updateAAD(encryptedKey, 0, headerSize);
            return new DataResult(RESULT_OK, cipher.doFinal(encryptedKey, headerSize, encryptedKey.length - headerSize));
        } catch (AEADBadTagException e) {
            return DataResult.error(ERROR_WRONG_PASSWORD);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return DataResult.error(ERROR_FAILED);
        }
    }

    /**
     * Encrypts data for the key pair (PEM texts) and marks it with the key's UUID.
     */
    public static DataResult encryptData(byte[] data, String publicKey, String privateKey, String keyUUID) {
        if (data == null || keyUUID == null) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        byte[] uuid = keyUUID.getBytes(StandardCharsets.UTF_8);
        if (uuid.length > 255) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        PublicKey rsaPublic = readPublicKey(publicKey);
        PrivateKey rsaPrivate = readPrivateKey(privateKey);
        if (rsaPublic == null || rsaPrivate == null) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        try {
            SecretKey aesKey = new SecretKeySpec(randomBytes(AES_KEY_BITS / 8), "AES");
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.ENCRYPT_MODE, rsaPublic, oaepSpec());
            byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());
            byte[] iv = randomBytes(IV_SIZE);

            ByteBuffer header = ByteBuffer.allocate(DATA_MAGIC.length + 1 + uuid.length + 2 + wrappedKey.length + IV_SIZE);
            header.put(DATA_MAGIC).put((byte) uuid.length).put(uuid)
                    .putShort((short) wrappedKey.length).put(wrappedKey).put(iv);

            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(GCM_TAG_BITS, iv));
            aes.updateAAD(header.array());
            byte[] cipherText = aes.doFinal(data);

            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(rsaPrivate);
            signer.update(header.array());
            signer.update(cipherText);
            byte[] signature = signer.sign();

            ByteBuffer out = ByteBuffer.allocate(header.capacity() + 2 + signature.length + cipherText.length);
            out.put(header.array()).putShort((short) signature.length).put(signature).put(cipherText);
            return new DataResult(RESULT_OK, out.array());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return DataResult.error(ERROR_FAILED);
        }
    }

    /** Reverses {@link #encryptData}; ERROR_WRONG_KEY when the data is not for this key pair. */
    public static DataResult decryptData(byte[] data, String publicKey, String privateKey) {
        if (data == null) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        PublicKey rsaPublic = readPublicKey(publicKey);
        PrivateKey rsaPrivate = readPrivateKey(privateKey);
        if (rsaPublic == null || rsaPrivate == null) {
            return DataResult.error(ERROR_BAD_ARGUMENT);
        }
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            if (readUUID(in) == null) {
                return DataResult.error(ERROR_BAD_FORMAT);
            }
            byte[] wrappedKey = new byte[in.getShort() & 0xffff];
            byte[] iv = new byte[IV_SIZE];
            in.get(wrappedKey).get(iv);
            int headerSize = in.position();
            byte[] signature = new byte[in.getShort() & 0xffff];
            in.get(signature);
            int cipherStart = in.position();

            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(rsaPublic);
            verifier.update(data, 0, headerSize);
            verifier.update(data, cipherStart, data.length - cipherStart);
            if (!verifier.verify(signature)) {
                return DataResult.error(ERROR_WRONG_KEY);
            }

            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.DECRYPT_MODE, rsaPrivate, oaepSpec());
            SecretKey aesKey = new SecretKeySpec(rsa.doFinal(wrappedKey), "AES");

            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(GCM_TAG_BITS, iv));
            aes.updateAAD(data, 0, headerSize);
            return new DataResult(RESULT_OK, aes.doFinal(data, cipherStart, data.length - cipherStart));
        } catch (RuntimeException e) {
            // BufferUnderflowException and the like: cut or foreign bytes
            return DataResult.error(ERROR_BAD_FORMAT);
        } catch (GeneralSecurityException e) {
            // a signature that doesn't parse, a key that doesn't unwrap, a tag that doesn't match
            return DataResult.error(ERROR_WRONG_KEY);
        }
    }

    /** The UUID of the key that encrypted the data (see {@link #encryptData}). */
    public static StringResult getKeyUUID(byte[] data) {
        String uuid = data == null ? null : readUUID(ByteBuffer.wrap(data));
        return uuid == null ? new StringResult(ERROR_BAD_FORMAT, null) : new StringResult(RESULT_OK, uuid);
    }

    private static String readUUID(ByteBuffer in) {
        if (in.remaining() < DATA_MAGIC.length + 1 || !startsWith(in.array(), DATA_MAGIC)) {
            return null;
        }
        in.position(DATA_MAGIC.length);
        int length = in.get() & 0xff;
        if (in.remaining() < length) {
            return null;
        }
        byte[] uuid = new byte[length];
        in.get(uuid);
        return new String(uuid, StandardCharsets.UTF_8);
    }

    private static SecretKey passwordKey(String password, byte[] salt, int iterations) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, AES_KEY_BITS);
        try {
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } finally {
            spec.clearPassword();
        }
    }

    private static OAEPParameterSpec oaepSpec() {
        return new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
    }

    private static PublicKey readPublicKey(String pem) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(fromPem(pem)));
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static PrivateKey readPrivateKey(String pem) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(fromPem(pem)));
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    private static String toPem(String type, byte[] der) {
        String base64 = Base64.encodeToString(der, Base64.NO_WRAP);
        StringBuilder pem = new StringBuilder("-----BEGIN ").append(type).append("-----\n");
        for (int i = 0; i < base64.length(); i += 64) {
            pem.append(base64, i, Math.min(base64.length(), i + 64)).append('\n');
        }
        return pem.append("-----END ").append(type).append("-----\n").toString();
    }

    private static byte[] fromPem(String pem) {
        return Base64.decode(pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private static boolean startsWith(byte[] bytes, byte[] prefix) {
        return bytes.length >= prefix.length && Arrays.equals(Arrays.copyOf(bytes, prefix.length), prefix);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
