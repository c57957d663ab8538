/*
 * Resource settings of the SDK. The flavours' base package is kept for resource lookups by
 * package; nothing reads it yet.
 */
package com.norlavex.support.utils;

public class ResUtil {
    private static String flavorsBasePackage = "";

    public static void setFlavorsBasePackage(String basePackage) {
        flavorsBasePackage = basePackage;
    }
}
