package com.fenvaro.promotion.billing;

import android.content.Context;

/**
 * STAND-IN for the billing library's purchase state (store billing can't be had here).
 * It always answers "not premium": nothing has been paid.
 */
public class BillingHelper {

    public static boolean isPremium(Context context) {
        return false;
    }
}
