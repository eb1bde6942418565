package model

/**
 * The progress of a long media operation (moving, copying, deleting): started, how far of the
 * total it got, and finished.
 */
class ProgressData(private val total: Int) {
    private var loading = false
    private var completed = false
    private var progress = 0

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setPageLoaded(page: Int) {
        progress = page
    }

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }

    fun isStarted(): Boolean = loading

    fun isFinished(): Boolean = completed

    fun getTotal(): Int = total

    fun getProgress(): Int = progress
}
