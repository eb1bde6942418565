package event

/**
 * Posted on the EventBus when the gallery's media in memory changed (a sync with MediaStore
 * brought new or removed media); the screens reload their lists.
 */
class MemoryUpdatedEvent
