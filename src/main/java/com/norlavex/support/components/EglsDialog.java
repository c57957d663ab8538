/*
 * The SDK's message dialog: a thin wrapper over the platform AlertDialog.Builder.
 */
package com.norlavex.support.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Holds only the nested Builder. Callers chain its setters and then call create.
 */
public class EglsDialog {

    public static class Builder {
        /**
         * Each setter passes its value to this platform builder and returns the wrapper, so calls
         * can be chained.
         */
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /**
         * With false, neither back nor a touch outside closes the dialog; only its buttons do, and
         * that is how EglsSupport's permission dialog uses it.
         */
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Dialog create() {
            // Builds a new dialog on each call but does not show it; the caller must call show.
            return builder.create();
        }
    }
}
