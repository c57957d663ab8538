/*
 * Facts about the app and the device (version, manifest meta-data, ids, root, IPv4 address), the
 * first-run flag, and the storage encoding of account names and passwords (Base64 of UTF-8).
 */
package com.norlavex.support.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.norlavex.support.components.EglsSupport;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;

public class AppUtil {
    private static final String KEY_UNIQUE_NUMBER = "egls_unique_number";
    private static final String KEY_FIRST_RUN = "egls_first_run";
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"
    };

    /**
     * The app's versionName, "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The application's manifest meta-data, an empty Bundle when it has none.
     */
    public static Bundle getAppMeta(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data to read
        }
        return new Bundle();
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    /**
     * ANDROID_ID; where the device has none, a random UUID made once and kept in preferences.
     */
    public static String getUniqueNumber(Context context) {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (!FormatUtil.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = FileUtil.getSP(context);
        String uuid = sp.getString(KEY_UNIQUE_NUMBER, "");
        if (FormatUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UNIQUE_NUMBER, uuid).apply();
        }
        return uuid;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    /**
     * True when an su binary sits on one of the usual paths.
     */
    public static boolean isRootSystem() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The first IPv4 address of a network interface that is not loopback, "" when there is none.
     */
    public static String getDeviceIPv4() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces to read
        }
        return "";
    }

    /**
     * True the first time it is asked on this install, false from then on.
     */
    public static boolean isFirstRun() {
        Application application = EglsSupport.getInstance().getApplication();
        if (application == null) {
            return true;
        }
        SharedPreferences sp = FileUtil.getSP(application);
        boolean firstRun = sp.getBoolean(KEY_FIRST_RUN, true);
        if (firstRun) {
            sp.edit().putBoolean(KEY_FIRST_RUN, false).apply();
        }
        return firstRun;
    }

    /**
     * Storage form of a text: Base64 (no line breaks) of its UTF-8 bytes. Null or "" gives "".
     */
    public static String enCode(String text) {
        if (FormatUtil.isEmpty(text)) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Inverse of enCode. Null or "" gives "".
     */
    public static String deCode(String text) {
        if (FormatUtil.isEmpty(text)) {
            return "";
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
