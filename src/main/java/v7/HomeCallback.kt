package v7

/**
 * Tells the gallery home that its page fragment has its pager ready, so the tabs can be tied to
 * it.
 */
interface HomeCallback {
    fun onReady()
}
