/*
 * Stand-in for the Facebook App Events wrapper (analytics). Nothing is sent to Facebook (no
 * network): each event is only logged under the tag "FacebookLogger".
 */
package com.norlavex.support.facebook;

import android.util.Log;

public class FacebookLogger {
    private static FacebookLogger instance = null;

    public static synchronized FacebookLogger getInstance() {
        if (instance == null) {
            instance = new FacebookLogger();
        }
        return instance;
    }

    private FacebookLogger() {
    }

    public void logCompletedRegistrationEvent(String registrationMethod) {
        Log.i("FacebookLogger", "completedRegistration method=" + registrationMethod);
    }

    public void logInitiatedCheckoutEvent(String contentId, String contentType, int numItems, boolean paymentInfoAvailable,
            String currency, double totalPrice) {
        Log.i("FacebookLogger", "initiatedCheckout contentId=" + contentId + " contentType=" + contentType + " numItems=" + numItems
                + " paymentInfoAvailable=" + paymentInfoAvailable + " currency=" + currency + " totalPrice=" + totalPrice);
    }
}
