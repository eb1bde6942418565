package callback

/**
 * The buttons of the cutout album's select-mode bottom bar: delete and share the selection.
 */
interface BottomBarCallback {
    fun onDelete()

    fun onShare()
}
