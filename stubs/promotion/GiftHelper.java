package promotion;

import android.app.Activity;
import android.view.MenuItem;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import java.util.ArrayList;

/**
 * STAND-IN for the promotion library's gift helper (the promotion server can't be had here): it
 * keeps the list it is given (none is loaded, so the gift button stays empty) and binds nothing.
 */
public class GiftHelper {
    private static ArrayList<GiftEntity> giftList;

    public static ArrayList<GiftEntity> getGiftList() {
        return giftList;
    }

    public static void setGiftList(ArrayList<GiftEntity> list) {
        giftList = list;
    }

    public static void bindGiftSwitchView(Activity activity, GiftSwitchView view) {
    }

    /** Hidden while there is no gift to show. */
    public static boolean isGiftHidden() {
        return giftList == null || giftList.isEmpty();
    }

    public static void bindGiftSwitch(Activity activity, MenuItem item, GiftSwitchView view) {
        view.setGift(giftList);
    }

    public static void notifyGiftListChanged(Activity activity) {
    }
}
