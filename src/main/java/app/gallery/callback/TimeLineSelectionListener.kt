package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

/**
 * Listener interface for timeline selection actions in the gallery UI.
 * Implement this interface to receive callbacks when a timeline item is selected or deselected.
 */
interface TimeLineSelectionListener {
    /**
     * Determines whether a given [TimeLineGroupItem] is selected as a whole.
     *
     * @param groupItem The timeline group item to check.
     * @return `true` if every item of the group is selected; `false` otherwise.
     */
    fun isGroupSelected(groupItem: TimeLineGroupItem): Boolean

    /**
     * Called when a whole timeline group is selected or deselected.
     *
     * @param selectedPosition The position of the group's first item in the timeline.
     * @param itemCount The number of items in the group.
     * @param isSelected `true` if the group was selected; `false` if it was deselected.
     */
    fun onGroupSelectChanged(selectedPosition: Int, itemCount: Int, isSelected: Boolean)
}
