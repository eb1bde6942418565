package event

/**
 * Posted on the EventBus when the gallery's media changed.
 */
class MediaChangedEvent
