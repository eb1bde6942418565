package event

/** The detail screen was paused; video pages pause their player. */
class ActivityPauseEvent
