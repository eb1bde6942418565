package listener

/**
 * How a media grid decorates its cells: whether it picks a single item (no selection marks) and
 * what clears its selection.
 */
interface DecorationConfig {
    fun onSelectionCleared()

    fun isSingleSelect(): Boolean
}
