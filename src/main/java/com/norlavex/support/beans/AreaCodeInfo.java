/*
 * A calling area for phone sign-in: its name and its international code ("00886").
 */
package com.norlavex.support.beans;

public class AreaCodeInfo {
    private final String name;
    private final String code;

    public AreaCodeInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * The code as a person writes it: "00886" shows as "+886".
     */
    public String getCodeForUI() {
        if (code == null) {
            return "";
        }
        return code.startsWith("00") ? "+" + code.substring(2) : code;
    }
}
