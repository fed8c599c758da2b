/*
 * Initializes the analytics SDK, with automatic page collection, and the ad SDK once, when the app
 * process starts and before any activity runs.
 */
package com.lornevo.instasave.activity;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class InstaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        AudienceNetworkAds.initialize(this);
    }
}
