package callback

/**
 * A tap on the search bar at the top of the photo timeline.
 */
interface SearchClickListener {
    fun onSearchClick()
}
