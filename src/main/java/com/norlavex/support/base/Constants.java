/*
 * Constants shared by the SDK layers.
 */
package com.norlavex.support.base;

public class Constants {
    /**
     * Kind of SDK a game is built with; the ordinal is what the layers pass around.
     */
    public enum SdkType {
        EGLS
    }
}
