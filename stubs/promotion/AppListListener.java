package promotion;

import java.util.ArrayList;

/**
 * Stand-in for the promotion library's app-list callback. Returns whether the list was taken.
 */
public interface AppListListener {
    boolean onAppListLoaded(ArrayList<AppItem> list);
}
