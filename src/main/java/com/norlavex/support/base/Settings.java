/*
 * Static state of the SDK: what EglsSupport.initApplication reads from the app, the device and
 * the manifest meta-data, and what the platform learns from the passport server at run time.
 */
package com.norlavex.support.base;

import com.norlavex.support.beans.AreaCodeInfo;

/**
 * All fields are static and publicly writable. Every layer in the process reads and writes this
 * one copy without locking.
 */
public class Settings {
    // App and SDK
    public static String packageName = "";
    public static String versionName = "";
    public static int versionCode = 0;
    public static String clientVersion = "";
    public static int sdkType = 0;
    public static String sdkVersion = "";
    /**
     * initApplication gives this the same value as sdkVersion.
     */
    public static String useSdkVersion = "";

    // Device
    public static String deviceBrand = "";
    public static String deviceCoreModel = "";
    public static String deviceVersion = "";
    public static String deviceSerialNumber = "";
    public static String deviceUniqueNumber = "";
    /**
     * Taken from the application's display metrics in pixels when initApplication runs.
     */
    public static int devicePhysicalWidth = 0;
    public static int devicePhysicalHeight = 0;
    /**
     * Set from the device locale at init, for example "zh_TW", and replaced when setGameLocale
     * applies a game locale; country is not updated by that call.
     */
    public static String locale = "";
    public static String country = "";

    // Manifest meta-data
    public static String eglsAppId = "";
    public static String eglsPublishmentArea = "";
    /**
     * Stays -1 when the manifest has no EGLS_PLATFORM_SERVER entry.
     */
    public static int eglsPlatformServer = -1;
    public static String eglsPayChannel = "";
    public static int sdkInitMode = 0;
    public static String adFrom = "";
    public static String googlePublicKey = "";
    public static String googleClientId = "";
    public static String facebookAppId = "";
    public static String wxAppId = "";
    public static String qqAppId = "";
    public static String alipayAppId = "";
    public static String oneStoreAppId = "";
    public static String channelAppId = "";

    // Run time
    public static String adid = "";
    public static String firebaseToken = "";
    public static String eglsPayCurrency = "";
    public static String permissionContent = "";
    public static String passportUrl = "";
    public static String portalURL = "";
    public static String clientVersionStatus = "";
    public static String agreementUri = "";
    public static String policyUri = "";
    public static String agreementText = "";
    public static String policyText = "";
    public static int gamePublisher = 0;
    /**
     * Starts as an empty array rather than null, so its length can be read before any areas are
     * loaded.
     */
    public static AreaCodeInfo[] areaCodeInfos = new AreaCodeInfo[0];
    /**
     * An index into areaCodeInfos. -1 means no area is selected yet.
     */
    public static int selectedAreaCodeIndex = -1;
}
