package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.AdDisplayCallback;
import app.ads.callback.AdLoadCallback;

/**
 * STAND-IN for the ad library's AdsHelper (banner ads from an ad SDK that can't be had here).
 * loadBanner puts a plain grey placeholder labelled "Ad" into the slot; removeBanner and
 * destroyBanner take it out again. showInterstitialAd shows nothing and says so. No network, no
 * ad SDK.
 */
public class AdsHelper {

    private static AdsHelper instance;

    public static synchronized AdsHelper getInstance(Application application) {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public void loadBanner(Context context, FrameLayout container) {
        if (container == null) {
            return;
        }
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.LTGRAY);
        int height = (int) (50 * context.getResources().getDisplayMetrics().density);
        container.removeAllViews();
        container.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }

    // The same placeholder for a screen's own ad slot; the callback hears that loading started.
    public void loadBanner(Activity activity, FrameLayout container, String placement, int style, AdLoadCallback callback) {
        if (callback.shouldLoad()) {
            callback.onAdStarted();
            loadBanner(activity, container);
        }
    }

    public void removeBanner(FrameLayout container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void destroyBanner(FrameLayout container) {
        removeBanner(container);
    }

    /** Returns whether an interstitial was shown; none is, so the callback is never called. */
    public boolean showInterstitialAd(Activity activity, String placement, boolean force, AdDisplayCallback callback) {
        return false;
    }
}
