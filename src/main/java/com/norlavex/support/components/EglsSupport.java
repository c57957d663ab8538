/*
 * Core of the support SDK, one per process. initApplication keeps the Application and fills
 * Settings from the app, the device and the manifest meta-data; onCreate runs the start-up check
 * (necessary permissions) and tells the Unity and platform init listeners whether to go on (0) or
 * end the game (2); it also holds the current activity, the SDK action and purchase handlers, the
 * publishment and pay-channel checks and the game locale.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.norlavex.support.R;
import com.norlavex.support.base.Settings;
import com.norlavex.support.interfaces.BaseInitProcessListener;
import com.norlavex.support.interfaces.SDKActionHandler;
import com.norlavex.support.interfaces.SDKPurchaseHandler;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EglsSupport {
    private static final int REQUEST_CODE_PERMISSIONS = 6601;

    private static EglsSupport instance = null;

    private Application application = null;
    private Activity currentActivity = null;
    private Locale deviceLocale = null;

    private BaseInitProcessListener unityInitListener = null;
    private BaseInitProcessListener platformInitListener = null;
    private SDKActionHandler sdkActionHandler = null;
    private SDKPurchaseHandler sdkPurchaseHandler = null;

    private final List<String> necessaryPermissions = new ArrayList<>();
    /**
     * Permissions already explained to the user in this run; they are not explained again while
     * their request is still pending (the check of a later onCreate reports 0 for them).
     */
    private final Set<String> explainedPermissions = new HashSet<>();

    private EglsSupport() {
    }

    public static synchronized EglsSupport getInstance() {
        if (instance == null) {
            instance = new EglsSupport();
        }
        return instance;
    }

    /**
     * Keeps the Application and fills Settings. The last argument is not used. A second call (the
     * Unity layer and the platform layer both call it) reads the same values again.
     */
    public void initApplication(Application application, int sdkType, String sdkVersion, String clientVersion, int unused) {
        this.application = application;
        if (deviceLocale == null) {
            deviceLocale = Locale.getDefault();
        }

        Settings.packageName = application.getPackageName();
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            Settings.versionName = info.versionName == null ? "" : info.versionName;
            Settings.versionCode = (int) info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            EglsTester.printError("EglsSupport -> initApplication():" + e);
        }
        Settings.clientVersion = clientVersion;
        Settings.sdkType = sdkType;
        Settings.sdkVersion = sdkVersion;
        Settings.useSdkVersion = sdkVersion;

        Settings.deviceBrand = Build.BRAND;
        Settings.deviceCoreModel = Build.HARDWARE;
        Settings.deviceVersion = Build.VERSION.RELEASE;
        Settings.deviceSerialNumber = AppUtil.getSerialNumber();
        Settings.deviceUniqueNumber = AppUtil.getUniqueNumber(application);
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        Settings.devicePhysicalWidth = metrics.widthPixels;
        Settings.devicePhysicalHeight = metrics.heightPixels;
        Settings.locale = deviceLocale.toString();
        Settings.country = deviceLocale.getCountry();

        Bundle meta = AppUtil.getAppMeta(application);
        Settings.eglsAppId = readIntOrString(meta, "EGLS_APP_ID");
        Settings.eglsPublishmentArea = meta.getString("EGLS_PUBLISHMENT_AREA", "");
        Settings.eglsPlatformServer = meta.getInt("EGLS_PLATFORM_SERVER", -1);
        Settings.eglsPayChannel = meta.getString("EGLS_PAY_CHANNEL", "");
        Settings.sdkInitMode = meta.getInt("EGLS_SDK_INIT_MODE", 0);
        Settings.adFrom = meta.getString("EGLS_AD_FROM", "");
        Settings.googlePublicKey = meta.getString("GOOGLE_PUBLIC_KEY", "");
        Settings.googleClientId = meta.getString("GOOGLE_CLIENT_ID", "");
        Settings.facebookAppId = meta.getString("FACEBOOK_APP_ID", "");
        Settings.wxAppId = meta.getString("WX_APP_ID", "");
        Settings.qqAppId = meta.getString("QQ_APP_ID", "");
        Settings.alipayAppId = meta.getString("ALIPAY_APP_ID", "");
        Settings.oneStoreAppId = meta.getString("ONE_STORE_APP_ID", "");
    }

    /**
     * An id that the manifest may hold as a number or as a text: read as int first, and when that
     * gives 0 read as a string.
     */
    private static String readIntOrString(Bundle meta, String key) {
        String value = "" + meta.getInt(key, 0);
        if (value.equals("0")) {
            value = meta.getString(key, "");
        }
        return value;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setUnityBaseInitProcessListener(BaseInitProcessListener listener) {
        unityInitListener = listener;
    }

    public void setPlatformBaseInitProcessListener(BaseInitProcessListener listener) {
        platformInitListener = listener;
    }

    public List<String> getNecessaryPermissions() {
        return necessaryPermissions;
    }

    /**
     * The start-up check. The listeners set before this call are taken out of their fields first
     * and each hears the outcome once: a listener that hearing it sets (for example the platform
     * listener, set while the Unity listener's 0 starts the platform and calls onCreate again)
     * belongs to that next onCreate. Without necessary permissions missing, 0 is reported at once;
     * otherwise a dialog explains them (Settings.permissionContent): confirm requests them and
     * reports 0, cancel reports 2.
     */
    public void onCreate(final Activity activity, boolean checkPermissions) {
        currentActivity = activity;
        final BaseInitProcessListener unityListener = unityInitListener;
        final BaseInitProcessListener platformListener = platformInitListener;
        unityInitListener = null;
        platformInitListener = null;

        final List<String> missing = new ArrayList<>();
        if (checkPermissions) {
            for (String permission : necessaryPermissions) {
                if (!explainedPermissions.contains(permission) && !missing.contains(permission)
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            reportInitProcess(activity, unityListener, platformListener, 0);
            return;
        }

        explainedPermissions.addAll(missing);
        EglsDialog.Builder builder = new EglsDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.egls_support_dialog_text_1));
        builder.setMessage(Settings.permissionContent);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.egls_support_dialog_text_2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
                reportInitProcess(activity, unityListener, platformListener, 0);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.egls_support_dialog_text_3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                reportInitProcess(activity, unityListener, platformListener, 2);
            }
        });
        builder.create().show();
    }

    private void reportInitProcess(Activity activity, BaseInitProcessListener unityListener, BaseInitProcessListener platformListener, int status) {
        EglsTester.printDebug("EglsSupport -> onInitProcess(" + status + ")");
        if (unityListener != null) {
            unityListener.onInitProcess(activity, status);
        }
        if (platformListener != null) {
            platformListener.onInitProcess(activity, status);
        }
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    /**
     * A paused activity stays the current one until another resumes or it is destroyed.
     */
    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void release(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void setSDKActionHandler(SDKActionHandler handler) {
        sdkActionHandler = handler;
    }

    public SDKActionHandler getSDKActionHandler() {
        return sdkActionHandler;
    }

    public boolean isHaveSDKActionHandler() {
        return sdkActionHandler != null;
    }

    public void setSDKPurchaseHandler(SDKPurchaseHandler handler) {
        sdkPurchaseHandler = handler;
    }

    public SDKPurchaseHandler getSDKPurchaseHandler() {
        return sdkPurchaseHandler;
    }

    public boolean isHaveSDKPurchaseHandler() {
        return sdkPurchaseHandler != null;
    }

    public boolean isCNPublishment() {
        return "CN".equals(Settings.eglsPublishmentArea);
    }

    public boolean isKRPublishment() {
        return "KR".equals(Settings.eglsPublishmentArea);
    }

    public boolean isTWPublishment() {
        return "TW".equals(Settings.eglsPublishmentArea);
    }

    public boolean isGooglePay() {
        return "GOOGLE".equals(Settings.eglsPayChannel);
    }

    public boolean isMycardPay() {
        return "MYCARD".equals(Settings.eglsPayChannel);
    }

    public boolean isOneStorePay() {
        return "ONESTORE".equals(Settings.eglsPayChannel);
    }

    public boolean isGashPay() {
        return "GASH".equals(Settings.eglsPayChannel);
    }

    public boolean isAdyenPay() {
        return "ADYEN".equals(Settings.eglsPayChannel);
    }

    public boolean isEglsPay() {
        return "EGLS".equals(Settings.eglsPayChannel);
    }

    public boolean isNonePay() {
        return "NONE".equals(Settings.eglsPayChannel);
    }

    /**
     * A game whose orders carry the game's own order info (manifest meta-data EGLS_CP_GAME).
     */
    public boolean isCPGame() {
        if (application == null) {
            return false;
        }
        return AppUtil.getAppMeta(application).getBoolean("EGLS_CP_GAME", false);
    }

    /**
     * Applies a locale such as "zh_TW" or "en" to the activity's and the application's resources
     * and to Settings.locale; an empty locale goes back to the device's own.
     */
    @SuppressWarnings("deprecation")
    public void setGameLocale(Activity activity, String locale) {
        Locale target;
        if (FormatUtil.isEmpty(locale)) {
            target = deviceLocale != null ? deviceLocale : Locale.getDefault();
        } else {
            String[] parts = locale.split("[_-]");
            target = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        }
        Locale.setDefault(target);
        applyLocale(activity.getResources(), target);
        if (application != null) {
            applyLocale(application.getResources(), target);
        }
        Settings.locale = target.toString();
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
