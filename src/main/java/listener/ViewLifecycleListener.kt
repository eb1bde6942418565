package listener

import android.view.View

/**
 * The buttons of the select-mode bottom bar of a media grid: delete (onShowDialog), the more menu
 * (onPopupMenu), collage, share, and favourite (onSelectAllChanged, true to make the selection
 * favourites).
 */
interface ViewLifecycleListener {
    fun onShowDialog()

    fun onPopupMenu(view: View)

    fun onCollage()

    fun onShareImages()

    fun onSelectAllChanged(isSelectAll: Boolean)
}
