/*
 * Splash entry that routes to HomeActivity and opens the privacy page through PrivacyActivity.
 * BaseLaunchActivity drives the flow.
 */
package com.fenvaro.photoeditor.activity;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import appconfig.AppInfo;
import launcher.BaseLaunchActivity;

public class LaunchActivity extends BaseLaunchActivity {

    @Override
    protected Class getNextActivity() {
        return HomeActivity.class;
    }

    @Override
    protected int getSplashDelay() {
        // BaseLaunchActivity decides the unit for this value of 3.
        return 3;
    }

    @Override
    protected void showPrivacy() {
        PrivacyActivity.start(LaunchActivity.this, AppInfo.privacyUrl);
    }

    @Override
    protected void onSetupComplete() {

    }
}
