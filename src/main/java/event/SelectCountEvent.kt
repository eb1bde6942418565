package event

/** The number of selected items changed; allSelected when every item of the list is selected. */
class SelectCountEvent(val selectCount: Int, val isAllSelected: Boolean)
