package promo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvaro.promotion.billing.BillingHelper;

import gift.GiftManager;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Promotion helpers for the shell: whether the user has premium (from billing), the store page
 * of this app, opened for updates and for rating, and the gift switch of a screen.
 */
public class AppUtils {

    public static boolean isPremium(Context context) {
        return BillingHelper.isPremium(context);
    }

    public static void openUpdate(Activity activity) {
        openStorePage(activity);
    }

    /** The store app's page for this package, or the store's web page when no store app is installed. */
    public static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Shows the promotion's current gifts in a screen's gift switch and lets it cycle them. */
    public static void setupGiftView(Activity activity, GiftSwitchView giftView) {
        giftView.setGift(GiftManager.getGiftList());
        GiftManager.bindGiftSwitch(activity, giftView);
    }
}
