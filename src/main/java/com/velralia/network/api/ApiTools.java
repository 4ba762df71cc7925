/*
 * Stateless static helpers: a hex MD5 digest of a string, and reading an HTTP response body into
 * text.
 */
package com.velralia.network.api;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * Request signing and response reading helpers.
 */
public class ApiTools {

    /**
     * Lowercase 32-char hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xf drops the
                // sign bits that >> keeps for negative bytes, so byte -91 (0xA5) yields 'a' then
                // '5'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java platforms are required to provide MD5 and UTF-8, so these checked exceptions
            // are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public static String responseToString(HttpResponse response) throws IOException {
        // Reads the whole entity into memory as one string.
        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }
}
