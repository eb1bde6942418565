package ve;

import android.content.Context;

import java.util.ArrayList;

/**
 * STAND-IN for the promotion library's gift-list manager of the gallery home (the list of
 * promoted apps comes from the promotion server, which can't be had here): it keeps the list it
 * is handed and hands it to a listener that registers; no list arrives, so the listener is not
 * called.
 */
public class GiftManager {
    private static ArrayList<GiftEntry> giftList;

    public static void registerListener(Context context, OnUpdateListener listener) {
        if (giftList != null) {
            listener.onFilesUpdated(giftList);
        }
    }

    public static void setGiftList(ArrayList<GiftEntry> list) {
        giftList = list;
    }

    /** The library would fetch the gifts' icons again; there are none to fetch. */
    public static void refresh(Context context) {
    }
}
