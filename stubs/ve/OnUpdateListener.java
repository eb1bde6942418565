package ve;

import java.util.ArrayList;

/**
 * Stand-in for the promotion library's gift-list callback. Returns whether the list was taken.
 */
public interface OnUpdateListener {
    boolean onFilesUpdated(ArrayList<GiftEntry> list);
}
