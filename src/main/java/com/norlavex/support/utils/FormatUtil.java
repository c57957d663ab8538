/*
 * Checks on the form of texts: empty, phone number, EGLS order id.
 */
package com.norlavex.support.utils;

public class FormatUtil {

    /**
     * Null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * An optional "+", then 6 to 15 digits: "+886912345678", "0912345678".
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("\\+?[0-9]{6,15}");
    }

    /**
     * The order ids the order server issues: 16 to 32 digits.
     */
    public static boolean isEGLSOrderId(String text) {
        return text != null && text.matches("[0-9]{16,32}");
    }
}
