package callback

import android.view.View

/**
 * The buttons of a detail screen's bottom bar: share, edit, details, more (a menu anchored on the
 * button) and delete. A screen whose bar has no edit or details button leaves those alone.
 */
interface BottomControlCallback {
    fun onShare()

    fun onEdit() {}

    fun onDetails() {}

    fun onMore(anchor: View)

    fun onDelete()
}
