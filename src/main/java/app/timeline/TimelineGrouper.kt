/*
 * Groups media items by day, month or year into one flat list in which each group header is
 * followed by its items. groupItems first fills classifiedItems, a key-to-items multimap kept in
 * time order, and the sorted groups list. It then walks groups in order to emit each header and
 * its children, setting each header's group type and child count along the way.
 */
package app.timeline

import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap
import util.DebugLog
import util.MediaItemFilter
import util.TimeFormatter
import java.util.Collections
import kotlin.math.abs

class TimelineGrouper(private val mMediaItems: List<MediaItem>) {
    private val groups: ArrayList<TimeLineGroupItem> = ArrayList()
    private val classifiedItems: ArrayListValuedHashMap<String, MediaItem> = ArrayListValuedHashMap<String, MediaItem>()


    /**
     * Reverses TimeLineGroupItem's own ordering, and a null on either side compares as -1.
     */
    private fun compareGroups(item: TimeLineGroupItem?, item2: TimeLineGroupItem?): Int {
        return if (item2 == null || item == null) {
            -1
        } else item2.compareTo(item)
    }

    fun groupItems(flag: Int): MutableList<GalleryItem> {

        val startTime = System.currentTimeMillis()

        val result: MutableList<GalleryItem> = ArrayList<GalleryItem>()
        val groupComparator: Comparator<TimeLineGroupItem?> =
            Comparator { timeLineGroupItem: TimeLineGroupItem?, timeLineGroupItem2: TimeLineGroupItem? ->
                compareGroups(
                    timeLineGroupItem,
                    timeLineGroupItem2
                )
            }
        for (mediaItem in mMediaItems) {
            if (MediaItemFilter.isFiltered(mediaItem)) continue
            // Mode 0 uses the day key, mode 1 the month key, any other mode the year key
            var key: String? = null
            if (flag == 0) {
                key = mediaItem.getDayKey()
            } else if (flag == 1) {
                key = mediaItem.getMonthKey()
            } else {
                key = mediaItem.getYearKey()
            }
            if (key == null) {
                // Items without a key for this mode are skipped
                continue
            }
            // The multimap returns an empty list for an unknown key, and that list writes through
            // to the map, so adding to it below stores the item under key.
            val mediaItems = classifiedItems[key]
            if (mediaItems.isEmpty()) {
                classifiedItems.put(key, mediaItem)
                // The first item for a key becomes the group header, with its year and month
                // labels derived from its timestamp.
                val timeLineGroupItem =
                    TimeLineGroupItem(mediaItem)

                timeLineGroupItem.setYearLabel(TimeFormatter.yearKey(timeLineGroupItem.getTimestamp()))
                timeLineGroupItem.setMonthLabel(TimeFormatter.monthKey(timeLineGroupItem.getTimestamp()))

                val insertPosition =
                    Collections.binarySearch(groups, timeLineGroupItem, groupComparator)

                // binarySearch returns -(insertion point) - 1 when the item is absent, so abs(r) -
                // 1 is the insertion point; for example, -3 gives index 2. A non-negative result
                // means an equal group already exists, and nothing is added.
                if (insertPosition < 0) {
                    groups.add(abs(insertPosition) - 1, timeLineGroupItem)
                }
            } else {
                val insertPosition = Collections.binarySearch(
                    mediaItems, mediaItem,
                    MediaItem.Companion.getTimeComparator()
                )
                // Items stay sorted by MediaItem's time comparator, and one that compares equal to
                // an item already listed is not added.
                if (insertPosition < 0) {
                    mediaItems.add(abs(insertPosition) - 1, mediaItem)
                }
            }
        }

        DebugLog.log("ProcessTimer", " process  " + (System.currentTimeMillis() - startTime))

        val size = groups.size
        for (i in 0 until size) {
            val timeLineGroupItem2 = groups.get(i)
            timeLineGroupItem2.setGroupType(flag)
            var key2: String? = null
            if (flag == 0) {
                key2 = timeLineGroupItem2.getDayKey()
            } else if (flag == 1) {
                key2 = timeLineGroupItem2.getMonthKey()
            } else {
                key2 = timeLineGroupItem2.getYearKey()
            }
            // The key is taken again from the header, in the same mode, to fetch the items it
            // heads, and the child count is that list's size.
            val arrayList = classifiedItems[key2]
            result.add(timeLineGroupItem2)
            result.addAll(arrayList)
            timeLineGroupItem2.setChildCount(arrayList.size)
        }
        return result
    }
}
