package event

/** A list entered (true) or left (false) its select mode. */
class SelectModeChangeEvent(val isSelectMode: Boolean)
