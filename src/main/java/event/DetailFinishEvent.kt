package event

/**
 * A detail screen opened from the list fragment named target was destroyed; finished is true when
 * it saved its state first (it is being recreated), false when it really closed.
 */
class DetailFinishEvent(val target: String?, val finished: Boolean)
