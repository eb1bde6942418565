package callback

/**
 * The buttons of a select-mode top bar: select all, deselect all (clearSelection) and cancel
 * (clearSelectedAlbums, which leaves select mode).
 */
interface SelectCallback {
    fun selectAll()

    fun clearSelection()

    fun clearSelectedAlbums()
}
