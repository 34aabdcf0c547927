package com.mitalor.utils;

import java.security.SecureRandom;

/**
 * Small text helpers.
 */
public class StringUtils {

    private static final String ALPHANUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    private StringUtils() {
    }

    /**
     * A string of the given length drawn from letters and digits, e.g. session ids and upload
     * file names.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * "ravi kumar" becomes "Ravi kumar"; null and empty text are returned as they are.
     */
    public static String capitalizeFirstCharacter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
