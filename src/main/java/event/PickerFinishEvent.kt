package event

/** The album picker finished copying or moving the picked media into an album. */
class PickerFinishEvent
