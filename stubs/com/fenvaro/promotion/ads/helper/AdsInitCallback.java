package com.fenvaro.promotion.ads.helper;

/**
 * Stand-in for the ad library's initialisation callback.
 */
public interface AdsInitCallback {
    void onSuccess();

    void onFailure(String msg);
}
