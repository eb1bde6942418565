package event

/** Enables or disables swiping of the home pager (off while a list's scroll thumb is dragged). */
class ViewPagerEnabledEvent(val isEnabled: Boolean)
