package app.gallery.callback

/**
 * Listener interface for reacting to selection mode actions,
 * such as entering or exiting selection mode, or selecting all items.
 */
interface SelectionModeListener {
    /**
     * Called when selection mode is started.
     */
    fun onEnterSelection()

    /**
     * Called when selection mode is exited.
     */
    fun onExitSelection()

    /**
     * Called when all items should be selected.
     */
    fun onSelectAll()
}
