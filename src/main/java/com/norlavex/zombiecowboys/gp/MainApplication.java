/*
 * Starts crash reporting, tracking, ads, the Unity bridge and the platform SDK in a fixed order
 * when the process starts, and enables MultiDex before any of that runs.
 */
package com.norlavex.zombiecowboys.gp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.support.base.Constants;
import com.norlavex.support.components.EglsAdvertiser;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.tencent.TencentBugly;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.unity.EglsUnity;

/**
 * Unity专用的Application
 */
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        // The steps run strictly in the listed order after super.onCreate. EglsUnity receives the
        // EGLS SdkType ordinal, a fixed SDK version string and the app's own version name.
        super.onCreate();

        // 1、初始化Tencent Bugly
        TencentBugly.initApplication(this);
        // 2、初始化用户行为统计SDK
        EglsTracker.initApplication(this);
        // 3、初始化广告SDK
        EglsAdvertiser.initApplication(this);
        // 4、初始化Unity桥梁类
        EglsUnity.initApplication(this, Constants.SdkType.EGLS.ordinal(), "4.8.87", AppUtil.getVersionName(this));
        // 5、初始化游戏平台SDK
        EglsPlatform.initApplication(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext, which runs before onCreate, makes classes in
        // secondary dex files loadable by the time the initializers run.
        MultiDex.install(this);
    }
}
