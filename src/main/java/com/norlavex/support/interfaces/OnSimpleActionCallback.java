/*
 * A result code (0 success, 1 cancel, 2 failure) with a message.
 */
package com.norlavex.support.interfaces;

public interface OnSimpleActionCallback {
    void onAction(int code, String message);
}
