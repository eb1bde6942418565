package event

/** A list fragment went away; the others put their shared-element callback back on the activity. */
class RefreshSharedElementEvent
