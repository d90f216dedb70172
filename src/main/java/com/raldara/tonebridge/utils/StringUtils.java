/*
 * Hashes a string with MD5 or SHA-1 and returns the digest as lowercase hex, padded to full width.
 */
package com.raldara.tonebridge.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {
    private static final int MD5_PADDING = 32;
    private static final int SHA1_PADDING = 40;

    public static String getMd5(String text) {
        return getCryptoString(text, "MD5", MD5_PADDING);
    }

    public static String getSha1(String text) {
        return getCryptoString(text, "SHA-1", SHA1_PADDING);
    }

    private static String getCryptoString(String text, String cryptoHashName, int padding) {
        try {
            MessageDigest md = MessageDigest.getInstance(cryptoHashName);
            byte[] messageDigest = md.digest(text.getBytes());
            // Signum 1 reads the digest as positive, so no minus sign appears; the text's bytes
            // use the platform default charset.
            BigInteger number = new BigInteger(1, messageDigest);
            String result = number.toString(16);

            // toString drops leading zeros, so an MD5 digest starting with byte 0x0a gives 31
            // characters and one 0 is prefixed.
            while (result.length() < padding) {
                result = "0" + result;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
