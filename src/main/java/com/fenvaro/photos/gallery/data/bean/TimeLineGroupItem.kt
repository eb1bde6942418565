package com.fenvaro.photos.gallery.data.bean

/**
 * The header of one day, month or year of the timeline; it takes its date from the first media
 * item of its group.
 */
class TimeLineGroupItem(private val mediaItem: MediaItem) : GalleryItem(), GroupItem, Comparable<TimeLineGroupItem> {
    private var yearLabel: String? = null
    private var monthLabel: String? = null
    private var groupType = 0
    private var childCount = 0

    fun setYearLabel(label: String?) {
        yearLabel = label
    }

    fun setMonthLabel(label: String?) {
        monthLabel = label
    }

    /** 0 day, 1 month, any other value year. */
    fun setGroupType(type: Int) {
        groupType = type
    }

    fun setChildCount(count: Int) {
        childCount = count
    }

    fun getChildCount(): Int = childCount

    fun getCount(): Int = childCount

    /** The day, month or year of the group, by its type. */
    fun getKey(): String? = getGroupKey(groupType)

    override fun getGroupKey(mode: Int): String? = mediaItem.getGroupKey(mode)

    /** Negative, so it never equals a media id. */
    override fun getGroupId(): Long = -1L - (getKey()?.hashCode()?.toLong()?.and(0xFFFFFFFFL) ?: 0L)

    fun isContentSame(other: TimeLineGroupItem): Boolean =
        getKey() == other.getKey() && childCount == other.childCount &&
                yearLabel == other.yearLabel && monthLabel == other.monthLabel

    fun getTimestamp(): Long = mediaItem.getTimestamp()

    override val date: Long
        get() = getTimestamp()

    fun getDayKey(): String? = mediaItem.getDayKey()

    fun getMonthKey(): String? = mediaItem.getMonthKey()

    fun getYearKey(): String? = mediaItem.getYearKey()

    override fun compareTo(other: TimeLineGroupItem): Int = getTimestamp().compareTo(other.getTimestamp())
}
