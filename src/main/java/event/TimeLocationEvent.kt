package event

/** The time and place albums were (re)loaded; isEmpty when there is neither a year nor a place. */
class TimeLocationEvent(val isEmpty: Boolean)
