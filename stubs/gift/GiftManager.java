package gift;

import android.app.Activity;
import android.content.Context;

import com.fenvaro.promotion.billing.BillingHelper;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import java.util.ArrayList;

/**
 * Stand-in for the promotion library's gift manager: it keeps the gift list it is handed (none
 * arrives, there is no promotion server), fetches no gift icons, and ads count as removed only
 * for premium users, which the billing stand-in never reports.
 */
public class GiftManager {
    private static ArrayList<GiftItem> giftList;

    public static boolean isAdsRemoved(Context context) {
        return BillingHelper.isPremium(context);
    }

    public static ArrayList<GiftItem> getGiftList() {
        return giftList;
    }

    public static void setGiftList(ArrayList<GiftItem> list) {
        giftList = list;
    }

    public static void updateGifts(Context context) {
    }

    public static void bindGiftSwitch(Activity activity, GiftSwitchView view) {
        view.setGift(giftList);
    }
}
