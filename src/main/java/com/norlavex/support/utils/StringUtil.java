/*
 * Loads a text from a URL: an HTTP GET on a background thread whose body (UTF-8) is handed to the
 * callback on the main thread. A failure is logged and the callback is not called.
 */
package com.norlavex.support.utils;

import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.components.EglsTester;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Each call to uriToString starts its own thread and runs one HTTP GET there, with 15-second
 * connect and read timeouts. It reads the response in 4096-character chunks, decoded as UTF-8,
 * into a StringBuilder. The reader is closed by try-with-resources before the whole text is posted
 * to a Handler on the main looper, so onLoaded always runs on the UI thread and never on the
 * worker. A malformed URL, an error status (for which getInputStream throws an IOException) or any
 * RuntimeException goes to EglsTester.printError together with the URL. The finally block
 * disconnects the connection on every path, and a call cannot be cancelled once it has started.
 */
public class StringUtil {
    private static final int TIMEOUT_MS = 15000;

    public interface OnLoadStringCallback {
        void onLoaded(String content);
    }

    public static void uriToString(final String url, final OnLoadStringCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    StringBuilder text = new StringBuilder();
                    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                        char[] buffer = new char[4096];
                        int count;
                        while ((count = reader.read(buffer)) != -1) {
                            text.append(buffer, 0, count);
                        }
                    }
                    final String content = text.toString();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(content);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    EglsTester.printError("StringUtil -> uriToString(" + url + "):" + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
