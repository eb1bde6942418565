package event

/** The picker's current slot needs videos at least this long (milliseconds). */
class MinVideoDurationEvent(val duration: Long)
