package gift;

import java.util.ArrayList;

/**
 * Stand-in for the promotion library's gift-list callback. Returns whether the list was taken.
 */
public interface GiftLoadListener {
    boolean onGiftsLoaded(ArrayList<GiftItem> giftItems);
}
