/*
 * Encrypts and decrypts the SDK protocol's messages. encrypt draws a fresh random IV per call, so
 * the same text gives different output each time. decrypt reads the IV back from the first 16
 * bytes. Both derive the AES key on every call; MD5Encode exposes the same digest as hex.
 */
package android.support.sdk.core.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the SDK's server protocol: AES-128/CBC/PKCS5Padding under a key shared with the
 * server, a random 16-byte IV in front of the cipher text, the whole as Base64 (no line breaks).
 * Malformed input makes decrypt throw an unchecked exception.
 */
public class Crypto {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /** The 16-byte key is the MD5 digest of this shared secret. */
    private static final String SHARED_SECRET = "sdk-core-protocol-154";

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
            // Output is the IV followed by the cipher text. A 10-byte text pads to one 16-byte
            // block, giving 32 bytes and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encoded) {
        byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
        // A valid message has at least one cipher block after the IV, so 16 bytes or fewer must be
        // malformed. Bad Base64 already throws IllegalArgumentException from Base64.decode.
        if (in.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key, bad padding or a length that is not a multiple of 16 all end up here as
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String MD5Encode(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text.getBytes(UTF_8))) {
            // b & 0xff maps the signed byte to 0..255, so %02x prints two digits; for example, -1
            // becomes ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(md5(SHARED_SECRET.getBytes(UTF_8)), "AES");
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
