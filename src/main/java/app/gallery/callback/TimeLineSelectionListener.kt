package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/**
 * Listener interface for timeline selection actions in the gallery UI.
 * Implement this interface to receive callbacks when a timeline item is selected or deselected.
 */
interface TimeLineSelectionListener {
    /**
     * Determines whether a given [TimeLineGroupItem] is eligible for selection.
     *
     * @param groupItem The timeline group item to check.
     * @return `true` if the group item can be selected; `false` otherwise.
     */
    fun isTimeLineGroupSelectable(groupItem: TimeLineGroupItem?): Boolean

    /**
     * Called whenever a timeline item is selected or deselected.
     *
     * @param selectedPosition The position of the item in the timeline.
     * @param itemHash The identifier of the timeline item.
     * @param isSelected `true` if the item was selected; `false` if it was deselected.
     */
    fun onTimeLineSelectionChanged(selectedPosition: Int, itemHash: Int, isSelected: Boolean)
}
