package event

/** The detail screen came back after it was stopped; video pages resume playing. */
class ActivityRestartEvent
