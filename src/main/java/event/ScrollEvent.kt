package event

/** The user started dragging a list's fast-scroll thumb. */
class ScrollEvent
