/*
 * Encrypts text with AES-128 in CBC mode under a key that createAppKey makes fresh for each
 * request. encrypt turns the hex key back into bytes and draws a new IV for each call. It puts the
 * IV in front of the cipher text and Base64-encodes the whole result on one line. Keys and IVs
 * come from one shared SecureRandom.
 */
package com.yf.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The credentials' cipher: a fresh random key per request (sent beside the cipher text as
 * appKey), AES-128/CBC/PKCS5 with a random IV. encrypt gives Base64(IV + cipher text).
 */
public final class EncryptUtil {

    /**
     * One generator serves both the keys and the IVs.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptUtil() {
    }

    /**
     * A new 128-bit key as 32 hex digits.
     */
    public static String createAppKey() {
        // 16 random bytes make a 128-bit AES key, which is written as 32 hex digits.
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The plain text encrypted with a key from createAppKey; null stays null.
     */
    public static String encrypt(String plain, String key) {
        if (plain == null) {
            return null;
        }
        try {
            // A new IV for each call means the same text under the same key gives a different
            // output each time.
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A key that does not decode to 16, 24 or 32 bytes fails here, and that failure
            // becomes the IllegalStateException below.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(key), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The output holds 16 IV bytes and then the cipher text. For example, 5 bytes of text
            // pad to one 16-byte block, so the output is 32 bytes, or 44 Base64 characters.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Crypto failures are turned into an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hexToBytes(String hex) {
        // The length is halved with integer division, so 32 digits give 16 bytes. A digit that is
        // not hex makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
