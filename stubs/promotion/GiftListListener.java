package promotion;

import java.util.ArrayList;

/**
 * STAND-IN for the promotion library's gift list callback (the promotion server can't be had
 * here): told when the list of promoted apps changed.
 */
public interface GiftListListener {
    boolean onListChanged(ArrayList<GiftEntity> list);
}
