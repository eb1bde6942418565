package app.adfree;

import android.content.Context;

import com.fenvaro.promotion.billing.BillingHelper;

/**
 * Whether the user bought the removal of ads: the purchase state of the billing library.
 */
public final class AdFreeState {
    public static boolean isAdFree(Context context) {
        return BillingHelper.isPremium(context);
    }
}
